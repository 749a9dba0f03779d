/*
 * Checks that a level's state survives a pause and a fresh start, that a level never saved loads
 * with its initial flags, and that projectiles, triggers and animators added to the map's spawn
 * list come back through the scene's save and restore calls.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class SaveTest {

	@Test
	public void aLevelLeftComesBackAsItWas() throws Exception {
		Stage stage = Play.start();
		Play.frames(stage, PlayTest.UP, 45);
		assertTrue(((Pickup) stage.game.world.find("bonus")).collected);
		// onPause writes the level's state, and the Game built by the next Play.start reads it
		// back.
		stage.onPause();

		Game old = stage.game;
		stage = Play.start();
		assertNotSame(old, stage.game);
		Pickup medkit = (Pickup) stage.game.world.find("medkit");
		assertTrue(medkit.collected);
		assertEquals(0L, medkit.flags & 0x89L);
		ItemSpawner spawner = (ItemSpawner) stage.game.map.spawns.elementAt(0);
		assertNull(spawner.slots.elementAt(0));
		assertTrue(((Pickup) stage.game.world.find("bonus")).collected);
		// the medkit stays taken
		stage.game.player.state.health = 50;
		Play.frames(stage, PlayTest.UP, 30);
		assertEquals(50, stage.game.player.state.health);
		// The record store named after the level is deleted so that this saved state does not
		// carry into tests that expect a new level.
		javax.microedition.rms.RecordStore.deleteRecordStore(GameHost.levelNames[1]);
	}

	@Test
	public void aLevelNeverSavedLoadsAsNew() throws Exception {
		Stage stage = Play.start();
		Pickup medkit = (Pickup) stage.game.world.find("medkit");
		assertFalse(medkit.collected);
		assertEquals(0x89L, medkit.flags & 0x89L);
		assertNotNull(((ItemSpawner) stage.game.map.spawns.elementAt(0)).slots.elementAt(0));
	}

	@Test
	public void projectilesTriggersAndAnimatorsAreSavedAndRestored() throws Exception {
		Stage stage = Play.start();
		Game game = stage.game;
		Projectile grenade = new Projectile();
		grenade.id = 40;
		grenade.present = grenade.hasOffset = true;
		grenade.setPosition(1, 2, 3);
		grenade.flags = 0x99L;
		Trigger fired = new Trigger();
		fired.id = 41;
		fired.state = 2;
		Animator anim = new Animator(null, true);
		anim.id = 42;
		anim.flags = 0x77L;
		game.map.spawns.addElement(grenade);
		game.map.spawns.addElement(fired);
		game.map.spawns.addElement(anim);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// onEvent with a DataWriter saves into the byte buffer; onMessage with a DataReader reads
		// it back below.
		game.scene.onEvent(new DataWriter(bytes));

		// Every saved field is overwritten so the checks below can pass only if the restore sets
		// them again.
		grenade.present = false;
		grenade.setPosition(0, 0, 0);
		grenade.flags = fired.state = 0;
		anim.flags = 0;
		anim.reset();
		// a pickup saved that the level no longer has is passed over
		game.map.pickups.removeElementAt(0);
		game.scene.onMessage(new DataReader(new ByteArrayInputStream(bytes.toByteArray())));
		assertTrue(grenade.present);
		assertEquals(0x99L, grenade.flags);
		assertEquals(3.0F, grenade.position[2], 0);
		assertEquals(2, fired.state);
		assertEquals(0x77L, anim.flags);
		assertEquals(2, anim.animIndex);
	}
}
