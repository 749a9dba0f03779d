package unnamed;

/**
 * A point of the navigation graph.
 */
public final class NavNode {
	public float[] position = new float[3];

	public NavNode(float x, float y, float z) {
		position[0] = x;
		position[1] = y;
		position[2] = z;
	}
}
