package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A positioned node that remembers where the level put it.
 */
public class Marker extends SceneNode {
	private float[] home = new float[3];

	public void readData(DataInputStream in) throws IOException {
		super.readData(in);
		home[0] = position[0];
		home[1] = position[1];
		home[2] = position[2];
	}

	// back to the place the level gave it
	public void restore() {
		setPosition(home);
	}

	public final void setPosition(float[] p) {
		setPosition(p[0], p[1], p[2]);
	}
}
