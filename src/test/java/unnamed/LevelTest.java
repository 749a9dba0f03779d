package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {

	@Test
	public void theStartLoadsTheFirstLevelWithItsScene() throws Exception {
		Stage stage = Play.start();
		Game game = stage.game;
		// The loading has ended: the bar is hidden and full.
		assertFalse(stage.visible);
		assertEquals(100, stage.percent);
		assertEquals(GameHost.levelNames[1], game.scene.name);
		// objects sorted into the map's lists, the player added last and placed at the start
		assertEquals(4, game.map.pickups.size());
		assertEquals(1, game.map.doors.size());
		assertEquals(1, game.map.spawns.size());
		// The player is appended after the level's objects.
		assertSame(game.player, game.world.objects.lastElement());
		assertTrue(game.player.hidden);
		assertEquals(4, game.world.infos.size());
		assertEquals(2, game.world.spawns.length);
		// the spawner's item names became the nodes, marked as its
		ItemSpawner spawner = (ItemSpawner) game.map.spawns.elementAt(0);
		assertSame(game.world.find("bonus"), spawner.items.elementAt(0));
		assertSame(spawner, ((SceneNode) spawner.items.elementAt(0)).spawner);
		assertEquals(1, spawner.slots.size());
		// the secondary level switched the grenade off and gave the rifle its sprite
		Pickup grenade = (Pickup) game.world.find("grenade");
		Pickup rifle = (Pickup) game.world.find("akrifle");
		// Both bits of 0x88 were cleared.
		assertEquals(0L, grenade.flags & 0x88L);
		assertEquals("crate", rifle.sprite.key);
		assertEquals(6, rifle.kind);
		// the scene: sprites with children, a group, a shader link, a root group
		assertEquals(2, game.scene.sprites.size());
		assertEquals("lamp", ((Sprite) game.scene.sprites.elementAt(0)).children[0].key);
		assertEquals(1, game.scene.groups.size());
		assertEquals(1, game.scene.links.size());
		assertNotNull(game.scene.find("gift"));
		// the PlayerEntity took its weapon after loading
		assertNotNull(((PlayerEntity) game.world.find("guard")).weapon);
		// completing the level loads the next one
		game.completeLevel(false);
		assertEquals(GameHost.levelNames[2], game.scene.name);
		assertNotNull(game.world.find("sniper"));
		assertNull(game.world.find("guard"));
	}

	@Test
	public void aLevelTheTestWritesIsReadAsWritten() throws Exception {
		Stage stage = Play.start();
		Game game = stage.game;
		// Start at x 30, z 40 with scene 5. The door's four ints make sectorId 4 below.
		String main = new Play.Level(new String[] { "ItemPickup", "Door" }, 30, 40, 5)
				.spawns(new String[0][], new String[] { "ItemPickup", "ItemPickup", "Door" })
				.pickup(4, 7).node("gem", 1, 0x89L, 10, 20)
				.pickup(0, 3).node("aid", 2, 0L, 50, 60)
				.ints(1, 2, 3, 4).node("door", 3, 9L, 0, 0)
				.end(1, new int[] { 1, 2, 3, 4, 5 }, 2)
				.box(1, -1, new float[] { -100, -2, -100, 100, 0, 100 }, null)
				.box(2, 0, new float[] { 100, 0, -100, 200, 50, 100 }, new float[] { 150, 0 })
				.save("t/main.lvl");
		// Spawn point gem with sprite crate, inactive ("0") and shown ("1").
		String second = new Play.Level(new String[] { "gem", "crate" }, 0, 0, 0)
				.spawns(new String[][] { { "gem", "crate", "0", "1" } }, new String[0])
				.end(2.5F, new int[] { 6, 7, 8, 9, 10 }, 0).save("t/second.lvl");
		game.map.load("/" + main, "/" + second, null);

		Pickup gem = (Pickup) game.world.find("gem");
		assertEquals(2, game.map.pickups.size());
		assertEquals(4, gem.kind);
		assertEquals(7, gem.amount);
		assertEquals(1, gem.id);
		assertEquals(20.0F, gem.position[2], 0);
		// the secondary level's spawn point switched it off, kept it shown, gave it the sprite
		assertEquals(9L, gem.flags & 0x89L);
		assertEquals("crate", gem.sprite.key);
		Door door = (Door) game.map.doors.elementAt(0);
		assertEquals(4, door.sectorId);
		// the secondary level's settings and counters come last
		assertEquals(2.5F, game.settings.gain, 0);
		// 10 is the last counter of the secondary level {6..10}, which replaced the main level's
		// 5.
		assertEquals(10, game.roundCount);
		assertEquals(2, game.world.infos.size());
		EntityInfo slope = (EntityInfo) game.world.infos.elementAt(1);
		assertEquals(0.5F, slope.scale, 0.0001F);
		// 150 is the spawn written in the second box.
		assertEquals(150.0F, game.world.spawns[0].x, 0);
		// The player stands at the level's start, 30 and 40.
		assertEquals(30.0F, game.player.position[0], 0);
		assertEquals(40.0F, game.player.position[2], 0);
	}

	@Test
	public void aSpawnerWithoutAnActiveLimitSpawnsItsItemsAndOneWithoutItemsLoads() throws Exception {
		Stage stage = Play.start();
		Game game = stage.game;
		Play.Level level = new Play.Level(new String[] { "ItemPickup", "ItemSpawner", "gem", "gem2" }, 0, 0, 0)
				.spawns(new String[0][], new String[] { "ItemPickup", "ItemPickup", "ItemSpawner", "ItemSpawner" })
				.pickup(0, 1).node("gem", 1, 0L, 1000, 1000)
				.pickup(0, 1).node("gem2", 2, 0L, 1000, 1000)
				// no active limit, two spawns at most, two items
				.ints(0, 0x4000, 2, 2);
		level.out.writeByte(level.ref("gem"));
		level.out.writeByte(level.ref("gem2"));
		// a slot by the start that names gem2
		level.ints(1, 0).out.writeFloat(5);
		level.out.writeFloat(0);
		level.out.writeFloat(6);
		level.out.writeFloat(0);
		level.out.writeFloat(50);
		level.out.writeByte(level.ref("gem2"));
		level.out.writeUTF("");
		// a spawner with no items
		level.node("spawner", 3, 0x80L, 0, 0).ints(-1).ints(0, 0, 0, 0);
		level.out.writeUTF("");
		String main = level.node("empty", 4, 0x80L, 0, 0).ints(-1).end(1, new int[5], 0).save("t/spawners.lvl");
		game.map.load("/" + main, null, null);
		assertEquals(2, game.map.spawns.size());

		Pickup gem = (Pickup) game.world.find("gem");
		Pickup gem2 = (Pickup) game.world.find("gem2");
		ItemSpawner spawner = (ItemSpawner) game.map.spawns.elementAt(0);
		// Two frames plus the key release frame make three updates.
		Play.frames(stage, 0, 2);
		// gem2 at its slot, gem when its time came
		assertEquals(1, gem2.useCount);
		assertEquals(6.0F, gem2.position[2], 0);
		assertEquals(1, gem.useCount);
		// The spawner's active bit 0x80 is still set.
		assertEquals(0x80L, spawner.flags & 0x80L);
	}

	@Test
	public void aSecondSceneBatchLinksItsOwnSprites() throws Exception {
		Stage stage = Play.start();
		SceneState scene = stage.game.scene;
		// Loading the scene file a second time appends a batch. Its child refs resolve inside it
		// (elements 2 and 3), and the root moves to it.
		java.io.DataInputStream in = new java.io.DataInputStream(SceneState.class.getResourceAsStream(GameHost.sceneFile));
		scene.load(in);
		in.close();
		assertEquals(4, scene.sprites.size());
		assertSame(scene.sprites.elementAt(1), ((Sprite) scene.sprites.elementAt(0)).children[0]);
		assertSame(scene.sprites.elementAt(3), ((Sprite) scene.sprites.elementAt(2)).children[0]);
		assertSame(scene.sprites.elementAt(2), scene.rootSprite);
	}

	@Test
	public void aMissingLevelLoadsAsAnEmptyWorld() throws Exception {
		Stage stage = Play.start();
		Game game = stage.game;
		game.map.load("/levels/missing.lvl", null, null);
		// Only the player remains.
		assertEquals(1, game.world.objects.size());
		assertSame(game.player, game.world.objects.elementAt(0));
		assertEquals(0, game.map.pickups.size());
		assertFalse(stage.visible);
	}
}
