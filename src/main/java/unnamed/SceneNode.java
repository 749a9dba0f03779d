package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A node of the scene: the base of every object a level holds.
 */
public class SceneNode {
	public long flags;
	public String name, label;
	// x: a value the scene file gives
	public int x, id, positionX, positionY;
	public float[] position = new float[3];
	public Shader template;
	public byte flagsByte, type;
	public boolean hidden, active;
	public ItemSpawner spawner, attachment;

	public void dispose() {
		template = null;
		spawner = null;
		attachment = null;
	}

	// class specific level data
	public void readExtra(DataInputStream in) throws IOException {
	}

	// the data every node has: name, id, flags and position
	public void readData(DataInputStream in) throws IOException {
		name = in.readUTF();
		id = in.readInt();
		// OR keeps any flag bits set before loading.
		flags |= in.readLong();
		// Java evaluates arguments left to right, so the floats are read in file order x, y, z.
		setPosition(in.readFloat(), in.readFloat(), in.readFloat());
	}

	public void onCreate() {
	}

	// called once the whole level is loaded
	public void onRender(Game game) {
	}

	public void onPause() {
	}

	public void update(Game game, int timeSlice) {
	}

	public void updateWithCanvas(Game game, int timeSlice) {
	}

	public void render(Renderer renderer) {
	}

	public void teleport(float x, float y, float z) {
		setPosition(x, y, z);
	}

	public void setPosition(float x, float y, float z) {
		position[0] = x;
		position[1] = y;
		position[2] = z;
	}

	// a data file begins with a header: its length, then the bytes skipped
	public final void skipHeader(DataInputStream in) throws IOException {
		// The length is a signed short; skipBytes skips nothing for a negative count.
		in.skipBytes(in.readShort());
	}

	// loads a model file as a WeaponModel, or null when it is missing
	public static SceneNode loadEntity(Game game, String path) {
		// A path without a leading "/" resolves relative to this class's package.
		InputStream in = SceneNode.class.getResourceAsStream(path);
		if (in == null)
			return null;
		WeaponModel model = new WeaponModel();
		model.name = path;
		DataInputStream din = new DataInputStream(in);
		try {
			model.load(din);
			din.close();
		} catch (IOException e) {
			// A read failure returns null, as a missing file does.
			e.printStackTrace();
			return null;
		}
		return model;
	}
}
