package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Something the player picks up: its kind, amount and reach.
 */
public class Pickup extends BoundedMover {
	public float sizeX, sizeY, sizeZ;
	public int touchCount;
	public Sprite sprite;
	public Timer respawnTimer = new Timer();
	public boolean available = true, collected;
	public Mover source;
	public int kind, amount;

	public Pickup() {
		source = this;
		navData = new NavData();
	}

	// model data, then kind, amount and size
	public void readExtra(DataInputStream in) throws IOException {
		super.readExtra(in);
		kind = in.readByte();
		amount = in.readInt();
		sizeX = in.readFloat();
		sizeY = in.readFloat();
		sizeZ = in.readFloat();
	}

	// taken for good: marked gone (0x200000000000), as a saved state says it
	public void release() {
		super.release();
		flags |= 0x200000000000L;
	}

	public void onLeave() {
		collected = true;
		available = false;
		flags &= ~0x89L;
	}
}
