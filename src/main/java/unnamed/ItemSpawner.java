/*
 * Drives a spawner that holds a pool of movers and releases at most one into the scene per update.
 * Each update first checks the player against the slot positions, binding a mover to any slot
 * whose range the player is inside and queuing it. It then adds idle movers whose timer has passed
 * their delay to the queue, in timer order. Once the cooldown since the last spawn has passed, it
 * takes the head of the queue, places it at its slot if it has one, and spawns it. readExtra fills
 * the limits, item entries and slots from level data, and onEvent and onMessage write and read the
 * counts, use counts and a per-slot presence bitmask in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class ItemSpawner extends SceneNode {

	/**
	 * Both start at -1, and only values above zero act as limits: maxSpawns on total spawns,
	 * maxActive on movers active at once.
	 */
	private int maxSpawns, maxActive;
	public Vector items;
	public Vector queue;
	public int limit;
	/**
	 * Minimum gap between spawns in game.time units; it stays 0 unless readExtra reads it, and
	 * then every update can spawn one item.
	 */
	private int cooldown;
	private int flags2, activeCount;
	/**
	 * lastSpawnTime starts the interval whose length is added to waiting movers' timers;
	 * nextSpawnTime is when the last spawn happened plus nothing, compared against cooldown before
	 * the next one leaves the queue.
	 */
	public long lastSpawnTime, nextSpawnTime;
	public int spawnedCount;
	public int typeId;
	/**
	 * SpawnPoint2 entries. A used slot is set to null rather than removed, so indexes stay fixed,
	 * and the bitmask in onEvent and onMessage depends on that.
	 */
	public Vector slots;
	private String label2;
	/**
	 * Values below 15 and 30 are raised to those minimums by findPlacement.
	 */
	private float minRadius, minHeight;
	// when it starts, from the level's start; -1 at once
	public int spawnTime;
	public Vector links = new Vector();

	/**
	 * Limits start at -1, meaning none, and the three vectors start empty so readExtra can append
	 * to them.
	 */
	public ItemSpawner() {
		new Random();
		maxSpawns = -1;
		maxActive = -1;
		active = true;
		queue = new Vector();
		slots = new Vector();
		items = new Vector();
	}

	public final void updateWithCanvas(Game game, int tick) {
		// Read before the interval is reset below, so both the timer delta and the cooldown test
		// use the old value.
		long elapsedInterval = lastSpawnTime;
		if (items == null)
		{
			return;
		}
		if (!game.scene.isReady())
		{
			return;
		}
		if (maxSpawns > 0 && spawnedCount >= maxSpawns)
		{
			return;
		}
		if (maxActive > 0 && activeCount >= maxActive)
		{
			// -129 is every bit except 0x80, so this clears only that bit of flags and ends the
			// update.
			flags &= -129L;
			return;
		}
		if (slots != null) {
			Marker body = game.player;
			ItemSpawner spawner = this;
			for (int idx = 0; idx < spawner.slots.size(); idx++) {
				SpawnPoint2 point;
				if ((point = (SpawnPoint2) spawner.slots.elementAt(idx)) != null) {
					Marker sourceBody = body;
					SpawnPoint2 target = point;
					float dist;
					int hit;
					// Both sides are squared, because readExtra stores rangeSq as the read range
					// times itself; a range of 10 gives 100, so the player must be within 10
					// units.
					if ((dist = MathUtil.distanceSq(sourceBody.position,
							target.position)) <= target.rangeSq) {
						target.visits++;
						hit = 1;
					} else
						hit = 0;
					if (hit != 0) {
						Mover mover;
						if ((mover = (Mover) point.item) == null) {
							// no item bound to this slot: take the first free one
							ItemSpawner s2 = spawner;
							int k = 0;
							// Takes the first entry that is inactive and lacks the queue bit; if
							// there is none, the slot stays set and fires again on a later update.
							while (true) {
								if (k >= s2.items.size()) {
									mover = null;
									break;
								}
								if (!(mover = (Mover) s2.items
										.elementAt(k)).active
										&& (mover.flags & 0x8000000000000L) == 0L)
									break;
								k++;
							}
							if (mover != null) {
								mover.flags |= 0x8000000000L;
								mover.owner = point;
								spawner.queue.addElement(mover);
								mover.flags |= 0x8000000000000L;
								// Nulling the slot keeps its index and stops it from firing again.
								spawner.slots.setElementAt(null, idx);
							}
						} else if (!mover.active
								&& (mover.maxUses <= 0 || mover.useCount < mover.maxUses)) {
							// The timer scan has already queued this mover, so it is only given
							// this slot as owner; if it already has the owner bit, the slot is
							// kept for later.
							if ((mover.flags & 0x8000000000000L) != 0L) {
								if ((mover.flags & 0x8000000000L) != 0L) {
									continue;
								}
								mover.flags |= 0x8000000000L;
								mover.owner = point;
							} else {
								mover.flags |= 0x8000000000L;
								mover.owner = point;

								mover.flags |= 0x8000000000000L;
								spawner.queue.addElement(mover);
							}
							spawner.slots.setElementAt(null, idx);
						}
					}
				}
			}
		}
		int size;
		// The timer scan runs only while some items are not yet queued.
		if ((size = queue.size()) < items.size()) {
			int i;
			int delta = (int) (game.time - elapsedInterval);
			int k = i = maxActive - activeCount;
			ItemSpawner spawner = this;
			int idleSlots = 0;
			for (int slot = 0; slot < spawner.slots.size(); slot++) {
				SpawnPoint2 point;
				if ((point = (SpawnPoint2) spawner.slots.elementAt(slot)) != null
						&& point.visits == 0)
					idleSlots++;
			}
			// e.g. cap 3 with 1 active leaves 2; with 1 untouched slot, 2 > 1 and the scan runs,
			// but with 2 untouched slots it does not.
			if (maxActive <= 0 || i > idleSlots) {
				Mover m;
				int t;
				int countBefore = t = delta;
				ItemSpawner s2 = this;
				// Insertion starts at the queue length from before the scan, so entries queued
				// earlier keep their place ahead and only the new ones are sorted by timer among
				// themselves.
				int cursor = queue.size();
				// queue items whose timer ran out, kept sorted by timer
				scan:
					for (int j = 0; j < s2.items.size(); j++)
						if (!(m = (Mover) s2.items.elementAt(j)).active
								&& (m.flags & 0x8000000000000L) == 0L
								&& (m.maxUses <= 0 || m.useCount < m.maxUses)) {
							// Adds the whole time since lastSpawnTime, which is reset only after
							// the cooldown passes.
							m.timer += t;
							if (m.timer >= m.spawnDelay) {
								int idx = cursor;
								Mover m2 = m;
								ItemSpawner s3 = s2;
								m2.flags |= 0x8000000000000L;
								int size2;

								if ((size2 = s3.queue.size()) != 0)
								{
									for (; idx < size2; idx++) {
										Mover other;
										if ((other = (Mover) s3.queue
												.elementAt(idx)).timer > m2.timer) {
											s3.queue.insertElementAt(m2, idx);
											continue scan;
										}
									}
								}
								s3.queue.addElement(m2);
							}
						}
			}
		}
		if ((game.time - elapsedInterval) > cooldown) {
			queue.size();
			lastSpawnTime = game.time;
		}
		long sinceNext;
		// e.g. cooldown 500, last spawn at 1000, time 1400 gives 400, so nothing spawns yet.
		if ((sinceNext = game.time
				- nextSpawnTime) < cooldown) {
			return;
		}
		int queuedCount;
		if ((queuedCount = queue.size()) > 0) {
			Mover first;
			// A head with the owner bit and a slot is first moved to that slot's position and
			// unlinked from it; any other head spawns where it is.
			if (((first = (Mover) queue
					.elementAt(0)).flags & 0x8000000000L) != 0L
					&& first.owner != null) {
				first.owner.place(game, first);
				queue.removeElementAt(0);
				first.owner = null;
				spawnItem(game, first);
			} else {
				queue.removeElementAt(0);
				spawnItem(game, first);
			}
		}
		if (maxSpawns > 0 && maxActive > 0
				&& activeCount >= maxActive) {
			flags &= -129L;
		}
	}

	/**
	 * Rotates the anchor's facing about the up axis by angle, tests the point at distance high and
	 * then at low, and moves origin to the first one hitTest returns a hit for. A direction whose
	 * bit is set in edgeMask returns false without moving origin.
	 */
	private boolean tryDirection(Game game, Mover origin, Mover anchor, float angle, float low, float high,
			int dirBit, int edgeMask) {
		boolean valid = (edgeMask & dirBit) == 0;
		if (valid) {
			MathUtil.rotate(MathUtil.direction,
					anchor.facingQuat, Mover.UP_AXIS, angle);
			// MathUtil.direction and MathUtil.result are static scratch arrays, so each value is
			// used before the next MathUtil call writes over it.
			MathUtil.scale(MathUtil.direction, high, MathUtil.result);
			MathUtil.add(MathUtil.result, anchor.position, MathUtil.result);
			if (game.scene
					.hitTest(MathUtil.result[0], MathUtil.result[1],
							MathUtil.result[2]) != null) {
				origin.setPosition(MathUtil.result);
				valid = true;
			} else {
				MathUtil.scale(MathUtil.direction, low, MathUtil.result);
				MathUtil.add(MathUtil.result, anchor.position, MathUtil.result);
				if (game.scene
						.hitTest(MathUtil.result[0], MathUtil.result[1],
								MathUtil.result[2]) != null) {
					origin.setPosition(MathUtil.result);
					valid = true;
				} else
					valid = false;
			}
		}
		return valid;
	}

	/**
	 * Tries to put origin near the player: ahead, then the two sides in random order, then behind,
	 * picking one of three angles at random in each sector. Returns true as soon as one attempt
	 * succeeds, and false if none does.
	 */
	public final boolean findPlacement(Game game, Mover origin) {
		BoundedMover player = game.player;

		float r1 = minRadius;
		if (r1 < 15.0F)
			r1 = 15.0F;
		float r2 = minHeight;
		if (r2 < 30.0F)
			r2 = 30.0F;
		// Both distances grow by the two radii; radii 5 and 3 with the default minimums give 23
		// and 38.
		float delta = player.transform.radius + origin.transform.radius;
		float r3 = r1 + delta;
		float r4 = r2 + delta;

		int edgeMask;
		float angle;
		int dirBit;
		// The ahead sector is skipped only when every bit of 0x3803 is set. Because default is
		// listed first, nextInt returning 2 picks angle 0.
		if (((edgeMask = game.scene.blockedMask(player)
				| game.scene.occupiedMask(player)) & 0x3803) != 14339) {
			switch (MathUtil.random.nextInt(3)) {
			default:
				angle = 0.0F;
				dirBit = 1;
				break;
			case 0:
				angle = 30.0F;
				dirBit = 2;
				break;
			case 1:
				angle = 330.0F;
				dirBit = 2048;
				break;
			}
			if (tryDirection(game, origin, player, angle, r3, r4,
					dirBit, edgeMask)) {
				return true;
			}
		}
		Mover mover;
		int altBit;
		float altAngle;
		// A coin flip decides which side is tried first.
		if (MathUtil.random.nextInt(2) == 0) {
			// 0x1c is 4, 8 and 16, the bits paired here with 60, 90 and 120 degrees; 0x700 and
			// 0xe0 do the same for the other side and for behind.
			if ((edgeMask & 0x1c) != 28)
			{
				switch (MathUtil.random.nextInt(3)) {
				default:
					altAngle = 120.0F;
					mover = player;
					altBit = 16;
					break;
				case 0:
					altAngle = 60.0F;
					mover = player;
					altBit = 4;
					break;
				case 1:
					altAngle = 90.0F;
					mover = player;
					altBit = 8;
					break;
				}
				if (tryDirection(game, origin, mover, altAngle,
						r3, r4, altBit, edgeMask))
					return true;
			}
			if ((edgeMask & 0x700) != 1792) {
				switch (MathUtil.random.nextInt(3)) {
				case 0:
					angle = 300.0F;
					dirBit = 1024;
					break;
				case 1:
					angle = 270.0F;
					dirBit = 512;
					break;
				default:
					angle = 240.0F;
					dirBit = 256;
					break;
				}
				if (tryDirection(game, origin, player, angle, r3, r4,
						dirBit, edgeMask)) {
					return true;
				}
			}
		} else {
			if ((edgeMask & 0x700) != 1792) {
				switch (MathUtil.random.nextInt(3)) {
				case 0:
					altAngle = 300.0F;
					mover = player;
					altBit = 1024;
					break;
				default:
					altAngle = 270.0F;
					mover = player;
					altBit = 512;
					break;
				case 2:
					altAngle = 240.0F;
					mover = player;
					altBit = 256;
					break;
				}
				if (tryDirection(game, origin, mover, altAngle,
						r3, r4, altBit, edgeMask))
					return true;
			}
			if ((edgeMask & 0x1c) != 28) {
				switch (MathUtil.random.nextInt(3)) {
				default:
					altAngle = 120.0F;
					mover = player;
					altBit = 16;
					break;
				case 0:
					altAngle = 60.0F;
					mover = player;
					altBit = 4;
					break;
				case 1:
					altAngle = 90.0F;
					mover = player;
					altBit = 8;
					break;
				}
				if (tryDirection(game, origin, mover, altAngle,
						r3, r4, altBit, edgeMask))
					return true;
			}
		}
		if ((edgeMask & 0xe0) != 224) {
			switch (MathUtil.random.nextInt(3)) {
			case 0:
				angle = 180.0F;
				dirBit = 64;
				break;
			case 1:
				angle = 150.0F;
				dirBit = 32;
				break;
			default:
				angle = 210.0F;
				dirBit = 128;
				break;
			}
			if (tryDirection(game, origin, player, angle, r3, r4,
					dirBit, edgeMask)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Links the mover to this spawner and runs its onSpawn. A mover not yet in the scene is added;
	 * otherwise only the scene's object count goes up. Both counters rise, its timer restarts at
	 * 0, and nextSpawnTime is set a full cooldown ahead.
	 */
	private void spawnItem(Game game, Mover mover) {
		mover.attachment = this;
		mover.onSpawn();
		if (!mover.inScene) {
			game.scene.addObject(mover);
		} else {
			game.scene.objectCount++;
		}
		spawnedCount++;
		activeCount++;
		mover.timer = 0L;
		nextSpawnTime = game.time + cooldown;
	}

	/**
	 * Reads in a fixed order: type id and flag word, each limit only if its flag bit is set, then
	 * item names, slots and a trailing UTF label.
	 */
	public final void readExtra(DataInputStream dis) throws IOException {
		LevelLoader loader = MapLoader.currentLoader;
		typeId = dis.readInt();
		flags2 = dis.readInt();
		if ((flags2 & 0x4000) != 0)
		{
			maxSpawns = dis.readInt();
		}
		if ((flags2 & 0x8000) != 0)
		{
			maxActive = dis.readInt();
		}
		if ((flags2 & 0x1000) != 0)
		{
			limit = dis.readInt();
		}
		if ((flags2 & 0x2000) != 0)
		{
			cooldown = dis.readInt();
		}
		if ((flags2 & 0x400) != 0)
		{
			minHeight = dis.readFloat();
		}
		if ((flags2 & 0x800) != 0)
		{
			minRadius = dis.readFloat();
		}
		int itemCount;
		if ((itemCount = dis.readInt()) > 0) {
			for (int i = 0; i < itemCount; i++) {
				byte nameIndex;
				// An index of 0 or below adds nothing, so items can end up shorter than itemCount.
				if ((nameIndex = dis.readByte()) > 0) {
					String itemName = loader.stringAt(nameIndex);
					items.addElement(itemName);
				}
			}
		}
		int slotCount;
		if ((slotCount = dis.readInt()) > 0) {
			for (int i = 0; i < slotCount; i++) {
				SpawnPoint2 point = new SpawnPoint2(this);
				slots.addElement(point);
				// Read and dropped so the floats after it line up.
				dis.readInt();
				point.position[0] = dis.readFloat();
				point.position[1] = dis.readFloat();
				point.position[2] = dis.readFloat();
				point.heading = dis.readFloat();
				point.rangeSq = dis.readFloat();
				// Squared to match distanceSq in updateWithCanvas; 12 becomes 144.
				point.rangeSq = point.rangeSq * point.rangeSq;
				byte nameIndex;
				if ((nameIndex = dis.readByte()) > 0) {
					point.item = loader.stringAt(nameIndex);
				}
			}
		}
		label2 = dis.readUTF();
	}

	public final void onRender(Game game) {

	}

	public void readData(DataInputStream in) throws IOException {
		super.readData(in);
		// spawnTime follows the base node data in the stream, so super.readData must run first.
		spawnTime = in.readInt();
	}

	// waits for its spawn time
	public final void run() {
		active = false;
	}

	// its clock goes on from now
	public final void onResume() {
		lastSpawnTime = Game.instance.time;
		nextSpawnTime = Game.instance.time;
	}

	/**
	 * Each item with flag bit 0x100000000 is put at the slot bound to it, or else passed to
	 * findPlacement, and it is spawned in both cases.
	 */
	public final void onPause() {
		super.onPause();
		for (int i = 0; i < items.size(); i++) {
			Mover item;
			if (((item = (Mover) items.elementAt(i)).flags & 0x100000000L) != 0L) {
				Mover mover = item;
				ItemSpawner spawner = this;
				SpawnPoint2 found;
				search: {
					if (slots != null)
					{
						for (int j = 0; j < spawner.slots.size(); j++) {
							SpawnPoint2 candidate;
							if ((candidate = (SpawnPoint2) spawner.slots
									.elementAt(j)) != null && candidate.item == mover) {
								found = candidate;
								break search;
							}
						}
					}
					found = null;
				}
				SpawnPoint2 point = found;
				if (found != null) {
					point.place(Game.instance, item);
				} else {
					findPlacement(Game.instance, item);
				}
				spawnItem(Game.instance, item);
			}
		}
	}

	/**
	 * Writes in the order onMessage reads: the active count only when there is a cap, one use
	 * count per item, then the slot presence bits packed 32 per int.
	 */
	public final void onEvent(DataWriter w) throws IOException {
		if (maxActive > 0) {
			// Movers still active and attached here are subtracted from the saved count.
			int count = activeCount;
			for (int i = 0; i < items.size(); i++) {
				SceneNode node;
				if ((node = (Mover) items
						.elementAt(i)).active
						&& node.attachment == this) {
					count--;
				}
			}
			w.writeInt(count);
		}
		for (int i = 0; i < items.size(); i++) {
			Mover m;
			if ((m = (Mover) items.elementAt(i)).active) {
				// An active mover's use count is saved one lower.
				w.writeInt(m.useCount - 1);
			} else {
				w.writeInt(m.useCount);
			}
		}
		// one bit per slot, set while the slot is still present
		int size;
		int mask;
		// e.g. 40 slots give one full int for slots 0 to 31 and a second whose low 8 bits hold
		// slots 32 to 39.
		int count = (size = slots.size()) / 32;
		int i = 0;
		for (int j = 0; j < count; j++) {
			mask = 0;
			for (int k = 0; k < 32; k++) {
				int bit = ((SpawnPoint2) slots.elementAt(i++)) == null ? 0
						: 1;
				mask |= bit << k;
			}
			w.writeInt(mask);
		}
		int remainder = size % 32;
		mask = 0;
		for (int k = 0; k < remainder; k++) {
			int bit = ((SpawnPoint2) slots.elementAt(i++)) == null ? 0
					: 1;
			mask |= bit << k;
		}
		if (remainder > 0)
		{
			w.writeInt(mask);
		}
	}

	public final void onMessage(DataReader r) throws IOException {
		if (maxActive > 0)
		{
			activeCount = DataReader.nextInt();
		}
		for (int i = 0; i < items.size(); i++) {
			Mover item;
			(item = (Mover) items.elementAt(i)).useCount = DataReader
					.nextInt();
			// With maxUses 0 or below, any non-negative count passes this test and sets the bit.
			if (item.useCount >= item.maxUses)
			{
				item.flags |= 0x10000000000000L;
			}
		}
		int size;

		// slots whose bit is clear were used up and are dropped
		int words = (size = slots.size()) / 32;
		int index = 0;

		for (int w = 0; w < words; w++) {
			int data = DataReader.nextInt();
			for (int b = 0; b < 32; b++) {
				if ((data >> b & 1) == 0)
				{
					slots.setElementAt(null, index);
				}
				index++;
			}
		}

		int leftover;
		// A trailing int is read only when the count is not a multiple of 32, matching onEvent,
		// which writes one only in that case.
		if ((leftover = size % 32) > 0) {
			int data = DataReader.nextInt();
			for (int b = 0; b < leftover; b++)
			{
				if ((data >> b & 1) == 0)
				{
					slots.setElementAt(null, index);
				}
				index++;
			}
		}
	}
}
