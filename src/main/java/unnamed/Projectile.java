package unnamed;

/**
 * A thrown object (a grenade) of the level.
 */
public final class Projectile extends ItemSpawner {
	public boolean armed, launched, present, hasOffset;
}
