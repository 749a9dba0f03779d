/*
 * Plays the first level through Stage updates driven by key masks and checks walking, walls and
 * floor edges, pickups, spawners, trigger zones, the end zone and doors. Each test starts a fresh
 * Stage with Play.start and moves time forward only through Play.frames, so every position and
 * timing it expects is a number of frames at the speed factor start sets.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
	/**
	 * These are bits in GameScreen.keys, and keys held together are ORed, as in UP | RIGHT.
	 */
	static final int UP = 0x10, DOWN = 0x8, LEFT = 0x20, RIGHT = 0x40;

	@Test
	public void theDirectionKeysWalkThePlayer() throws Exception {
		Stage stage = Play.start();
		float[] p = stage.game.player.position;
		Play.frames(stage, UP, 10);
		assertEquals(40.0F, p[2], 0.001F);
		assertEquals(0.0F, p[0], 0.001F);
		// At speed factor 50 the same number of frames covers 20 instead of 40, half the distance.
		Config.speedFactor = 50;
		Play.frames(stage, 0x2000, 10);
		assertEquals(20.0F, p[0], 0.001F);
		assertEquals(40.0F, p[2], 0.001F);
		// up and right held: the diagonal
		Play.frames(stage, UP | RIGHT, 10);
		// Holding both keys splits the 20 of travel by about 0.7071, so x gains about 14.14.
		assertEquals(20.0F + 20 * 0.70710677F, p[0], 0.01F);
	}

	@Test
	public void aWallOrTheFloorsEdgeStopsThePlayer() throws Exception {
		Stage stage = Play.start();
		float[] p = stage.game.player.position;
		// the wall box (-540..-480) stands higher than a step
		Play.frames(stage, LEFT, 200);
		// The wall's edge is at x -480, and the player comes to rest less than 4 units outside it.
		assertTrue(p[0] > -480.0F && p[0] <= -476.0F);
		// no floor behind z -100
		Play.frames(stage, DOWN, 100);
		assertTrue(p[2] >= -100.0F && p[2] < -96.0F);
	}

	@Test
	public void pickupsGiveTheirItemsOnceOrComeBackInMode1() throws Exception {
		Stage stage = Play.start();
		GameHost game = stage.game;
		Player player = game.player;
		Pickup medkit = (Pickup) game.world.find("medkit");
		Pickup rifle = (Pickup) game.world.find("akrifle");
		player.state.health = 50;
		// After 24 frames walking up the medkit has not been reached; two more frames reach it and
		// health goes from 50 to 75.
		Play.frames(stage, UP, 24);
		assertEquals(50, player.state.health);
		Play.frames(stage, UP, 2);
		assertEquals(75, player.state.health);
		assertEquals("Bộ đồ sơ cứu đầu tiên nhận được", Notifier.instance.text);
		assertEquals(0L, medkit.flags & 0x80L);
		assertTrue(medkit.collected);
		// taken for good: shown and active no more, its other flags kept
		assertEquals(0x200000100000L, medkit.flags);
		// the AK47
		player.teleport(-300, 0, 700);
		Play.frames(stage, 0, 1);
		assertSame(player.rifle, player.weapon);
		assertEquals(1, game.itemCount(15));
		assertEquals("Nhặt đc súng AK47", Notifier.instance.text);
		// mode 1: it comes back after 30 s
		Game.pickupMode = 1;
		// The rifle is set back by hand so that mode 1's return timer starts from this frame.
		rifle.flags |= 0x80L;
		rifle.available = true;
		Play.frames(stage, 0, 1);
		assertFalse(rifle.available);
		player.teleport(0, 0, 0);
		// The rifle is still gone after 590 frames and back after 600, so the test treats about
		// 600 frames as the 30 s.
		Play.frames(stage, 0, 590);
		assertFalse(rifle.available);
		Play.frames(stage, 0, 10);
		assertTrue(rifle.available);
		assertEquals(2, game.itemCount(15));
		Game.pickupMode = 0;
	}

	@Test
	public void aSpawnerStartsAtItsTimeAndSpawnsUpToItsLimit() throws Exception {
		Stage stage = Play.start();
		GameHost game = stage.game;
		ItemSpawner spawner = (ItemSpawner) game.map.spawns.elementAt(0);
		Pickup bonus = (Pickup) game.world.find("bonus");
		// The start is moved 1000 ahead of the game time and the spawner is run again; it is
		// inactive after the first batch of frames and active after the second.
		spawner.spawnTime = (int) game.time + 1000;
		spawner.run();
		Play.frames(stage, 0, 18);
		assertFalse(spawner.active);
		Play.frames(stage, 0, 2);
		assertTrue(spawner.active);
		// the player near its slot: the item is placed there, and taken
		Play.frames(stage, UP, 40);
		assertEquals(1, bonus.useCount);
		assertTrue(bonus.collected);
		assertEquals(300.0F, bonus.position[2], 0);
		assertEquals(10, game.itemCount(4));
		assertEquals(1, game.itemCount(7));
		// at its limit it stops, and spawns no more
		assertEquals(0L, spawner.flags & 0x80L);
		// The flag is set again, so a useCount that stays at 1 shows that the limit, not the flag,
		// stops further spawns.
		spawner.flags |= 0x80L;
		Play.frames(stage, DOWN, 40);
		Play.frames(stage, UP, 40);
		assertEquals(1, bonus.useCount);
	}

	@Test
	public void aTriggerZoneFiresItsLinksOnce() throws Exception {
		Stage stage = Play.start();
		GameHost game = stage.game;
		PlayerEntity guard = (PlayerEntity) game.world.find("guard");
		Switch sw = (Switch) game.world.find("switch1");
		TriggerZone zone = (TriggerZone) game.world.find("zone1");
		// This bit is set so the exact value checked below proves that this bit survived while the
		// others were cleared.
		zone.flags |= 0x100000L;
		// The switch's starting state is recorded so the check holds whichever way the switch
		// began.
		boolean on = sw.active;
		Play.frames(stage, UP, 45);
		assertEquals(1024, guard.actionState);
		assertEquals(!on, sw.active);
		// spent: shown and active no more, its other flags kept
		assertEquals(0x100000L, zone.flags);
		// a second pass does nothing
		guard.actionState = 0;
		Play.frames(stage, DOWN, 30);
		Play.frames(stage, UP, 30);
		assertEquals(0, guard.actionState);
		assertEquals(!on, sw.active);
	}

	@Test
	public void theEndZoneCompletesTheLevelButNotInTheFirstName() throws Exception {
		Stage stage = Play.start();
		GameHost game = stage.game;
		// With the scene renamed to the first level name, reaching the end zone at z 1050 leaves
		// levelIndex at 1.
		game.scene.name = GameHost.levelNames[0];
		game.player.teleport(0, 0, 1050);
		Play.frames(stage, 0, 1);
		assertEquals(1, game.levelIndex);
		game.startLevel(1);
		game.player.teleport(0, 0, 1050);
		Play.frames(stage, 0, 1);
		assertEquals(2, game.levelIndex);
		assertEquals(GameHost.levelNames[2], game.scene.name);
	}

	@Test
	public void theDoorsLoadTheRoomsAroundThePlayer() throws Exception {
		Stage stage = Play.start();
		GameHost game = stage.game;
		Door door = (Door) game.map.doors.elementAt(0);
		game.player.teleport(0, 0, 600);
		Play.frames(stage, 0, 1);
		assertEquals(2, game.player.room);
		assertSame(door, game.map.activeDoor);
		assertEquals(0, door.state);
		// At z 600 the player is in room 2, and the door brings room 1 into view as well, so rooms
		// is 2 | 4 = 6.
		assertEquals((1 << 1) | (1 << 2), game.world.rooms);
		game.player.teleport(0, 0, 900);
		Play.frames(stage, 0, 1);
		assertEquals(1, door.state);
	}
}
