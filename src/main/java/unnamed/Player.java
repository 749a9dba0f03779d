package unnamed;

/**
 * The player: walks the eight directions of the keys held, carries the
 * weapons, and sees the other entities from where it stands.
 */
public final class Player extends Entity {
	public static Player instance;
	public WeaponModel pistol, rifle, sniper, weapon;
	public int deathCount, respawns;
	// where the entity last looked at stands from the player, and how it is seen
	public float[] offset = new float[3];
	public float range, facingDot, facingSide, projection;
	public int sector;

	public Player() {
		instance = this;
		flags |= 0x4000000000000L | 2L;
		facingQuat[2] = 1.0F;
		pistol = new WeaponModel();
		pistol.ammoItem = 5;
		rifle = new WeaponModel();
		rifle.ammoItem = 4;
		sniper = new WeaponModel();
		sniper.ammoItem = 3;
		weapon = pistol;
	}

	// 2 the AK47, 3 the sniper rifle, else the pistol
	public final void giveWeapon(int kind) {
		weapon = kind == 2 ? rifle : kind == 3 ? sniper : pistol;
		weapon.refreshAmmo();
	}

	public final void addHealth(int amount, boolean overMax) {
		state.health += amount;
		if (!overMax && state.health > 100)
			state.health = 100;
	}

	// the keys held turn the player and walk it
	public final void preUpdate() {
		readCellCoords();
		byte mask = computeDirectionMask();
		if (mask != 0) {
			if (mask != facing)
				setMode(mask);
			stepping = true;
			speed = 4.0F;
		} else
			finishMove();
	}

	public final void advanceMove() {
		copyForward();
		super.advanceMove();
	}

	public final void updateOrientation() {
	}
}
