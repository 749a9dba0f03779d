package unnamed;

/**
 * A level trigger; state 2 once fired.
 */
public final class Trigger extends ItemSpawner {
	public int state;
}
