package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A collision box of the level: a floor, or a slope (a blocking box) that
 * rises along one axis.
 */
public final class EntityInfo {
	public int id;
	public boolean blocking;
	public byte kind, kindFlag, axis;
	public float minX, minY, minZ, maxX, maxY, maxZ;
	public float floorY, top, scale;

	public EntityInfo() {
	}

	public EntityInfo(byte kind) {
		this.kind = kind;
	}

	public final void setKind(byte kind) {
		this.kind = kind;
	}

	// the slope: rise over run along the axis, falling toward max when kindFlag is set
	public final void finish() {
		float run = axis == 0 ? maxX - minX : maxZ - minZ;
		scale = run == 0.0F ? 0.0F : (maxY - floorY) / run;
		if (kindFlag != 0)
			scale = -scale;
	}

	// a place to come back to life on this box
	public final void readSpawn(DataInputStream in) throws IOException {
		Attacker spawn = new Attacker();
		spawn.x = in.readFloat();
		spawn.z = in.readFloat();
		Game.instance.world.addSpawn(spawn);
	}

	// the id of a box next to this one
	public final void readLink(DataInputStream in) throws IOException {
		in.readInt();
	}
}
