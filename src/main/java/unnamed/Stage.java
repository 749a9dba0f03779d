package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game screen: loads the first level with a progress bar (state 1), then
 * runs the game a frame at a time (state 2) and draws it.
 */
public final class Stage extends InputEvent implements Runnable {
	public static final int FRAME_MS = 50;
	// the progress bar is shown while a level loads
	public boolean visible = true;
	public int percent;
	public GameHost game;
	private int lastKeys;

	public Stage() {
		game = new GameHost(this);
	}

	public final void run() {
		// Runs on the thread update starts. State becomes 2 only after the level has fully loaded.
		game.startLevel(1);
		state = 2;
	}

	public final void update(int from, int to) {
		visible = true;
		percent = to;
	}

	public final void hide() {
		visible = false;
	}

	public final void update() {
		if (state == 0) {
			// State 1 keeps later updates from starting a second loader thread.
			state = 1;
			new Thread(this).start();
		}
		if (state != 2 || visible)
			return;
		int keys = GameScreen.keys;
		// Edge detection. Example: last 0x10, now 0x30 gives cellX 0x20 (pressed), cellY 0
		// (released), cellZ 0x30 (held).
		Config.cellX = keys & ~lastKeys;
		Config.cellY = lastKeys & ~keys;
		Config.cellZ = keys;
		lastKeys = keys;
		// Each update is a fixed 50 ms step, whatever the real time.
		game.time += FRAME_MS;
		game.map.update(game, FRAME_MS);
		// the map runs its pickups, doors and spawners
		Vector objects = game.world.objects;
		for (int i = 0; i < objects.size(); i++) {
			SceneNode node = (SceneNode) objects.elementAt(i);
			if (!(node instanceof Pickup || node instanceof Door || node instanceof ItemSpawner))
				node.update(game, FRAME_MS);
		}
	}

	public final void paint(Graphics g) {
		int w = GameScreen.canvasW, h = GameScreen.canvasH;
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (state != 2 || visible) {
			g.setColor(0xFFFFFF);
			g.drawRect(20, h >> 1, w - 40, 8);
			// Example: w 240 makes a 200 px track, and percent 50 fills 100 px.
			g.fillRect(20, h >> 1, (w - 40) * percent / 100, 8);
			return;
		}
		Vector objects = game.world.objects;
		for (int i = 0; i < objects.size(); i++) {
			SceneNode node = (SceneNode) objects.elementAt(i);
			// Only objects with flag bit 8 set and not hidden are drawn.
			if ((node.flags & 8L) != 0 && !node.hidden)
				node.render(Renderer.instance);
		}
		game.map.render(Renderer.instance);
		Notifier.instance.paint(g, w);
		Scoreboard.instance.paint(g, h);
	}

	// the game is paused or left: its state is saved
	public final void onPause() {
		// Nothing is saved while the progress bar shows, including before the first level ends
		// loading.
		if (!visible)
			game.saveState();
	}
}
