/*
 * Test helper that starts a Stage the way the game does and builds level files byte by byte. start
 * resets static game state and then polls every 5 ms until the Stage's state reaches 2. frames
 * holds a key mask for n updates, then runs one more update with no keys. Level writes fields in
 * the order the level format is read, so calls must follow the file's section order: header,
 * spawns, nodes with their per-kind data, end, boxes, then save.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/** Starts the game as Stage does, drives frames, and writes level files onto the test class path. */
final class Play {
	static Stage start() throws InterruptedException {
		Midp.start();
		// Statics outlive a test within one JVM, so every start resets the modes, speed factor and
		// held keys before the new Stage reads them.
		Game.mode = 0;
		Game.pickupMode = 0;
		Config.speedFactor = 100;
		GameScreen.keys = 0;
		Stage stage = new Stage();
		stage.update();
		while (stage.state != 2)
			Thread.sleep(5);
		return stage;
	}

	static void frames(Stage stage, int keys, int n) {
		GameScreen.keys = keys;
		for (int i = 0; i < n; i++)
			stage.update();
		// The final update with no keys pressed gives the game one frame with the keys released,
		// so a call runs n + 1 updates in all.
		GameScreen.keys = 0;
		stage.update();
	}

	/** A level file in LevelLoader's format; strings are the 1-based string table. */
	static final class Level {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		final Vector strings = new Vector();

		/**
		 * The header is two shorts, the string table, the start x and z, the scene id, then an int
		 * and two bytes that are always zero.
		 */
		Level(String[] table, int startX, int startZ, int sceneId) throws IOException {
			out.writeShort(2);
			out.writeShort(0);
			out.writeInt(table.length);
			for (int i = 0; i < table.length; i++) {
				strings.addElement(table[i]);
				out.writeUTF(table[i]);
			}
			out.writeInt(startX);
			out.writeInt(startZ);
			out.writeInt(sceneId);
			out.writeInt(0);
			out.writeByte(0);
			out.writeByte(0);
		}

		byte ref(String s) {
			// The table is 1-based: the first entry is 1, and a string missing from the table
			// gives indexOf -1, which writes 0.
			return (byte) (strings.indexOf(s) + 1);
		}

		/** spawn points: name, sprite, active, visible; then the object classes */
		Level spawns(String[][] points, String[] classes) throws IOException {
			out.writeShort(points.length);
			for (int i = 0; i < points.length; i++) {
				out.writeByte(ref(points[i][0]));
				out.writeByte(ref(points[i][1]));
				out.writeInt(0);
				out.writeShort(0);
				// Only the exact text "1" sets the active or visible byte; any other text writes
				// 0.
				out.writeByte(points[i][2].equals("1") ? 1 : 0);
				out.writeByte(points[i][3].equals("1") ? 1 : 0);
				out.writeShort(0);
				out.writeByte(0);
			}
			out.writeInt(classes.length);
			for (int i = 0; i < classes.length; i++) {
				// Each object class is a constant 1 byte followed by its string reference.
				out.writeByte(1);
				out.writeByte(ref(classes[i]));
			}
			return this;
		}

		Level node(String name, int id, long flags, float x, float z) throws IOException {
			out.writeUTF(name);
			out.writeInt(id);
			out.writeLong(flags);
			out.writeFloat(x);
			out.writeFloat(0);
			out.writeFloat(z);
			return this;
		}

		Level ints(int... values) throws IOException {
			for (int i = 0; i < values.length; i++)
				out.writeInt(values[i]);
			return this;
		}

		Level pickup(int kind, int amount) throws IOException {
			out.writeLong(0);
			out.writeLong(0);
			out.writeByte(kind);
			out.writeInt(amount);
			// Every pickup gets the same three floats, 20, 40 and 20, after its kind and amount.
			out.writeFloat(20);
			out.writeFloat(40);
			out.writeFloat(20);
			return this;
		}

		/** settings, counters, and how many boxes follow */
		Level end(float gain, int[] counters, int boxes) throws IOException {
			out.writeFloat(gain);
			// Only the gain varies; the three settings that follow it are fixed at 0.5, 10 and
			// 100.
			out.writeFloat(0.5F);
			out.writeFloat(10);
			out.writeFloat(100);
			// counters needs at least five entries or this throws ArrayIndexOutOfBoundsException;
			// any further entries are ignored.
			for (int i = 0; i < 5; i++)
				out.writeInt(counters[i]);
			out.writeInt(boxes);
			return this;
		}

		/** boxes: id, minX, floorY, minZ, maxX, maxY, maxZ; a slope when kindFlag >= 0 */
		Level box(int id, int kindFlag, float[] b, float[] spawn) throws IOException {
			out.writeInt(id);
			out.writeBoolean(kindFlag >= 0);
			out.writeByte(0);
			// Only a slope box carries the kind byte and a zero byte before its six bounds.
			if (kindFlag >= 0) {
				out.writeByte(kindFlag);
				out.writeByte(0);
			}
			for (int i = 0; i < 6; i++)
				out.writeFloat(b[i]);
			// The spawn count is 1 when a spawn x/z pair is given and 0 otherwise.
			out.writeInt(spawn == null ? 0 : 1);
			if (spawn != null) {
				out.writeFloat(spawn[0]);
				out.writeFloat(spawn[1]);
			}
			out.writeInt(0);
			return this;
		}

		/** writes the file at path on the test class path */
		String save(String path) throws IOException {
			// The path is resolved against the directory the class path root "/" maps to, so the
			// file can be read back as "/" + path; this only works when that root is a directory
			// on disk.
			File f = new File(new File(Play.class.getResource("/").getFile()), path);
			f.getParentFile().mkdirs();
			FileOutputStream o = new FileOutputStream(f);
			o.write(bytes.toByteArray());
			o.close();
			return path;
		}
	}
}
