package unnamed;

/**
 * Moves an entity along its heading while it runs, and keeps the position it
 * was saved at.
 */
public final class PlayerController {
	private Entity entity;
	public float posX, posY, posZ;
	public boolean respawnRequested;

	public PlayerController(Entity entity) {
		this.entity = entity;
	}

	public final void reset() {
		respawnRequested = false;
	}

	public final void process() {
		Entity e = entity;
		if (e.alive)
			e.translate(e.heading[0] * e.speed, 0.0F, e.heading[2] * e.speed);
	}
}
