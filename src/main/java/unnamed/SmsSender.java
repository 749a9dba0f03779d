package unnamed;

import java.util.Vector;

/**
 * The level's objects and collision boxes, as the loaders hand them on.
 */
public class SmsSender {
	public static String defaultKey = "default";
	public Vector objects = new Vector();
	// collision boxes (EntityInfo)
	public Vector infos = new Vector();
	public Vector names = new Vector();
	// objects whose state changed since the last send
	public Vector registered = new Vector();
	public long lastSpawnTime;
	public int activeCount;
	public int sceneId;

	// the boxes whose floor lies under x, z
	public static void collect(Vector infos, float x, float z, Vector out) {
		for (int i = 0; i < infos.size(); i++) {
			EntityInfo info = (EntityInfo) infos.elementAt(i);
			// The bounds are inclusive and height is ignored. A point on an edge shared by two
			// boxes is added for both.
			if (x >= info.minX && x <= info.maxX && z >= info.minZ && z <= info.maxZ)
				out.addElement(info);
		}
	}

	public final void setScene(int id) {
		sceneId = id;
	}

	public final void registerName(String name) {
		// contains compares with equals, so the same text is kept once.
		if (!names.contains(name))
			names.addElement(name);
	}

	// an object of class name, on the given lane
	public final void send(String name, String lane) {
		registerName(name);
		registerName(lane);
	}

	public final void register(SceneNode node) {
		if (!registered.contains(node))
			registered.addElement(node);
	}

	public final void addEntity(SceneNode node) {
		if (!objects.contains(node))
			objects.addElement(node);
	}

	public final void removeEntity(SceneNode node) {
		objects.removeElement(node);
		// It also leaves the changed list, so a removed object is not sent.
		registered.removeElement(node);
	}

	public final SceneNode findById(int id) {
		for (int i = 0; i < objects.size(); i++) {
			SceneNode node = (SceneNode) objects.elementAt(i);
			if (node.id == id && !(node instanceof Player)) // no level gives the player an id
				return node;
		}
		return null;
	}
}
