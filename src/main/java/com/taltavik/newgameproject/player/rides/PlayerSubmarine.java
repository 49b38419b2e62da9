/*
 * Runs a rideable submarine that the player boards, steers underwater and leaves, driven by a Mode
 * state machine. Transitions go through setMode, which runs the old mode's exit hook and then the
 * new mode's start hook. Each frame update settles wall contact, runs the current mode's handler
 * and processes exit input, then pins a separate machine-gun skeleton onto a bone of the body
 * skeleton. Firing, death explosions and ejecting the rider come from Spine animation events
 * dispatched in animationEvent. Tuning values are parsed from a CSV into static fields on
 * construction, so every instance shares the values loaded last.
 */
package com.taltavik.newgameproject.player.rides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerSubmarine extends Player {
    /**
     * Flashes the tint while destructing: each time it fires, updateTimers swaps the tint color.
     * Near the end of the exit countdown it is replaced by a faster 0.13 timer.
     */
    public Timer tintTimer;
    /**
     * Copied from the static originalVelXLerpSpeed after the config loads. Being final, a later
     * config load by another instance does not change this one's easing.
     */
    public final float horizontalLerpSpeedField;
    /**
     * Easing fraction used by lerpVerticalVelocity for both accelerating and decaying vertical
     * speed.
     */
    public float verticalLerpSpeed = 0.1f;


    /**
     * Static, read from config; applyRotation eases rotation toward targetRotation by this amount
     * each frame.
     */
    public static float bodyRotLerpSpeed;
    /**
     * targetRotation is set by updateBodyRotation (-10, 0 or 10) and zeroed by startDie.
     * targetVelY is a speed magnitude; its sign comes from verticalDirection.
     */
    public float targetRotation, targetVelY;
    /**
     * -1 while up is held, 1 while down is held. resetVelocityTargets leaves it alone, so after
     * release the decaying velocity keeps moving the same way.
     */
    public float verticalDirection;
    /**
     * Second skeleton for the machine gun, drawn over the body only while showMachineGun is true
     * and repositioned each frame at machineGunBone.
     */
    public SkeletonAnimation gunAnimation;
    public Bone machineGunBone;
    public String machineGunBoneName;
    /**
     * Gun aim in degrees, turned stepwise by updateGunAngle and set to 180 when the enter mode
     * ends. The track-100 shot uses it as its direction, and applyRotation copies it onto
     * explosionBone.
     */
    public float aimAngle;
    /**
     * Muzzle bone for the type-specific weapons fired by fireByType.
     */
    public Bone shootBone;
    /**
     * Bone "bone4" of the gun skeleton; used only to measure gunOffsetRadius in the constructor.
     */
    public Bone aimBone;
    /**
     * Point where the player is placed when transferred out, either by exitExit or the track-65
     * event.
     */
    public Bone rideBone;

    /**
     * Degree offsets for the spread shot, for example -7, 0 and 7 when the step is 7. Only type 51
     * fills it, and fireByType calls the spread only for type 51.
     */
    public int[] shootAngles;
    public int shootAngleStep;

    /**
     * Like the other static tuning fields, this is zeroed by _initStatic and filled by
     * loadConstantsFromConfig. It is the most degrees the aim turns per frame.
     */
    public static float machineGunLerpSpeed;
    public static float maxHPSubmarine;
    public static float machineGunDamage;
    public static float missileDamage;
    public static float swimSpeedHorizontal;
    public static float swimSpeedVertical;
    public static float originalVelXLerpSpeed;
    /**
     * Starting ammo; canShootMachineGun refuses while ammo is zero.
     */
    public static int maxAmmoSubmarine;
    /**
     * Starting value of gunOffset, the angular offset of the machine-gun muzzle.
     */
    public static float machineGunOffset;

    public Bone explosionBone;
    /**
     * Handle of the looped sound started by startDestructing; the death events 60, 65 and 70 pass
     * it to seekSound.
     */
    public long soundId;
    /**
     * Animation ids chosen per submarine type in initAnimations; animationStateComplete compares
     * completed track indices against them.
     */
    public int idleAnim, swimLoopAnim, enterAnim, enterLoopAnim, exitAnim, readyAnim, dieAnim, hurtAnim;
    public float targetVelX;
    /**
     * Probe point last tested by canMoveInDirection.
     */
    public float probeX, probeY ;

    /**
     * Empty; the static fields are plain numbers that _initStatic resets.
     */
    public static void _deallocateStatic() {
    }

    /**
     * Zeroes every static tuning value; none is usable until a constructor runs
     * loadConstantsFromConfig.
     */
    public static void _initStatic() {
        machineGunOffset = 0;
        machineGunDamage = 0;
        missileDamage = 0;
        bodyRotLerpSpeed = 0;
        machineGunLerpSpeed = 0;
        originalVelXLerpSpeed = 0;
        swimSpeedHorizontal = 0;
        swimSpeedVertical = 0;
        maxHPSubmarine = 0;
        maxAmmoSubmarine = 0;
        maxTimeToGetOut = 0;
        maxTimeToTint = 0;
    }

    /**
     * Length of the exit countdown started when destruction begins. If it runs out, the submarine
     * goes to DIE.
     */
    public static float maxTimeToGetOut;
    /**
     * Interval at which the tint flips while the submarine is destructing.
     */
    public static float maxTimeToTint;

    /**
     * Created lazily by loadConstantsFromConfig and handed to applyConfig in the constructor.
     */
    public ConfigrationAttributes config;
    /**
     * Current state. Change it through setMode so the exit and start hooks run; only initEnterMode
     * sets it directly.
     */
    public Mode mode;
    /**
     * Turned on by startSwim and off by the track-70 event; paint draws the gun skeleton only
     * while it is true.
     */
    public boolean showMachineGun;
    /**
     * Exit countdown. While it runs, isGettingOut is true, which blocks boarding and the PLAYER_IN
     * marker.
     */
    public Timer exitTimer;

    public int ammo;
    /**
     * Facing given to the constructor. When the enter animation ends with a different facing, the
     * enter loop plays before swimming.
     */
    public int entryFacing;
    /**
     * Distance from the gun skeleton's root to its aim bone, measured once at construction and
     * used to offset each machine-gun bullet's spawn point.
     */
    public final float gunOffsetRadius;
    /**
     * Its sign flips after each machine-gun shot, so consecutive bullets spawn on alternating
     * sides of the aim line.
     */
    public float gunOffset;
    /**
     * Blocks re-entry while _deallocateClass runs. It is cleared at the end, so a later call runs
     * the full release again.
     */
    public boolean deallocated = false;
    /**
     * SWIM is normal driving and HURT a short hit reaction. DESTRUCTING is the countdown after a
     * lethal hit, and DIE plays the death animation before removal. READY_FOR_ENTER waits empty
     * for a rider, while PLAYER_ENTER and PLAYER_EXIT play boarding and leaving.
     */
    public enum Mode {
        SWIM,
        DIE,
        HURT,
        PLAYER_EXIT,
        READY_FOR_ENTER,
        PLAYER_ENTER,
        DESTRUCTING;

        /**
         * Returns a new array on each call with the seven modes in declaration order.
         */
        public static Mode[] allModes() {
            return new Mode[]{
                    SWIM,
                    DIE,
                    HURT,
                    PLAYER_EXIT,
                    READY_FOR_ENTER,
                    PLAYER_ENTER,
                    DESTRUCTING,
            };
        }
    }

    /**
     * Enters PLAYER_ENTER first, then loads tuning values, then builds timers and stats from them.
     * The timers copy their durations at creation, so the config must load before they are made.
     */
    public PlayerSubmarine(int type, int dir, BulletData bulletData) {
        super(type, bulletData, null);

        // Starts in PLAYER_ENTER through initEnterMode; no exit hook runs because there is no
        // previous mode.
        initState();

        // Fills the static tuning fields read by every following line that uses HP, ammo, damage,
        // lerp speeds or timer lengths.
        loadConstantsFromConfig();

        // Opaque white means no tint; the destruct flash later swaps it with Enemy.hurtTint.
        tintColor = new Color(Color.WHITE);
        tintColor.set(1f, 1f, 1f, 1f);
        // Both timers capture the configured durations now; later config changes do not reach
        // them.
        tintTimer = new Timer(maxTimeToTint);
        exitTimer = new Timer(maxTimeToGetOut);
        horizontalLerpSpeedField = originalVelXLerpSpeed;

        // HP starts at the configured maximum.
        currentHP = maxHP = maxHPSubmarine;
        ammo = maxAmmoSubmarine;
        entryFacing = dir;
        // Base damage is the machine-gun value.
        damage = machineGunDamage;

        applyConfig(config);

        // Places the gun skeleton at the entity's position and rotation before the radius below is
        // measured from its bones.
        gunAnimation.setTransform(position.x, position.y, rotation);
        // This must run after applyConfig, because loadAnimations is expected to have resolved
        // aimBone and gunRootBone by then. The radius is the distance from the gun root to the aim
        // bone.
        gunOffsetRadius = Utility.distance(aimBone.getWorldX(), aimBone.getWorldY(), gunRootBone.getWorldX(), gunRootBone.getWorldY());
        // Starts at the configured offset; each machine-gun shot negates it.
        gunOffset = machineGunOffset;

        // Prepares the pools for the three bullet kinds this class fires: lasers for the type 51
        // spread, rounding bullets for type 52 and the gun's machine-gun bullets.
        Bullet.initLaserBulletPool();
        Bullet.initRoundingBulletPool();
        Bullet.initPlayerMachineGunBulletPool();
    }

    @Override
    public void initState() {
        // A new submarine starts in the boarding state, with playerInside set by startEnter.
        initEnterMode();
    }

    @Override
    public void die(Entity e, int damage, boolean addAnimation, boolean isSlamAttack) {
        if (isImmune || isInvincible)
            return;

        setMode(Mode.DESTRUCTING);
    }

    @Override
    public boolean canJump() {
        return false;
    }

    @Override
    public void applyDamage(Entity collidedEntity, float damage, int type) {
        if (isImmune || isInvincible ||  isImmuneTo(collidedEntity) || isHurt() || isDead() || isTransitioning() || isInvincible)
        {
            if (collidedEntity != null && collidedEntity.isBullet) {
                collidedEntity.onExternalEvent(12, this);
            }
            return;
        }
            

        // The fatal check comes before reduceHealth. On that path HP is not reduced here;
        // startDestructing sets it to zero instead.
        if (isFatalDamage(damage))
            die(collidedEntity, type, false, false);
        else {
            reduceHealth(damage);
            if (collidedEntity != null) {
                collidedEntity.onExternalEvent(11, this);
            }

            setMode(Mode.HURT);
        }
    }

    @Override
    public float getCollisionTopOffset() {
        float height = collision.getTopOffset();
        return position.y - height;
    }

    @Override
    public boolean isDead() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    @Override
    public float getHalfHeight() {
        return collision.getBottom() - position.y;
    }

    private boolean isGettingOut() {
        // True only while the exit countdown runs.
        return exitTimer.isRunning();
    }

    private boolean isTransitioning() {
        // Covers the modes in which a rider is boarding, leaving or awaited. Damage and exit input
        // are ignored in these modes.
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    @Override
    public boolean isPlayerInside() {
        // Set by startEnter and cleared by exitExit.
        return playerInside;
    }

    /**
     * apply input settings
     */
    private void applyInput() {
        // Order matters: targets are cleared, then held keys raise them, then move eases velocity
        // toward them. With no key held both targets stay zero and velocity decays.
        resetVelocityTargets();
        updateInputDirections();
        move();
    }

    /**
     * to set move direction based on key input
     */
    public void updateInputDirections() {
        // Right sets movingDirection to -1 and left to 1. If both are held, left is checked last
        // and wins. The target speed is a magnitude; the sign lives in movingDirection.
        if (rightPressed) {
            movingDirection = -1;
            setHorizontalTargetSpeed();
        }

        if (leftPressed) {
            movingDirection = 1;
            setHorizontalTargetSpeed();
        }

        // Up sets verticalDirection to -1 and down to 1; down wins if both are held.
        if (upPressed) {
            verticalDirection = -1;
            setVerticalTargetSpeed();
        }

        if (downPressed) {
            verticalDirection = 1;
            setVerticalTargetSpeed();
        }
    }

    /**
     * reset the velocities
     */
    public void resetVelocityTargets() {
        // Only the targets are cleared, not the directions, so a released key lets speed decay in
        // the last direction.
        targetVelX = 0;
        targetVelY = 0;
    }

    @Override
    public void update() {
        // The body and gun root bones take the entity scale every frame. gunRootBone is set
        // alongside rootBone in loadAnimations, so a single null check covers both.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            gunRootBone.setScaleX(getScaleX());
            gunRootBone.setScaleY(getScaleY());
        }

        // Ground and ceiling contact are settled before this frame's movement.
        checkGround();
        handleGroundCollision();

        // The wall check runs before the mode handler, so a blocked move is stopped and clamped
        // before move adds more velocity.
        updateMovementCheck();

        // updateRider runs only while a player is inside.
        if (isPlayerInside())
            updateRider();

        // SWIM and HURT do input-driven movement here; the boarding modes do nothing per frame and
        // advance only through animation completion.
        updateByMode();
        // Runs after the mode handler, and may switch to PLAYER_EXIT this frame.
        handleInput();
        // Pins the gun skeleton to machineGunBone's world position as of the last skeleton update.
        updateGunPosition();
        // Both skeletons are mirrored when facingDirection is 1, so body and gun flip together.
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == 1);
        gunAnimation.spineSkeleton.skeleton.setFlipX(facingDirection == 1);

        // Rotation eases after input has set targetRotation for this frame.
        applyRotation();
        updateLastPosition();

        animation.update();
        collision.update();
        updateTimers();
        updateBlink();
        updateAttachments();
        updateEffects();
        if (dieExplosions != null) dieExplosions.update();
        halfHeight = getHalfHeight();
    }

    /**
     * Eases rotation toward targetRotation by bodyRotLerpSpeed and turns the muzzle-flash bone to
     * the current aim.
     */
    public void applyRotation() {
        rotation = Utility.interpolate(rotation, targetRotation, bodyRotLerpSpeed);
        explosionBone.setRotation(aimAngle);
    }

    @Override
    public void updateTimers() {
        // When the tint timer fires, a color equal to Color.RED is reset to white and any other
        // color becomes Enemy.hurtTint.
        if (tintTimer.advance(deltaTime)) {
            if (tintColor.equals(Color.RED))
                tintColor.set(1f, 1f, 1f, 1f);
            else
                tintColor.set(Enemy.hurtTint);
        }
        // The exit countdown running out ends destruction in DIE.
        if (exitTimer.advance(deltaTime)) {
            setMode(Mode.DIE);
        }

        // Fires on the single frame whose elapsed count equals maxTimeToGetOut * 60 - 120; for
        // example, 5 gives frame 180. From then on a 0.13 tint timer makes the flash faster.
        if (exitTimer.getElapsedFrames() == maxTimeToGetOut * 60 - 120) {
            tintTimer = new Timer(.13f);
            tintTimer.startSafely();

        }
        updateHurtBlink();
        updateDamageBoost();
        updateImmunity();
        updateStatusTimers();
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTrackTime, String eventName) {
        if (trackIndex == 5) {
            facingDirection = -facingDirection;
        } else if (trackIndex == 100) {
            float angle = aimAngle;

            // Direction comes from the aim angle. For example, aim 180 with facing -1 gives dirX =
            // -(-1)(-1) = -1 and dirY = 0.
            float dirX = -Utility.cosDegrees(angle) * facingDirection;
            float dirY = -Utility.sinDegrees(angle);

            // The spawn point sits gunOffsetRadius back from the gun bone, rotated by gunOffset
            // plus the aim. For example, offset 10 and aim 180 use 190 degrees.
            float x = machineGunBone.getWorldX() - gunOffsetRadius * Utility.cosDegrees(gunOffset + angle);
            float y = machineGunBone.getWorldY() - gunOffsetRadius * Utility.sinDegrees(gunOffset + angle);

            // Negated so the next shot spawns on the other side.
            gunOffset = -gunOffset;
            // Mirrored when facing 1; for example, aim 30 gives a bullet angle of 150.
            float bulletAngle = facingDirection == 1 ? 180 - angle : angle;

            float dmgMul = damageBoostActive ? Player.damageBoostMultiplier : 1;
            float dmg = machineGunDamage * dmgMul;

            // bulletData is shared and overwritten for every shot, so its values must be set just
            // before each spawn.
            bulletData.set(x, y, dirX, dirY, 1, 1, bulletAngle, dmg, false, drawOrder + 1);
            PlayerTankMachineGunBullet.generateBullet(bulletData);

            // Each bullet fired is counted toward accuracy scoring.
            ScoreManager.accuracy.recordShot(ID, null);
        } else if (trackIndex == 10) {
            fireByType();
        } else if (trackIndex == 60) {
            // Event 60 starts the death explosions and passes the looped sound handle to
            // seekSound.
            dieExplosions.start();
            SoundManager.seekSound(365, soundId);
        } else if (trackIndex == 65) {
            // Acts only if a rider is still inside. It restores default controls and transfers the
            // player out at rideBone with rideDestroyed set, unlike exitExit, which leaves the
            // ride intact.
            if (isPlayerInside()) {
                SoundManager.seekSound(365, soundId);
                ControllerManager.resetInput();
                ControllerManager.enableDefaultControls();
                Point spawnPoint = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
                info.ride = this;
                info.rideType = type;
                info.rideDestroyed = true;
                info.wasInstaKilled = false;
                info.exitPosition = spawnPoint;
                ViewGameplay.playerManager.transfer(this);

                HUDManager.hideRideHud();
            }
        } else if (trackIndex == 70) {
            SoundManager.seekSound(365, soundId);
            dieExplosions.stop();
            dieExplosions.clear();
            // The gun skeleton is no longer drawn after this event.
            showMachineGun = false;
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == dieAnim) {
            exitMode(Mode.DIE);
            setRemove(true);
        } else if (trackIndex == swimLoopAnim) {
            // The swim loop repeats while the shoot gate holds; otherwise the idle animation
            // plays.
            if (canShootMachineGun())
                animation.setAnimation(swimLoopAnim, true, 1);
            else
                animation.setAnimation(idleAnim, false, -1);
        } else if (trackIndex == enterAnim) {
            // If the facing matches entryFacing, swimming starts at once; otherwise the enter loop
            // plays first and its completion starts SWIM.
            if (facingDirection != entryFacing) animation.setAnimation(enterLoopAnim, true, 1);
            else setMode(Mode.SWIM);
        } else if (trackIndex == enterLoopAnim) {
            setMode(Mode.SWIM);
        } else if (trackIndex == hurtAnim) setMode(Mode.SWIM);
        else if (trackIndex == exitAnim) {
            // With HP left, the empty submarine waits for a new rider. With no HP, the countdown
            // is stopped so it cannot trigger DIE a second time.
            if(currentHP>0)
            setMode(Mode.READY_FOR_ENTER);
            else {
                exitTimer.stop();
                setMode(Mode.DIE);
            }
        }
    }

    private void onDestructingUpdate() {
    }

    private void updateDie() {
        // Gravity at full strength while the death animation plays; the swim handlers ease this
        // multiplier toward 0.1.
        fallSpeedMultiplier = 1;
        applyGravity(deltaTime);
    }

    private void updateHurt() {
        // Same steering as swimming but without restarting the swim loop, so the hurt animation
        // can finish and return to SWIM.
        if (isOnGround)
            velocity.y = 0;
        if (!canMoveForward)
            velocity.x = 0;

        applyInput();

        // Eased toward 0.1 each frame; updateDie sets it back to 1.
        fallSpeedMultiplier = Utility.interpolate(fallSpeedMultiplier, 0.1f, 0.1f);
        updateAim();
        updateBodyRotation();
    }

    private void updateAim() {
        // The gun animation follows the shoot input every frame; updateGunAngle then turns the
        // aim.
        if (shootPressed) {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.SHOOT, false, -1);
        } else gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);

        updateGunAngle();
    }

    private void updateReady() {
    }

    private void updateEnter() {
    }

    private void updateExit() {
    }

    /**
     * The gun takes the body's rotation along with its bone position.
     */
    private void updateGunPosition() {
        float x = machineGunBone.getWorldX();
        float y = machineGunBone.getWorldY();

        gunAnimation.setTransform(x, y, rotation);
    }

    private void handleInput() {
        // Down plus jump starts leaving; down alone only shows the exit button. Both are ignored
        // during boarding transitions. Otherwise the button is hidden while a rider is inside and
        // the submarine is not dead.
        if (downPressed && !isTransitioning()) {
            if (jumpPressed) {
                setMode(Mode.PLAYER_EXIT);
            } else ControllerManager.showExitButton();
        } else if (isPlayerInside() && !isDead()) ControllerManager.hideExitButton();
    }

    /**
     * Sets HP to zero and saves controls for releaseControl to restore. It attaches a PLAYER_OUT
     * effect to playerInBone, starts the tint flash and exit countdown, and stores the looped
     * sound handle for the death events.
     */
    private void startDestructing() {
        currentHP = 0;
        ControllerManager.saveControls(controls);
        attachedVfx = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false, false);
        if (tintColor != null) tintColor.set(Enemy.hurtTint);
        tintTimer.startSafely();
        exitTimer.startSafely();
        soundId = SoundManager.playSoundLooped(365, true);
    }

    /**
     * Clears the tint and stops both timers so updateTimers triggers nothing further, then idles
     * the gun, plays the death animation and levels the body.
     */
    private void startDie() {
        currentHP = 0;
        tintColor.set(1f, 1f, 1f, 1f);
        tintTimer.stop();
        exitTimer.stop();

        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        animation.setAnimation(dieAnim, false, 1);
        targetRotation = 0;
    }

    private void startHurt() {
        animation.setAnimation(hurtAnim, false, 1);
        startHurtBlink();
        playHurtEffect();
    }

    /**
     * Shows the PLAYER_IN marker on playerInBone unless the exit countdown is running.
     */
    private void startReady() {
        if (!isGettingOut())
            attachedVfx = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false, false);
        animation.setAnimation(readyAnim, false, -1);
    }

    /**
     * Resets input, marks a rider inside and removes any attached effect. Updating the animation
     * here applies the enter animation at once.
     */
    private void startEnter() {
        ControllerManager.resetInput();
        playerInside = true;
        removeAttachedEntity();
        animation.setAnimation(enterAnim, false, 1);
        animation.update();
    }

    /**
     * The exit animation's completion decides between READY_FOR_ENTER and DIE.
     */
    private void startExit() {
        animation.setAnimation(exitAnim, false, 1);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    /**
     * Removes the PLAYER_OUT effect when destruction ends.
     */
    private void exitDestructing() {
        removeAttachedEntity();
    }

    private void exitDie() {
    }

    private void exitHurt() {
    }

    /**
     * Removes the PLAYER_IN marker once a rider boards.
     */
    private void exitReady() {
        removeAttachedEntity();
    }

    /**
     * Aim resets to 180 and the ride HUD appears when boarding completes.
     */
    private void exitEnter() {
        aimAngle = 180;
        HUDManager.showRideHud(type);
    }

    /**
     * Runs when leaving PLAYER_EXIT. It restores controls, clears playerInside, transfers the
     * player out at rideBone with rideDestroyed false, hides the HUD and deactivates the
     * submarine.
     */
    private void exitExit() {
        ControllerManager.resetInput();
        ControllerManager.enableDefaultControls();
        playerInside = false;
        Point spawnPoint = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
        info.ride = this;
        info.rideType = type;
        info.rideDestroyed = false;
        info.wasInstaKilled = false;
        info.exitPosition = spawnPoint;

        HUDManager.hideRideHud();
        ViewGameplay.playerManager.transfer(this);
        deactivate();
    }


    /**
     * Zeroes vertical speed on the ground and horizontal speed when blocked before steering, then
     * aims and tilts.
     */
    public final void updateSwim() {
        if (isOnGround)
            velocity.y = 0;
        if (!canMoveForward)
            velocity.x = 0;

        applyInput();

        fallSpeedMultiplier = Utility.interpolate(fallSpeedMultiplier, 0.1f, 0.1f);
        updateAim();
        updateBodyRotation();

        // Starts the swim loop whenever the shoot gate holds; its completion decides whether it
        // repeats.
        if (canShootMachineGun())
            animation.setAnimation(swimLoopAnim, false, 1);

    }

    /**
     * One handler per mode. The boarding and destructing handlers are empty because those states
     * advance through animation callbacks and timers.
     */
    public void updateByMode() {
        switch (mode) {
            case SWIM:
                updateSwim();
                break;
            case DIE:
                updateDie();
                break;
            case HURT:
                updateHurt();
                break;
            case READY_FOR_ENTER:
                updateReady();
                break;
            case PLAYER_ENTER:
                updateEnter();
                break;
            case PLAYER_EXIT:
                updateExit();
                break;
            case DESTRUCTING:
                onDestructingUpdate();
                break;
        }
    }

    /**
     * The exit hook receives the old mode; mode is updated before the start hook runs. Setting the
     * current mode again runs both hooks.
     */
    public void setMode(Mode newMode) {
        exitMode(mode);
        mode = newMode;
        enterMode(newMode);
    }

    private boolean isHurt() {
        return mode == Mode.HURT;
    }

    @Override
    public void createCollision() {
        if (Game.useAabbCollision)
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        else
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
    }

    public void updateMovementCheck() {
        // Uses movingDirection, which keeps its last value even when no direction key is held.
        canMoveForward = canMoveInDirection(movingDirection);

        // A forceStopHorizontal flag is consumed on every frame, whether or not it stopped movement.
        if (!canMoveForward || forceStopHorizontal) {
            stopHorizontalVelocity();
        }
        forceStopHorizontal = false;
    }

    public boolean canMoveInDirection(float direction) {
        // The probe sits at the front edge plus this frame's horizontal velocity. For example, x
        // 100, width 40, direction 1 and velocity.x 5 give probeX 125.
        float reach = getCollisionWidth() / 2f;
        probeX = position.x + (reach * direction) + (velocity.x * direction);
        probeY = position.y - velocity.y;

        CollisionPoly polygon = PolygonMap.getInstance().getPolygonAtMasked(probeX, probeY, CollisionPoly.MASK_SURFACE);

        // One-way and disabled surfaces never block.
        if (polygon != null && !polygon.isOneWay && !polygon.isDisabled) {
            // Damaging surfaces hurt with type 2 for fire and 1 otherwise, but do not block;
            // side-ignored surfaces also let the submarine pass.
            if (polygon.isDamaging) {
                applyDamage(null, polygon.damage, polygon.isFire ? 2 : 1);
                return true;
            } else if (polygon.isSideIgnored) {
                return true;
            } else {
                // The wall x is the polygon's intersection at the hit row that lies closest to the
                // current x.
                float wallX = Utility.closestValue(polygon.getIntersectionsAtY(polygon.hitY), position.x);
                // If the front edge is past the wall, the submarine is snapped so the edge touches
                // it. For example, x 100, reach 20, direction 1 and wall 118 give 120 > 118, so x
                // becomes 98.
                if ((position.x + reach * direction) * direction > wallX * direction) {
                    position.x = wallX - reach * direction;
                    if (polygon.isDamaging)
                        applyDamage(null, polygon.damage, polygon.isFire ? 2 : 1);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCollision(GameObject other) {
        switch (other.ID) {
            case 9992:
                onSwitchCollision(other);
                return false;
            case 100:
                if (mode == Mode.READY_FOR_ENTER) {
                    Player obj = (Player) other;
                    if (obj.isRideable() && !isGettingOut() && !obj.isPlayerInside()) {
                        obj.rideToEnter = this;
                        ControllerManager.showEnterButton();
                    }
                } else {
                    handleCollision(other);
                }
                return false;
            default:
                handleCollision(other);
                return false;
        }
    }

    @Override
    public void onSwitchCollision(GameObject other) {
        if (isRideable()) {
            Switch_v2 sw = (Switch_v2) other;
            sw.onExternalEvent(603, this);
        }
    }

    @Override
    public void releaseControl() {
        ControllerManager.restoreControls(controls);
        ViewGameplay.getInstance().onPlayerRestored();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (hidden) return;

        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);

        if (showMachineGun) {
            SpineSkeleton.drawAtPoint(polygonSpriteBatch, gunAnimation.spineSkeleton.skeleton, point);
        }
        if (tintColor != null) animation.spineSkeleton.skeleton.setColor(tintColor);
        if (tintColor != null) gunAnimation.spineSkeleton.skeleton.setColor(tintColor);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (Debug.debugMode) {
            DebugScreenDisplay.addDebugValue("anim", PlatformService.getHashedString(animation.currentAnimation));
            DebugScreenDisplay.addDebugValue("collH", collision.getHeight());
            DebugScreenDisplay.addDebugValue("pos: ", position);
            collision.paint(polygonSpriteBatch, point);
        }
    }

    @Override
    public boolean isRideable() {
        return true;
    }

    @Override
    public boolean isShooting() {
        return shootPressed;
    }

    @Override
    public void onInputAction(AG2Action direction) {
        switch (direction) {
            case SHOOT:
                shootPressed = true;
                break;
            default:
                super.onInputAction(direction);
        }
    }

    @Override
    public void onInputRelease(AG2Action direction) {
        switch (direction) {
            case SHOOT:
                shootPressed = false;
                break;
            default:
                super.onInputRelease(direction);
        }
    }

    @Override
    public void onGunChanged(Gun gun) {
    }

    @Override
    public void onPreUpdate() {

    }

    @Override
    public void onPostUpdate() {

    }

    @Override
    public void updateCamera() {
        if (CameraController.getTarget().ID == 100) {
            CameraController.setTarget(this);
        }
    }

    @Override
    public void setDeltaTime(float deltaTime) {
        super.setDeltaTime(Player.fixedDeltaTime);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void onTransferred(PlayerManager.TransferInfo info) {
        collision.setLayer("rideableVehicle");
    }

    @Override
    public void rejectBullet(Entity entity) {
        if (entity != null && entity.isBullet) {
            entity.bullet.onExternalEvent(12, this);
        }
    }

    @Override
    public void updateLastPosition() {
        lastPosition.x = position.x;
        lastPosition.y = position.y;
    }

    @Override
    public void loadAnimations(EntityMapInfo entityMapInfo) {
        initAnimations();

        animation.setAnimation(idleAnim, false, -1);

        BitmapCacher.loadMachineGun();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton, true);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);

        machineGunBone = animation.spineSkeleton.skeleton.findBone(machineGunBoneName);
        aimBone = gunAnimation.spineSkeleton.skeleton.findBone("bone4");
        explosionBone = gunAnimation.spineSkeleton.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.spineSkeleton.skeleton.findBone("playerIn");
        rootBone = animation.spineSkeleton.skeleton.getRootBone();
        gunRootBone = gunAnimation.spineSkeleton.skeleton.getRootBone();

        onAnimationsLoaded();
    }

    /**
     * Type 51 uses the submarine2 skeleton and is the only type given spread angles; any other
     * type uses submarine3.
     */
    public final void initAnimations (){
        if (type == 51 ){
            BitmapCacher.loadSubmarine2();
            animation = new SkeletonAnimation(this, BitmapCacher.submarine2Skeleton);

            idleAnim = Constants.SUBMARINE_2.IDLE;
            dieAnim = Constants.SUBMARINE_2.DIE;
            hurtAnim = Constants.SUBMARINE_2.HURT;
            enterAnim = Constants.SUBMARINE_2.ENTER;
            readyAnim = Constants.SUBMARINE_2.READY;
            exitAnim = Constants.SUBMARINE_2.EXIT;
            enterLoopAnim = Constants.SUBMARINE_2.ENTER_LOOP;
            swimLoopAnim = Constants.SUBMARINE_2.SWIM_LOOP;

            machineGunBoneName = "MGgun";
            shootBone = animation.spineSkeleton.skeleton.findBone("shootBone");
            rideBone = animation.spineSkeleton.skeleton.findBone("ride");
            shootAngleStep = 7;
            shootAngles = new int[]{-shootAngleStep, 0, shootAngleStep};
        }
        else{
            BitmapCacher.loadSubmarine3();
            animation = new SkeletonAnimation(this, BitmapCacher.submarine3Skeleton);

            idleAnim = Constants.SUBMARINE_3.IDLE;
            dieAnim = Constants.SUBMARINE_3.DIE;
            hurtAnim = Constants.SUBMARINE_3.HURT;
            enterAnim = Constants.SUBMARINE_3.ENTER;
            readyAnim = Constants.SUBMARINE_3.READY;
            exitAnim = Constants.SUBMARINE_3.EXIT;
            swimLoopAnim = Constants.SUBMARINE_3.SWIM_LOOP;
            enterLoopAnim = Constants.SUBMARINE_3.ENTER_LOOP;

            machineGunBoneName = "MGgun";
            shootBone = animation.spineSkeleton.skeleton.findBone("shootBone");
            rideBone = animation.spineSkeleton.skeleton.findBone("ride");
        }
    }

    /**
     * Runs the cleanup hook of the given mode; several hooks are empty.
     */
    public void exitMode(Mode mode) {
        switch (mode) {
            case SWIM:
                exitSwim();
                break;
            case DIE:
                exitDie();
                break;
            case HURT:
                exitHurt();
                break;
            case READY_FOR_ENTER:
                exitReady();
                break;
            case PLAYER_ENTER:
                exitEnter();
                break;
            case PLAYER_EXIT:
                exitExit();
                break;
            case DESTRUCTING:
                exitDestructing();
                break;
        }
    }

    /**
     * Runs the start hook of the given mode.
     */
    public void enterMode(Mode mode) {
        switch (mode) {
            case SWIM:
                startSwim();
                break;
            case DIE:
                startDie();
                break;
            case HURT:
                startHurt();
                break;
            case READY_FOR_ENTER:
                startReady();
                break;
            case PLAYER_ENTER:
                startEnter();
                break;
            case PLAYER_EXIT:
                startExit();
                break;
            case DESTRUCTING:
                startDestructing();
                break;
        }
    }

    /**
     * Sets the mode directly because there is no previous mode whose exit hook could run.
     */
    private void initEnterMode() {
        mode = Mode.PLAYER_ENTER;
        enterMode(mode);
    }

    /**
     * Swimming begins idle with the gun visible.
     */
    public final void startSwim(){
        animation.setAnimation(idleAnim, false, -1);
        showMachineGun = true;
    }

    public final void exitSwim(){

    }

    /**
     * Creates the config only once. Each value is read as a string and parsed, so a missing key or
     * malformed number throws. It also writes the shared Player.hurtBlinkTime.
     */
    private void loadConstantsFromConfig() {
        if (config == null) config = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerSubmarine.csv");

        swimSpeedHorizontal = Float.parseFloat((String) config.attributes.get("swimSpeedHorizontal"));
        swimSpeedVertical = Float.parseFloat((String) config.attributes.get("swimSpeedVertical"));
        maxHPSubmarine = Float.parseFloat((String) config.attributes.get("maxHPSubmarine"));
        maxAmmoSubmarine = Integer.parseInt((String) config.attributes.get("maxAmmoSubmarine"));
        bodyRotLerpSpeed = Float.parseFloat((String) config.attributes.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat((String) config.attributes.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat((String) config.attributes.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat((String) config.attributes.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat((String) config.attributes.get("originalVelXLerpSpeed"));
        machineGunDamage = Float.parseFloat((String) config.attributes.get("machineGunDamage"));
        missileDamage = Float.parseFloat((String) config.attributes.get("missileDamage"));
        Player.hurtBlinkTime = Float.parseFloat((String) config.attributes.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat((String) config.attributes.get("machineGunOffset"));
    }

    /**
     * -999 marks "no target", leaving the aim where it is. Up alone gives 90, and down alone gives
     * 270, which overrides up. With a horizontal key, facing 1 maps left to 180 and right to 0;
     * the other facing mirrors that.
     */
    private void updateGunAngle() {
        boolean keyUp = this.upPressed;
        boolean keyDown = this.downPressed;
        boolean keyLeft = this.leftPressed;
        boolean keyRight = this.rightPressed;
        float targetAngle = -999;

        if (keyUp && !keyLeft && !keyRight) targetAngle = 90;
        if (keyDown && !keyLeft && !keyRight) targetAngle = 270;

        if (facingDirection == 1) {
            if (keyLeft) {
                if (keyUp) targetAngle = Player.getRotationUpLeft();
                else if (keyDown) targetAngle = Player.getRotationDownLeft();
                else targetAngle = 180;
            } else if (keyRight) {
                if (keyUp) targetAngle = Player.getRotationUpRight();
                else if (keyDown) targetAngle = Player.getRotationDownRight();
                else targetAngle = 0;
            }
        } else {
            if (keyLeft) {
                if (keyUp) targetAngle = Player.getRotationUpRight();
                else if (!keyDown) targetAngle = 0;
                else targetAngle = Player.getRotationDownRight();
            } else if (keyRight) {
                if (keyUp) targetAngle = Player.getRotationUpLeft();
                else if (!keyDown) targetAngle = 180;
                else targetAngle = Player.getRotationDownLeft();
            }
        }

        // Turns the aim by one step of machineGunLerpSpeed toward the target and snaps onto it
        // once within a step. For example, speed 5 and an aim 3 degrees short land exactly on the
        // target.
        if (targetAngle != -999) {
            float angleDifference = Utility.angleDifference(aimAngle, targetAngle);

            float angleSpeed = machineGunLerpSpeed * Utility.signOrOne(angleDifference);

            aimAngle = Utility.addDegrees(aimAngle, angleSpeed);

            if (Math.abs(Utility.angleDifference(aimAngle, targetAngle)) <= Math.abs(angleSpeed)) {
                aimAngle = targetAngle;
            }
        }
    }

    private void updateBodyRotation() {
        // Tilts +10 when moving the way it faces and -10 against it. Up then overrides to -10 and
        // down to 0.
        targetRotation = 0;
        if (leftPressed || rightPressed){
            if (facingDirection == movingDirection) targetRotation =10;
            else targetRotation = - 10;
        }

        if (upPressed) targetRotation = -10;
        else if (downPressed) targetRotation = 0;

    }

    /**
     * The type 52 weapon: a horizontal rounding bullet from shootBone with missile damage and
     * boost. Facing -1 uses angle 0, so velocityX is -1; facing 1 uses 180, so velocityX is 1.
     * velocityY is 0 in both cases.
     */
    public final void fireMachineGunBullet() {
        float x0 = shootBone.getWorldX();
        float y0 = shootBone.getWorldY();

        float angle = this.facingDirection == -1 ? 0f : 180f;
        float damage = missileDamage;
        float velocityX = -Utility.cosDegrees(angle);
        float velocityY = Utility.sinDegrees(angle);

        float dmgMul = damageBoostActive ? Player.damageBoostMultiplier : 1;
        damage *= dmgMul;

        bulletData.initialDamage = damage;
        bulletData.damage = damage;
        bulletData.set(x0, y0, velocityX, velocityY, getScaleX(), getScaleY(), angle, bulletData.damage, false, drawOrder + 1);
        RoundingBullet.createBullet(bulletData);

        ScoreManager.accuracy.recordShot(ID, null);
    }

    public static boolean isSubmarineType(int type) {
        return type == 51 || type == 52;
    }

    /**
     * Jump must be held without down, because jump plus down means leaving the submarine.
     */
    public final boolean canShootMachineGun() {
        return jumpPressed && !downPressed && ammo != 0;
    }

    /**
     * degrees is an offset from straight ahead. For example, facing 1 and 7 give velocity about
     * (0.993, -0.122) and angle -173.
     */
    public final void fireLaserAt(int degrees) {
        float x0 = shootBone.getWorldX();
        float y0 = shootBone.getWorldY();

        float angle = facingDirection == -1 ? degrees : degrees - 180;
        float damage = missileDamage * (damageBoostActive ? Player.damageBoostMultiplier : 1);
        float velocityX = facingDirection * Utility.cosDegrees(degrees);
        float velocityY = -Utility.sinDegrees(degrees) * facingDirection;

        bulletData.initialDamage = bulletData.damage = damage;
        bulletData.set(x0, y0, velocityX, velocityY, getScaleX(), getScaleY(), angle, bulletData.damage, false, drawOrder + 1);
        LaserBullet.spawn(bulletData);

        ScoreManager.accuracy.recordShot(ID, null);
    }

    public final void fireMachineGunSpread() {
        // Fires one laser per entry, for example three for type 51.
        for (int angleOffset : shootAngles) {
            fireLaserAt(angleOffset);
        }
    }

    public final void fireByType() {
        // Types other than 51 and 52 fire nothing here.
        switch (type) {
            case 51:
                fireMachineGunSpread();
                break;
            case 52:
                fireMachineGunBullet();
                break;
        }
    }

    /**
     * Flags the effect for removal but keeps the reference.
     */
    public void removeAttachedEntity(){
        if (attachedVfx != null){
            attachedVfx.setRemove(true);
        }
    }

    /**
     * Velocity is a magnitude here. A zero target decays it with deadzoneLerp; otherwise it eases
     * toward the target.
     */
    public float lerpHorizontalVelocity(float targetVelX){
        if (targetVelX == .0f){
            return Utility.deadzoneLerp(velocity.x, horizontalLerpSpeedField);
        }
        else return Utility.interpolate(velocity.x, targetVelX, horizontalLerpSpeedField);
    }

    public float lerpVerticalVelocity(float targetVelY){
        if (targetVelY == .0f){
            return Utility.deadzoneLerp(velocity.y, verticalLerpSpeed);
        }
        else return Utility.interpolate(velocity.y, targetVelY, verticalLerpSpeed);
    }

    public void setHorizontalTargetSpeed() {
        // A movement lock keeps the target at zero, so speed only decays.
        targetVelX = swimSpeedHorizontal;
        if (movementLocked) targetVelX = 0;
    }

    public void setVerticalTargetSpeed(){
        targetVelY = swimSpeedVertical;
        if (movementLocked) targetVelY = 0;

    }

    /**
     * Direction signs multiply the eased magnitudes. For example, velocity.x 3 with
     * movingDirection -1 moves x by -3 × deltaTime.
     */
    public void move (){
        velocity.x = lerpHorizontalVelocity(targetVelX);
        position.x += velocity.x * movingDirection * deltaTime;

        velocity.y = lerpVerticalVelocity(targetVelY);
        position.y += velocity.y * verticalDirection * deltaTime;
    }

    @Override
    public void _deallocateClass() {
        if (deallocated) return;
        deallocated = true;

        if (config != null) config.deallocate();
        config = null;
        if (tintTimer != null) tintTimer.unlock();
        tintTimer = null;
        if (exitTimer != null) exitTimer.unlock();
        exitTimer = null;
        mode = null;
        if (gunAnimation != null) gunAnimation.deallocate();
        gunAnimation = null;
        machineGunBone = null;
        aimBone = null;
        explosionBone = null;
        shootBone = null;
        rideBone = null;
        shootAngles = null;

        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void resetGameObject() {
    }
}
