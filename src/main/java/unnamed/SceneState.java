package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class SceneState extends SceneNode {

	private boolean ownsStore;
	public String source;
	
	public Vector sprites;
	public Sprite rootSprite;
	public Vector groups;
	public Vector links;
	public String label3;
	
	private RecordStore store;
	private LevelLoader rootGroup;
	public boolean loading = false;
	// objects that spawners brought into the scene
	public int objectCount;
	private Vector under = new Vector();

	public SceneState(String paramName, String paramLabel3, boolean ownsStore, String sceneName) {
		name = paramName;
		label3 = paramLabel3;
		source = sceneName;
		this.ownsStore = ownsStore;
		groups = new Vector();
		links = new Vector();
		sprites = new Vector();
	}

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

	public final void dispose() {
		name = null;
		label3 = null;
		source = null;

		if (sprites != null) {
			for (int i = 0; i < sprites.size(); i++) {
				Sprite si = (Sprite) sprites.elementAt(i);
				Sprite j;
				Sprite m = j = si;
				if (((Object[]) j.children) != null) {
					for (int k = 0; k < ((Object[]) m.children).length; k++) {
						((Object[]) m.children)[k] = null;
					}
				}
				j.path = null;
				j.label = null;
				j.tag = null;
				j.children = null;
				j.childFlags = null;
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

	public final void load(DataInputStream paramRequest) throws IOException {
		int cnt = paramRequest.readInt();
		x = paramRequest.readInt();
		// load the strings that come with it
		int fn = paramRequest.readInt();
		String[] buffer = new String[fn];
		for (int fi = 0; fi < fn; fi++)
			buffer[fi] = paramRequest.readUTF();
		if (cnt > 0) {
			paramRequest.readShort();
			short cri = paramRequest.readShort();
			int csi = sprites.size();

			// string fields are 1-based indices into the string table, 0 means none
			for (int i = 0; i < cnt; i++) {
				Sprite sprite = new Sprite(SceneState.this);
				sprites.addElement(sprite);
				short in;
				if ((in = paramRequest.readShort()) > 0)
					sprite.key = buffer[in - 1];
				if ((in = paramRequest.readShort()) > 0)
					sprite.path = buffer[in - 1];
				if ((in = paramRequest.readShort()) > 0)
					sprite.label = buffer[in - 1];
				if ((in = paramRequest.readShort()) > 0)
					sprite.tag = buffer[in - 1];

				paramRequest.readByte();
				paramRequest.readByte();
				paramRequest.readByte();
			}

			// children refer to sprites by index relative to this batch
			for (int i = 0; i < cnt; i++) {
				Sprite spriteTemp;
				spriteTemp = (Sprite) sprites.elementAt(i + csi);
				int inf;
				if ((inf = paramRequest.readInt()) != 0) {
					spriteTemp.children = new Sprite[inf];
					spriteTemp.childFlags = new byte[inf];
					for (int j = 0; j < inf; j++) {
						short index = paramRequest.readShort();
						spriteTemp.children[j] = (Sprite) SceneState.this.sprites.elementAt(index + csi);
						spriteTemp.childFlags[j] = paramRequest.readByte();
					}
				}
			}

			if (cri >= 0)
				rootSprite = (Sprite) SceneState.this.sprites.elementAt(cri + csi);
			}

		short groupCount = paramRequest.readShort();
		Game game = Game.instance;
		MapLoader mapLoader = game.map;
		if (groupCount > 0)
			for (int i = 0; i < groupCount; i++) {
				short idx;
				if ((idx = paramRequest.readShort()) > 0) {
					String groupIds = buffer[idx - 1];
					SceneNode sceneGroupBase = new LevelLoader(game, mapLoader, groupIds);
					sceneGroupBase.name = groupIds;
					groups.addElement(sceneGroupBase);
					sceneGroupBase.flags |= 0x20000000000L;
				}
			}

		// load links
		int linkCount;

		if ((linkCount = paramRequest.readShort()) > 0) {
			for (int i = 0; i < linkCount; i++) {
				short index;
				if ((index = paramRequest.readShort()) > 0) {
					String link = buffer[index - 1];
					template = Shader.lookup(link);

					if (template != null) {
						((Shader) template).users.addElement(this);
						((Shader) template).key = link;
						links.addElement(template);
					}
				}
			}
		}
		loading = true;
		int lindex = 0;
		if ((lindex = paramRequest.readShort()) > 0) {
			String name = buffer[lindex - 1];
			Object sceneTemp = null;
			if (rootGroup != null) {
				// reload into the existing group and keep its current entities
				Vector entiTempo = rootGroup.entities;
				LevelLoader.loading = true;
				InputStream stream;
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

				for (int i = 0; i < entiTempo.size(); i++) {
					rootGroup.entities.addElement(entiTempo.elementAt(i));
				}
				entiTempo.removeAllElements();
			} else {
				rootGroup = new LevelLoader(game, mapLoader, name);
				rootGroup.updateAll();
			}

			rootGroup.name = name;
			rootGroup.flags |= 0x20000000000L;
		}
		loading = false;
	}

	public final SceneNode find(String paramString) {
		if ((paramString != null) || ((rootGroup != null) && (rootGroup.entities != null))) {
			if (rootGroup == null)
				return null;
			Vector localObject2;
			if ((localObject2 = rootGroup.entities) == null)
				return null;
			for (int i = 0; i < ((Vector) localObject2).size(); i++) {
				SceneNode j;
				if ((j = (SceneNode) ((Vector) localObject2).elementAt(i)) != null)
					if (paramString.equals(j.name)) {
						j.flags |= 0x80000000000L;
						return j;
					}
			}
		}
		return null;
	}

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
			if (info.top <= y + 20.0F)
				return info;
		}
		return null;
	}

	// one bit for each of the twelve directions around m (30 degrees apart, from its facing) with no floor
	public final int blockedMask(Mover m) {
		int mask = 0;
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
			if (node != m && node instanceof Mover && node.active
					&& MathUtil.distanceSq(node.position, m.position) < 3600.0F)
				mask |= m.sectorMaskOf(node);
		}
		return mask;
	}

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
		objectCount = 0;
		clearFlags();
	}

	public final RecordStore getStore() {
		if (store == null) {
			store = new RecordStore(name);
		} else {
			RecordStore.retain(store);
		}
		return store;
	}

	public final void releaseStore() {
		if (store != null) {
			RecordStore.release(store);
		}
	}

	public final void onEvent(DataWriter writer) throws IOException {
		int sis;
		sis = Game.instance.map.spawns.size();
        int k = 0;
			for (int c = 0; c < sis; c++)
			{
				SceneNode scenenode;
				Projectile projectile;
				if (!((scenenode = (SceneNode) Game.instance.map.spawns
						.elementAt(c)) instanceof Projectile))
					continue;
				if ((projectile = (Projectile) scenenode).present)
						k++;
			}

			writer.writeShort(k);
		
		for (int c = 0; c < sis; c++ ) {
			SceneNode scenenode_1;
			Projectile projectile_1;
							if (!((scenenode_1 = (SceneNode) Game.instance.map.spawns.elementAt(c))
									instanceof Projectile))
								continue;
							if ((projectile_1 = (Projectile) scenenode_1).present) {
								writer.writeInt(projectile_1.id);
								writer.writeLong(projectile_1.flags);
								writer.writeBoolean(projectile_1.hasOffset);
								if (projectile_1.hasOffset) {
									writer.writeFloat(projectile_1.position[0]);
									writer.writeFloat(projectile_1.position[1]);
									writer.writeFloat(projectile_1.position[2]);
								}
							}
		}

				sis = Game.instance.map.pickups.size();
				writer.writeShort(sis);
				for (int c = 0; c < sis; c++ ) {
					BoundedMover pm;
					int k_1 = (pm = (BoundedMover) Game.instance.map.pickups
							.elementAt(c)).id;
					writer.writeInt(k_1);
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
				Trigger ttrigger;
				if ((tscenenode = (SceneNode) Game.instance.map.spawns
							.elementAt(ti)) instanceof Trigger)
					if ((ttrigger = (Trigger) tscenenode).state == 2)
							tk++;
			}

			writer.writeShort(tk);
			for (int ti = 0; ti < ts; ti++)
			{
				SceneNode tscenenode_1;
				if ((tscenenode_1 = (SceneNode) Game.instance.map.spawns
							.elementAt(ti)) instanceof Trigger)
				{
					Trigger trigger_1;
					if ((trigger_1 = (Trigger) tscenenode_1).state == 2)
							writer.writeInt(trigger_1.id);
				}
			}

		int ais = Game.instance.map.spawns.size();
        int ak = 0;
			for (int ai = 0; ai < ais; ai++) {
				SceneNode ascenenode;
				Animator animator;
				if (!((ascenenode = (SceneNode) Game.instance.map.spawns
								.elementAt(ai)) instanceof Animator))
					continue;
				if ((animator = (Animator) ascenenode).enabled)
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

	public final void onMessage(DataReader reader) throws IOException {
		short pck;
		if ((pck = reader.readShort()) > Game.instance.maxMessages) {
			Game.instance.maxMessages = pck;
		}
		for (int i = 0; i < pck; i++) {
			int projectileEnabled = reader.readInt();
			long projectileState = reader.readLong();
			boolean hasOffset = reader.readBoolean();
			float projectileOffset_0 = 0.0F;
			float projectileOffset_1 = 0.0F;
			float projectileOffset_2 = 0.0F;
			if (hasOffset) {
				projectileOffset_0 = reader.readFloat();
				projectileOffset_1 = reader.readFloat();
				projectileOffset_2 = reader.readFloat();
			}
			int spawns = Game.instance.map.spawns.size();
			for (int j = 0; j < spawns; j++) {
				SceneNode spawn;
				Projectile projectile;
				if (!((spawn = (SceneNode) Game.instance.map.spawns
						.elementAt(j)) instanceof Projectile))
					continue;
				if ((projectile = (Projectile) spawn).id != projectileEnabled)
					continue;
				projectile.flags = projectileState;
				projectile.present = true;
				if (hasOffset) {
					projectile.hasOffset = true;
					projectile.setPosition(projectileOffset_0,
							projectileOffset_1, projectileOffset_2);
				}
			}
		}
		pck = reader.readShort();
		for (int i = 0; i < pck; i++) {
			int pickupPosY = reader.readInt();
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
			for (int j = pks - 1; j >= 0; j--) {
				BoundedMover pick;
				if ((pick = (BoundedMover) Game.instance.map.pickups
						.elementAt(j)).id != pickupPosY)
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
			int triggerPosY = reader.readInt();
			int j = Game.instance.map.spawns.size();
			for (int k = 0; k < j; k++) {
				SceneNode sb;
				Trigger trigger;
				if (!((sb = (SceneNode) Game.instance.map.spawns.elementAt(k)) instanceof Trigger))
					continue;
				if ((trigger = (Trigger) sb).id != triggerPosY)
					continue;
				trigger.state = 2;
			}
		}
		pck = reader.readShort();
		for (int i = 0; i < pck; i++) {
			int animatorPosY = reader.readInt();
			long animatorMessageEnabled = reader.readLong();
			boolean animatorMessageState = reader.readBoolean();
			int spawns = Game.instance.map.spawns.size();
			for (int j = 0; j < spawns; j++) {
				SceneNode ascenenode;
				Animator animator;
				if (!((ascenenode = (SceneNode) Game.instance.map.spawns
						.elementAt(j)) instanceof Animator))
					continue;
				if ((animator = (Animator) ascenenode).id != animatorPosY)
					continue;
				animator.advance();
				animator.flags = animatorMessageEnabled;

				if (animatorMessageState)
					animator.advance();
			}
		}
		Game.instance.map.onMessage(reader);
	}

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
