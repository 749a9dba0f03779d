package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A model placed in the scene: its animation frame, rotation and movement.
 */
public class WeaponModel extends Marker {
	/**
	 * -1 means no frame is pending.
	 */
	public int pendingFrame = -1;
	public int frame;
	public long loadFlags;
	// for spawned items: the delay before they come, the uses allowed and made
	public int spawnDelay;
	public int maxUses;
	public int useCount;
	public float scale;
	public boolean spawned, inScene;
	public Transform transform;
	public int ammo, ammoItem;
	private float[] velocity = new float[3];

	public WeaponModel() {
		transform = new Transform();
		// The array is shared, not copied, so translate also moves the transform.
		transform.position = position;
	}

	public final void setPendingFrame(int f) {
		pendingFrame = f;
	}

	public void applyPending() {
		frame = pendingFrame;
		pendingFrame = -1;
	}

	public final void translate(float dx, float dy, float dz) {
		position[0] += dx;
		position[1] += dy;
		position[2] += dz;
	}

	public final void setRotation(float angle, float ax, float ay, float az) {
		float[] q = transform.rotation;
		// Reset to the identity (0,0,0,1), so setRotation is absolute while rotateBy adds to the
		// current turn.
		q[0] = q[1] = q[2] = 0.0F;
		q[3] = 1.0F;
		rotateBy(angle, ax, ay, az);
	}

	public final void rotateBy(float angle, float ax, float ay, float az) {
		// A unit quaternion needs a unit axis. Example: 90 about (0,1,0) gives (0, 0.7071, 0,
		// 0.7071).
		double half = Math.toRadians(angle) * 0.5;
		float s = (float) Math.sin(half);
		applyQuaternion(ax * s, ay * s, az * s, (float) Math.cos(half));
	}

	// turns the model by the quaternion (x, y, z, w)
	public final void applyQuaternion(float x, float y, float z, float w) {
		float[] q = transform.rotation;
		// The old components are saved because q is overwritten in place. This is q times the new
		// turn, and nothing renormalizes, so repeated calls drift.
		float qx = q[0], qy = q[1], qz = q[2], qw = q[3];
		q[0] = w * qx + x * qw + y * qz - z * qy;
		q[1] = w * qy - x * qz + y * qw + z * qx;
		q[2] = w * qz + x * qy - y * qx + z * qw;
		q[3] = w * qw - x * qx - y * qy - z * qz;
	}

	public final void setVelocity(float x, float y, float z) {
		velocity[0] = x;
		velocity[1] = y;
		velocity[2] = z;
	}

	// the model's step in a frame
	public void attachTo(Game game, int index) {
		// A pending frame is applied before the move.
		if (pendingFrame != -1)
			applyPending();
		// The velocity is a per-step offset, not scaled by time.
		translate(velocity[0], velocity[1], velocity[2]);
	}

	public void update(Game game, int timeSlice) {
		attachTo(game, timeSlice);
	}

	public void resetState() {
		pendingFrame = -1;
		useCount = 0;
		spawned = false;
		setVelocity(0.0F, 0.0F, 0.0F);
	}

	// model data: load flags, spawn delay, uses allowed
	public void load(DataInputStream in) throws IOException {
		// Fixed order: long, int, int, 16 bytes in all.
		loadFlags = in.readLong();
		spawnDelay = in.readInt();
		maxUses = in.readInt();
	}

	public void readExtra(DataInputStream in) throws IOException {
		load(in);
	}

	// the ammunition this weapon has is what the inventory holds
	public final void refreshAmmo() {
		// The cast throws if Game.instance is not a GameHost.
		ammo = ((GameHost) Game.instance).itemCount(ammoItem);
	}
}
