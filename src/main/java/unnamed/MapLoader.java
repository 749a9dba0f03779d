/*
 * Owns the spawners, pickups and doors of the current level and drives them each frame. loadLevel
 * clears the old world and lists and reads the primary level, or reuses a LevelLoader with the
 * same name from the scene's groups. It also reads an optional secondary level, resolves the names
 * stored in spawners into scene objects, and places the player at the level's start while
 * reporting progress from 0 to 100. After loading, update runs activated spawners, every pickup
 * and the doors with flag bits 1 and 8 set, and render draws pickups under the same flag test.
 * track keeps the player's room, active door and loaded rooms in step, and the lifecycle and
 * message calls are passed on to each spawner.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MapLoader extends SceneNode implements Runnable {

	
	/**
	 * These lists are emptied at the start of each loadLevel. The cached-level path sorts
	 * ItemSpawner objects into spawns and Pickup objects into pickups.
	 */
	public Vector spawns, pickups, doors;
	
	public Door activeDoor;
	
	private Game game;

	private LevelLoader currentLevel;
	public LevelLoader secondaryLevel;
	
	/**
	 * loading is true while the primary level's delta is read, and false while the secondary level
	 * is opened and read. currentLoader points at the LevelLoader being read at each of these
	 * steps.
	 */
	public static boolean loading=false;
	public static int loadStep=0;
	
	public static LevelLoader currentLoader;
	
	public MapLoader(Game game)
	{
		this.game=game;
		spawns=new Vector();
		pickups=new Vector();
		doors=new Vector();
	}
	
	/**
	 * Update all doors from the player
	 *
	 */
	public final void updateDoors(Marker camera)
	{
		final int room=Game.instance.player.room;

		for(int i=0;i<doors.size();i++)
		{
			final Door d=(Door)doors.elementAt(i);
			d.updateFrom(camera);
			// A door loads both rooms it joins unless it is in state 1, and only when one of those
			// rooms, or its sector, is the player's room.
			if((d.state!=1 && (d.roomA==room || d.roomB==room || d.sectorId==room)))
			{
				d.loadRoom(d.roomA);
				d.loadRoom(d.roomB);
			}
		}
	}
	
	/**
	 * Each frame for each mover: its bounds, and for the player the room it
	 * stands in and the doors around it
	 */
	public final void track(BoundedMover m)
	{
		m.updateBounds();
		// Only the player goes on to the room and door checks; other movers just refresh their
		// bounds.
		if(m!=game.player) return;
		EntityInfo floor=game.player.findTarget();
		// A room change is detected against player.room. setActiveDoor stores the new id, so this
		// block runs once per change.
		if(floor!=null && floor.id!=game.player.room)
		{
			setActiveDoor(game.player, floor.id);
			loadFrame(floor.id);
		}
		updateDoors(m);
	}

	public final void loadFrame(int sector)
	{
		// The room set is rebuilt from nothing. Only the rooms of doors whose sector matches are
		// added, while every door is told the new sector.
		Game.instance.world.resetRooms();
		for(int l=0; l<doors.size(); l++)
		{
			Door dr=(Door)doors.elementAt(l);
			if(dr.sectorId==sector) {
				Game.instance.world.addRoom(dr.roomA);
				Game.instance.world.addRoom(dr.roomB);
			}
			dr.loadRoom(sector);
		}	
	}
	
	
	public final void setActiveDoor(Item player, int room)
	{
		player.room = room;

		// The room is stored before this check, so player.room changes even when the active door
		// does not. If no door has the id, the previous active door is kept.
		if(activeDoor!=null && activeDoor.roomId == room) return;
		
		int dc = doors.size();
		for(int i = 0;i < dc; i++)
		{
			final Door ds = (Door) doors.elementAt(i);
			if(ds.roomId == room) //see if we found the new active door
			{	activeDoor=ds;
				return; }
		}
	}
		

	public final void load(String levelName, String secondaryName, String scriptName) 
	{
		loadLevel(levelName, secondaryName, scriptName);
	}
	
	public final Pickup findPickup(Marker mover) 
	{
		final int count = pickups.size();
		for (int i = 0; i < count; i++) 
		{
			final Pickup p = (Pickup)pickups.elementAt(i);

			float x=mover.position[0];
			float y=mover.position[1];
			float z=mover.position[2];
			
			// The touch test uses a box around the pickup and needs each axis distance strictly
			// below that axis size. For example, with the pickup at x=0 and sizeX=50, a mover at
			// x=49 passes on x but one at x=50 does not.
			final boolean touching = Math.abs(p.position[0] - x) < p.sizeX && Math.abs(p.position[2] - z) < p.sizeZ && Math.abs(p.position[1] - y) < p.sizeY;
			if (touching && (p.flags&0x80L)!=0 ) {
				p.touchCount++;
				p.touchCount=0;
				// The first touching pickup with bit 0x80 set is returned, in list order, and the
				// later ones are not examined.
				return p; 
				}
			else
				p.touchCount = 0;
		}
		return null;
	}
	
	public final void loadLevel(final String levelName, final String secondaryName,
			String script) 
	{
		Game.instance.progress.update(0, 10);
		
		// clear all trace of the old level
		final World world = Game.instance.world;
		world.clear();
		Game.instance.progress.update(10, 15);
		// A current level with flag bit 0x20000000000 set is kept instead of being disposed.
		if(currentLevel!=null && (currentLevel.flags & 0x20000000000L)==0){
			currentLevel.dispose();
			currentLevel=null;
		}

		if(secondaryLevel != null) 
		{
			secondaryLevel.dispose();
			secondaryLevel=null;
		}
		
		activeDoor = null;
		
		if(Game.instance.levelScript!=null)
		{
			Game.instance.levelScript.clear();
		}
		Game.instance.progress.update(15, 20);
		
		spawns.removeAllElements();
		pickups.removeAllElements();
		doors.removeAllElements();
		
		try {
			
			Game.instance.progress.update(20, 25);
			
			LevelLoader.loading = true;
			MapLoader.loadStep = 0;
			MapLoader.loading = true;
			

			Game.instance.progress.update(25, 40);
			
			DataInputStream i = null;
			boolean levelSaved = false;
			// look for an already loaded level of this name
			LevelLoader cached = null;
			final SceneState scene = game.scene;
			// A LevelLoader in scene.groups with the same name is reused. No stream is opened for
			// it, so i stays null and readDelta is skipped, and its entities are sorted into the
			// lists further down instead.
			if (levelName != null && scene.groups != null) {
				for (int k = 0; k < scene.groups.size(); k++) {
					final LevelLoader candidate = (LevelLoader) scene.groups.elementAt(k);
					if (levelName.equals(candidate.name)) {
						cached = candidate;
						break;
					}
				}
			}
			currentLevel = cached;
			if (currentLevel == null) {
				currentLevel = new LevelLoader(game, this);
				MapLoader.currentLoader = currentLevel;
				i = currentLevel.loadFromResource(levelName);
			} else
				levelSaved = true;

			DataInputStream i2 = null;
			
			Game.instance.progress.update(40, 55);
			// A null or empty script name keeps the old LevelScript, which was already cleared
			// above.
			if(script!=null && script.length()!=0){
				Game.instance.levelScript=new LevelScript();
				Game.instance.levelScript.load(script);
			}
			
			//other secondary
			if(secondaryName != null && secondaryName.length()!=0){
				secondaryLevel = new LevelLoader(game, this);
				MapLoader.loading=false;
				MapLoader.currentLoader = secondaryLevel;				
				i2 = secondaryLevel.loadFromResource(secondaryName);
			}

			Game.instance.progress.update(55, 65);
			// The world is prepared after both resources are opened and before either delta is
			// read.
			game.world.prepare();
			

			MapLoader.loading = true;
			
			if (i != null) {
				MapLoader.currentLoader = currentLevel;
				currentLevel.readDelta(i);
				i.close();
			}

			MapLoader.loading = false;
			
			Game.instance.progress.update(65, 85);
			if (secondaryLevel != null && i2 != null) {
				MapLoader.currentLoader = secondaryLevel;
				secondaryLevel.readDelta(i2);
				i2.close();
			}

			if (levelSaved && currentLevel != null) {
				final LevelLoader levelLoader = currentLevel;
				final World levelWorld = game.world;

				if (levelLoader.sceneId > 0) {
					levelWorld.setScene(levelLoader.sceneId);
				}
				
				if (levelLoader.entities != null) {
					for (int j = 0; j < levelLoader.entities.size(); j++) {
						final SceneNode obj = (SceneNode) levelLoader.entities.elementAt(j);
						
						// Objects with bit 1 set copy their type into flagsByte before they are
						// sorted.
						if ((obj.flags & 1L) != 0)
							obj.flagsByte=obj.type;
						
						// sort the object into the lists of its map loader
						final MapLoader owner = levelLoader.owner;
						// ItemSpawner is tested before Pickup. An Item with neither bit of 0x1800
						// also takes the level's levelFlags as its flagsByte, and both remaining
						// branches add the object to world.objects.
						if (obj instanceof ItemSpawner)
							owner.spawns.addElement(obj);
						else if (obj instanceof Pickup)
							owner.pickups.addElement(obj);
						else if (obj instanceof Item && (obj.flags & 0x1800L) == 0L) {
							obj.flagsByte = (byte) owner.currentLevel.levelFlags;
							owner.game.world.objects.addElement(obj);
						} else
							owner.game.world.objects.addElement(obj);
					}
				}
			}
			
			// Each secondary spawn point finds the first pickup with its name. It copies its
			// active state into bit 0x80, its visibility into bit 8 and its sprite by key.
			if (secondaryLevel != null && secondaryLevel.spawnPoints != null) {
				SceneState vp = Game.instance.scene;
				for (int i1 = 0; i1 < secondaryLevel.spawnPoints.length; i1++) {
					SpawnPoint sSpawn = secondaryLevel.spawnPoints[i1];
					final MapLoader owner = secondaryLevel.owner;
					final int pickupCount = owner.pickups.size();
					Pickup sp = null;
					for (int k = 0; k < pickupCount; k++) {
						final Pickup candidate = (Pickup) owner.pickups.elementAt(k);
						if (sSpawn.name.equals(candidate.name)) {
							sp = candidate;
							break;
						}
					}

					if (sp != null) {
						if (!sSpawn.active)
							sp.flags &= ~0x80L;
						else
							sp.flags |= 0x80L;

						if (!sSpawn.visible)
							sp.flags &= ~8L;
						else
							sp.flags |= 8L;

						String sprName = sSpawn.spriteName;
						Sprite spr = null;
						if (vp.sprites != null)
						{
								// spr is reset after each key that does not match, so it ends null
								// when no key matches and the pickup's sprite is cleared.
								for (int j = 0; j < vp.sprites.size(); j++) {
									spr = (Sprite) vp.sprites.elementAt(j);
									if(sprName.equals(spr.key))
									break;
									spr = null;
							}
						}

						sp.sprite = spr;
					}
				}
			}
			
			game.world.finishLoading();
			
			if(Game.instance.sceneDirty)
			{
				Game.instance.sceneDirty=false;
				Game.instance.scene.refresh();
			}
			LevelLoader.loading = false;
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		Game.instance.progress.update(85, 95);
		
		if(spawns != null) 
		{
			// resolve the marker names, slot items and link targets of each spawner
			for(int i=0; i<spawns.size(); i++)
			{
				ItemSpawner sp=(ItemSpawner)spawns.elementAt(i);
				final World lookup = Game.instance.world;
				final int markerCount = sp.items.size();
				final SceneState sceneLookup = Game.instance.scene;
				// The loop runs backwards so removeElementAt does not shift entries not yet
				// visited, and the world is searched before the scene. For example, with names [a,
				// b, c] and b unresolved, c is replaced first, then b is removed, leaving two
				// markers.
				for (int i1 = markerCount - 1; i1 >= 0; i1--) {
					final String markerName = (String) sp.items.elementAt(i1);
					SceneNode marker = (Marker) lookup.find(markerName);
					if (marker == null)
						marker = (Marker) sceneLookup.find(markerName);
					if (marker != null) {
						marker.spawner = sp;
						sp.items.setElementAt(marker, i1);
					} else
						sp.items.removeElementAt(i1);
				}
				for (int i1 = 0; i1 < sp.slots.size(); i1++) {
					// Slot item names are looked up only in the world, not in the scene.
					final SpawnPoint2 slot = (SpawnPoint2) sp.slots.elementAt(i1);
					if (slot.item != null)
						slot.item = lookup.find((String) slot.item);
				}
				final int linkCount = sp.links.size();
				for (int i1 = 0; i1 < linkCount; i1++) {
					final TargetLink link = (TargetLink) sp.links.elementAt(i1);
					// Link target names are looked up in the world first and then in the scene.
					if (link != null && link.target != null) {
						final SceneNode target = lookup.find((String) link.target);
						if (target == null)
							link.target = sceneLookup.find((String) link.target);
						else
							link.target = target;
					}
				}
				System.out.println("---IUSpawner 10");
			}
		}
		
		//Fix the player.
		Item pl=Game.instance.player;
		// world.clear removed the player, so it is added back with the level's flags. The level's
		// positionY goes to z and y is set to 0.
		pl.flagsByte=(byte)currentLevel.levelFlags;
		game.world.addEntity(pl);
		pl.resetState();
		pl.teleport(currentLevel.positionX, 0, currentLevel.positionY); // the level's start
		world.commit();
		pl.hidden=true; // hide the player.
		
		Registry.reset();
		Registry.cache.clear();

		Game.instance.progress.update(95, 100);

		if (Game.instance.progress.visible)
			Game.instance.progress.hide();
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final void clearLists() 
	{
			spawns.removeAllElements();
			pickups.removeAllElements();
			doors.removeAllElements();
	}

	public final void dispose() {
		super.dispose();
		clearLists();
		// After dispose the lists are null, so the per-spawner and per-frame methods must not be
		// called again.
		game = null;
		spawns = null;
		pickups = null;
		doors = null;
		activeDoor=null;
	}

	public final void update(Game game, int timeSlice) 
	{
		//spawns
		for (int i = 0; i < spawns.size(); i++) {
			final ItemSpawner spawner = (ItemSpawner)spawns
					.elementAt(i);
			if (!spawner.active) {
				//if spawn time elapsed
				final int spawnTime = spawner.spawnTime;
				// A spawnTime of -1 activates the spawner at once. Any other value waits until the
				// game time reaches it, then sets the next and last spawn times to that time.
				boolean elapsed = spawnTime==-1? true : spawnTime <= Game.instance.time;
				if (elapsed) {
					spawner.active = true;
					spawner.nextSpawnTime = Game.instance.time;
					spawner.lastSpawnTime=spawner.nextSpawnTime;
				}
			} else if ((spawner.flags&0x80L)!=0){
				spawner.updateWithCanvas(game, timeSlice);
			}
		}

		//pickups
		final int le = pickups.size();
		for (int i = 0; i < le; i++) {
			final Pickup pickup = (Pickup)pickups.elementAt(i);
			pickup.update(game, timeSlice);
		}

		//doors
		final int doorsSize = doors.size();
		for (int i = 0; i < doorsSize; i++) {
			final Door door = (Door)doors.elementAt(i);
			// Doors update only when bits 1 and 8 are both set, which is (flags & 9) == 9.
			if ((door.flags&9L)==9L)
				door.update(game, timeSlice);
		}
	}

	
	/**
	 * Adds the current game time to each timed spawnTime, which is then compared with the game
	 * time in update. For example, 5000 at time 12000 becomes 17000, and -1 entries stay untimed.
	 */
	public final void advanceTime() 
	{
		for (int i = 0; i < spawns.size(); i++) {
			final ItemSpawner spw = (ItemSpawner)spawns.elementAt(i);
			final int spawnTime = spw.spawnTime;
			if (spawnTime != -1)
			{
				spw.spawnTime += Game.instance.time;
			}
		}	
	}

	public final void onResume() 
	{
		for (int i = 0; i < spawns.size(); i++) {
			final ItemSpawner sp = (ItemSpawner) spawns.elementAt(i);
			sp.onResume();
		}
	}

	public final void run() 
	{
		for (int i = 0; i < spawns.size(); i++) {
			final ItemSpawner sp = (ItemSpawner) spawns.elementAt(i);
			sp.run();
		}
	}

	public final void render(Renderer renderer) 
	{			
		final int count = pickups.size();
		for (int i = 0; i < count; i++) {

			final Pickup p = (Pickup) pickups.elementAt(i);
			if ((p.flags&9L)==9L)
				p.render(renderer);
		}
	}

	public final void onPause() {
		super.onPause();
		// The secondary level is paused before the spawners.
		if(secondaryLevel!=null)
		{
			secondaryLevel.onPause();
		}
		
		for (int i = 0; i < spawns.size(); i++) {
			final ItemSpawner sp = (ItemSpawner) spawns.elementAt(i);
			sp.onPause();
		}
	}

	public final void refreshItems() 
	{
		final int numSpawns = spawns.size();
		for (int i = 0; i < numSpawns; i++) {
			final ItemSpawner sp = (ItemSpawner) spawns.elementAt(i);

			final int spawnedCount = sp.items.size();
			for (int i2 = 0; i2 < spawnedCount; i2++) {
				// This cast holds only after loadLevel has replaced the marker names in items with
				// Marker objects.
				Marker mk = (Marker) sp.items.elementAt(i2);
				mk.restore();
			}
		}
	}

	public final void onMessage(DataReader dr) throws IOException {
		// Each spawner reads from the shared reader in list order, one after another.
		for (int i = 0; i < spawns.size(); i++) {
			final ItemSpawner sp = (ItemSpawner) spawns.elementAt(i);
			sp.onMessage(dr);
		}
	}

	public final void onEvent(DataWriter dw) throws IOException {
		// Each spawner writes to the shared writer in list order.
		for (int i = 0; i < spawns.size(); i++) {
			final ItemSpawner sp = (ItemSpawner) spawns.elementAt(i);
			sp.onEvent(dw);
		}		
	}
}
