package unnamed;

/**
 * Where and how a model is drawn: its rotation, scale and bounding radius.
 */
public final class Transform {
	public float radius = 5.0F;
	public float[] rotation = { 0.0F, 0.0F, 0.0F, 1.0F };
	public float[] scale = { 1.0F, 1.0F, 1.0F };
	public float[] position;
}
