package unnamed;

import java.util.Vector;

/**
 * A living object of the level: health and armour, stance and action state,
 * aim, the floor under it and the timers of its actions.
 */
public class Entity extends Item {
	public int kind;
	public float armor;
	public float[] aimVector;
	public float[] heading = { 0.0F, 0.0F, 1.0F };
	public byte stance;
	public int phase;
	public PlayerController controller;
	public SceneStats state = new SceneStats();
	// the collision box under it
	public EntityInfo target;
	public boolean alive = true, running;
	public int actionState;
	// 2: dead, waiting to come back
	public int animState;
	public BoundedMover boundMover;
	public long syncFlags;
	public Animator animation;
	public Timer respawnTimer = new Timer(), blockTimer = new Timer(), aimTimer = new Timer();
	public long aimDelayMs;
	public int frameTime;
	public float cameraHeight, cameraY, cameraBob;
	private Vector children = new Vector();
	private Vector under = new Vector();

	public Entity() {
		active = true;
		controller = new PlayerController(this);
		animation = new Animator(this, false);
	}

	/**
	 * super.update runs first, so the children are moved to this frame's position rather than the
	 * last one's; the other steps follow on that position.
	 */
	public void update(Game game, int timeSlice) {
		super.update(game, timeSlice);
		for (int i = 0; i < children.size(); i++)
			((SceneNode) children.elementAt(i)).setPosition(position[0], position[1], position[2]);
		updateOrientation();
		updateCameraHeight();
		flushPendingDamage();
		updateFire();
	}

	public void render(Renderer r) {
		for (int i = 0; i < children.size(); i++)
			((SceneNode) children.elementAt(i)).render(r);
	}

	public void applyPending() {
		// Copied before super.applyPending, because WeaponModel.applyPending resets pendingFrame
		// to -1.
		animation.animIndex = pendingFrame;
		super.applyPending();
	}

	// the aim goes where the entity looks
	public final void applyAim(float[] aim) {
		aim[0] = heading[0];
		aim[1] = heading[1];
		aim[2] = heading[2];
	}

	// turns the heading toward aim, by rate, raised by lift
	public final void aimAt(float[] aim, float rate, float lift) {
		// MathUtil.tmpVec is shared scratch. Example: heading (0,0,1), aim (1,0,0), rate 1, lift 0
		// gives (1,0,1), normalized to about (0.707,0,0.707).
		MathUtil.scale(aim, rate, MathUtil.tmpVec);
		MathUtil.add(heading, MathUtil.tmpVec, heading);
		heading[1] += lift;
		MathUtil.normalize(heading);
	}

	public final void addChild(SceneNode child) {
		children.addElement(child);
	}

	public final void setStance(byte s) {
		stance = s;
		refreshStance();
	}

	public void refreshStance() {
		setPendingFrame(stance);
	}

	// back to the plain state of its stance
	public void refreshStanceState() {
		actionState = 0;
		refreshStance();
	}

	public void updateWeaponIdle() {
		setPendingFrame(1);
	}

	public void onCollide(Game game, Player other) {
	}

	public final void setTemplate(String key) {
		template = Shader.lookup(key);
	}

	public final void clearTarget() {
		target = null;
	}

	public final void playHit() {
		wasHit = true;
	}

	public final void checkDeath() {
		// Below zero counts too, so overkill damage still marks it dead.
		if (state.health <= 0)
			animState = 2;
	}

	// back to life where the level put it, or where it was saved
	public void respawn() {
		state.health = 100;
		animState = 0;
		actionState = 0;
		alive = true;
		controller.reset();
		restore();
		// Bit 1 of syncFlags: restore has already run, so this teleport overrides the restored
		// position with the controller's.
		if ((syncFlags & 1L) != 0L)
			teleport(controller.posX, controller.posY, controller.posZ);
	}

	// the highest box under it
	public final EntityInfo findTarget() {
		// under is reused, so it is cleared first. The result is null when no box lies under, and
		// on equal tops the first one found stays.
		under.removeAllElements();
		SmsSender.collect(Game.instance.world.infos, position[0], position[2], under);
		EntityInfo best = null;
		for (int i = 0; i < under.size(); i++) {
			EntityInfo info = (EntityInfo) under.elementAt(i);
			if (best == null || info.top > best.top)
				best = info;
		}
		return best;
	}

	// by default it looks at the player
	public void updateOrientation() {
		MathUtil.subtract(Player.instance.position, position, heading);
		// Y is zeroed before normalizing, so it turns about the vertical axis only.
		heading[1] = 0.0F;
		MathUtil.normalize(heading);
	}

	public void updateCameraHeight() {
	}

	public void updateFire() {
	}

	public void flushPendingDamage() {
	}

	public boolean canDamage(Game game, Player other, int angle, float distance) {
		// Only dead or health state is checked here; the other arguments are unused.
		return animState != 2 && state.health > 0;
	}

	public final void setScale(float x, float y, float z) {
		transform.scale[0] = x;
		transform.scale[1] = y;
		transform.scale[2] = z;
	}

	// a trigger zone's link value: the action to take
	public void trigger(long value) {
		// The long is truncated to int, so its high 32 bits are lost.
		actionState = (int) value;
	}

	public void dispose() {
		super.dispose();
		children.removeAllElements();
	}
}
