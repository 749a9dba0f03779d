package unnamed;

import javax.microedition.lcdui.Graphics;

/** A screen of the game: GameScreen updates and paints the current one. */
public abstract class InputEvent {

	public int state;

	public abstract void paint(Graphics g);

	public abstract void update();

	/** Called when the game is paused or left; screens that must save override it. */
	public void onPause() {
	}
}
