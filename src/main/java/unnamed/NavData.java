package unnamed;

/**
 * Navigation state of a mover: its target and its kind of state.
 */
public final class NavData {
	public Object target;
	public byte kind;
}
