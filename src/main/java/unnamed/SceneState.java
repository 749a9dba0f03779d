/*
 * Holds one scene's data: sprites read from a stream, named level groups, shader links, a root
 * level group and a record store, plus helpers that query and save live world state. load fills
 * sprites, groups, links and the root group from one binary block whose strings all come from a
 * table read first. release and dispose undo this, and dispose also clears the sprites and closes
 * the store when it is owned. onEvent writes projectile, pickup, trigger and animator state in a
 * fixed order, onMessage reads that same order back, and loadState feeds a stored record to
 * onMessage. hitTest, blockedMask and occupiedMask probe floor boxes and nearby movers around a
 * mover.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SceneState extends SceneNode {

	/**
	 * When true, dispose closes and clears the record store; when false, dispose leaves it open.
	 */
	private boolean ownsStore;
	public String source;
	
	/**
	 * Grows across load calls, because each load appends its batch; indices read from the stream
	 * are therefore offset by the size the vector had before the batch.
	 */
	public Vector sprites;
	/**
	 * Set by load from a batch-relative index; a negative index leaves it as it was.
	 */
	public Sprite rootSprite;
	public Vector groups;
	public Vector links;
	public String label3;
	
	private RecordStore store;
	/**
	 * Created by the first load that names a root level and reloaded in place by later ones;
	 * release and dispose drop it.
	 */
	private LevelLoader rootGroup;
	/**
	 * True only while load builds or reloads the root group; isReady reports its negation.
	 */
	public boolean loading = false;
	// objects that spawners brought into the scene
	public int objectCount;
	/**
	 * Every hitTest call clears and refills this list, so its contents are valid only until the
	 * next call.
	 */
	private Vector under = new Vector();

	public SceneState(String name, String label3, boolean ownsStore, String sceneName) {
		this.name = name;
		this.label3 = label3;
		source = sceneName;
		this.ownsStore = ownsStore;
		groups = new Vector();
		links = new Vector();
		sprites = new Vector();
	}

	/**
	 * Disposes each group and the root group, and calls unlink on each shader. The loops walk
	 * backwards so removeElementAt never shifts an element that has not been visited yet. Null
	 * entries are skipped and stay in the vectors.
	 */
	public final void release() {
		if (groups != null)
			for (int i = groups.size() - 1; i >= 0; i--) {
				LevelLoader sm;
				if ((sm = (LevelLoader) groups.elementAt(i)) != null) {
					sm.dispose();
					groups.removeElementAt(i);
				}
			}

		if (rootGroup != null) {
			rootGroup.dispose();
			rootGroup = null;
		}

		if (links != null)
			for (int i = links.size() - 1; i >= 0; i--) {
				Shader shader;
				if ((shader = (Shader) links.elementAt(i)) != null) {
					shader.unlink(this);
					links.removeElementAt(i);
				}
			}
	}

	/**
	 * Clears each sprite's references, including its child array slots, before emptying the list,
	 * so sprites that point at each other through children no longer hold each other. The store is
	 * closed only when ownsStore is set. release then tears down the groups and links, and only
	 * after that are the vectors set to null.
	 */
	public final void dispose() {
		name = null;
		label3 = null;
		source = null;

		if (sprites != null) {
			for (int i = 0; i < sprites.size(); i++) {
				Sprite sprite = (Sprite) sprites.elementAt(i);
				if (sprite.children != null) {
					for (int k = 0; k < sprite.children.length; k++) {
						sprite.children[k] = null;
					}
				}
				sprite.path = null;
				sprite.label = null;
				sprite.tag = null;
				sprite.children = null;
				sprite.childFlags = null;
			}
			sprites.removeAllElements();

		}
		sprites = null;
		if (ownsStore)
			if (store != null) {
				store.close();
				store = null;
			}
		release();
		rootGroup = null;
		groups = null;
		links = null;
	}

	/**
	 * Reads, in order: sprite count, x, a string table, the sprite batch with its child lists and
	 * root index, group names, shader link names and an optional root level name. Every later
	 * string is a 1-based index into this table, and 0 or less means none; for example, index 3
	 * picks buffer[2].
	 */
	public final void load(DataInputStream in) throws IOException {
		int cnt = in.readInt();
		x = in.readInt();
		// load the strings that come with it
		int fn = in.readInt();
		String[] buffer = new String[fn];
		for (int fi = 0; fi < fn; fi++)
			buffer[fi] = in.readUTF();
		if (cnt > 0) {
			// These two shorts come only when cnt is positive; the first is read and dropped, and
			// the second is the batch-relative root index.
			in.readShort();
			short cri = in.readShort();
			// Offset of this batch inside sprites: if 5 sprites are already present, a stored
			// child index 2 resolves to element 7.
			int csi = sprites.size();

			// string fields are 1-based indices into the string table, 0 means none
			for (int i = 0; i < cnt; i++) {
				Sprite sprite = new Sprite(this);
				sprites.addElement(sprite);
				short str;
				if ((str = in.readShort()) > 0)
					sprite.key = buffer[str - 1];
				if ((str = in.readShort()) > 0)
					sprite.path = buffer[str - 1];
				if ((str = in.readShort()) > 0)
					sprite.label = buffer[str - 1];
				if ((str = in.readShort()) > 0)
					sprite.tag = buffer[str - 1];

				// Three bytes per sprite follow its strings and are skipped.
				in.readByte();
				in.readByte();
				in.readByte();
			}

			// children refer to sprites by index relative to this batch
			for (int i = 0; i < cnt; i++) {
				// Runs only after every sprite in the batch exists, so a child may refer to a
				// sprite that appears later in the stream.
				Sprite spriteTemp;
				spriteTemp = (Sprite) sprites.elementAt(i + csi);
				int inf;
				// A zero count leaves children and childFlags null, which dispose checks for.
				if ((inf = in.readInt()) != 0) {
					spriteTemp.children = new Sprite[inf];
					spriteTemp.childFlags = new byte[inf];
					for (int j = 0; j < inf; j++) {
						short index = in.readShort();
						spriteTemp.children[j] = (Sprite) sprites.elementAt(index + csi);
						spriteTemp.childFlags[j] = in.readByte();
					}
				}
			}

			// A negative root index keeps the previous rootSprite.
			if (cri >= 0)
				rootSprite = (Sprite) sprites.elementAt(cri + csi);
			}

		// The group, link and root-name sections are read even when cnt is zero.
		short groupCount = in.readShort();
		Game game = Game.instance;
		MapLoader mapLoader = game.map;
		if (groupCount > 0)
			for (int i = 0; i < groupCount; i++) {
				short idx;
				if ((idx = in.readShort()) > 0) {
					String groupName = buffer[idx - 1];
					SceneNode group = new LevelLoader(game, mapLoader, groupName);
					group.name = groupName;
					groups.addElement(group);
					// The root group gets the same bit at the end of load.
					group.flags |= 0x20000000000L;
				}
			}

		// load links
		int linkCount;

		// Names that Shader.lookup does not match are read and dropped, so links may hold fewer
		// entries than the count. Each match adds this scene to its users, and release later calls
		// unlink on it.
		if ((linkCount = in.readShort()) > 0) {
			for (int i = 0; i < linkCount; i++) {
				short index;
				if ((index = in.readShort()) > 0) {
					String link = buffer[index - 1];
					template = Shader.lookup(link);

					if (template != null) {
						template.users.addElement(this);
						template.key = link;
						links.addElement(template);
					}
				}
			}
		}
		// loading stays true until the root group is built or reloaded, so isReady returns false
		// in between.
		loading = true;
		int lindex = 0;
		if ((lindex = in.readShort()) > 0) {
			String name = buffer[lindex - 1];
			if (rootGroup != null) {
				// reload into the existing group and keep its current entities
				Vector oldEntities = rootGroup.entities;
				// The static LevelLoader.loading flag brackets readFull and is cleared again even
				// when the resource is missing or reading throws an IOException, which is only
				// printed.
				LevelLoader.loading = true;
				InputStream stream;
				// The name is resolved as a resource relative to the group's class. A missing
				// resource skips the read, but updateAll still runs and the old entities are still
				// re-added.
				if ((stream = rootGroup.getClass().getResourceAsStream(name)) != null) {
					DataInputStream istream = new DataInputStream(stream);
					try {
						rootGroup.readFull(istream);
						istream.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				LevelLoader.loading = false;
				rootGroup.updateAll();

				for (int i = 0; i < oldEntities.size(); i++) {
					rootGroup.entities.addElement(oldEntities.elementAt(i));
				}
				oldEntities.removeAllElements();
			} else {
				rootGroup = new LevelLoader(game, mapLoader, name);
				rootGroup.updateAll();
			}

			// Both branches end by setting the name and the flag bit, as the groups in the loop
			// above get.
			rootGroup.name = name;
			rootGroup.flags |= 0x20000000000L;
		}
		loading = false;
	}

	/**
	 * Returns the first non-null root-group entity whose name equals name, setting a flag bit on
	 * it. Returns null when there is no root group, no entity vector or no match.
	 */
	public final SceneNode find(String name) {
		if ((name != null) || ((rootGroup != null) && (rootGroup.entities != null))) {
			if (rootGroup == null)
				return null;
			Vector entities;
			if ((entities = rootGroup.entities) == null)
				return null;
			for (int i = 0; i < entities.size(); i++) {
				SceneNode node;
				if ((node = (SceneNode) entities.elementAt(i)) != null)
					if (name.equals(node.name)) {
						node.flags |= 0x80000000000L;
						return node;
					}
			}
		}
		return null;
	}

	/**
	 * Deactivates each Mover among the root group's entities and clears two of its flag bits;
	 * other entity types are left as they are. Does nothing without a root group or an entity
	 * vector.
	 */
	public final void clearFlags() {
        if ((name == null) && (rootGroup == null || rootGroup.entities == null)) {
            return;
        }

        if (rootGroup == null) {
            return;
        }

        Vector entities = rootGroup.entities;
        if (entities == null) {
            return;
        }

        for (int i = 0; i < entities.size(); i++) {
            SceneNode node;
            if ((node = (SceneNode) entities.elementAt(i)) != null) {
                if (node instanceof Mover) {
                    Mover mover;
                    (mover = (Mover) node).active = false;
                    mover.flags &= ~0x8000000000L;
                    mover.flags &= ~0x8000000000000L;
                }
            }
        }
	}

	public final boolean isReady() {
		return !loading;
	}

	// the box with floor at x, z that one can step on from y, or null
	public final EntityInfo hitTest(float x, float y, float z) {
		under.removeAllElements();
		World.collect(Game.instance.world.infos, x, z, under);
		for (int i = 0; i < under.size(); i++) {
			EntityInfo info = (EntityInfo) under.elementAt(i);
			// Takes the first collected box whose top is at most 20 units above y. For example,
			// from y = 100 a box with top 115 qualifies and one with top 125 does not. Boxes are
			// tried in the order World.collect produced.
			if (info.top <= y + 20.0F)
				return info;
		}
		return null;
	}

	// one bit for each of the twelve directions around m (30 degrees apart, from its facing) with no floor
	public final int blockedMask(Mover m) {
		int mask = 0;
		// For step s, the facing direction is turned s*30 degrees about the up axis and a point 30
		// units along it is tested. Bit s is set when that point has no floor; a mask of 0x5, for
		// example, means steps 0 and 2 (0 and 60 degrees). Works through the shared static
		// MathUtil.direction and result arrays.
		for (int s = 0; s < 12; s++) {
			MathUtil.rotate(MathUtil.direction, m.facingQuat, Mover.UP_AXIS, s * 30.0F);
			MathUtil.scale(MathUtil.direction, 30.0F, MathUtil.result);
			MathUtil.add(MathUtil.result, m.position, MathUtil.result);
			if (hitTest(MathUtil.result[0], MathUtil.result[1], MathUtil.result[2]) == null)
				mask |= 1 << s;
		}
		return mask;
	}

	// the directions around m in which an active mover stands near
	public final int occupiedMask(Mover m) {
		int mask = 0;
		Vector objects = Game.instance.world.objects;
		for (int i = 0; i < objects.size(); i++) {
			SceneNode node = (SceneNode) objects.elementAt(i);
			// 3600 is 60 squared, so only active movers other than m within 60 units count; their
			// direction bits come from m.sectorMaskOf and are ORed together.
			if (node != m && node instanceof Mover && node.active
					&& MathUtil.distanceSq(node.position, m.position) < 3600.0F)
				mask |= m.sectorMaskOf(node);
		}
		return mask;
	}

	/**
	 * Each call raises objectCount and the mover's useCount and adds the mover to the world again;
	 * refresh resets objectCount but not useCount.
	 */
	public final void addObject(Mover m) {
		m.inScene = true;
		m.active = true;
		m.useCount++;
		m.flags |= 0x89L;
		objectCount++;
		Game.instance.world.addEntity(m);
	}

	// what spawners brought in goes back
	public final void refresh() {
		// Resets only the counter, before clearFlags deactivates the root group's movers.
		objectCount = 0;
		clearFlags();
	}

	public final RecordStore getStore() {
		// The first call creates a store named after the scene; later calls return the same store
		// after RecordStore.retain. loadState pairs it with releaseStore.
		if (store == null) {
			store = new RecordStore(name);
		} else {
			RecordStore.retain(store);
		}
		return store;
	}

	/**
	 * Keeps the store field after release; only dispose with ownsStore closes and clears it.
	 */
	public final void releaseStore() {
		if (store != null) {
			RecordStore.release(store);
		}
	}

	/**
	 * Writes four sections, each a short count followed by records. These are present projectiles
	 * (id, flags, offset flag and optional position), all pickups, triggers in state 2 (id only)
	 * and enabled animators (id, flags, looping); the map then appends its own data. Each count
	 * comes from a separate pass over the same vector as its records, so the vector must not
	 * change between the two passes.
	 */
	public final void onEvent(DataWriter writer) throws IOException {
		int sis;
		sis = Game.instance.map.spawns.size();
        int k = 0;
			for (int c = 0; c < sis; c++)
			{
				SceneNode scenenode;
				if (!((scenenode = (SceneNode) Game.instance.map.spawns
						.elementAt(c)) instanceof Projectile))
					continue;
				if (((Projectile) scenenode).present)
						k++;
			}

			writer.writeShort(k);
		
		for (int c = 0; c < sis; c++ ) {
			SceneNode scenenode;
			Projectile projectile;
							if (!((scenenode = (SceneNode) Game.instance.map.spawns.elementAt(c))
									instanceof Projectile))
								continue;
							if ((projectile = (Projectile) scenenode).present) {
								writer.writeInt(projectile.id);
								writer.writeLong(projectile.flags);
								writer.writeBoolean(projectile.hasOffset);
								if (projectile.hasOffset) {
									writer.writeFloat(projectile.position[0]);
									writer.writeFloat(projectile.position[1]);
									writer.writeFloat(projectile.position[2]);
								}
							}
		}

				sis = Game.instance.map.pickups.size();
				writer.writeShort(sis);
				for (int c = 0; c < sis; c++ ) {
					BoundedMover pm = (BoundedMover) Game.instance.map.pickups
							.elementAt(c);
					writer.writeInt(pm.id);
					// Pickups with this bit are written as a bare true, which matches the landed
					// branch in onMessage that sets the same bit; otherwise false is followed by
					// kind and position.
					if ((pm.flags & 0x200000000000L) != 0L) {
						writer.writeBoolean(true);
					} else {
						writer.writeBoolean(false);
						writer.writeByte(pm.navData.kind);
						writer.writeFloat(pm.position[0]);
						writer.writeFloat(pm.position[1]);
						writer.writeFloat(pm.position[2]);
					}
				}

		int ts = Game.instance.map.spawns.size();
        int tk = 0;
			for (int ti = 0; ti < ts; ti++)
			{
				SceneNode tscenenode;
				if ((tscenenode = (SceneNode) Game.instance.map.spawns
							.elementAt(ti)) instanceof Trigger)
					if (((Trigger) tscenenode).state == 2)
							tk++;
			}

			writer.writeShort(tk);
			for (int ti = 0; ti < ts; ti++)
			{
				SceneNode tscenenode;
				if ((tscenenode = (SceneNode) Game.instance.map.spawns
							.elementAt(ti)) instanceof Trigger)
				{
					Trigger trigger;
					if ((trigger = (Trigger) tscenenode).state == 2)
							writer.writeInt(trigger.id);
				}
			}

		int ais = Game.instance.map.spawns.size();
        int ak = 0;
			for (int ai = 0; ai < ais; ai++) {
				SceneNode ascenenode;
				if (!((ascenenode = (SceneNode) Game.instance.map.spawns
								.elementAt(ai)) instanceof Animator))
					continue;
				if (((Animator) ascenenode).enabled)
							ak++;
			}

			writer.writeShort(ak);
					
			for (int ai = 0; ai < ais; ai++ ) {
				SceneNode ascenenode;
				Animator animator;
							if (!((ascenenode = (SceneNode) Game.instance.map.spawns
									.elementAt(ai)) instanceof Animator))
								continue;
							if ((animator = (Animator) ascenenode).enabled) {
								writer.writeInt(animator.id);
								writer.writeLong(animator.flags);
								writer.writeBoolean(animator.looping);
							}
						}

		Game.instance.map.onEvent(writer);
	}

	/**
	 * Reads the sections in the order onEvent writes them and applies each record to every spawn
	 * or pickup with the same id. Records whose id matches nothing are read and ignored. A larger
	 * projectile count also raises Game.instance.maxMessages.
	 */
	public final void onMessage(DataReader reader) throws IOException {
		short pck;
		if ((pck = reader.readShort()) > Game.instance.maxMessages) {
			Game.instance.maxMessages = pck;
		}
		for (int i = 0; i < pck; i++) {
			int projectileId = reader.readInt();
			long projectileFlags = reader.readLong();
			boolean hasOffset = reader.readBoolean();
			float projectileX = 0.0F;
			float projectileY = 0.0F;
			float projectileZ = 0.0F;
			if (hasOffset) {
				projectileX = reader.readFloat();
				projectileY = reader.readFloat();
				projectileZ = reader.readFloat();
			}
			int spawns = Game.instance.map.spawns.size();
			for (int j = 0; j < spawns; j++) {
				SceneNode spawn;
				Projectile projectile;
				if (!((spawn = (SceneNode) Game.instance.map.spawns
						.elementAt(j)) instanceof Projectile))
					continue;
				if ((projectile = (Projectile) spawn).id != projectileId)
					continue;
				// Flags and presence always come from the record; the position is set only when an
				// offset was written, otherwise the current position stays.
				projectile.flags = projectileFlags;
				projectile.present = true;
				if (hasOffset) {
					projectile.hasOffset = true;
					projectile.setPosition(projectileX,
							projectileY, projectileZ);
				}
			}
		}
		pck = reader.readShort();
		for (int i = 0; i < pck; i++) {
			int pickupId = reader.readInt();
			boolean landed = reader.readBoolean();
			byte pickupKind = 0;
			float pickupX = 0.0F, pickupY = 0.0F, pickupZ = 0.0F;
			if (!landed) {
				pickupKind = reader.readByte();
				pickupX = reader.readFloat();
				pickupY = reader.readFloat();
				pickupZ = reader.readFloat();
			}
			int pks = Game.instance.map.pickups.size();
			// A landed record sets the bit that onEvent checks and calls onLeave; otherwise
			// onEnter runs before the state and position are set.
			for (int j = pks - 1; j >= 0; j--) {
				BoundedMover pick;
				if ((pick = (BoundedMover) Game.instance.map.pickups
						.elementAt(j)).id != pickupId)
					continue;
				if (landed) {
					pick.flags |= 0x200000000000L;
					pick.onLeave();
				} else {
					pick.onEnter();
					pick.setState(pickupKind);
					pick.setPosition(pickupX, pickupY, pickupZ);
				}
			}
		}
		pck = reader.readShort();
		for (int i = 0; i < pck; i++) {
			int triggerId = reader.readInt();
			int j = Game.instance.map.spawns.size();
			for (int k = 0; k < j; k++) {
				SceneNode sb;
				Trigger trigger;
				if (!((sb = (SceneNode) Game.instance.map.spawns.elementAt(k)) instanceof Trigger))
					continue;
				if ((trigger = (Trigger) sb).id != triggerId)
					continue;
				// Only the state-2 mark is restored; triggers that are not listed keep their
				// current state.
				trigger.state = 2;
			}
		}
		pck = reader.readShort();
		for (int i = 0; i < pck; i++) {
			int animatorId = reader.readInt();
			long animatorFlags = reader.readLong();
			boolean animatorLooping = reader.readBoolean();
			int spawns = Game.instance.map.spawns.size();
			for (int j = 0; j < spawns; j++) {
				SceneNode ascenenode;
				Animator animator;
				if (!((ascenenode = (SceneNode) Game.instance.map.spawns
						.elementAt(j)) instanceof Animator))
					continue;
				if ((animator = (Animator) ascenenode).id != animatorId)
					continue;
				// advance runs once before the saved flags are applied and once more after them
				// when looping was recorded, so a looping animator advances twice.
				animator.advance();
				animator.flags = animatorFlags;

				if (animatorLooping)
					animator.advance();
			}
		}
		Game.instance.map.onMessage(reader);
	}

	/**
	 * Applies the record named after the scene, when it exists, through onMessage, then releases
	 * the store obtained from getStore.
	 */
	public final void loadState() throws IOException {
		RecordStore store = getStore();
		if (store.exists(name)) {
			RecordStream str = store.openRecord(name);
			DataReader read = new DataReader(str);
			onMessage(read);
			read.close();
		}
		releaseStore();
	}
}
