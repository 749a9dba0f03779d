package unnamed;

import java.util.Vector;

/**
 * The world of the level being played: its objects, collision boxes,
 * rooms in view, spawn places and navigation nodes.
 */
public final class World extends SmsSender {
	public static World current;
	// the rooms in view, one bit a room
	public int rooms;
	// where a player may come back to life
	public Attacker[] spawns;
	private Vector nodes = new Vector();
	private Vector under = new Vector();

	public World() {
		current = this;
	}

	public final void clear() {
		objects.removeAllElements();
		infos.removeAllElements();
		registered.removeAllElements();
		nodes.removeAllElements();
		// null means no spawns; addSpawn accepts that.
		spawns = null;
		rooms = 0;
	}

	public final void resetRooms() {
		rooms = 0;
	}

	public final void addRoom(int room) {
		// Only rooms 0..31 fit. Java masks the shift, so room 32 sets bit 0 again.
		rooms |= 1 << room;
	}

	// before the level's objects read their state
	public final void prepare() {
		activeCount = 0;
	}

	// after loading: each object links itself to the others
	public final void finishLoading() {
		// This runs only after every object is listed, so a link can reach any of them.
		for (int i = 0; i < objects.size(); i++)
			((SceneNode) objects.elementAt(i)).onRender(Game.instance);
	}

	// the level starts now
	public final void commit() {
		lastSpawnTime = Game.instance.time;
	}

	public final SceneNode find(String name) {
		for (int i = 0; i < objects.size(); i++) {
			SceneNode node = (SceneNode) objects.elementAt(i);
			if (name.equals(node.name))
				return node;
		}
		return null;
	}

	public final void addSpawn(Attacker spawn) {
		// Grows by one and copies on each call.
		int n = spawns == null ? 0 : spawns.length;
		Attacker[] grown = new Attacker[n + 1];
		if (n > 0)
			System.arraycopy(spawns, 0, grown, 0, n);
		grown[n] = spawn;
		spawns = grown;
	}

	// true where the mover would leave the floor; boxes too high to step on go to its blockers
	public final boolean collides(Mover m) {
		under.removeAllElements();
		collect(infos, m.predictedPos[0], m.predictedPos[2], under);
		// No box under the predicted position means leaving the floor.
		if (under.size() == 0)
			return true;
		for (int i = 0; i < under.size(); i++) {
			EntityInfo info = (EntityInfo) under.elementAt(i);
			// Step height 20 above the feet. Example: feet at 0, a top at 25 blocks while a top at
			// 15 is stepped on. Blocking boxes are left out here.
			if (!info.blocking && info.top > m.position[1] + 20.0F)
				m.blockers.addElement(info);
		}
		return false;
	}

	public final NavNode createNode(float x, float y, float z) {
		NavNode node = new NavNode(x, y, z);
		nodes.addElement(node);
		return node;
	}

	// the navigation node nearest to the mover
	public final NavNode findNode(Mover m) {
		NavNode best = null;
		// On a tie the first node is kept; an empty list gives null.
		float bestSq = Float.MAX_VALUE;
		for (int i = 0; i < nodes.size(); i++) {
			NavNode node = (NavNode) nodes.elementAt(i);
			float d = MathUtil.distanceSq(node.position, m.position);
			if (d < bestSq) {
				bestSq = d;
				best = node;
			}
		}
		return best;
	}

	public final NavNode acquireNode(Mover m) {
		NavNode node = findNode(m);
		if (node == null)
			node = createNode(m.position[0], m.position[1], m.position[2]);
		return node;
	}
}
