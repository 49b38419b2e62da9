/*
 * Runs a rideable tank that the player boards, drives, fires and leaves, as a state machine over
 * the Mode enum. Every mode change goes through setMode, which runs the old mode's exit hook and
 * then the new mode's start hook, while updateByMode runs the current mode's per-frame hook.
 * update drives each frame in a fixed order: ground and wall probes, mode logic, input, turret
 * placement and then animation and timers. Spine animation events and animation-complete callbacks
 * move the tank between modes and spawn bullets. Tuning values come from a CSV config that map
 * properties can override, and are stored in static fields shared by all tanks. Leaving, instant
 * death and one destruction event hand the rider back through PlayerManager.transfer.
 */
package com.taltavik.newgameproject.player.rides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * A tank is itself a Player, so the rider's input flags such as jumpPressed, downPressed and
 * shootPressed are read directly from the inherited fields while the tank is ridden.
 */
public class PlayerTank extends Player {
    /**
     * Shared by every PlayerTank: each constructor overwrites these statics through
     * loadConfigValues, so the most recently built tank sets the speed, health, ammo and damage
     * that all tanks read, and _initStatic resets them to zero.
     */
    public static float runSpeed;
    public static float tankMaxHP;
    public static float maxAmmo;
    public static float machineGunLerpSpeed;
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;
    public static float originalVelXLerpSpeed;
    public static float machineGunDamage;
    public static float missileDamage;
    public static float machineGunOffset;

    /**
     * Copied from the static value once at construction, so later tanks that load a different
     * config do not change this tank's acceleration.
     */
    public final float velocityLerpSpeed;
    public SkeletonAnimation machineGunAnimation;
    public float targetSpeed;
    public float height;
    /**
     * Animation ids chosen per tank type in setupAnimationsForType; animationStateComplete
     * compares finished animations against these fields to pick the next mode.
     */
    public int shootAnimation;
    public int deathAnimation;
    public int hurtAnimation;
    public int standAnimation;
    public int forwardAnimation;
    public int backwardAnimation;
    public int turnStartAnimation;
    public int turnEndAnimation;
    public int readyAnimation;
    public int exitAnimation;
    public String machineGunBoneName;
    /**
     * Compared with facingDirection when the turn-start animation finishes, to decide whether a
     * turn-end animation is still needed before STAND.
     */
    public int startFacingDirection;
    public VFXData impactVFXData;
    /**
     * Handle of the looped sound started in onDestructingStart; animationEvent passes it to
     * SoundManager.seekSound on the destruction events.
     */
    public long engineSoundId;
    /**
     * One instance is reused for every machine-gun shot; set overwrites its fields before each
     * bullet is generated.
     */
    public BulletData machineGunBulletData;

    public Bone gunAttachBone;
    public Bone muzzleBone;
    /**
     * Its sign flips after every machine-gun shot, so consecutive bullets start on opposite sides
     * of the gun attach point.
     */
    public float turretOffsetAngle;
    /**
     * Radius from the gun attach point to each bullet spawn point, measured once from the
     * skeleton's bone positions at construction.
     */
    public final float turretDistance;
    public Bone turretBone;

    public Bone fireBone;
    public ConfigrationAttributes configAttributes;
    /**
     * Change it only through setMode so the exit and start hooks run; it is null after
     * _deallocateClass, which update checks before dispatching.
     */
    public Mode currentMode;
    /**
     * Ground slope in degrees, already multiplied by movingDirection in alignToGround;
     * canMoveInDirection passes it on again with the probe direction.
     */
    public float groundAngle;
    /**
     * Gun aim in degrees: 90 is up, 270 is down, and 0 or 180 are horizontal, with which side each
     * means depending on facingDirection (see updateGunAngle).
     */
    public float gunAngle;
    /**
     * Filled to maxAmmo at construction; STAND and MOVE only switch to SHOOT while it is non-zero.
     */
    public float ammo;
    /**
     * Each time it fires, updateTimers switches the tint colour; it is replaced by a shorter timer
     * partway through the exit countdown.
     */
    public Timer tintTimer;
    /**
     * Started when destruction begins; when it fires the tank switches to DIE, and while it runs
     * isExitFinished reports true.
     */
    public Timer exitTimer;
    /**
     * Guards _deallocateClass against being re-entered while it runs.
     */
    public boolean isDeallocated = false;
    /**
     * The machine-gun skeleton is drawn only while this is true: from the end of entering until
     * destruction event 70.
     */
    public boolean turretVisible;

    /**
     * Order matters: initState runs the PLAYER_ENTER start hook straight away, which already uses
     * the animation and turn-start id, and turretDistance reads bone positions, so both rely on
     * animations being loaded by the time these lines run.
     */
    public PlayerTank(int type, int facing, BulletData _bulletData, EntityMapInfo entityData) {

        super(type, _bulletData, null);
        // Must be set before loadConfigValues, since getConfigFloat and getConfigString read
        // overrides from its properties.
        this.entityMapInfo = entityData;
        initState();
        // Loads the CSV before loadConfigValues reads from it; it is loaded only if no config is
        // held yet.
        loadConstantsFromConfig();
        loadConfigValues();

        // White means no tint; the hurt and destruction tints are later written into this same
        // Color object.
        tintColor = new Color();
        tintColor.set(1, 1, 1, 1);

        // Built after loadConfigValues so the timers get the configured durations, not the zeroed
        // statics.
        tintTimer = new Timer(PlayerTank.maxTimeToTint);
        exitTimer = new Timer(PlayerTank.maxTimeToGetOut);

        velocityLerpSpeed = originalVelXLerpSpeed;
        // Health starts full; maxHP copies it so the tank's full health is whatever the config
        // gives.
        currentHP = tankMaxHP;
        maxHP = currentHP;
        ammo = maxAmmo;
        startFacingDirection = facing;
        turretVisible = false;

        // The inherited damage field takes the machine-gun damage, not the heavier weapon's
        // missileDamage.
        damage = machineGunDamage;

        applyConfig(configAttributes);
        // Places the gun skeleton at the tank's origin until the first update, when positionTurret
        // moves it onto the attach bone.
        machineGunAnimation.setPosition(position.x, position.y, rotation);

        // The turret radius comes from the loaded bones, so loadAnimations must have run before
        // this line.
        turretDistance = Utility.distance(turretBone.getWorldX(), turretBone.getWorldY(), gunRootBone.getWorldX(), gunRootBone.getWorldY());
        turretOffsetAngle = PlayerTank.machineGunOffset;
        // A separate BulletData from the inherited bulletData, so machine-gun shots do not
        // overwrite the main weapon's settings.
        machineGunBulletData = new BulletData();

        // Makes sure the pools exist for the two bullet kinds this class spawns through its own
        // pool-based calls.
        Bullet.initPlayerMachineGunBulletPool();
        Bullet.initPlayerCustomBulletPool();
    }

    /**
     * Resets every shared tuning value to zero; they stay zero until a tank is built and loads its
     * config.
     */
    public static void _initStatic() {
        machineGunOffset = 0f;
        originalVelXLerpSpeed = 0f;
        runSpeed = 0f;
        tankMaxHP = 0f;
        maxAmmo = 0f;
        machineGunLerpSpeed = 0f;
        maxTimeToGetOut = 0f;
        maxTimeToTint = 0f;
        machineGunDamage = 0f;
        missileDamage = 0f;
    }

    public static void _deallocateStatic() {

    }

    /**
     * Plays the exit animation once; when it completes, animationStateComplete sends the tank to
     * READY_FOR_ENTER if it still has health, or to DIE otherwise.
     */
    private void onExitStart() {
        this.animation.setAnimation(exitAnimation, false, 1);
        machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    private void onExitUpdate() {

    }

    /**
     * Runs when PLAYER_EXIT is left: controls go back to the player, the transfer info marks the
     * ride as intact and not insta-killed, the player manager takes over, and the tank is
     * deactivated last, after the hand-over.
     */
    private void onExitEnd() {
        ControllerManager.resetControls();
        ControllerManager.restorePlayerControls();

        playerInside = false;
        PlayerManager.TransferInfo currentRideInfo = ViewGameplay.playerManager.getTransferInfo();
        currentRideInfo.ride = this;
        currentRideInfo.rideType = type;
        currentRideInfo.rideDestroyed = false;
        currentRideInfo.wasInstaKilled = false;
        ViewGameplay.playerManager.transfer(this);
        HUDManager.onResume();

        deactivate();
    }

    /**
     * The boarding effect is attached only while the exit timer is not running, so a tank counting
     * down to death shows no boarding effect.
     */
    private void onReadyForEnterStart() {
        if(!isExitFinished()){
            attachedVfx = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0f, 2f, false, 1f, 1f, 1f, 1f, playerInBone, this, false, false);
        }
        this.animation.setAnimation(readyAnimation, false, -1);
    }

    private void onReadyForEnterUpdate() {

    }

    /**
     * Removing the attached effect when the mode ends keeps the boarding effect from outlasting
     * READY_FOR_ENTER.
     */
    public final void onReadyForEnterEnd() {
        removeEffect();
    }

    /**
     * Only flags the effect for removal; the attachedVfx field keeps its reference, so a repeated
     * call flags the same entity again.
     */
    public void removeEffect() {
        Entity attachedVfx = this.attachedVfx;
        if (attachedVfx != null) {
            attachedVfx.setRemove(true);
        }
    }


    private void loadConstantsFromConfig() {
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerTank.csv");
    }

    @Override
    public void initState() {
        beginEntering();
    }

    /**
     * Assigns currentMode and runs the start hook without calling exitMode, so no previous mode's
     * end hook runs when a tank starts up.
     */
    private void beginEntering() {
        this.enterMode(currentMode = Mode.PLAYER_ENTER);
    }

    @Override
    public void onInputAction(AG2Action action) {
        switch (action) {
            case SHOOT:
                shootPressed = true;
                break;

            default:
                super.onInputAction(action);
                break;
        }
    }

    @Override
    public void onInputRelease(AG2Action action) {
        switch (action) {
            case SHOOT:
                shootPressed = false;
                break;

            default:
                super.onInputRelease(action);
                break;
        }
    }

    /**
     * True while the exit timer is running, meaning destruction has started and has not yet ended
     * in DIE; it blocks boarding and the boarding effect.
     */
    private boolean isExitFinished() {
        return exitTimer.isRunning();
    }

    /**
     * In these three modes the tank takes no damage and handleInput neither starts an exit nor
     * shows the exit button.
     */
    private boolean isEnteringOrExiting() {
        return currentMode == Mode.PLAYER_ENTER
                || currentMode == Mode.PLAYER_EXIT || currentMode == Mode.READY_FOR_ENTER;
    }

    private boolean isHurt() {
        return currentMode == Mode.HURT;
    }

    /**
     * Same four type ids that fireByType handles; setupAnimationsForType has explicit cases for
     * three of them, and 19 falls into its default branch.
     */
    public static boolean isTankType(int type) {
        return type == 21 || type == 19 || type == 85 || type == 22;
    }

    /**
     * The target speed is cleared every frame and only a held direction restores it, so releasing
     * the keys lets move slow the tank towards rest.
     */
    private void updateMovement() {
        stopMoving();
        updateMovingDirection();
        move();
    }

    /**
     * Writes the shared statics and Player.hurtBlinkTime; each key must exist either in the map
     * properties or in the CSV, because a missing value reaches Float.parseFloat as null and
     * throws.
     */
    private void loadConfigValues() {
        runSpeed = getConfigFloat("runSpeedTank");
        tankMaxHP = getConfigFloat("maxHPTank");
        maxAmmo = getConfigFloat("maxAmmoTank");
        machineGunLerpSpeed = getConfigFloat("machineGunLerpSpeed");
        maxTimeToGetOut = getConfigFloat("maxTimeToGetOut");
        maxTimeToTint = getConfigFloat("maxTimeToTint");
        originalVelXLerpSpeed = getConfigFloat("originalVelXLerpSpeed");
        machineGunDamage = getConfigFloat("machineGunDamage");
        missileDamage = getConfigFloat("missileDamage");
        Player.hurtBlinkTime = getConfigFloat("hurtBlinkTime");
        machineGunOffset = getConfigFloat("machineGunOffset");
        impactVFXData = VFXData.load(getConfigString("bouncyBallImpactVFX"));
        impactVFXData = VFXData.load(getConfigString("bouncyBallImpactVFX"));
    }

    // Map-placed values override the defaults from the config file
    private String getConfigString(String property) {
        return (String) entityMapInfo.properties.getOrDefault(property, configAttributes.attributes.get(property));
    }

    /**
     * The value is kept as a string and parsed on each call; for example a map property
     * runSpeedTank of "4.5" yields 4.5 whatever the CSV holds.
     */
    private float getConfigFloat(String property) {
        return Float.parseFloat((String) entityMapInfo.properties.getOrDefault(property, configAttributes.attributes.get(property)));
    }

    @Override
    public void updateTimers() {
        if (tintTimer.advance(deltaTime))
            if (tintColor.equals(Color.RED)) {
                tintColor.set(1, 1, 1, 1);
            } else {
                tintColor.set(Enemy.hurtTint);
            }

        // setMode runs the current mode's end hook first, so in DESTRUCTING the attached effect is
        // removed before onDieStart.
        if (exitTimer.advance(deltaTime))
            setMode(Mode.DIE);


        // blink faster shortly after the exit countdown has started
        if (exitTimer.getElapsedFrames() == 120) {
            // getElapsedFrames equals 120 on only one frame, so the faster blink timer is swapped
            // in once per countdown.
            tintTimer = new Timer(0.13f);
            tintTimer.startSafely();
        }

        // The inherited per-frame timers run after the tank's own ones on every frame, in every
        // mode.
        updateHurtBlink();
        updateImmunity();
        updateDamageBoost();
        updateStatusTimers();
    }

    /**
     * Per-frame hook for the current mode; update calls it only when currentMode is not null, and
     * modes with empty hooks rely on animation callbacks to move on.
     */
    public void updateByMode() {
        switch (currentMode) {
            case MOVE:
                onMoveUpdate();
                break;

            case STAND:
                onStandUpdate();
                break;

            case HURT:
                onHurtUpdate();
                break;

            case SHOOT:
                onShootUpdate();
                break;

            case DESTRUCTING:
                onDestructingUpdate();
                break;

            case DIE:
                onDieUpdate();
                break;

            case READY_FOR_ENTER:
                onReadyForEnterUpdate();
                break;

            case PLAYER_ENTER:
                onEnterUpdate();
                break;

            case PLAYER_EXIT:
                onExitUpdate();
                break;
        }
    }

    /**
     * The end hook sees the old mode, and currentMode is assigned before the start hook, so code
     * run from the start hook sees the new mode. Setting the mode already active runs its end and
     * start hooks again, restarting it.
     */
    public void setMode(Mode newMode) {
        exitMode(currentMode);
        currentMode = newMode;
        enterMode(newMode);
    }

    /**
     * The forward animation plays when moving towards facingDirection, the backward one when
     * reversing. Down plus jump is the exit combo in handleInput, so shooting requires down to be
     * released; with no shot the tank falls back to STAND once the lerped speed reaches exactly
     * zero.
     */
    public final void onMoveUpdate() {
        updateMovement();

        if (movingDirection == facingDirection)
            animation.setAnimation(forwardAnimation, false, -1);
        else
            animation.setAnimation(backwardAnimation, false, -1);

        updateGunAngle();
        updateMachineGunAnimation();

        if (jumpPressed && !downPressed && ammo != 0)
            setMode(Mode.SHOOT);
        else if (velocity.x == 0)
            setMode(Mode.STAND);
    }

    /**
     * forceStopHorizontal stops horizontal motion for one frame only, since it is cleared after
     * every check.
     */
    public void handleWallCollision() {
        canMoveForward = canMoveInDirection(movingDirection);

        if (!canMoveForward || forceStopHorizontal)
            stopHorizontalVelocity();

        forceStopHorizontal = false;
    }

    /**
     * Probes one point ahead of the tank: x2 = position.x + half the collision width plus
     * velocity.x, both in the probe direction, at the box's vertical centre. For example x 100,
     * width 80, direction 1 and velocity.x 5 give x2 = 145. No surface, or a pass-through,
     * side-ignored or disabled one, allows the move; deadly and damaging surfaces apply their
     * effect and still return true.
     */
    public boolean canMoveInDirection(float direction) {
        float halfSolidBoxWidth = getCollisionWidth();

        float halfSolidBoxHeight = (collision.getBottom() - collision.getTop()) / 2f;

        float groundHeight = collision.getTop();

        float x1 = position.x;
        float y1 = groundHeight + halfSolidBoxHeight;
        float edgeOffset = halfSolidBoxWidth / 2f * direction;
        float x2 = x1 + edgeOffset + velocity.x * direction;
        float y2 = y1 + velocity.y;

        float finalY = y2;

        float offsetY = halfSolidBoxHeight * 0.55F;
        Utility.rotatePointX(x1, position.y, x2, finalY - offsetY, groundAngle * direction);
        Utility.rotatePointY(position.x, position.y, x2, finalY - offsetY, groundAngle * direction);

        CollisionPoly groundPoly = PolygonMap.getInstance().getPolygonAtMasked(x2, finalY, CollisionPoly.MASK_SURFACE);

        Utility.rotatePointX(position.x, position.y, x2, finalY + offsetY, groundAngle * direction);
        Utility.rotatePointY(position.x, position.y, x2, finalY + offsetY, groundAngle * direction);

        if (groundPoly == null)
            groundPoly = PolygonMap.getInstance().getPolygonAtMasked(x2, finalY, CollisionPoly.MASK_SURFACE);

        if (groundPoly == null || groundPoly.isPassThrough || groundPoly.isSideIgnored || groundPoly.isDisabled)
            return true;

        if (groundPoly.isDeadly) {
            int fireVFXPosition = groundPoly.isFire ? 2 : 1;
            die(null, fireVFXPosition, false, true);
            return true;
        }

        if (groundPoly.isDamaging) {
            int fireVFXPosition = groundPoly.isFire ? 2 : 1;
            applyDamage(null, groundPoly.damage, fireVFXPosition);
            return true;
        } else {
            // For a solid wall the edge is the poly crossing at hitY closest to the tank's centre;
            // if the front edge is past it, the tank is pushed back to touch it. For example
            // polyEdge 130 and a front edge at 140 with edgeOffset 40 set position.x to 90 and
            // return false.
            float polyEdge = Utility.closestValue(groundPoly.getIntersectionsAtY(groundPoly.hitY), position.x);
            if ((position.x + edgeOffset) * direction > direction * polyEdge) {
                position.x = polyEdge - edgeOffset;

                if (groundPoly.isDamaging) {
                    int fireVFXPosition = groundPoly.isFire ? 2 : 1;
                    applyDamage(null, groundPoly.damage, fireVFXPosition);
                }

                return false;
            }
        }
        return true;
    }

    @Override
    public float getCollisionTopOffset() {
        float h = collision.getTop();
        return position.y - h;
    }

    private void handleInput() {
        // Down with jump exits the ride; down alone only shows the exit button, and it is hidden
        // again once down is released while the tank is ridden and alive.
        if (downPressed && !isEnteringOrExiting()) {
            // Because isEnteringOrExiting is checked first, holding the combo during the exit
            // animation does not restart PLAYER_EXIT.
            if (jumpPressed)
                setMode(Mode.PLAYER_EXIT);
            else
                ControllerManager.showExitRideButton();
        } else if (isPlayerInside() && !isDead())
            ControllerManager.hideExitRideButton();
    }

    private void onDieUpdate() {

    }

    private void onDestructingUpdate() {

    }

    /**
     * No movement happens while shooting; the mode ends when the shoot animation completes, in
     * animationStateComplete.
     */
    public final void onShootUpdate() {
        updateGunAngle();
        updateMachineGunAnimation();
    }

    /**
     * The gun can still turn while hurt, but there is no movement or machine-gun animation change,
     * and STAND resumes when the hurt animation completes.
     */
    private void onHurtUpdate() {
        updateGunAngle();
    }

    /**
     * Shooting is checked first, so pressing jump together with a direction starts SHOOT rather
     * than MOVE.
     */
    public final void onStandUpdate() {
        updateGunAngle();
        updateMachineGunAnimation();

        if (jumpPressed && !downPressed && ammo != 0)
            setMode(Mode.SHOOT);
        else if (rightPressed || leftPressed)
            setMode(Mode.MOVE);
    }

    /**
     * update also calls animation.update after updateByMode, so during PLAYER_ENTER the skeleton
     * advances twice per frame.
     */
    private void onEnterUpdate() {
        this.animation.update();
    }

    /**
     * Only runs the start hook; it neither sets currentMode nor calls exitMode, which setMode does
     * around it.
     */
    public void enterMode(Mode mode) {
        switch (mode) {
            case MOVE:
                onMoveStart();
                break;

            case STAND:
                onStandStart();
                break;

            case HURT:
                onHurtStart();
                break;

            case SHOOT:
                onShootStart();
                break;

            case DESTRUCTING:
                onDestructingStart();
                break;

            case DIE:
                onDieStart();
                break;

            case PLAYER_ENTER:
                onEnterStart();
                break;

            case PLAYER_EXIT:
                onExitStart();
                break;

            case READY_FOR_ENTER:
                onReadyForEnterStart();
                break;
        }
    }

    /**
     * Called by setMode and, for DIE, directly by animationStateComplete just before the tank is
     * removed.
     */
    public void exitMode(Mode mode) {
        switch (mode) {
            case MOVE:
                onMoveEnd();
                break;

            case STAND:
                onStandEnd();
                break;

            case HURT:
                onHurtEnd();
                break;

            case SHOOT:
                onShootEnd();
                break;

            case DESTRUCTING:
                onDestructingEnd();
                break;

            case DIE:
                onDieEnd();
                break;

            case PLAYER_ENTER:
                onEnterEnd();
                break;

            case PLAYER_EXIT:
                onExitEnd();
                break;

            case READY_FOR_ENTER:
                onReadyForEnterEnd();
                break;
        }
    }

    /**
     * Up or down alone aims at 90 or 270. With facingDirection 1, right aims at 180 and left at 0,
     * and the mapping is mirrored for the other facing; up or down with a direction uses the
     * Player diagonal helpers. With no aiming input the gun keeps its angle.
     */
    private void updateGunAngle() {
        float targetAngle = -999.0f; // no aiming input

        if (this.upPressed && !rightPressed && !leftPressed) // gun is pointing upwards
            targetAngle = 90f;

        if (downPressed && !rightPressed && !leftPressed) // gun is pointing downwards
            targetAngle = 270f;

        if (facingDirection == 1)
        {
            if (rightPressed) {
                if (upPressed)
                    targetAngle = Player.getRotationUpLeft();
                else if (downPressed)
                    targetAngle = Player.getRotationDownLeft();
                else
                    targetAngle = 180;
            } else if (leftPressed) {
                if (upPressed)
                    targetAngle = Player.getRotationUpRight();
                else if (downPressed)
                    targetAngle = Player.getRotationDownRight();
                else
                    targetAngle = 0f;
            }

        } else
        {
            if (rightPressed) {
                if (upPressed)
                    targetAngle = Player.getRotationUpRight();
                else if (downPressed)
                    targetAngle = Player.getRotationDownRight();
                else
                    targetAngle = 0f;
            } else if (leftPressed) {
                if (upPressed)
                    targetAngle = Player.getRotationUpLeft();
                else if (downPressed)
                    targetAngle = Player.getRotationDownLeft();
                else
                    targetAngle = 180f;
            }
        }

        // turn the gun towards the target angle, snapping once it is within one step
        if (targetAngle != -999) {
            float angle90or270 = gunAngle;

            float direction = Utility.signOrOne(Utility.angleDifference(angle90or270, targetAngle));

            float deltaAngle = direction * PlayerTank.machineGunLerpSpeed;

            angle90or270 = Utility.addDegrees(angle90or270, deltaAngle);
            float difference = Utility.angleDifference(angle90or270, targetAngle);

            gunAngle = angle90or270;

            if (Math.abs(difference) <= Math.abs(deltaAngle))
                gunAngle = targetAngle;
        }
    }

    /**
     * Only picks the machine-gun animation; the bullets themselves are spawned in animationEvent
     * when an event with id 100 arrives.
     */
    public final void updateMachineGunAnimation() {
        if (shootPressed)
            machineGunAnimation.setAnimation(Constants.MACHINE_GUN.SHOOT, false, -1);
        else
            machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    /**
     * Uses the attach bone's world position from the previous skeleton update, since
     * animation.update runs later in update.
     */
    private void positionTurret() {
        float x = gunAttachBone.getWorldX();
        float y = gunAttachBone.getWorldY();
        machineGunAnimation.setPosition(x, y, rotation);
    }

    /**
     * Samples the ground a quarter of the collision width either side of the centre, slightly
     * below position.y, and uses the previous rotation when no ground is found. The sign is
     * inverted when facingDirection is 1, and the fire bone takes the gun angle.
     */
    public void updateTurretRotation() {
        float leftX = position.x - collision.getWidth() * 0.25F;

        float angle = getSlopeAngle(position.x + collision.getWidth() * 0.25F, leftX, position.y + collision.getHeight() * 0.1F, rotation);
        rotation = (facingDirection == 1) ? -angle : angle;
        fireBone.setRotation(gunAngle);
    }

    /**
     * Returns the full width of the box; canMoveInDirection halves it to get the distance from
     * centre to front edge.
     */
    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    /**
     * height is refreshed in update only while rotation is exactly 0, so a tilted box's larger
     * height never changes this value.
     */
    @Override
    public float getHalfHeight() {
        return height / 2;
    }

    /**
     * Right is checked last, so when both directions are held the tank moves right; with neither
     * held movingDirection keeps its old value and the target speed stays zero.
     */
    public void updateMovingDirection() {
        if (leftPressed) {
            movingDirection = -1;
            updateTargetSpeed();
        }
        if (rightPressed) {
            movingDirection = 1;
            updateTargetSpeed();
        }
    }

    public void updateTargetSpeed() {
        // Scales speed by the slope's cosine; for example runSpeed 6 on a 60 degree slope gives 3.
        // A movement lock overrides this with zero.
        targetSpeed = runSpeed * Utility.cosDegrees(slopeAngle);
        if (movementLocked)
            targetSpeed = 0;
    }

    /**
     * DESTRUCTING counts as dead too, so damage is ignored and handleInput stops hiding the exit
     * button as soon as destruction starts.
     */
    @Override
    public boolean isDead() {
        return currentMode == PlayerTank.Mode.DIE || currentMode == PlayerTank.Mode.DESTRUCTING;
    }

    public void stopMoving() {
        targetSpeed = 0;
    }

    @Override
    public boolean isPlayerInside() {
        return playerInside;
    }

    @Override
    public boolean isShooting() {
        return shootPressed;
    }

    @Override
    public void die(Entity o, int animationId, boolean isBullet, boolean instakill) {
        if (isImmune || isInvincible)
            return;

        if (instakill) {
            removeEffect();
            setRemove(true);

            if (isPlayerInside()) {
                ControllerManager.resetControls();
                ControllerManager.restorePlayerControls();

                playerInside = false;
                PlayerManager.TransferInfo currentRideInfo = ViewGameplay.playerManager.getTransferInfo();
                currentRideInfo.ride = this;
                currentRideInfo.rideType = type;
                currentRideInfo.rideDestroyed = true;
                currentRideInfo.wasInstaKilled = true;
                ViewGameplay.playerManager.transfer(this);
                HUDManager.onResume();
                deactivate();
            }
            return;
        }

        setMode(Mode.DESTRUCTING);
    }

    @Override
    public void applyDamage(Entity entity, float damageAmount, int fireVFXPosition) {
        if (!isImmune && !isInvincible && !isImmuneTo(entity) && !isHurt() && !isDead() && !isEnteringOrExiting()) {
            // A lethal hit goes through die to start destruction instead of lowering health
            // and entering HURT.
            if (isFatalDamage(damageAmount)) {
                die(entity, fireVFXPosition, false, false);
            } else {
                reduceHealth(damageAmount);
                if (entity != null)
                    entity.onExternalEvent(11, this);
                setMode(Mode.HURT);
            }
            return;
        }

        if (entity != null && entity.isBullet)
            entity.onExternalEvent(12, this);
    }

    @Override
    public void onGunChanged(Gun gun) {

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Damage is missileDamage scaled by the boost multiplier, for example 10 times 2 gives 20. The
     * impact effect is set only for this create call and cleared afterwards, so later shots using
     * the same bulletData do not carry it.
     */
    public void fireBouncyBall() {
        bulletData.initialDamage = bulletData.damage = PlayerTank.missileDamage * (damageBoostActive ? Player.damageBoostMultiplier : 1);
        bulletData.set(muzzleBone.getWorldX(), muzzleBone.getWorldY(), facingDirection, 1, getScaleX(), getScaleY(), 0, bulletData.damage, false, drawOrder + 1);
        bulletData.impactVfx = impactVFXData;
        BouncyBallBullet.create(bulletData);
        bulletData.impactVfx = null;
    }

    /**
     * Aims 600 units ahead along facingDirection at the tank's current height; for example x 1000
     * with facingDirection 1 gives a target x of 1600.
     */
    public void fireMissile() {

        bulletData.initialDamage = bulletData.damage = PlayerTank.missileDamage * (damageBoostActive ? Player.damageBoostMultiplier : 1);
        bulletData.set(muzzleBone.getWorldX(), muzzleBone.getWorldY(), 0, 0, getScaleX(), getScaleY(), 0, bulletData.damage, false, drawOrder + 1);
        bulletData.targetX = position.x + (600 * (facingDirection));

        bulletData.targetY = position.y;
        bulletData.speed = 2;
        bulletData.acceleration = 0.3f;
    }

    /**
     * Rotation is 180 when facingDirection is 1 and 0 otherwise, and each shot draws a new random
     * impact effect.
     */
    public void fireCustomMissile() {

        float rotation = facingDirection == 1 ? 180f : 0f;
        bulletData.initialDamage = bulletData.damage = PlayerTank.missileDamage * (damageBoostActive ? Player.damageBoostMultiplier : 1);
        bulletData.impactVfx = Bullet.getRandomMissileImpact();
        bulletData.set(muzzleBone.getWorldX(), muzzleBone.getWorldY(), facingDirection, 0, getScaleX(), getScaleY(), rotation, bulletData.damage, false, drawOrder + 1);
        PlayerCustomBullet.create(bulletData);
    }

    /**
     * Types 85 and 22 share fireMissile; a type not listed fires nothing from this event.
     */
    public final void fireByType() {
        switch (type) {
            case 85:
                fireMissile();
                break;

            case 19:
                fireCustomMissile();
                break;

            case 21:
                fireBouncyBall();
                break;

            case 22:
                fireMissile();
                break;
        }
    }

    /**
     * Both branches compute facingDirection == 1, so the result is the same for every type; update
     * uses it to flip the main skeleton.
     */
    public boolean isFacingRight() {
        boolean isFacingRight = false;

        if (type == 85) {
            isFacingRight = facingDirection == 1;
            return isFacingRight;
        }

        isFacingRight = facingDirection == 1;
        return isFacingRight;
    }

    public final void onMoveStart() {

    }

    public final void onMoveEnd() {

    }

    public final void onStandStart() {
        this.animation.setAnimation(standAnimation, false, -1);
    }

    public final void onStandEnd() {

    }

    /**
     * Plays the shoot animation once; animationStateComplete replays it while jump is held and
     * otherwise returns to STAND.
     */
    public final void onShootStart() {
        this.animation.setAnimation(shootAnimation, false, 1);
    }

    public final void onShootEnd() {

    }

    /**
     * The hurt animation plays once and its completion returns the tank to STAND; the blink and
     * effect come from Player.
     */
    private void onHurtStart() {
        this.animation.setAnimation(hurtAnimation, false, 1);
        startHurtBlink();
        playHurtEffect();
    }

    private void onHurtEnd() {

    }

    /**
     * Runs from the constructor through initState: the rider is marked inside, any boarding effect
     * is removed, and the gun starts horizontal at 180. The turn animations then chain into STAND
     * through animationStateComplete.
     */
    private void onEnterStart() {
        ControllerManager.resetControls();
        playerInside = true;
        removeEffect();
        this.animation.setAnimation(turnStartAnimation, false, 1);
        gunAngle = 180;
    }

    /**
     * The turret appears only once boarding is complete, which is also when the HUD learns the
     * tank type.
     */
    private void onEnterEnd() {
        turretVisible = true;
        HUDManager.onPlayerEvent(type);
    }

    /**
     * Health is forced to zero so animationEvent's destruction branch handles events 60, 65 and
     * 70. The controller is disabled, the tank starts flashing and looping its engine sound, and
     * the exit timer starts counting down to DIE.
     */
    private void onDestructingStart() {
        currentHP = 0;
        ControllerManager.disableController(controls);
        attachedVfx = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0f, 2f, false, 1f, 1f, 1f, 1f, playerInBone, this, false, false);
        if(tintColor != null)
            tintColor.set(Enemy.hurtTint);
        tintTimer.startSafely();
        engineSoundId = SoundManager.playSoundLooped(365, true);

        exitTimer.startSafely();

        if (showTutorial != null)
            showTutorial.hide();

    }

    /**
     * Clears the PLAYER_OUT effect attached when destruction began.
     */
    private void onDestructingEnd() {
        removeEffect();
    }

    /**
     * Tinting stops so the wreck is drawn untinted; when the death animation completes the tank is
     * flagged for removal.
     */
    private void onDieStart() {
        currentHP = 0;
        tintColor.set(1, 1, 1, 1);
        tintTimer.stop();
        machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        this.animation.setAnimation(deathAnimation, false, 1);

    }

    private void onDieEnd() {

    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * The box follows the main skeleton, so its size changes with the playing animation and with
     * the tank's rotation.
     */
    @Override
    public void createCollision() {

        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
    }

    /**
     * Takes over the camera only from an object with ID 100, the same ID onCollision treats as a
     * Player.
     */
    @Override
    public void updateCamera() {
        if (CameraController.getTarget().ID == 100)
            CameraController.setTarget(this);
    }

    @Override
    public boolean isInvincible() {
        return false;
    }

    @Override
    public void _deallocateClass() {

        if(isDeallocated) return;
        isDeallocated = true;

        if (configAttributes != null)
            configAttributes.deallocate();

        configAttributes = null;

        currentMode = null;
        muzzleBone = null;

        if (machineGunAnimation != null)
            machineGunAnimation.deallocate();

        machineGunAnimation = null;
        gunAttachBone = null;
        turretBone = null;
        fireBone = null;
        if (tintTimer != null)
            tintTimer.unlock();
        tintTimer = null;

        if (exitTimer != null)
            exitTimer.unlock();
        exitTimer = null;

        super._deallocateClass();

        isDeallocated = false;

    }

    @Override
    public void update() {
        // Both skeletons' root bones take the tank's scale before anything reads bone positions
        // this frame.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());

            gunRootBone.setScaleX(getScaleX());
            gunRootBone.setScaleY(getScaleY());
        }


        if (rotation == 0)
            height = collision.getHeight();

        // Ground snapping runs before the wall probe, so handleWallCollision sees this frame's
        // vertical position and groundAngle.
        checkGround();
        handleGroundCollision();
        handleWallCollision();

        if (isPlayerInside())
            updateRider();

        applyGravity(deltaTime);

        // Mode logic runs after gravity and collisions, and input handling after it, so an exit
        // started this frame takes effect before the turret is placed.
        if (currentMode != null)
            updateByMode();

        handleInput();
        positionTurret();
        // The main skeleton flips through isFacingRight and the gun skeleton directly on
        // facingDirection; both give the same result.
        animation.spineSkeleton.skeleton.setFlipX(isFacingRight());
        machineGunAnimation.spineSkeleton.skeleton.setFlipX(facingDirection == 1);
        updateTurretRotation();
        updateLastPosition();
        // Skeleton and collision are updated after all position changes, then timers, so an
        // exitTimer firing here runs onDieStart after this frame's movement.
        animation.update();
        collision.update();
        updateCollisionState();
        updateTimers();
        updateAttachments();

        updateEffects();

        if (dieExplosions != null)
            dieExplosions.update();

        // Cached for the next frame's checkGround, which reads the field before it is refreshed.
        halfHeight = getHalfHeight();
    }

    @Override
    public void handleGroundCollision() {
        // Only type 85 uses this custom probe; the other types use the inherited ground handling.
        if (type == 85) {
            float x = position.x;
            float y = position.y - getCollisionTopOffset() * 0.6F + velocity.y;
            float sideOffset = collision.getWidth() / 2.0F * 0.37F;
            CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(x, y);

            // probe ahead of and behind the center while in this movement state
            if (movementState == 2) {
                poly = PolygonMap.getInstance().getPolygonAt(movingDirection * sideOffset + x, y);
                if (poly == null)
                    poly = PolygonMap.getInstance().getPolygonAtMasked(x - movingDirection * sideOffset, y, CollisionPoly.MASK_SURFACE);
            }

            // Unusable surfaces leave the position alone; deadly ones kill instantly and damaging
            // ones hurt, and in both cases the tank is not snapped onto them.
            if (poly == null || poly.isPassThrough || poly.isWall || poly.isDisabled || poly.isSideIgnored || poly.isDeadly || poly.isDamaging || poly.isCeilingIgnored) {
                if (poly != null && poly.isDeadly)
                    die(null, poly.isFire ? 2 : 1, false, true);
                else if (poly != null && poly.isDamaging)
                    applyDamage(null, poly.damage, poly.isFire ? 2 : 1);
                return;
            }

            // Snaps to the crossing nearest the probe height; outside movement state 2 vertical
            // speed is also cleared, so the tank rests on the ground.
            float groundY = Utility.closestValue(poly.getIntersectionsAtX(poly.hitX), y);
            this.position.y = groundY + getCollisionTopOffset();

            if (movementState != 2)
                velocity.y = 0;

            if (poly.isDamaging)
                applyDamage(null, poly.damage, poly.isFire ? 2 : 1);
        } else {
            super.handleGroundCollision();
        }
    }

    @Override
    public void checkGround() {
        beforeGroundCheck();
        if (skipGroundCheck)
            return;

        float halfHeight = this.halfHeight;
        float y = position.y + halfHeight + velocity.y;
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAtMasked(position.x, y, CollisionPoly.MASK_SURFACE);

        if (poly != null && !(velocity.y <= 0)) {
            if (poly.isDeadly) {
                die(null, 1, false, true);
                return;
            }
            if (poly.isDamaging || poly.isDamaging) {
                applyDamage(null, poly.damage, 1);
                return;
            }
            alignToGround(poly, y);
            onLanded();
            velocity.y = 5;
            isOnGround = true;
        } else {
            isOnGround = false;
        }
    }

    @Override
    public void alignToGround(CollisionPoly poly, float y) {
        groundAngle = 0;
        // the intersection list holds pairs of ground height and ground angle
        float[] intersections = poly.getYIntersectionsWithAngles(poly.hitX);
        int index = Utility.closestEvenIndex(intersections, y);
        float groundY = intersections[index];
        float angle = groundAngle = intersections[index + 1];

        // Angles are unwrapped against the current rotation, negated, and then signed by
        // movingDirection; a negated value of exactly 90 counts as flat ground.
        if (Math.abs(rotation - angle) > 180)
            groundAngle -= 360;

        float negatedAngle = -groundAngle;
        groundAngle = negatedAngle;

        if (negatedAngle == 90)
            groundAngle = 0;
        else
            groundAngle = movingDirection * negatedAngle;

        if (Math.abs(rotation - groundAngle) > 180)
            groundAngle += (groundAngle > rotation) ? -360 : 360;

        // Rotation eases 40 percent of the way each call; for example rotation 0 with groundAngle
        // 20 becomes 8.
        rotation = Utility.lerp(rotation, groundAngle, 0.4F);

        // too steep to stand on
        if (Math.abs(groundAngle) > 70) {
            isOnGround = false;
            return;
        }

        poly.attachedEntities.add(this);
        groundPoly = poly;
        // Places the tank so its centre is halfHeight above the ground, and records the slope that
        // updateTargetSpeed uses to scale speed.
        position.y = groundY - halfHeight;
        slopeAngle = groundAngle;
    }

    @Override
    public void rejectBullet(Entity entity) {
        if (entity != null && entity.isBullet) {
            entity.bullet.onExternalEvent(12, this);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {
        if (eventId == 15) {
            facingDirection = -facingDirection;
        } else if (eventId == 100) {

            float bulletDirectionX = -Utility.cosDegrees(gunAngle) * facingDirection;
            float bulletDirectionY = -Utility.sinDegrees(gunAngle);
            // The spawn point sits turretDistance from the attach bone, at turretOffsetAngle plus
            // the gun angle; flipping the offset sign moves the next shot to the other side.
            float bulletStartX = gunAttachBone.getWorldX() - turretDistance * Utility.cosDegrees(turretOffsetAngle + gunAngle);
            float bulletStartY = gunAttachBone.getWorldY() - turretDistance * Utility.sinDegrees(turretOffsetAngle + gunAngle);
            // alternate between the two barrels
            turretOffsetAngle = -turretOffsetAngle;


            float bulletStartRotation = (facingDirection == 1 ? (180 - gunAngle) : (gunAngle));
            float bulletDamage = PlayerTank.machineGunDamage * (damageBoostActive ? Player.damageBoostMultiplier : 1);
            machineGunBulletData.set(bulletStartX, bulletStartY, bulletDirectionX, bulletDirectionY, 1, 1, bulletStartRotation, bulletDamage, false, drawOrder + 1);
            PlayerTankMachineGunBullet.generateBullet(machineGunBulletData);
            ScoreManager.accuracy.recordShot(ID, null);

        } else if (eventId == 10) {
            fireByType();
            ScoreManager.accuracy.recordShot(ID, null);
        } else if (currentHP <= 0) {
            // Each destruction event seeks the engine sound: 60 starts the explosions, 65 hands a
            // rider back with the ride marked intact, and 70 ends the explosions and hides the
            // turret.
            if (eventId == 60) {
                SoundManager.seekSound(365, engineSoundId);
                dieExplosions.start();
            }

            if (eventId == 65) {
                SoundManager.seekSound(365, engineSoundId);
                if (isPlayerInside()) {
                    ControllerManager.resetControls();
                    ControllerManager.restorePlayerControls();
                    PlayerManager.TransferInfo currentRideInfo = ViewGameplay.playerManager.getTransferInfo();
                    currentRideInfo.ride = this;
                    currentRideInfo.rideType = type;
                    currentRideInfo.rideDestroyed = false;
                    currentRideInfo.wasInstaKilled = false;
                    ViewGameplay.playerManager.transfer(this);
                    HUDManager.onResume();
                }
            }
            if (eventId == 70) {
                SoundManager.seekSound(365, engineSoundId);
                dieExplosions.stop();
                dieExplosions.clear();
                turretVisible = false;
            }
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        if (animationId == shootAnimation) {
            if (jumpPressed)
                this.animation.setAnimation(shootAnimation, true, 1);
            else
                setMode(Mode.STAND);
        } else if (animationId == deathAnimation) {
            exitMode(Mode.DIE);
            setRemove(true);
        } else if (animationId == turnStartAnimation) {
            if (facingDirection != startFacingDirection)
                this.animation.setAnimation(turnEndAnimation, true, 1);
            else
                setMode(Mode.STAND);
        } else if (animationId == turnEndAnimation)
            setMode(Mode.STAND);
        else if (animationId == exitAnimation) {
            if (currentHP > 0)
                setMode(Mode.READY_FOR_ENTER);
            else {
                exitTimer.stop();
                setMode(Mode.DIE);
            }

        } else if (animationId == hurtAnimation)
            setMode(Mode.STAND);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // A tank with a rider inside always counts as inside the rect, so it is never culled while ridden.
        if(isPlayerInside())
            return true;

        // Overlap test in y-down coordinates with strict comparisons, so bounds that only touch
        // the rect's edge do not count as inside.
        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }

    @Override
    public boolean onCollision(GameObject other) {
        int otherCollisionID = other.ID;
        if (otherCollisionID == 9992)
            onSwitchCollision(other);
        else {
            if (otherCollisionID == 100 && currentMode == Mode.READY_FOR_ENTER) {
                Player player = (Player) other;
                if (player.isRideable() && !isExitFinished() && !player.isPlayerInside()) {
                    player.rideToEnter = this;
                    ControllerManager.showEnterRideButton();
                }
            } else
                handleCollision(other);
        }
        return false;
    }

    @Override
    public void releaseControl() {
        ControllerManager.enableController(controls);
        ViewGameplay.getInstance().onRideLeft();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!hidden) {
            SpineSkeleton.drawAtPoint(polygonSpriteBatch, this.animation.spineSkeleton.skeleton, point);

            if (turretVisible)
                SpineSkeleton.drawAtPoint(polygonSpriteBatch, this.machineGunAnimation.spineSkeleton.skeleton, point);

            if (tintColor != null)
                this.animation.spineSkeleton.skeleton.setColor(tintColor);
            if (tintColor != null)
                machineGunAnimation.spineSkeleton.skeleton.setColor(tintColor);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        DebugScreenDisplay.addDebugValue("anim", PlatformService.getHashedString(this.animation.currentAnimation));
        DebugScreenDisplay.addDebugValue("collH", collision.getHeight());
        DebugScreenDisplay.addDebugValue("mode", currentMode);
        DebugScreenDisplay.addDebugValue("pos: ", position);
        collision.paint(polygonSpriteBatch, point);
        if (Debug.drawCollisions) {
            Bitmap.drawColoredDotRelative(polygonSpriteBatch, muzzleBone.getWorldX(), muzzleBone.getWorldY(), point, ColorRGBA.YELLOW);
            Bitmap.drawColoredDotRelative(polygonSpriteBatch, position.x, position.y, point, ColorRGBA.RED);
        }
    }

    @Override
    public void deallocate() {

    }

    /**
     * Searches downwards in 50-unit steps below each sample x; a sample with no ground found
     * within 200 units returns defaultAngle. The result is positive when the right sample's ground
     * is higher, meaning a smaller y, than the left's, and defaultAngle is also returned when both
     * x values are equal.
     */
    public float getSlopeAngle(float x1, float x2, float y, float defaultAngle) {
        CollisionPoly polyLeft = null;
        float ySrc = y;
        CollisionPoly polyRight = null;

        // search downwards for ground below each probe point
        while (polyRight == null) {
            ySrc += 50;
            polyRight = PolygonMap.getInstance().getPolygonAt(x1, ySrc);

            if (ySrc - y > 200)
                return defaultAngle;
        }

        float polyRightY = Utility.closestValue(polyRight.getIntersectionsAtX(x1), y);
        ySrc = y;
        while (polyLeft == null) {
            ySrc += 50;
            polyLeft = PolygonMap.getInstance().getPolygonAt(x2, ySrc);

            if (ySrc - y > 200)
                return defaultAngle;
        }
        float polyLeftY = Utility.closestValue(polyLeft.getIntersectionsAtX(x2), y);
        float dy = polyRightY - polyLeftY;
        float dx = x1 - x2;

        if (dx != 0) {
            float angle = Utility.atan2Degrees(Math.abs(dx), Math.abs(dy));
            return -((dy < 0) ? -angle : angle);
        }
        return defaultAngle;
    }

    public void move() {

        // velocity.x holds only the speed; the direction comes from movingDirection and the step
        // uses the fixed frame time set in setDeltaTime.
        velocity.x = lerpVelocity(targetSpeed);
        position.x += velocity.x * movingDirection * deltaTime;
    }

    public float lerpVelocity(float targetSpeed1) {
        // A zero target eases towards rest with deadzoneLerp, while any other target is approached
        // with a plain lerp at this tank's velocityLerpSpeed.
        return (targetSpeed1 == 0) ? Utility.deadzoneLerp(velocity.x, velocityLerpSpeed)
                : Utility.lerp(velocity.x, targetSpeed1,
                velocityLerpSpeed);
    }


    @Override
    public boolean isRideable() {
        return true;
    }

    @Override
    public boolean isVehicle() {
        return true;
    }

    @Override
    public void onPreUpdate() {

    }

    @Override
    public void onPostUpdate() {

    }


    @Override
    public void onTransferred(PlayerManager.TransferInfo currentRideInfo) {
        // Called when the player manager hands the tank over; its collision moves to the
        // rideableVehicle layer.
        collision.setLayer("rideableVehicle");
    }


    @Override
    public void onSwitchCollision(GameObject other) {
        // isRideable is always true here, so every switch contact sends event 603 to the switch.
        if (this.isRideable()) {
            ((Switch_v2) other).onExternalEvent(603, this);
        }
    }

    @Override
    public void updateLastPosition() {
        lastPosition.x = position.x;
        lastPosition.y = position.y;
    }

    @Override
    public void setDeltaTime(float dt) {
        // The passed frame time is ignored so the tank always steps by Player.fixedDeltaTime.
        super.setDeltaTime(Player.fixedDeltaTime);
    }

    /**
     * Any type other than 22, 21 or 85 gets the first skeleton, and only that branch sets the main
     * bullet's initial damage and speed. Muzzle bone names differ by skeleton, and
     * machineGunBoneName must be set here before loadAnimations looks up the attach bone.
     */
    public final void setupAnimationsForType() {
        switch (type) {
            default:
                BitmapCacher.loadTank1();
                animation = new SkeletonAnimation(this, BitmapCacher.tank1Skeleton);
                standAnimation = Constants.SMALL_TANK.TANK1_STAND;
                forwardAnimation = Constants.SMALL_TANK.TANK1_MOVE_FORWARD;
                backwardAnimation = Constants.SMALL_TANK.TANK1_MOVE_BACKWARD;
                shootAnimation = Constants.SMALL_TANK.TANK1_SHOOT;
                deathAnimation = Constants.SMALL_TANK.DIE;
                hurtAnimation = Constants.SMALL_TANK.TANK1_HURT;
                turnStartAnimation = Constants.SMALL_TANK.TANK1_TURN_START;
                exitAnimation = Constants.SMALL_TANK.TANK1_EXIT;
                readyAnimation = Constants.SMALL_TANK.TANK1_READY;
                turnEndAnimation = Constants.SMALL_TANK.TANK1_TURN_END;
                machineGunBoneName = "MGGun";
                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle1");
                bulletData.initialDamage = 1;
                bulletData.speed = 20;
                break;
            case 22:
                BitmapCacher.loadTank4();
                animation = new SkeletonAnimation(this, BitmapCacher.tank4Skeleton);
                standAnimation = Constants.SMALL_TANK.TANK4_STAND;
                forwardAnimation = Constants.SMALL_TANK.TANK4_MOVE_FORWARD;
                backwardAnimation = Constants.SMALL_TANK.TANK4_MOVE_BACKWARD;
                shootAnimation = Constants.SMALL_TANK.TANK4_SHOOT;
                deathAnimation = Constants.SMALL_TANK.DIE;
                hurtAnimation = Constants.SMALL_TANK.TANK4_HURT;
                turnStartAnimation = Constants.SMALL_TANK.TANK4_TURN_START;
                readyAnimation = Constants.SMALL_TANK.TANK4_READY;
                exitAnimation = Constants.SMALL_TANK.TANK4_EXIT;
                turnEndAnimation = Constants.SMALL_TANK.TANK4_TURN_END;
                machineGunBoneName = "MGGun";
                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle");
                break;
            case 21:
                BitmapCacher.loadTank3();
                animation = new SkeletonAnimation(this, BitmapCacher.tank3Skeleton);
                standAnimation = Constants.SMALL_TANK.TANK3_STAND;
                forwardAnimation = Constants.SMALL_TANK.TANK3_MOVE_FORWARD;
                backwardAnimation = Constants.SMALL_TANK.TANK3_MOVE_BACKWARD;
                shootAnimation = Constants.SMALL_TANK.TANK3_SHOOT;
                deathAnimation = Constants.SMALL_TANK.DIE;
                hurtAnimation = Constants.SMALL_TANK.TANK3_HURT;
                turnStartAnimation = Constants.SMALL_TANK.TANK3_TURN_START;
                readyAnimation = Constants.SMALL_TANK.TANK3_READY;
                exitAnimation = Constants.SMALL_TANK.TANK3_EXIT;
                turnEndAnimation = Constants.SMALL_TANK.TANK3_TURN_END;
                machineGunBoneName = "MGGun";
                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle");
                break;
            case 85:
                BitmapCacher.loadMotherBot();
                animation = new SkeletonAnimation(this, BitmapCacher.motherBotSkeleton);
                standAnimation = Constants.MOTHER_BOT.STAND;
                forwardAnimation = Constants.MOTHER_BOT.MOVE_FORWARD;
                backwardAnimation = Constants.MOTHER_BOT.MOVE_BACKWARD;
                shootAnimation = Constants.MOTHER_BOT.SHOOT;
                deathAnimation = Constants.MOTHER_BOT.DIE;
                hurtAnimation = Constants.MOTHER_BOT.HURT;
                turnStartAnimation = Constants.MOTHER_BOT.TURN_START;
                exitAnimation = Constants.MOTHER_BOT.EXIT;
                readyAnimation = Constants.MOTHER_BOT.READY;
                turnEndAnimation = Constants.MOTHER_BOT.TURN_END;
                machineGunBoneName = "MGGun";
                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle1");
                break;
        }
    }

    @Override
    public void loadAnimations(EntityMapInfo entityMapInfo) {
        setupAnimationsForType();
        BitmapCacher.loadMachineGun();
        machineGunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton);
        machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        gunAttachBone = animation.spineSkeleton.skeleton.findBone(machineGunBoneName);
        turretBone = machineGunAnimation.spineSkeleton.skeleton.findBone("bone4");
        fireBone = machineGunAnimation.spineSkeleton.skeleton.findBone("explosionBoneFireBone");
        playerInBone = this.animation.spineSkeleton.skeleton.findBone("playerIn");
        rootBone = this.animation.spineSkeleton.skeleton.getRootBone();
        gunRootBone = machineGunAnimation.spineSkeleton.skeleton.getRootBone();
        onAnimationsLoaded();
    }

    /**
     * PLAYER_ENTER, READY_FOR_ENTER and PLAYER_EXIT form the boarding cycle, and DESTRUCTING is
     * the countdown that ends in DIE.
     */
    public enum Mode {
        STAND,
        MOVE,
        DIE,
        SHOOT,
        HURT,
        PLAYER_ENTER,
        READY_FOR_ENTER,
        PLAYER_EXIT,
        DESTRUCTING
    }
}
