package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Game player entity
 */

public final class PlayerEntity extends Entity {
    public float damage = 100.0F;
    public byte weaponType;
    private Timer reloadTimer;
    private Timer fireTimer;
    private GameHost game;
    private Player lastAttacker;
    public WeaponModel weapon;
    private Animator animator;
    private Shader shader;
    private int savedAnimState;
    private int savedActionState;
    private int networkId;
    public boolean damaged;
    // temp list for spawn point collision checks
    private static Vector targets;
    private boolean pendingDamageSet;
    private byte pendingDamage;

    public PlayerEntity() {
        // base player entity type
        this.kind = 1;
        this.armor = 0.5F;
        // apply default player flags
        this.flags |= 0x2001800000L;
        this.speed = 0.5F;

        // 4-entry aim vector
        this.aimVector = new float[4];
        // default stance id
        this.stance = 0;
        // default active phase
        this.phase = 1;

        // attach and configure movement controller
        this.controller = new PlayerController(this);

        // fire-related timer object
        this.fireTimer = new Timer();

        // grab active game reference from singleton
        this.game = (GameHost) Game.instance;

        // reload timer object
        this.reloadTimer = new Timer();

        // create the animator for this entity
        this.animator = new Animator(this, true);
        // not damaged yet
        this.damaged = false;

        // shared target list, recreated for every new player
        targets = new Vector();
    }

    // prepares render and updates model

    public final void render(Renderer r) {
        r.draw(this.shader, this.transform);
        super.render(r);
    }

    // align aim vector to current player aim

    public final void onCreate() {
        this.applyAim(this.aimVector);
    }

    public final void onStart() {
        // no-op
    }

    // initializes player model, stance, and collision hooks

    public final void onRender(Game game) {
        // Weapon type 1 loads the AK without setting a pending frame. Type 2 loads the saber with
        // frame and stance 5. Any other value loads the AK with frame 0.
        this.flags |= 0x1800000L;
        this.speed = 4.5F;

        // select weapon visual based on weaponType
        if (this.weaponType == 1) {
            this.weapon = (WeaponModel) SceneNode.loadEntity(Game.instance, "/entities/weapon_mr_AK.sia");

            this.stance = 0;
        } else {
            if (this.weaponType == 2) {
                this.weapon = (WeaponModel) SceneNode.loadEntity(Game.instance, "/entities/weapon_mr_SABER.sia");

                this.setPendingFrame(5);
                this.applyPending();

                this.stance = 5;
            } else {
                this.weapon = (WeaponModel) SceneNode.loadEntity(Game.instance, "/entities/weapon_mr_AK.sia");

                this.setPendingFrame(0);
                this.applyPending();

                this.stance = 0;
            }
        }

        // A null model leaves the player without a weapon child.
        if (this.weapon != null) {
            this.weapon.flags |= 0x10800000L;
            this.addChild(this.weapon);

            if (this.weapon.template != null) {
                this.weapon.template.setEnabled(true);
            }
        }

        // default stance applied
        this.setStance((byte) 4);

        // load shared shader
        this.shader = Shader.load("/models/shader.sia");

        // apply initial collision volume
        this.onCollide(game, Game.instance.player);

        // in mode 1, set sync flag 0x40
        if (Game.mode == 1) {
            this.syncFlags |= 64L;
        }

        // carry sync flag 0x80000000 over to the entity flags
        if ((this.syncFlags & 2147483648L) != 0L) {
            this.flags |= 0x40000000000000L;
        }
    }

    // restores the player to spawn state

    public final void resetPlayer() {
        this.state.health = 100;
        this.animator.reset();
        this.target = null;
        this.setScale(1.4F, 1.4F, 1.4F);
    }

    // registers a queued health value for the later apply pass

    public final void queueDamage(int amount) {
        this.pendingDamageSet = true;
        // The cast keeps only the low byte, so values outside -128..127 wrap: 200 becomes -56.
        this.pendingDamage = (byte) amount;
    }

    // Applies the queued value as health.

    public final void flushPendingDamage() {
        // The base class flushes first. A queued value then overrides health once, and the flag is
        // cleared.
        super.flushPendingDamage();
        if (this.pendingDamageSet) {
            this.pendingDamageSet = false;
            this.state.health = this.pendingDamage;
        }
    }

    // Read entity-specific data from stream: frame ref, sync flags, weapon type, and position.

    public final void readExtra(DataInputStream in) throws IOException {
        // Extra fields are consumed only while LevelLoader.loading is set. At other times this
        // method reads nothing, so the stream must not hold these fields then.
        if (LevelLoader.loading) {
            // String references resolve through whichever loader readFull has made current.
            LevelLoader loader = MapLoader.currentLoader;
            byte frameRef;
            if ((frameRef = in.readByte()) > 0) {
                this.label = loader.stringAt(frameRef);
            }

            if (this.label != null && !this.hidden) {
                this.setTemplate(this.label);
            }

            // read sync/network flags word
            long syncFlags = this.syncFlags = in.readLong();

            // map flags to weapon type
            if ((syncFlags & 1048576L) != 0L) {
                // Bit 0x100000 takes priority over 0x400000, which takes priority over 0x200000.
                // With none of them set, weaponType keeps its previous value.
                this.weaponType = 0;
            } else {
                if ((syncFlags & 4194304L) != 0L) {
                    this.weaponType = 1;
                } else {
                    if ((syncFlags & 2097152L) != 0L) {
                        this.weaponType = 2;
                        // Weapon type 2 also sets sync bit 8.
                        this.syncFlags |= 8L;
                    }
                }
            }

            // read optional saved position
            if ((this.syncFlags & 1L) != 0L) {
                // Bit 1 of the sync word means three position floats follow. Without it, the next
                // field is the network id.
                this.controller.posX = in.readFloat();
                this.controller.posY = in.readFloat();
                this.controller.posZ = in.readFloat();
            }

            // updateFire later looks up the linked entity by this id.
            this.networkId = in.readInt();
        }
    }

    // Enables movement only while frameTime lies within 160..880.

    public final void updateRange() {
        if (160 <= this.frameTime && this.frameTime <= 880) {
            this.clearTarget();
            this.alive = true;
            this.speed = 0.6F;
        } else {
            this.alive = false;
            this.speed = 0.0F;
        }
    }

    // Applies signed damage and optional armor absorption.

    public final void applyDamage(int amount, boolean armorCheck) {
        // Only negative amounts do anything; zero or positive leaves health and armor untouched.
        if (amount < 0) {
            this.damaged = true;
            if (Game.mode == 0) {
                Game.instance.world.register(this);
                this.requestRespawn();
            }

            int magnitude = -amount;
            int toArmor = 0;
            if (armorCheck) {
                // Worked: amount -25 with armor 0.5 gives 12.5, truncated to 12. With state.armor
                // 8 the share is capped at 8, armor drops to 0 and health drops by 17.
                toArmor = (int) (magnitude * this.armor);
            }

            int armor = this.state.armor;
            if (armor < toArmor) {
                toArmor = armor;
            }

            // subtract from armor and apply remainder to health
            this.state.armor = armor - toArmor;
            this.state.health -= magnitude - toArmor;
        }
    }

    // Handles local or remote player death transition.

    public final void onHit(Player attacker) {
        this.playHit();

        this.checkDeath();

        if (this.state.health <= 0) {
            PlayerEntity self = this;
            if (self.weapon != null) {
                // Clears the weapon bits 1 and 8, which respawn sets again.
                self.weapon.flags &= ~9L;
            }

            // increment local death counter
            Player.instance.deathCount += 1;
            Scoreboard scoreboard = Scoreboard.instance;
            // sync HUD death counter
            if (scoreboard != null) {
                scoreboard.deaths = Player.instance.deathCount;
            }

            byte deathAction = 32;
            self.actionState = deathAction;
            if (Game.mode == 0) {
                self.flags |= 0x200000000000L;
                if (Game.mode == 0) {
                    Game.instance.world.register(self);
                }
            }

            // set death animation frame
            self.setPendingFrame(7);
            // disable movement and aiming on death
            self.alive = false;
            self.speed = 0.0F;
            self.running = false;
        } else {
            this.swapStance();
        }
    }

    // Resets local player state for next match and restores spawn position.

    public final void respawn() {
        switch (Game.mode) {
            // Mode 0 uses the base respawn. Modes other than 0 and 1 do nothing.
            case 0:
                super.respawn();
                return;
            case 1:
                PlayerEntity self = this;
                // restore default health
                self.state.health = 100;
                self.controller.reset();
                EntityInfo selected = null;
                // guard: skip if level or spawn data missing
                if (Game.instance.world != null && Game.instance.world.spawns != null) {
                    // retry spawn selection until entity infos are found at the position
                    while (selected == null) {
                        // An empty spawns array makes nextInt throw IllegalArgumentException. The
                        // loop keeps drawing until some spawn has at least one entity info under
                        // it.
                        Attacker spawn = Game.instance.world.spawns[MathUtil.random.nextInt(Game.instance.world.spawns.length)];
                        // scratch[0], scratch[1], scratch[2] = x, y, z
                        // X from spawn point
                        MathUtil.scratch[0] = spawn.x;
                        MathUtil.scratch[1] = 0.0F;
                        // Z from spawn point
                        MathUtil.scratch[2] = spawn.z;
                        SmsSender sender = Game.instance.world;
                        // found targets for position
                        targets.removeAllElements();
                        // targets is static and replaced by every new PlayerEntity, so all players
                        // share one list. It is cleared just before collect fills it.
                        SmsSender.collect(sender.infos, MathUtil.scratch[0], MathUtil.scratch[2], targets);
                        int size = targets.size();
                        // min starts at 1000, so floors at or above 1000 never lower it. Worked:
                        // floors 10 and 4 give min 4 and y 10; floors all at 1000 or more give y
                        // 1006.
                        float min = 1000.0F;
                        EntityInfo last = null;
                        // find lowest floor under spawn position
                        for (int i = 0; i < size; ++i) {
                            // last ends as the final list entry, not the lowest one; only min
                            // tracks the lowest floor.
                            if ((last = (EntityInfo) targets.elementAt(i)).floorY < min) {
                                min = last.floorY;
                            }
                        }

                        // if the last info is not blocking, set Y above the lowest floor
                        if (last != null && !last.blocking) {
                            // place 6 units above floor
                            MathUtil.scratch[1] = min + 6.0F;
                        }

                        // selected is non-null whenever collect returned at least one info, which
                        // ends the loop. If that final entry is blocking, Y stays 0.
                        selected = last;
                    }

                    // clear current target and reacquire
                    self.target = null;
                    self.target = self.findTarget();
                    // teleport to selected spawn position
                    self.teleport(MathUtil.scratch[0], MathUtil.scratch[1], MathUtil.scratch[2]);
                    // Restores the weapon bits 1 and 8 that onHit and unregister clear, so weapon
                    // must be non-null here.
                    self.weapon.flags |= 9L;
                    // refresh stance based on current weapon type
                    if (self.weaponType == 1) {
                        // Type 1 gets frame 5, type 2 keeps its current frame, and any other type
                        // gets frame 0.
                        self.setPendingFrame(5);
                        self.applyPending();
                    } else {
                        if (self.weaponType != 2) {
                            self.setPendingFrame(0);
                            self.applyPending();
                        }
                    }

                    // disable alive flag after respawn setup
                    self.alive = false;
                    self.speed = 0.0F;
                    // mark as running for movement updates
                    self.running = true;
                    self.refreshStanceState();
                }
                break;
            default:
                // no respawn logic for other modes
                break;
        }
    }

    // Tears down and unregisters a local player instance.

    public final void unregister() {
        if (this.weapon != null) {
            this.weapon.flags &= ~9L;
        }
        // Reset alive state, speed, and animation phase
        this.alive = false;
        this.speed = 0.0F;
        this.running = false;
        this.actionState = 0;
        this.boundMover = null;
        this.active = false;
        // Removes current entity from sender objects list
        this.game.world.removeEntity(this);
        // clears lifecycle and state flag bitmasks
        this.flags &= ~0x8000000000000L;
        this.flags &= ~8L;
        this.flags &= ~2L;
        this.flags &= ~0x10000000L;
        this.flags &= ~9L;
        this.flags &= ~128L;
        this.flags &= ~1048576L;
        // Clears owning source reference
        this.owner = null;
        // A set 0x80000000 sync bit counts this removal in Player.instance.respawns.
        if ((this.syncFlags & 0x80000000L) != 0L) {
            ++Player.instance.respawns;
        }

        // register with the sender in mode 0
        if (Game.mode == 0) {
            Game.instance.world.register(this);
        }
    }

    // transition to swap action stance under weapon switch

    public final void swapStance() {
        // save the animation state if this is not the swap state itself
        if (this.animation.animIndex != 8) {
            // Index 8 is the swap state. Saved values are not overwritten while already in it, so
            // restoreStance returns to the pre-swap state.
            this.savedAnimState = this.animation.animIndex;
        }
        // save the action state if this is not the swap state itself
        if (this.actionState != 8) {
            this.savedActionState = this.actionState;
        }
        // switch to the swap frame
        this.setPendingFrame(8);
        // Types 0 and 1 use weapon frame 8; every other type uses frame 7.
        if (this.weaponType != 0 && this.weaponType != 1) {
            this.weapon.setPendingFrame(7);
            return;
        }
        this.weapon.setPendingFrame(8);

    }

    // advance respawn timer and handle respawn

    public final void updateFire() {
        // The 1000 ms timer only runs while animState is 2. It is started once and ticked on each
        // call.
        if (this.animState == 2) {
            if (!this.respawnTimer.isRunning()) {
                this.respawnTimer.start(1000L);
            }

            this.respawnTimer.tick();
            if (this.respawnTimer.checkDone()) {
                this.refreshStanceState();
                this.respawn();

                PlayerEntity self = this;

                // look up the linked entity by network id
                SceneNode grenade;
                // The entity found by networkId is cast to Projectile, so that id must only name a
                // Projectile.
                if ((grenade = Game.instance.world.findById(self.networkId)) != null) {
                    // mark the linked projectile as armed and launched
                    ((Projectile) grenade).armed = true;
                    ((Projectile) grenade).launched = true;
                    grenade.flags |= 0x80L;
                    grenade.flags |= 9L;
                    // position it 10 units above the player
                    grenade.teleport(self.position[0], self.position[1] + 10.0F, self.position[2]);
                }
            }
        }
    }

    // advance fire action timer

    public final void fireSequence() {
        if (this.fireTimer.isRunning()) {
            this.fireTimer.tick();
            this.fireTimer.checkDone();
        }

    }

    // reapply stance based on current action state

    public final void refreshStance() {
        // delegate to super refreshStance
        super.refreshStance();
        // reset weapon frame for the current weapon type
        if (this.weaponType == 0) {
            this.weapon.setPendingFrame(0);
        } else {
            if (this.weaponType == 1) {
                this.weapon.setPendingFrame(0);
            } else {
                if (this.weaponType == 2) {
                    this.weapon.setPendingFrame(4);
                }
            }

        }
    }

    // reapply stance state based on current weapon flag

    public final void refreshStanceState() {
        super.refreshStanceState();
        if (this.weaponType == 0) {
            this.weapon.setPendingFrame(0);
        } else {
            if (this.weaponType == 1) {
                this.weapon.setPendingFrame(0);
            } else {
                if (this.weaponType == 2) {
                    this.weapon.setPendingFrame(4);
                }
            }

        }
    }

    // Determines whether this player can deal damage to another player.

    public final boolean canDamage(Game game, Player other, int angle, float distance) {
        // The mask 0x3803 tests bits 0, 1, 11, 12 and 13. Damage needs at least one of them set,
        // and the other player's range must be under 25.
        if (!super.canDamage(game, other, angle, distance)) {
            return false;
        } else if ((angle & 0x3803) == 0) {
            return false;
        } else if (other.range >= 25.0F) {
            return false;
        } else {
            return true;
        }
    }

    // Handles collision with another player and stops movement.

    public final void onCollide(Game game, Player other) {
        if (this.animState == 2) {
            PlayerEntity self = this;
            int collisionBits = 0x1000;
            // 0x1000 is 4096, the action state updateOrientation answers with refreshStanceState
            // once the reload timer has stopped.
            self.actionState = collisionBits;
            // restore current stance from pending frame
            self.setPendingFrame(self.stance);
            // freeze motion
            self.alive = false;
            self.speed = 0.0F;
            // pick the matching pending weapon frame
            if (self.weaponType == 0) {
                self.weapon.setPendingFrame(0);
            } else {
                if (self.weaponType == 1) {
                    self.weapon.setPendingFrame(0);
                } else {
                    if (self.weaponType == 2) {
                        self.weapon.setPendingFrame(4);
                    }
                }
            }

            this.alive = false;
            this.speed = 0.0F;
        }
    }

    public final void onIdle() {

    }

    // update weapon animation frame for current type

    public final void updateWeaponIdle() {

        // delegate to super updateWeaponIdle for common logic
        super.updateWeaponIdle();
        if (this.weaponType == 0) {
            this.weapon.setPendingFrame(1);
        } else {
            if (this.weaponType == 1) {
                this.weapon.setPendingFrame(1);
            } else {
                if (this.weaponType == 2) {
                    this.weapon.setPendingFrame(5);
                }
            }

        }
    }

    // release all resources on disposal

    public final void dispose() {
        super.dispose();
        this.reloadTimer.dispose();
        this.reloadTimer = null;
        this.fireTimer.dispose();
        this.fireTimer = null;
        this.game = null;
        this.lastAttacker = null;
        this.weapon = null;
        this.animator = null;
        // also nullify shared shader
        this.shader = null;
    }

    // restore previously saved animation frame and action state

    public final void restoreStance() {
        if (this.animState == 2) {
            this.setPendingFrame(this.savedAnimState);
            this.actionState = this.savedActionState;
        }
    }

    // apply movement time, segment clamp, and completion on path

    public final void updateMovement() {
        if (this.moving) {
            // reset transient frame displacement
            this.frameMove = 0.0F;
            float next;
            // Worked: traveled 8, speed 0.6 and travelDist 8.4 give next 8.6, clamped to 8.4, so
            // frameMove is 0.4 and the move finishes.
            if ((next = this.traveled + this.speed) > this.travelDist) {
                next = this.travelDist;
                this.finished = true;
                this.eventFlags |= 1;
                // stop motion when destination reached
                this.moving = false;
                if (this.followTarget != null) {
                    // followTarget is told status 1 once and then released.
                    this.followTarget.status = 1;
                    this.followTarget = null;
                }
            }

            // update position toward target
            this.frameMove = next - this.traveled;
            this.traveled = next;
        } else {
            // Without an active path, the full speed is the frame displacement.
            this.frameMove = this.speed;
        }

    }

    // set block timer with delay value

    public final void setBlocking(boolean blocking) {
        // The block timer always runs for 200 ms.
        this.blockTimer.start(200L);
    }

    // start aim delay timer using configured interval

    public final void startAimDelay() {
        this.aimTimer.start(this.aimDelayMs);
    }

    // Adjusts camera height from the floor under the player.

    public final void updateCameraHeight() {
        // With no target and none found, the camera values stay unchanged.
        if (this.target == null && (this.target = this.findTarget()) == null) {
            return;
        }

        if (this.target.blocking) {
            EntityInfo b = this.target;
            float f;
            if (b.axis == 0) {
                // On a slope, height grows from the min or max edge by scale per unit. Worked: x
                // 110, minX 100, scale 0.5 and floorY 20 give 5 + 20 + 3 = 28.
                f = b.kindFlag == 0 ? (this.position[0] - b.minX) * b.scale + b.floorY + 3.0F : (this.position[0] - b.maxX) * b.scale + b.floorY + 3.0F;
            } else {
                f = b.kindFlag == 0 ? (this.position[2] - b.minZ) * b.scale + b.floorY + 3.0F : (this.position[2] - b.maxZ) * b.scale + b.floorY + 3.0F;
            }

            // height of the camera above the sloped surface
            this.cameraHeight = this.position[1] + 70.0F - f;
        } else {
            this.cameraHeight = this.position[1] + 70.0F - this.target.top;
        }

        // Below 70 the camera moves up at once. Above it, the camera drops by cameraBob per call,
        // with cameraBob growing by 0.3 while under 6, and snaps to height when within one step.
        if (this.cameraHeight < 70.0F) {
            this.cameraY = this.cameraY + 70.0F - this.cameraHeight;
        } else {
            // lower camera toward target height
            if (this.cameraHeight - this.cameraBob > 70.0F) {
                this.cameraY -= this.cameraBob;

                // accelerate up to the maximum step
                if (this.cameraBob < 6.0F) {
                    this.cameraBob += 0.3F;
                }
            } else {
                // clamp to exact target height when within reach
                this.cameraY = this.cameraY + 70.0F - this.cameraHeight;
                this.cameraBob = 0.0F;
            }
        }
    }

    /**
     * Updates orientation, aiming, and playing back state based on action type.
     */

    public final void updateOrientation() {
        // lastAttacker and every field written below belong to the shared Player.instance and are
        // overwritten on each call.
        Player observer = this.lastAttacker = Player.instance;

        Player subject = observer;

        MathUtil.subtract(this.position, subject.position, subject.offset);
        subject.range = MathUtil.distance(subject.facingQuat, subject.offset);
        subject.facingDot = MathUtil.dot(subject.facingQuat, this.heading);
        subject.facingSide = MathUtil.side(subject.facingQuat, this.heading);
        // Sector 0 is straight ahead and 6 is directly behind. A non-negative side gives 7 to 11;
        // a negative side gives 1 to 5.
        subject.sector = 0;
        // pick one of twelve direction sectors from the facing cosine and side
        if (subject.facingDot >= 0.965925826) {
            subject.sector = 0;
        } else if (subject.facingDot >= 0.707106781) {
            if (subject.facingSide >= 0.0F) {
                subject.sector = 11;
            } else {
                subject.sector = 1;
            }
        } else if (subject.facingDot >= 0.258819045) {
            if (subject.facingSide >= 0.0F) {
                subject.sector = 10;
            } else {
                subject.sector = 2;
            }
        } else if (subject.facingDot >= -0.258819045) {
            if (subject.facingSide >= 0.0F) {
                subject.sector = 9;
            } else {
                subject.sector = 3;
            }
        } else if (subject.facingDot >= -0.707106781) {
            if (subject.facingSide >= 0.0F) {
                subject.sector = 8;
            } else {
                subject.sector = 4;
            }
        } else if (subject.facingDot >= -0.965925826) {
            if (subject.facingSide >= 0.0F) {
                subject.sector = 7;
            } else {
                subject.sector = 5;
            }
        } else {
            subject.sector = 6;
        }
        subject.projection = subject.facingDot * subject.range;
        MathUtil.scale(this.heading, subject.projection, MathUtil.temp);
        MathUtil.subtract(MathUtil.temp, subject.offset, MathUtil.temp);
        MathUtil.normalize(MathUtil.temp);

        // The controller and timers advance only while running.
        if (this.running) {
            this.controller.process();

            if (this.aimTimer.isRunning()) {
                this.aimTimer.tick();
                this.aimTimer.checkDone();
            }

            if (this.blockTimer.isRunning()) {
                this.blockTimer.tick();
                this.blockTimer.checkDone();
            }

            this.updateWeaponPosition();
        }

        // State 2048 does nothing and also skips the base update. Unlisted states go to
        // super.updateOrientation.
        switch (this.actionState) {
            case 2 -> this.fireSequence();
            case 1024 -> {
                PlayerEntity self = this;
                self.aimAt(self.aimVector, 2.0F, 0.0F);
                self.updateWeaponIdle();
            }
            case 2048 -> {
            }
            case 4096 -> {
                PlayerEntity self = this;

                if (!self.reloadTimer.isRunning()) {
                    self.refreshStanceState();
                }
            }
            default -> super.updateOrientation();
        }

    }

    // updates hitbox based on current stance

    public final void updateWeaponPosition() {
        // guard null hitbox
        if (this.bounds != null) {
            // The hitbox is 10 by 10 around the position. Anim index 1 halves its height from 33
            // to 16.5.
            this.bounds.minX = this.position[0] - 5.0F;
            this.bounds.minY = this.position[1];
            this.bounds.minZ = this.position[2] - 5.0F;
            this.bounds.maxX = this.position[0] + 5.0F;
            // anim type to hitbox height
            if (this.animation.animIndex == 1) {
                // crouch height
                this.bounds.maxY = this.position[1] + 16.5F;
            } else {
                // standing height
                this.bounds.maxY = this.position[1] + 33.0F;
            }

            this.bounds.maxZ = this.position[2] + 5.0F;
        }

    }

    // signals respawn and registers player with sender

    public final void requestRespawn() {
        this.controller.respawnRequested = true;
        // In mode 0 the player is also registered with the world.
        if (Game.mode == 0) {
            Game.instance.world.register(this);
        }

    }
}
