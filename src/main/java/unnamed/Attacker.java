package unnamed;

/**
 * A place where a player may come back to life.
 */
public final class Attacker {
	public float x, z;
}
