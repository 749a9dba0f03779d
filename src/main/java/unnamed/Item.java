package unnamed;

/**
 * A mover that stands in a room.
 */
public class Item extends BoundedMover {
	public int room;
}
