package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A door between two rooms, in a sector: open (state 0) while the camera is
 * near, closed (state 1) otherwise.
 */
public final class Door extends SceneNode {
	public int roomA, roomB, roomId, sectorId, state = 1;

	public final void readExtra(DataInputStream in) throws IOException {
		roomA = in.readInt();
		roomB = in.readInt();
		roomId = in.readInt();
		sectorId = in.readInt();
	}

	public final void updateFrom(Marker camera) {
		state = MathUtil.distance(camera.position, position) < 100.0F ? 0 : 1;
	}

	// the room comes into view
	public final void loadRoom(int room) {
		Game.instance.world.addRoom(room);
	}
}
