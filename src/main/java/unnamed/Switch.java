package unnamed;

/**
 * An entity that a trigger zone turns on and off.
 */
public final class Switch extends Entity {
	public final void trigger(long value) {
		active = !active;
	}
}
