package unnamed;

/**
 * A move that is followed; status 1 when done.
 */
public final class MoveTask {
	public int status;
}
