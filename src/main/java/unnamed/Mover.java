/*
 * Drives a scene object's facing and straight-line movement from queued requests, and handles its
 * spawn and release bookkeeping. The setters write a target or angle into targetPos or queuedTurn,
 * choose moveMode and set bits in stateFlags. update then runs updateMode for bit 1 or resetTurn
 * for bit 8, then startMove for bit 4 or startMoveToTarget for bit 2, and clears the request.
 * While stepping, each tick advanceMove clamps progress to travelDist and applyMovement scales the
 * step, checks collisions and translates. onSpawn, release and resetFields manage the navigation
 * node, the owning spawner and the flag bits.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Mover extends WeaponModel {
    /**
     * Request bits: 1 orientation update, 8 turn reset, 4 move along the facing, 2 move toward
     * targetPos. All of them are cleared at the end of each update.
     */
    public int stateFlags;
    private byte speedMode;
    /**
     * Holds a compass code (1, 2, 4, 5, 6, 8, 9, 10) or a marker left by updateMode: 16 after an
     * angle turn, 32 after facing a target, 64 after facing a vector.
     */
    public byte facing;
    public byte pendingTurn;
    private byte lastMode;
    public byte moveMode;
    private byte queuedTurn;
    public boolean moving;
    public boolean finished;
    public boolean blocked;
    public boolean stepping;
    public boolean dirty;
    public int eventFlags;
    public MoveTask followTarget;
    public NavNode navNode;
    public NavNode nextNode;
    public boolean wasHit;
    public int spawnCount;
    public long timer;
    public Vector blockers;
    public SpawnPoint2 owner;
    public int level;

    public static final float[] UP_AXIS = {0.0f, 1.0f, 0.0f};
    /**
     * One static scratch array shared by every instance, used by updateMode case 2 to keep the
     * previous direction.
     */
    private static float[] tmpDir = new float[3];

    /**
     * Filled by updateMode case 2 with the horizontal distance to targetPos. startMove takes its
     * travel length from dist. For a target 3 units along x and 4 along z, distSq is 25 and dist
     * is 5.
     */
    private float distSq;
    private float dist;
    private float invDist;

    public float yaw;
    private float moveSpeed;
    private float stopDist;
    private float[] tmpQuat;
    private float[] targetPos;
    public float frameMove;
    public float deltaX;
    public float deltaY;
    public float deltaZ;
    public float turnAngle;
    /**
     * Only elements 0 and 2 are written in the shown code. They hold the horizontal unit facing, x
     * = sin(yaw) and z = cos(yaw).
     */
    public float[] facingQuat;
    public float[] prevQuat;
    public float[] forwardDir;
    public float[] nextPos;
    public float speed;
    public float gravity;
    private float moveTimer;
    public float[] predictedPos;
    public float travelDist;
    public float traveled;
    private float accelTimer;
    private float pauseTimer;
    private float lastYaw;

    protected Mover() {
        facing = 0;
        facingQuat = new float[4];
        prevQuat = new float[4];
        forwardDir = new float[4];
        predictedPos = new float[3];
        targetPos = new float[3];
        tmpQuat = new float[4];
        nextPos = new float[3];
        flags |= 1048576L;

        spawned = false;
        active = false;
        blockers = new Vector();
        turnAngle = -1.0f;
    }

    /**
     * Queues an absolute yaw. The angle is kept in targetPos[0], and because bit 4 is not set the
     * mover only turns.
     */
    public final void setTargetAngle(float value) {
        dirty = false;
        stateFlags |= 1;
        moveMode = 1;
        targetPos[0] = value;
    }

    public final void setMoveTarget(float x, float y, float z, float speed) {
        // Assignment, not OR, so any other pending request bit such as the reset bit 8 is
        // discarded. Bits 1 and 4 make update face the target first and then start the move using
        // the distance that turn computed.
        stateFlags = 5;
        targetPos[0] = x;
        targetPos[1] = y;
        targetPos[2] = z;
        moveMode = 2;
        speedMode = 1;
        moveSpeed = speed;
        stopDist = 0.0f;
    }

    /**
     * Same as setMoveTarget, but the move stops short by stop units. For example, dist 5 with stop
     * 1.5 travels 3.5.
     */
    public final void setMoveTargetStop(float x, float y, float z, float speed, float stop) {
        stateFlags = 5;
        targetPos[0] = x;
        targetPos[1] = y;
        targetPos[2] = z;
        moveMode = 2;
        speedMode = 1;
        moveSpeed = speed;
        stopDist = stop;
    }

    /**
     * values must hold at least three elements. The third parameter is not read and stopDist is
     * always 0.
     */
    public final void setMoveTargetArray(float[] values, float speed, float ignored) {
        stateFlags = 5;
        targetPos[0] = values[0];
        targetPos[1] = values[1];
        targetPos[2] = values[2];
        moveMode = 2;
        speedMode = 1;
        moveSpeed = speed;
        stopDist = 0.0f;
    }

    /**
     * Bits combine per axis: 9 is 1|8 and gives yaw 45 with direction (0.7071, 0.7071). A code not
     * listed leaves yaw and the direction unchanged but still reapplies the current yaw.
     */
    public void applyFacingDirection() {
        switch (facing) {
            case 1: {
                yaw = 90.0f;
                facingQuat[0] = 1.0f;
                facingQuat[2] = 0.0f;
                break;
            }
            case 2: {
                yaw = 270.0f;
                facingQuat[0] = -1.0f;
                facingQuat[2] = 0.0f;
                break;
            }
            case 4: {
                yaw = 180.0f;
                facingQuat[0] = 0.0f;
                facingQuat[2] = -1.0f;
                break;
            }
            case 5: {
                yaw = 135.0f;
                facingQuat[0] = 0.70710677f;
                facingQuat[2] = -0.70710677f;
                break;
            }
            case 6: {
                yaw = 225.0f;
                facingQuat[0] = -0.70710677f;
                facingQuat[2] = -0.70710677f;
                break;
            }
            case 8: {
                yaw = 0.0f;
                facingQuat[0] = 0.0f;
                facingQuat[2] = 1.0f;
                break;
            }
            case 9: {
                yaw = 45.0f;
                facingQuat[0] = 0.70710677f;
                facingQuat[2] = 0.70710677f;
                break;
            }
            case 10: {
                yaw = 315.0f;
                facingQuat[0] = -0.70710677f;
                facingQuat[2] = 0.70710677f;
                break;
            }
        }
        setRotation(yaw, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Moves along the current facing for the horizontal distance stored by the last updateMode
     * case 2, so it depends on that turn having run in the same update.
     */
    public final void startMove() {
        traveled = 0.0f;
        stepping = false;
        moving = false;
        travelDist = dist;
        forwardDir[0] = facingQuat[0];
        forwardDir[1] = facingQuat[1];
        forwardDir[2] = facingQuat[2];
        travelDist -= stopDist;
        // Remaining distances up to 0.03 finish the move at once without stepping.
        if (travelDist <= 0.03f) {
            speed = 0.0f;
            travelDist = 0.0f;
            finished = true;
            return;
        }
        if (speedMode == 1) {
            speed = moveSpeed;
        } else if (speedMode == 2) {
            speed = travelDist / 0.0f;
        }
        stepping = true;
        moving = true;
        computeTarget();
    }

    /**
     * Clears the turn timers and marks the move finished, so the next update zeroes speed and
     * progress.
     */
    public final void resetTurn() {
        moveTimer = 0.0f;
        lastYaw = -1.0f;
        dirty = false;
        accelTimer = 0.0f;
        finished = true;
        pauseTimer = 0.0f;
    }

    /**
     * Matches only 0, 45, ..., 315 within MathUtil.isTiny's tolerance and returns the matching
     * compass code, or 0 for anything else. Angles are compared as given, not reduced modulo 360.
     */
    public static byte directionIndexOf(float angle) {
        if (MathUtil.isTiny(angle)) return 8;
        if (MathUtil.isTiny(angle - 45.0f)) return 9;
        if (MathUtil.isTiny(angle - 90.0f)) return 1;
        if (MathUtil.isTiny(angle - 135.0f)) return 5;
        if (MathUtil.isTiny(angle - 180.0f)) return 4;
        if (MathUtil.isTiny(angle - 225.0f)) return 6;
        if (MathUtil.isTiny(angle - 270.0f)) return 2;
        if (MathUtil.isTiny(angle - 315.0f)) return 10;
        return 0;
    }

    /**
     * Splits the horizontal plane around the facing into twelve 30-degree sectors and returns one
     * bit. Sector 0 is within 15 degrees ahead and 6 is behind. The cross product's y sign puts
     * one side in sectors 1-5 and the other in 7-11. out is overwritten with the normalized
     * direction, and MathUtil.tmpOut is used as scratch.
     */
    private int sectorMaskAt(float x, float z, float[] out) {
        out[0] = x - this.position[0];
        out[2] = z - this.position[2];
        out[1] = 0.0f;
        MathUtil.normalize(out);
        float dot = MathUtil.dot(out, this.facingQuat);
        MathUtil.cross(out, this.facingQuat, MathUtil.tmpOut);
        float side = MathUtil.tmpOut[1];
        int sector = 0;
        // The thresholds are the cosines of 15, 45 and 75 degrees and their negatives. A point
        // straight to the side has dot 0, which lands in sector 3 or 9 and gives mask 8 or 512.
        if (dot >= 0.965925826) {
            sector = 0;
        } else if (dot >= 0.707106781) {
            if (side >= 0.0f) {
                sector = 11;
            } else {
                sector = 1;
            }
        } else if (dot >= 0.258819045) {
            if (side >= 0.0f) {
                sector = 10;
            } else {
                sector = 2;
            }
        } else if (dot >= -0.258819045) {
            if (side >= 0.0f) {
                sector = 9;
            } else {
                sector = 3;
            }
        } else if (dot >= -0.707106781) {
            if (side >= 0.0f) {
                sector = 8;
            } else {
                sector = 4;
            }
        } else if (dot >= -0.965925826) {
            if (side >= 0.0f) {
                sector = 7;
            } else {
                sector = 5;
            }
        } else {
            sector = 6;
        }
        return 1 << sector;
    }

    protected void applyTurn(float value) {
        setTargetAngle(value);
        updateMode();
    }

    /**
     * Only y is used, as the absolute yaw in degrees.
     */
    public final void turnTo(float x, float y, float z) {
        applyTurn(y);
    }

    public static NavNode createNavNode(float x, float y, float z) {
        return Game.instance.world.createNode(x, y, z);
    }

    public final void startMoveToTarget() {
        traveled = 0.0f;
        stepping = false;
        moving = false;
        // Unlike startMove, the direction is the full 3D offset to targetPos, and normalize's
        // returned length becomes the travel distance.
        MathUtil.subtract(this.targetPos, this.position, this.forwardDir);
        travelDist = MathUtil.normalize(forwardDir);
        travelDist -= stopDist;
        if (travelDist <= 0.03f) {
            speed = 0.0f;
            travelDist = 0.0f;
            finished = true;
            return;
        }
        if (speedMode == 1) {
            speed = moveSpeed;
        } else if (speedMode == 2) {
            speed = travelDist / 0.0f;
        }
        stepping = true;
        moving = true;
        computeTarget();
    }

    public final int sectorMaskOf(SceneNode node) {
        float x = node.position[0];
        float z = node.position[2];
        // MathUtil.tmpVec is shared scratch and is overwritten with the direction to the node.
        return sectorMaskAt(x, z, MathUtil.tmpVec);
    }

    /**
     * Each tick advances by speed but never past travelDist. For travelDist 10, traveled 9 and
     * speed 2, f is clamped to 10 and this frame moves 1. Arrival sets event bit 1, stops moving,
     * and marks any followTarget with status 1 before dropping it.
     */
    public void advanceMove() {
        if (moving) {
            frameMove = 0.0f;
            float f;
            if ((f = traveled + speed) > travelDist) {
                f = travelDist;
                this.finished = true;
                eventFlags |= 1;
                moving = false;
                if (followTarget != null) {
                    followTarget.status = 1;
                    followTarget = null;
                }
            }
            frameMove = f - traveled;
            traveled = f;
            return;
        }
        // While stepping without moving, the full speed is applied every tick. After arrival,
        // update zeroes speed first because finished is set.
        frameMove = speed;
    }

    /**
     * Queues a compass code. updateMode case 4 applies it.
     */
    public final void setMode(byte mode) {
        dirty = false;
        stateFlags |= 1;
        moveMode = 4;
        queuedTurn = mode;
    }

    /**
     * Copies only the target's position at this moment and requests a turn toward it, with no
     * movement.
     */
    public final void setTargetObject(SceneNode target) {
        float[] position = target.position;
        Mover mover = this;
        dirty = false;
        mover.stateFlags |= 1;
        mover.targetPos[0] = position[0];
        mover.targetPos[1] = position[1];
        mover.targetPos[2] = position[2];
        mover.moveMode = 2;
    }

    /**
     * moveMode 1 sets an absolute yaw, 2 faces targetPos, 4 applies the queued compass code, 8
     * faces the vector in targetPos and 16 turns by targetPos[0]. Other values do nothing.
     */
    public final void updateMode() {
        switch (moveMode) {
            case 1 : {
                lastMode = moveMode;
                yaw = targetPos[0];
                Mover mover = this;
                facingQuat[0] = (float) Math.sin(Math.toRadians(mover.yaw));
                mover.facingQuat[2] = (float) Math.cos(Math.toRadians(mover.yaw));
                mover.setRotation(mover.yaw, 0.0f, 1.0f, 0.0f);
                facing = 16;
                return;
            }
            case 2 : {
                lastMode = moveMode;
                Mover mover = this;
                tmpDir[0] = mover.facingQuat[0];
                tmpDir[2] = mover.facingQuat[2];
                mover.facingQuat[0] = mover.targetPos[0] - mover.position[0];
                mover.facingQuat[2] = mover.targetPos[2] - mover.position[2];
                mover.distSq = mover.facingQuat[0] * mover.facingQuat[0] + mover.facingQuat[2] * mover.facingQuat[2];
                // A target almost on top of the mover keeps the previous direction and leaves dist
                // 0, so a following startMove finishes at once.
                if (MathUtil.isTinyLength(mover.distSq)) {
                    mover.facingQuat[0] = tmpDir[0];
                    mover.facingQuat[2] = tmpDir[2];
                    mover.distSq = 0.0f;
                    mover.dist = 0.0f;
                    mover.invDist = 0.0f;
                } else {
                    mover.dist = (float) Math.sqrt(mover.distSq);
                    mover.invDist = 1.0f / mover.dist;
                    mover.facingQuat[0] *= mover.invDist;
                    mover.facingQuat[2] *= mover.invDist;
                    float f;
                    // Clamping keeps rounding error from pushing the cosine outside [-1, 1] before
                    // the square roots.
                    float clamped = MathUtil.clamp(f = tmpDir[0] * mover.facingQuat[0] + tmpDir[2] * mover.facingQuat[2], -1.0f, 1.0f);
                    if (!MathUtil.isTiny(1.0f - clamped)) {
                        float sign = MathUtil.crossY(tmpDir, mover.facingQuat);
                        // These are the half-angle sine and cosine of a rotation about y. Turning
                        // from (0, 1) to (1, 0) gives cosine 0, so both are about 0.7071, a
                        // 90-degree turn whose sign comes from crossY.
                        float sinHalf = (float) Math.sqrt((1.0f - clamped) * 0.5);
                        float cosHalf = (float) Math.sqrt((clamped + 1.0f) * 0.5);
                        if (sign < 0.0f) {
                            sinHalf = -sinHalf;
                        }
                        mover.applyQuaternion(0.0f, sinHalf, 0.0f, cosHalf);
                    }
                }
                facing = 32;
                return;
            }
            case 4 : {
                // After any other mode the code is reapplied even when it equals facing, because
                // that mode may have left the orientation elsewhere.
                if (lastMode != moveMode) {
                    lastMode = moveMode;
                    facing = queuedTurn;
                    applyFacingDirection();
                    return;
                }
                if (queuedTurn != facing) {
                    facing = queuedTurn;
                    applyFacingDirection();
                    return;
                }
                return;
            }
            // Here targetPos is read as a direction vector rather than a point, using the same
            // half-angle rotation as case 2.
            case 8 : {
                Mover mover = this;
                float f;
                float clamped = MathUtil.clamp(f = mover.targetPos[0] * mover.facingQuat[0] + mover.targetPos[2] * mover.facingQuat[2], -1.0f, 1.0f);
                if (!MathUtil.isTiny(1.0f - clamped)) {
                    float sign = MathUtil.crossY(mover.targetPos, mover.facingQuat);
                    float sinHalf = (float) Math.sqrt((1.0f - clamped) * 0.5);
                    float cosHalf = (float) Math.sqrt((clamped + 1.0f) * 0.5);
                    if (sign < 0.0f) {
                        sinHalf = -sinHalf;
                    }
                    mover.applyQuaternion(0.0f, sinHalf, 0.0f, cosHalf);
                }
                facing = 64;
                return;
            }
            // A relative turn by targetPos[0], applied both to the stored direction and to the
            // scene rotation.
            case 16 : {
                facing = 16;
                Mover mover = this;
                MathUtil.rotateAround(mover.facingQuat, UP_AXIS, mover.targetPos[0]);
                mover.rotateBy(mover.targetPos[0], 0.0f, 1.0f, 0.0f);
                return;
            }
        }
    }

    public final void clearTurn() {
        dirty = false;
        moveTimer = 0.0f;
    }

    /**
     * finished is set only if a step was in progress, and stepping and speed are cleared either
     * way.
     */
    public final void finishMove() {
        if (stepping) {
            finished = true;
        }
        stepping = false;
        speed = 0.0f;
    }

    /**
     * forceStop runs when none of the four low loadFlags bits is set.
     */
    public void idleIfNoFlags() {
        if ((loadFlags & 15L) == 0) {
            forceStop((byte) 4);
        }
    }

    public final void copyForward() {
        forwardDir[0] = facingQuat[0];
        forwardDir[1] = facingQuat[1];
        forwardDir[2] = facingQuat[2];
    }

    /**
     * The onBeforeMove hook runs before the base attach. Then the status fields are cleared and
     * update processes any request queued before attaching. Subclasses may override update.
     */
    public void attachTo(Game game, int index) {
        preUpdate();
        super.attachTo(game, index);
        finished = false;
        blocked = false;
        eventFlags = 0;
        update();
    }

    public void preUpdate() {
        onBeforeMove();
    }

    private void computeTarget() {
        nextPos[0] = forwardDir[0] * travelDist + position[0];
        nextPos[1] = 0.0f;
        nextPos[2] = forwardDir[2] * travelDist + position[2];
    }

    /**
     * When not stepping, the deltas are zeroed so that later readers see no motion for this tick.
     */
    public void update() {
        if ((stateFlags & 1) != 0) {
            updateMode();
        } else if ((stateFlags & 8) != 0) {
            resetTurn();
        }
        if ((stateFlags & 4) != 0) {
            startMove();
        } else if ((stateFlags & 2) != 0) {
            startMoveToTarget();
        }
        moveMode = 0;
        stateFlags = 0;
        if (finished) {
            frameMove = 0.0f;
            traveled = 0.0f;
            speed = 0.0f;
        }
        if (stepping) {
            advanceMove();
            applyMovement();
            if ((flags & 0x4000000000000L) != 0) {
                Game game;
                (game = Game.instance).pickup = game.map.findPickup(this);
                if (game.pickup != null) {
                    Pickup pickup = game.pickup;
                    Game.instance.state = 2;
                }
                return;
            }
        } else {
            deltaY = 0.0f;
            deltaX = 0.0f;
            deltaZ = 0.0f;
        }
    }

    /**
     * The pickup argument is not read, and the game state becomes 2.
     */
    public static void signalDone(Pickup pickup) {
        Game.instance.state = 2;
    }

    /**
     * frameMove is a percentage of Config.speedFactor. With speedFactor 150 and a step of 2, the
     * mover moves 3. Only x and z get motion, and deltaY stays 0 before collision.
     */
    protected void applyMovement() {
        deltaZ = 0.0f;
        deltaY = 0.0f;
        deltaX = 0.0f;
        frameMove = Config.speedFactor * frameMove / 100.0f;
        if (!MathUtil.isTiny(frameMove)) {
            deltaX = frameMove * forwardDir[0];
            deltaZ = frameMove * forwardDir[2];
        }
        // Flag bit 2 turns on the collision check. predictedPos holds the proposed position while
        // world.collides runs, and blockers collects what it reports.
        if ((flags & 2L) != 0) {
            predictedPos[0] = position[0] + deltaX;
            predictedPos[1] = position[1] + deltaY;
            predictedPos[2] = position[2] + deltaZ;
            blockers.removeAllElements();
            boolean hit = Game.instance.world.collides(this);
            int size;
            // If anything was collected, canProceed decides the outcome instead and event bit 4
            // records the contact. With the base canProceed returning true, any blocker cancels
            // the step.
            if ((size = blockers.size()) > 0) {
                hit = canProceed();
                eventFlags |= 4;
                blockers.removeAllElements();
            }
            if (hit) {
                deltaZ = 0.0f;
                deltaY = 0.0f;
                deltaX = 0.0f;
            }
        }
        if (pendingFrame != -1) {
            applyPending();
        }
        translate(deltaX, deltaY, deltaZ);
    }

    /**
     * true means blocked here, because applyMovement stores the result as hit.
     */
    public boolean canProceed() {
        return true;
    }

    /**
     * The argument is not read. Code 4 (yaw 180) is queued and applied at once.
     */
    public final void forceStop(byte mode) {
        setMode((byte) 4);
        updateMode();
    }

    public final void setTargetFromObject(SceneNode target) {
        setTargetObject(target);
        updateMode();
    }

    public void onBeforeMove() {
    }

    public final NavNode createNavNodeForSelf() {
        return Game.instance.world.findNode(this);
    }

    public void onSpawn() {
        spawnCount++;
        spawned = true;
        timer = 0L;
        // Only the collision bit 2 is copied from loadFlags, and it is set only if loadFlags has
        // it.
        flags |= 2L & loadFlags;
        if (navNode == null) {
            // The node is acquired only when none is held, so repeated spawns reuse it.
            navNode = Game.instance.world.acquireNode(this);
        }
    }

    /**
     * Returns false while a spawn delay since the world's last spawn is still running (flag
     * 0x20000000), or while the player's squared distance is below scale (flag 0x40000000).
     */
    public final boolean isReady() {
        SmsSender sms;
        long elapsed;
        Game game;
        if ((flags & 0x20000000) != 0 && (elapsed = (game = Game.instance).time - (sms = game.world).lastSpawnTime) < spawnDelay) {
            return false;
        }
        BoundedMover other;
        if ((flags & 0x40000000) != 0 && MathUtil.distanceSq((other = (game = Game.instance).player).position, position) < scale) {
            return false;
        }
        return true;
    }

    public void release() {
        navNode = null;
        spawned = false;
        // A spawner-owned mover returns its slot: the spawner and world counts drop by one and the
        // spawner may spawn again from now. Otherwise the mover is removed from the world.
        if (this.attachment != null) {
            ItemSpawner spawner = this.attachment;
            SceneNode node = this;
            ItemSpawner spawner1 = spawner;
            spawner.spawnedCount--;
            Game game;
            (game = Game.instance).world.activeCount--;
            node.flags &= ~0x8000000000000L;
            node.flags &= ~0x8000000000L;
            spawner1.nextSpawnTime = game.time;
        } else {
            Game game;
            (game = Game.instance).world.removeEntity(this);
        }
        // The collision bit 2 is cleared here, and onSpawn restores it from loadFlags.
        flags &= ~0x8000000000000L;
        flags &= ~8L;
        flags &= ~2L;
        flags &= ~0x10000000L;
        owner = null;
    }

    public final void resetState() {
        super.resetState();
        spawnCount = 0;
        navNode = null;
        active = false;
    }

    public final int sectorOf(SceneNode node, float[] out) {
        return sectorMaskAt(node.position[0], node.position[2], out);
    }

    /**
     * After the base fields are read, owner and spawnCount restart at their empty values.
     */
    public final void load(DataInputStream stream) throws IOException {
        super.load(stream);
        owner = null;
        spawnCount = 0;
    }

    public void clearAll() {
        resetFields();
    }

    /**
     * The argument is not read, and facing is always set to code 4 (yaw 180).
     */
    public final void setModeFromByte(byte mode) {
        facing = 4;
        applyFacingDirection();
    }

    public final void resetFields() {
        active = false;
        spawnCount = 0;
        // finishMove can set finished to true, so finished is reset only after it has run.
        finishMove();
        clearTurn();
        finished = false;
        blocked = false;
        eventFlags = 0;
        navNode = null;
        followTarget = null;
        spawned = false;
        attachment = null;
        owner = null;
        setVelocity(0.0f, 0.0f, 0.0f);
        flags &= ~0x8000000000000L;
        // spawnDelay is set to -1 after every reset.
        spawnDelay = -1;
    }

    public void onEnter() {
    }

    public void onLeave() {
    }

    public void onEvent(int i) {
    }
}
