package unnamed;

import java.util.Hashtable;

/**
 * What a level load kept at hand; dropped once the level is loaded.
 */
public final class Registry {
	public static Hashtable cache = new Hashtable();

	public static void reset() {
		cache.clear();
	}
}
