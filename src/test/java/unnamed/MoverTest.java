/*
 * Checks two Mover calculations on an empty subclass: turning a target angle into facing
 * components, and starting a move toward a set target.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MoverTest {

	@Test
	public void anAngleInDegreesGivesTheFacingOfItsTurn() {
		Mover m = new Mover() {
		};
		m.setTargetAngle(90.0F);
		m.updateMode();
		assertEquals(1.0F, m.facingQuat[0], 0.0001F);
		assertEquals(0.0F, m.facingQuat[2], 0.0001F);
	}

	@Test
	public void aMoveToTheTargetHeadsForItOverItsDistance() {
		Mover m = new Mover() {
		};
		m.setPosition(10.0F, 0.0F, 20.0F);
		// The move runs from z 20 to z 120 at the same x, so the distance is 100, the direction is
		// +z, and the next position is the target.
		m.setMoveTarget(10.0F, 0.0F, 120.0F, 5.0F);
		m.startMoveToTarget();
		assertEquals(100.0F, m.travelDist, 0.0001F);
		assertEquals(1.0F, m.forwardDir[2], 0.0001F);
		assertEquals(120.0F, m.nextPos[2], 0.0001F);
	}
}
