package unnamed;

/**
 * A slot of an ItemSpawner: a place, a heading and the range within which the
 * player's coming makes an item appear there.
 */
public final class SpawnPoint2 {
	public ItemSpawner spawner;
	public float[] position = new float[3];
	public float heading, rangeSq;
	public Object item;
	public int visits;

	public SpawnPoint2(ItemSpawner spawner) {
		this.spawner = spawner;
	}

	public final void place(Game game, Mover m) {
		m.setPosition(position);
		m.setRotation(heading, 0.0F, 1.0F, 0.0F);
	}
}
