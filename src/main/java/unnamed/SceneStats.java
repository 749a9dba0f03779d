package unnamed;

/**
 * Health and armour.
 */
public final class SceneStats {
	public int health = 100;
	public int armor;
}
