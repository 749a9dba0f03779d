/*
 * Checks PlayerEntity behaviour on the level's guard: damage split with armour, death counting and
 * coming back to life, stance frames, respawning in mode 1, camera height on flat and sloped
 * floors, and the sector the player sees it in. Each test starts from a fresh Stage.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PlayerEntityTest {

	@Test
	public void armourTakesItsShareOfTheDamage() throws Exception {
		Stage stage = Play.start();
		PlayerEntity guard = (PlayerEntity) stage.game.world.find("guard");
		guard.state.armor = 30;
		// Damage arrives as a negative change. With armour 30, a hit of -40 takes 20 from armour
		// and 20 from health, leaving 10 and 80. The next -40 can take only the 10 of armour left,
		// so health loses 30 and drops to 50.
		guard.applyDamage(-40, true);
		assertEquals(10, guard.state.armor);
		assertEquals(80, guard.state.health);
		// no more than the armour left, none without the check, nothing for a gain
		guard.applyDamage(-40, true);
		assertEquals(0, guard.state.armor);
		assertEquals(50, guard.state.health);
		guard.applyDamage(-10, false);
		guard.applyDamage(10, true);
		assertEquals(40, guard.state.health);
		assertTrue(guard.damaged);
	}

	@Test
	public void deathIsCountedAndTheEntityComesBack() throws Exception {
		Stage stage = Play.start();
		PlayerEntity guard = (PlayerEntity) stage.game.world.find("guard");
		// A hit while the guard still has health only sets frame 8 and counts no death.
		guard.onHit(stage.game.player);
		assertEquals(8, guard.pendingFrame);
		assertEquals(0, Player.instance.deathCount);
		guard.teleport(0, 0, 0);
		guard.state.health = 0;
		guard.onHit(stage.game.player);
		assertEquals(32, guard.actionState);
		assertEquals(1, Player.instance.deathCount);
		assertEquals(1, Scoreboard.instance.deaths);
		// a second later it is back, where the level put it
		Play.frames(stage, 0, 21);
		assertEquals(100, guard.state.health);
		assertEquals(0, guard.actionState);
		assertEquals(-150.0F, guard.position[0], 0);
	}

	@Test
	public void aNewStanceShowsItsFrame() throws Exception {
		Stage stage = Play.start();
		PlayerEntity guard = (PlayerEntity) stage.game.world.find("guard");
		guard.setStance((byte) 3);
		assertEquals(3, guard.stance);
		assertEquals(3, guard.pendingFrame);
	}

	@Test
	public void inMode1ItComesBackAtASpawnAboveTheLowestFloor() throws Exception {
		Stage stage = Play.start();
		PlayerEntity guard = (PlayerEntity) stage.game.world.find("guard");
		Game.mode = 1;
		guard.state.health = 0;
		guard.respawn();
		// The mode is set back at once because Game.mode is static and would carry into other
		// tests.
		Game.mode = 0;
		assertEquals(100, guard.state.health);
		assertEquals(4.0F, guard.position[1], 0);
		assertTrue(guard.position[0] == 0 && guard.position[2] == 0 || guard.position[0] == 100 && guard.position[2] == 200);
		assertTrue(guard.running);
	}

	@Test
	public void theCameraFollowsFlatAndSlopedFloors() throws Exception {
		Stage stage = Play.start();
		PlayerEntity guard = (PlayerEntity) stage.game.world.find("guard");
		guard.teleport(0, 0, 0);
		guard.clearTarget();
		guard.updateCameraHeight();
		// On flat floor at the origin the camera height is 70.
		assertEquals(70.0F, guard.cameraHeight, 0.001F);
		// the slope rises 42 over 200 along x from 500
		guard.teleport(600, 20, 0);
		guard.clearTarget();
		float y = guard.cameraY;
		guard.updateCameraHeight();
		assertEquals(68.0F, guard.cameraHeight, 0.001F);
		assertEquals(y + 2.0F, guard.cameraY, 0.001F);
	}

	@Test
	public void thePlayerSeesTheEntityInTheSectorOfItsHeading() throws Exception {
		Stage stage = Play.start();
		PlayerEntity guard = (PlayerEntity) stage.game.world.find("guard");
		Player player = stage.game.player;
		// The player faces +z. A guard heading the same way gives sector 0, +x gives 9, -x gives
		// 3, the opposite way gives 6, and 30 degrees toward +x gives 11.
		player.facingQuat[0] = 0;
		player.facingQuat[2] = 1;
		float[][] headings = { { 0, 0, 1 }, { 1, 0, 0 }, { -1, 0, 0 }, { 0, 0, -1 }, { 0.5F, 0, 0.8660254F } };
		int[] sectors = { 0, 9, 3, 6, 11 };
		for (int i = 0; i < headings.length; i++) {
			System.arraycopy(headings[i], 0, guard.heading, 0, 3);
			guard.updateOrientation();
			assertEquals(sectors[i], player.sector);
		}
	}
}
