package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStoreException;

/**
 * Hosts the levels in their order and the player's inventory.
 */
public final class GameHost extends Game {
	// [0] the level loaded beside each of the others, then the levels in order
	public static String[] levelNames = { "/levels/common.lvl", "/levels/level1.lvl", "/levels/level2.lvl" };
	public static String sceneFile = "/levels/scene.bin";
	public static String scriptFile = "/levels/script.txt";
	public int levelIndex;
	private int[] items = new int[16];

	public GameHost(Stage progress) {
		super(progress);
	}

	public final void addItem(int id, int amount) {
		items[id] += amount;
	}

	public final int itemCount(int id) {
		return items[id];
	}

	// loads the level of that index with its scene, and what was saved of it
	public final void startLevel(int index) {
		levelIndex = index;
		if (scene != null)
			scene.dispose();
		scene = new SceneState(levelNames[index], null, true, sceneFile);
		InputStream in = GameHost.class.getResourceAsStream(sceneFile);
		try {
			if (in != null) {
				DataInputStream din = new DataInputStream(in);
				scene.load(din);
				din.close();
			}
			map.load(levelNames[index], levelNames[0], scriptFile);
			map.advanceTime();
			map.run();
			scene.loadState();
			map.onResume();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void completeLevel(boolean failed) {
		startLevel(failed ? levelIndex : levelIndex + 1 < levelNames.length ? levelIndex + 1 : 1);
	}

	// writes the level's state into the scene's record
	public final void saveState() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataWriter out = new DataWriter(bytes);
			scene.onEvent(out);
			out.close();
			scene.getStore().write(bytes.toByteArray());
			scene.releaseStore();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
