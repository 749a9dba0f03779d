package unnamed;

/**
 * A spawn point of a level: the pickup it names is switched on (active) and
 * shown (visible) or not, with the sprite it names.
 */
public final class SpawnPoint {
	public String name, spriteName;
	public boolean active, visible;
}
