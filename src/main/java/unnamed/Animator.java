package unnamed;

/**
 * Steps through the frames of an animation.
 */
public final class Animator extends ItemSpawner {
	public boolean enabled = true, looping;
	public int animIndex;

	public Animator(SceneNode owner, boolean looping) {
		this.looping = looping;
	}

	public final void advance() {
		animIndex++;
	}

	public final void reset() {
		animIndex = 0;
	}
}
