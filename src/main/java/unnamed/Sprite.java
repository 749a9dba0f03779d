package unnamed;

/**
 * A sprite of a scene and the sprites under it.
 */
public final class Sprite {
	public SceneState scene;
	public String key, path, label, tag;
	public Sprite[] children;
	public byte[] childFlags;

	public Sprite(SceneState scene) {
		this.scene = scene;
	}
}
