package unnamed;

/**
 * Steers a mover toward its navigation target.
 */
public final class Steering {
	private BoundedMover mover;

	public Steering(BoundedMover mover) {
		this.mover = mover;
	}

	public final void shutdown() {
		mover = null;
	}
}
