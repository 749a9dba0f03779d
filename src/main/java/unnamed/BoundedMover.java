/*
 * Keeps a Mover's facing tied to a world cell and gives it a fixed axis-aligned box. When
 * stateMode is not 1, preUpdate copies three flag words from Config, folds them into a compass
 * code with computeDirectionMask and queues that code with setMode; the next update applies it.
 * update follows the base loop, but it also registers the mover with the map every tick and calls
 * the onMovementPrepare and onAfterMove hooks before each translate. dispose releases navigator
 * and navData.
 */
package unnamed;

public class BoundedMover extends Mover
{

    public Steering navigator;
    public byte stateMode;
    public byte pendingMode;
    public NavData navData;
    public int cellX;
    public int cellY;
    public int cellZ;
    public long lastTick;
    public float prevX;
    public float prevY;
    public float prevZ;
    public float prevW;
    public EntityInfo bounds;


    public BoundedMover()
    {
        // Any value other than 1 sends preUpdate down the Config-driven facing path instead of to
        // the onBeforeMove hook.
        stateMode = (byte)2;
        navigator = createSteering();
        // containsPoint reads this box without a null check, and updateBounds fills it from the
        // current position.
        bounds = new EntityInfo((byte)0);
    }

    protected Steering createSteering()
    {
        return new Steering(this);
    }

    /**
     * Builds a compass code from the bits 8 (+z, yaw 0), 4 (-z, yaw 180), 1 (+x, yaw 90) and 2
     * (-x, yaw 270). cellX decides each axis first, and cellZ's code from directionMaskOf fills in
     * through clear, which drops the bit opposite to whatever cellX chose.
     */
    public byte computeDirectionMask()
    {
        byte mask;
        mask = directionMaskOf(cellZ);
        int cellBits;
        cellBits = cellX;
        byte mask1;
        int bits;
        mask1 = mask;
        bits = cellBits;
        byte result;
        byte clear;
        result = 0;
        // clear starts with every bit set, so the cellZ code passes through unchanged when cellX
        // sets no direction flag.
        clear = -1;
        if((bits & 0x10) != 0 || (bits & 0x8000) != 0)
        {
            result = 8;
            // -5 is every bit except 4, so a +z choice from cellX suppresses a -z bit coming from
            // cellZ.
            clear = -5;
        }
        if((bits & 8) != 0 || (bits & 0x200) != 0)
        {
            // When a word asks for both +z and -z, the two cancel to no z component, and the same
            // rule on bits 2 and 1 cancels opposite x requests below.
            if((result & 8) != 0)
                result = 0;
            else
                result = 4;
            clear &= ~8;
        }
        if((bits & 0x20) != 0 || (bits & 0x800) != 0)
        {
            result |= 2;
            clear &= ~1;
        }
        if((bits & 0x40) != 0 || (bits & 0x2000) != 0)
        {
            if((result & 2) != 0)
                result &= ~2;
            else
                result |= 1;
            clear &= ~2;
        }
        byte combined;
        // If cellX has only 0x20 (result 2, clear without bit 1) and cellZ gives 8, the result is
        // 2 | 8 = 10, which applyFacingDirection maps to yaw 315.
        return combined = (byte)(result | clear & mask1);
    }

    /**
     * Uses the same flag tests and opposite-cancel rule as computeDirectionMask on a single word,
     * without any override mask. For example, 0x10 together with 0x40 gives 8 | 1 = 9, which is
     * yaw 45.
     */
    public byte directionMaskOf(int flags)
    {
        byte mask;
        mask = 0;
        if((flags & 0x10) != 0 || (flags & 0x8000) != 0)
            mask = 8;
        if((flags & 8) != 0 || (flags & 0x200) != 0)
        {
            if((mask & 8) != 0)
                mask = 0;
            else
                mask = 4;
        }
        if((flags & 0x20) != 0 || (flags & 0x800) != 0)
            mask |= 2;
        if((flags & 0x40) != 0 || (flags & 0x2000) != 0)
        {
            if((mask & 2) != 0)
                mask &= ~2;
            else
                mask |= 1;
        }
        return mask;
    }

    /**
     * cellY is stored but computeDirectionMask only reads cellX and cellZ.
     */
    public final void readCellCoords()
    {
        cellX = Config.cellX;
        cellY = Config.cellY;
        cellZ = Config.cellZ;
    }

    public void preUpdate()
    {
        if(stateMode == 1)
        {
            onBeforeMove();
            return;
        }
        if(Game.instance.debugMode)
        {
            readCellCoords();
            Mover mover;
            byte mask;
            // A zero code or the code already in facing queues nothing, so an unchanged cell
            // causes no turn request each tick.
            if((mask = computeDirectionMask()) != 0 && mask != (mover = this).facing)
                mover.setMode(mask);
        }
    }

    public final void attachTo(Game game, int index)
    {
        super.attachTo(game, index);
    }

    /**
     * Accepts only angles that directionIndexOf matches to a 45-degree step, for example 135 gives
     * code 5. Any other angle returns 0 and is ignored. A matched code is queued and applied at
     * once rather than waiting for update.
     */
    protected final void applyTurn(float value)
    {
        byte mask;
        if((mask = directionIndexOf(value)) > 0)
        {
            setMode(mask);
            updateMode();
        }
    }

    public void dispose()
    {
        super.dispose();
        if(navigator != null)
        {
            navigator.shutdown();
            navigator = null;
        }
        if(navData != null)
        {
            NavData navData1;
            // The target link is cut before navData is dropped, so any other holder of the same
            // NavData no longer points at the target.
            if((navData1 = navData).target != null)
                navData1.target = null;
            navData = null;
        }
    }

    /**
     * Pending requests are consumed in the same order as Mover.update, so a turn, which sets dist
     * and facingQuat, happens before a move that reads them.
     */
    public final void update()
    {
        if((stateFlags & 1) != 0)
            updateMode();
        else
        if((stateFlags & 8) != 0)
            resetTurn();
        if((stateFlags & 4) != 0)
            startMove();
        else
        if((stateFlags & 2) != 0)
            startMoveToTarget();
        moveMode = 0;
        stateFlags = 0;
        if(finished)
        {
            frameMove = 0.0F;
            traveled = 0.0F;
            speed = 0.0F;
        }
        deltaZ = 0.0F;
        deltaY = 0.0F;
        deltaX = 0.0F;
        // Runs on every tick, moving or not, before any translation is applied.
        Game.instance.map.track(this);
        if(stepping)
        {
            advanceMove();
            applyMovement();
            // When the pickup flag is set, signalDone is called for a found pickup and the tick
            // ends there.
            if((flags & 0x4000000000000L) != 0)
            {
                Game game;
                (game = Game.instance).pickup = game.map.findPickup(this);
                if(game.pickup != null)
                    Mover.signalDone(game.pickup);
                return;
            }
        } else
        {
            // Deltas were zeroed above, so this translate moves the mover only if onAfterMove has
            // set them.
            onAfterMove();
            translate(deltaX, deltaY, deltaZ);
        }
    }

    /**
     * Same steps as Mover.applyMovement, but onMovementPrepare and onAfterMove run after collision
     * and pending handling. They can change deltaX, deltaY and deltaZ before the translate.
     */
    protected final void applyMovement()
    {
        deltaZ = 0.0F;
        deltaY = 0.0F;
        deltaX = 0.0F;
        frameMove = ((float)Config.speedFactor * frameMove) / 100F;
        if(!MathUtil.isTiny(frameMove))
        {
            deltaX = frameMove * forwardDir[0];
            deltaZ = frameMove * forwardDir[2];
        }
        if((flags & 2L) != 0)
        {
            predictedPos[0] = position[0] + deltaX;
            predictedPos[1] = position[1] + deltaY;
            predictedPos[2] = position[2] + deltaZ;
            blockers.removeAllElements();
            boolean hit;
            hit = Game.instance.world.collides(this);
            int size;
            if((size = blockers.size()) > 0)
            {
                hit = canProceed();
                eventFlags |= 4;
                blockers.removeAllElements();
            }
            if(hit)
            {
                deltaZ = 0.0F;
                deltaY = 0.0F;
                deltaX = 0.0F;
            }
        }
        if(pendingFrame != -1)
            applyPending();
        onMovementPrepare();
        onAfterMove();
        translate(deltaX, deltaY, deltaZ);
    }

    public void onMovementPrepare()
    {
    }

    public void onAfterMove()
    {
    }

    public void onIdleTick()
    {
    }

    public void onStateChange(int i, boolean flag)
    {
    }

    /**
     * Rebuilds a box 10 units wide on x and z, centred on the position, reaching from the
     * position's y up to 33 units above it. It has no effect while bounds is null.
     */
    public void updateBounds()
    {
        if(bounds != null)
        {
            bounds.minX = position[0] - 5F;
            bounds.minY = position[1];
            bounds.minZ = position[2] - 5F;
            bounds.maxX = position[0] + 5F;
            bounds.maxY = position[1] + 33F;
            bounds.maxZ = position[2] + 5F;
        }
    }

    /**
     * navData must be non-null, and dispose sets it to null.
     */
    public void setState(byte kind)
    {
        navData.kind = kind;
    }

    /**
     * Both edges count as inside. The test uses the box from the last updateBounds call, not the
     * live position.
     */
    public final boolean containsPoint(float x, float y, float z)
    {
        if(x < bounds.minX)
            return false;
        if(x > bounds.maxX)
            return false;
        if(y < bounds.minY)
            return false;
        if(y > bounds.maxY)
            return false;
        if(z < bounds.minZ)
            return false;
        if(z > bounds.maxZ)
            return false;
        return true;
    }
}
