/*
 * Runs a rideable aircraft as a mode state machine. Each frame, update() resolves ground and wall
 * contact, runs the current mode's per-frame method, handles input, places the separate
 * machine-gun skeleton on the aircraft and then advances animation, collision and timers. setMode
 * always calls exitMode for the old mode before enterMode for the new one. Animation completions
 * and animation events move the aircraft between modes, and they also spawn machine-gun bullets.
 * The static tuning values are shared by every instance and are overwritten from the CSV config by
 * each constructor. When the player leaves, switches form or the aircraft is destroyed, the code
 * fills PlayerManager's transfer info and hands control back.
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
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerAircraft extends Player {
    /**
     * Lifecycle states. updateMode, enterMode and exitMode each dispatch on these values.
     */
    public enum Mode {
        FLY, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER,DESTRUCTING,RESPAWN;
        /**
         * Returns a new array on every call, so callers may change it without affecting the enum.
         */
        public static Mode[] allModes() {
            return new Mode[] { FLY, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING,RESPAWN };
        }
    }

    /**
     * These static tuning values are shared by all aircraft. loadConstantsFromConfig overwrites
     * them on every construction, and _initStatic resets them to zero.
     */
    public static  float machineGunOffset;
    public static  float bodyRotLerpSpeed;
    public static float machineGunLerpSpeed;
    public static float originalVelXLerpSpeed;  // 1 = instant, 0 < x < 1 slower
    public static float machineGunDamage;
    public static float missileDamage;
    public static  float flySpeedHorizontal;   //speed of the aircraft when flying horizontally
    public static  float flySpeedVertical;       //speed of the aircraft when flying vertically
    public static float maxHPAircraft;            // max hp of the aircraft
    public static  int maxAmmoAircraft;           // max ammo of the aircraft
    public static float maxTimeToGetOut;  // maximum time for the player to get out of the aircraft (if they do not get out of the aircraft before this time, it will blow up
    public static  float maxTimeToTint;  // interval at which the aircraft flashes while destructing

    /**
     * Units per second added to position.x while in RESPAWN, loaded from config for each instance.
     */
    public float respawnMoveSpeed;
    public  int enterAnimation,readyAnimation,exitAnimation;
    public int flyAnimation,turnAnimation,dieAnimation,hurtAnimation;
    /**
     * targetRotation is the body tilt in degrees (-10, 0 or 10) chosen by updateVerticalDirection
     * and eased into rotation by updateBodyRotation. verticalSpeed is the target vertical speed
     * magnitude.
     */
    public   float targetRotation,verticalSpeed;
    /**
     * -1 while up is pressed and 1 while down is pressed. stopMovement does not reset it, so it
     * keeps the last direction pressed.
     */
    public float verticalDirection;
    /**
     * Created in initAnimations with 0.5 s and used as the missile cooldown. When it expires,
     * updateTimers sets canFireMissile again.
     */
    public  Timer enterTimer;
    public SkeletonAnimation machineGunAnimation;
    public Bone machineGunBone,turretBone,fireBone;
    public String machineGunBoneName;
    /**
     * Gun aim in degrees. With 180, bullets head toward the facing direction. It is eased by
     * updateGunAngle and copied onto fireBone in updateBodyRotation.
     */
    public float gunAngle;

    public Bone missileBone;
    public ConfigrationAttributes attributes ;

    /**
     * Set only by the map property "trapPlayerInVehicle". While true, handleInput returns at once,
     * so the player can never exit.
     */
    public boolean showMachineGun, trapPlayerInVehicle;

    /**
     * Id returned by the looped sound 365 started in enterDestructing. The animation events 60, 65
     * and 70 pass it to seekSound.
     */
    public long loopSoundId;
    public boolean canFireMissile;
    public float verticalLerpSpeed = 0.1f; // 1 = instant, 0 < x < 1 slower
    public Timer tintTimer;        // timer for the animation of the aircraft flashing when the aircraft is about to explode
    public Timer deathTimer;       // timer counting down the time left before the aircraft explodes
    /**
     * Copied once from the static value in the constructor, so a later instance reloading the
     * config does not change this aircraft's acceleration.
     */
    public final float horizontalLerpSpeed;     // the speed which the aircraft accelerates horizontally

    public int maxAmmo;

    public int spawnDirection;  //direction the aircraft should face once the enter animation is done

    public Mode mode;

    /**
     * Set by the isSecondLife constructor. It makes die go straight to DIE, makes updateDying wait
     * for game over, and blocks the destruction events 60, 65 and 70.
     */
    public boolean isLastLife;

    /**
     * Angle added to the aim when the muzzle point is placed. animationEvent flips its sign after
     * every shot, so consecutive bullets come from two alternating points.
     */
    public float gunAngleOffset;
    public float speedScale = 1;

    /**
     * Guards _deallocateClass against re-entry while it runs, and is cleared again at the end of
     * that method.
     */
    public  boolean deallocated = false;
    public float horizontalSpeed;

    public VFXData bulletImpactVfxData;
    public Bone rideBone;
    /**
     * Holds the normal gravity while READY_FOR_ENTER replaces it with 0.05. exitReadyForEnter
     * restores it.
     */
    public float savedGravity;
    /**
     * Distance between the turret bone and the gun skeleton's root, measured once in the
     * constructor. It places each bullet's spawn point away from machineGunBone.
     */
    public float muzzleDistance;

    /**
     * Normal spawn, with the player not yet inside.
     */
    public PlayerAircraft(int id, int direction, BulletData lastLifeBulletData) {
        this(id,direction,lastLifeBulletData,false);
    }
    /**
     * initState puts the aircraft into PLAYER_ENTER before the config is read.
     * loadConstantsFromConfig must run before the timers, horizontalLerpSpeed, HP and ammo below,
     * because they all copy static values it sets.
     */
    public PlayerAircraft(int id, int direction, BulletData lastLifeBulletData,boolean isSecondLife) {
        super(id, lastLifeBulletData, null);
        initState();
        loadConstantsFromConfig();
        Bullet.initAirCraftMissilePool();
        tintTimer = new Timer(maxTimeToTint);
        deathTimer = new Timer(maxTimeToGetOut);
        // White means no tint. updateTimers and the destructing and dying modes swap it with
        // Enemy.hurtTint, and paint copies it onto both skeletons.
        tintColor = new Color(Color.WHITE);
        tintColor.set(1, 1, 1, 1);
        blinkTimer = new Timer(0.032f);
        horizontalLerpSpeed = originalVelXLerpSpeed;
        // Starts at full health using the config maximum.
        maxHP = currentHP = maxHPAircraft;
        maxAmmo = maxAmmoAircraft;
        spawnDirection = direction;
        // Machine-gun damage kept in the inherited damage field. The shots themselves compute
        // their damage in animationEvent.
        damage = machineGunDamage;
        applyConfig(attributes);
        // One-second delay before the save-me screen. handleRespawn starts it when no lives
        // remain, and updateDying advances it.
        gameOverTimer = new Timer(1);
        // On the last life the player is already seated, so controls and HUD treat the aircraft as
        // occupied from the start.
        if(isSecondLife){
            isLastLife = true;
            playerInside = true;
        }
        {
            // The gun skeleton is placed on the aircraft first, so its bones have world positions
            // before the muzzle distance is measured from them.
            machineGunAnimation.setPosition(position.x, position.y, rotation);

            muzzleDistance = Utility.distance(turretBone.getWorldX(),turretBone.getWorldY(),gunRootBone.getWorldX(),gunRootBone.getWorldY());
            gunAngleOffset = machineGunOffset;
            Bullet.initPlayerMachineGunBulletPool();
        }
    }

    /**
     * Zeroes the shared tuning values. The next constructor fills them again from the config.
     */
    public static void _initStatic() {
        machineGunOffset = 0;
        bodyRotLerpSpeed = 0;
        machineGunLerpSpeed = 0;
        originalVelXLerpSpeed = 0;
        machineGunDamage = 0;
        missileDamage = 0;
        flySpeedHorizontal = 0;
        flySpeedVertical = 0;
        maxHPAircraft = 0;
        maxAmmoAircraft = 0;
        maxTimeToGetOut = 0;
        maxTimeToTint = 0;
    }

    public static void _deallocateStatic() {
    }

    /**
     * The CSV is read only while attributes is null. Each key is then parsed, and a value that is
     * not a number throws and stops construction.
     */
    private void loadConstantsFromConfig() {

        if(attributes == null){
            attributes = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerAircraft.csv");
        }
        flySpeedHorizontal = Float.parseFloat((String)attributes.keyValues.get("flySpeedHorizontal"));
        flySpeedVertical = Float.parseFloat((String)attributes.keyValues.get("flySpeedVertical"));
        maxHPAircraft = Float.parseFloat((String)attributes.keyValues.get("maxHPAircraft"));
        maxAmmoAircraft = Integer.parseInt((String)attributes.keyValues.get("maxAmmoAircraft"));
        bodyRotLerpSpeed = Float.parseFloat((String)attributes.keyValues.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat((String)attributes.keyValues.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat((String)attributes.keyValues.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat((String)attributes.keyValues.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat((String)attributes.keyValues.get("originalVelXLerpSpeed"));
        respawnMoveSpeed = Float.parseFloat((String)attributes.keyValues.get("respawnMoveSpeed"));
        machineGunDamage = Float.parseFloat((String)attributes.keyValues.get("machineGunDamage"));
        missileDamage = Float.parseFloat((String)attributes.keyValues.get("missileDamage"));
        // Writes a static field of the base Player class, so the hurt-blink time changes for every
        // player type, not just aircraft.
        Player.hurtBlinkTime = Float.parseFloat((String)attributes.keyValues.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat((String)attributes.keyValues.get("machineGunOffset"));
        // The impact effect is per instance. fireMissile attaches it to the shared bulletData for
        // the missile only.
        bulletImpactVfxData = VFXData.load((String) attributes.keyValues.get("bulletImpactVFX"));
    }
    /**
     * Called each frame a vertical key is held. With movement locked the target speed stays 0, so
     * move only eases the aircraft to a stop.
     */
    public void applyVerticalSpeed(){
        verticalSpeed = flySpeedVertical;
        if(movementLocked) verticalSpeed = 0;
    }

    public final void fireMissile(Bone bone) {
        // The missile is turned 180 degrees when facingDirection is 1, which matches update
        // flipping the skeletons for that same direction.
        float flip = facingDirection == 1 ? 180 : 0;

        // Writes the boosted missile damage into the shared bulletData. impactVfx is cleared
        // afterwards so that machine gun bullets reusing the same data do not inherit the missile
        // impact effect.
        bulletData.initialDamage = bulletData.damage = missileDamage * (damageBoostActive ? Player.damageBoostMultiplier : 1);
        bulletData.set(bone.getWorldX(), bone.getWorldY(), facingDirection, 1, getScaleX(), getScaleY(), flip, bulletData.damage, false, drawOrder - 1);
        bulletData.impactVfx = bulletImpactVfxData;
        AircraftMissile.spawn(bulletData, !LevelInfo.isModeTwentyTwo());
        bulletData.impactVfx = null;
    }

    /**
     * initAnimations forces type to 41, so a missile is fired and counted as one shot for accuracy
     * whenever type still holds that value.
     */
    public final void tryFireMissile() {
        if (type == 41) {
            fireMissile(missileBone);
           ScoreManager.accuracy.recordShot(ID, null);
        }
    }

    /**
     * DESTRUCTING counts as dead. applyDamage ignores hits during the escape countdown, and
     * handleInput stops restoring vehicle controls.
     */
    @Override
    public boolean isDead() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    public final void updateDestructing() {
    }
    /**
     * On the last life every lethal call goes straight to DIE. Otherwise an instant kill, such as
     * a deadly polygon in checkGround, explodes at once (ignored if already in DIE). A non-instant
     * kill, such as fatal damage from applyDamage, starts the DESTRUCTING countdown so the player
     * can get out.
     */
    @Override
    public void die(Entity enemy, int damageSource, boolean isMeeleAttack, boolean instantAction) {
        if(isImmune || isInvincible)
            return;
        if(isLastLife){
            setMode(Mode.DIE);
        }
        else {
            if(instantAction){
                if(mode == Mode.DIE)
                    return;
                setMode(Mode.DIE);
            }
            else {
                setMode(Mode.DESTRUCTING);
            }
        }
    }
    /**
     * On the last life it waits for gameOverTimer, opens the save-me screen and stops the timer so
     * the screen change happens once. Otherwise the wreck falls at full gravity.
     */
    public final void updateDying() {
        if(isLastLife){
            if(gameOverTimer.advance(deltaTime)){
                ViewGameplay.changeScreen(ViewGameplay.screenSaveMe);
                gameOverTimer.stop();
            }
        }else {
            fallSpeedMultiplier = 1;
            applyGravity(deltaTime);
        }


    }

    @Override
    public boolean isPlayerInside() {
        return playerInside;
    }

    public final void updateFly() {
        // Zeroes velocity on the ground, and horizontally when resolveMovement found the way
        // blocked earlier in this frame.
        if(isOnGround) velocity.y = 0;
        if(!canMoveForward) velocity.x = 0;
        updateMovement();
        updateGunAnimation();
        updateVerticalDirection();
        // Jump alone fires a missile, because down with jump is the exit command in handleInput.
        // canFireMissile then stays false until the 0.5 s enterTimer expires in updateTimers.
        if(!downPressed  && jumpPressed && canFireMissile){
            tryFireMissile();
            canFireMissile = false;
            enterTimer.startSafely();
        }
    }

    /**
     * While hurt the aircraft still moves and aims but neither shoots nor fires missiles.
     * Completing hurtAnimation returns it to FLY.
     */
    public final void updateHurt() {
        updateMovement();
        updateGunAngle();
    }

    /**
     * Only switches the gun between its SHOOT and IDLE loops. Bullets are spawned by the SHOOT
     * animation's event 100 in animationEvent.
     */
    public final void updateGunAnimation() {
        updateGunAngle();
        if(shootPressed)
            machineGunAnimation.setAnimation(Constants.MACHINE_GUN.SHOOT,false,-1);
        else
            machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE,false,-1);
        if(shootPressed)
            machineGunAnimation.setAnimation(Constants.MACHINE_GUN.SHOOT,false,-1);
        else
            machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE,false,-1);
    }

    /**
     * DESTRUCTING and PLAYER_EXIT have empty per-frame bodies. They move on through updateTimers,
     * animation events and animation completion.
     */
    public void    updateMode(){
        switch (mode) {
            case FLY:    updateFly();break;
            case DIE:     updateDying();break;
            case PLAYER_EXIT:updateExit();break;
            case READY_FOR_ENTER: updateReadyForEnter();break;
            case PLAYER_ENTER: updateEnter();break;
            case HURT:  updateHurt(); break;
            case DESTRUCTING:  updateDestructing(); break;
            case RESPAWN:  updateRespawn(); break;
        }
    }

    /**
     * Runs every frame of PLAYER_ENTER. It keeps the gun facing forward, allows a missile and
     * clears any cooldown. The mode ends when enterAnimation completes in animationStateComplete.
     */
    public final void updateEnter() {
        gunAngle = 180;
        canFireMissile = true;
        enterTimer.stop();
    }

    public final void updateExit() {

    }

    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    /**
     * Each time the flash interval elapses the color flips: red goes back to white, and any other
     * color takes Enemy.hurtTint.
     */
    @Override
    public void updateTimers() {
        if (tintTimer.advance(deltaTime)) {
            if (tintColor.equals(Color.RED))
                tintColor.set(1, 1, 1, 1);
            else
                tintColor.set(Enemy.hurtTint);
        }

        // The escape time has run out, so the aircraft explodes.
        if(deathTimer.advance(deltaTime)){
            setMode(Mode.DIE);
        }
        // At 60 frames per second this is two seconds before the end. For example, maxTimeToGetOut
        // 5 gives 300 - 120 = 180 frames, and from then on the flash speeds up to every 0.13 s.
        if (deathTimer.getElapsedFrames() == maxTimeToGetOut * 60.0f - 120.0f){
            tintTimer = new Timer(0.13f);
            tintTimer.startSafely();
        }

        if(enterTimer.advance(deltaTime)  ){
            canFireMissile = true;
        }
        updateHurtBlink();
        updateDamageBoost();
        updateImmunity();
        updateStatusTimers();
    }

    /**
     * In that level mode the waiting aircraft stays in place. Otherwise it drifts with the 0.05
     * gravity set by enterReadyForEnter.
     */
    public final void updateReadyForEnter() {
        //update aircraft where the player can enter
        if(LevelInfo.isModeTwentyTwo()) return;

        applyGravity(deltaTime);
    }

    /**
     * The aircraft can shoot and fire missiles while it slides in from the left. update skips
     * ground, wall and rider handling in this mode.
     */
    public final void updateRespawn() {
        updateGunAnimation();
        if(jumpPressed && canFireMissile){
            tryFireMissile();
            canFireMissile = false;
            enterTimer.startSafely();
        }
        // The left edge is taken before the move. enterRespawn starts it at camera left minus 1.5
        // widths, so with width 200 and speed 100 it takes about 3 s to reach FLY.
        float newX = position.x - animation.getWidth() / 2;
        position.x += respawnMoveSpeed * deltaTime;

        if ( newX > CameraController.getLeft()) {
            setMode(Mode.FLY);
        }
    }

    /**
     * Runs after updateMode, so the gun skeleton follows the aircraft's machineGunBone position
     * and body rotation for this frame.
     */
    public final void updateTurret() {
        float muzzleX = machineGunBone.getWorldX();
        float muzzleY = machineGunBone.getWorldY();
        machineGunAnimation.setPosition(muzzleX, muzzleY, rotation);
    }

    /**
     * Setting the same mode again still runs its exit and enter steps. The constructor sets the
     * first mode through initEnterState instead, because exitMode switches on the current mode and
     * a null mode would throw.
     */
    public void setMode(Mode newMode) {
        exitMode(mode);
        mode = newMode;
        enterMode(newMode);
    }

    /**
     * Runs every frame after updateMode. While down is held outside a transition, the exit
     * controls are shown, and jump at the same time starts PLAYER_EXIT.
     */
    public final void handleInput() {
        if (trapPlayerInVehicle)
            return;

        // Down offers the exit, down together with jump leaves the aircraft
        if (downPressed && !isTransitioning()) {
            if (jumpPressed)
                setMode(Mode.PLAYER_EXIT);
            else
                ControllerManager.setExitVehicleControls();
        } else if (isPlayerInside() && !isDead()) {
            ControllerManager.setVehicleControls();
        }
    }

    /**
     * The front check decides whether to stop. forceStopHorizontal lasts a single frame. The rear
     * check only pushes the aircraft back out or applies damage, and its result is ignored.
     */
    public void resolveMovement() {
        canMoveForward = resolveHorizontalCollision(movingDirection);
        if (!canMoveForward || forceStopHorizontal)
            stopHorizontalVelocity();

        forceStopHorizontal = false;
        resolveHorizontalCollision(-movingDirection);
    }

    /**
     * Returns false only when a solid wall stops the front edge, after snapping the aircraft to
     * it. Open space, pass-through or side-ignored polygons, and damaging or deadly polygons all
     * return true.
     */
    public boolean resolveHorizontalCollision(float direction) {
        //(1) Detect collision in front
        float detectPointX = position.x + collision.getWidth() / 2f * direction + velocity.x * direction;
        float detectPointY = position.y;
        CollisionPoly collisionPoly = PolygonMap.getInstance().getPolygonAtMasked(detectPointX, detectPointY, CollisionPoly.MASK_SURFACE);

        if (collisionPoly == null) {
            // If the centre height is clear, it tries points 0.55 of half the height to each side,
            // so thin ledges at the top or bottom are also caught.
            collisionPoly = PolygonMap.getInstance().getPolygonAtMasked(detectPointX, detectPointY - (collision.getHeight() / 2f) * 0.55f, CollisionPoly.MASK_SURFACE);
        }
        if (collisionPoly == null) {
            collisionPoly = PolygonMap.getInstance().getPolygonAtMasked(detectPointX, detectPointY + (collision.getHeight() / 2f) * 0.55f, CollisionPoly.MASK_SURFACE);
        }

        if (collisionPoly != null) {
            if (collisionPoly.isPassThrough || collisionPoly.isSideIgnored || collisionPoly.isSideIgnored)
                return true;
            // Damaging polygons hurt without blocking. A deadly polygon does nothing here and is
            // handled by checkGround and handleGroundCollision.
            if (collisionPoly.isDeadly || collisionPoly.isDamaging) {
                if (collisionPoly.isDamaging) {
                    int otherAnimation = collisionPoly.isFire ? 2 : 1;
                    applyDamage(null, collisionPoly.damage, otherAnimation);
                }
            } else {
                // For example, x 100, half width 40, direction 1 and edge 135: 140 > 135, so x
                // becomes 95. With direction -1, multiplying by the direction turns the test into
                // x - 40 < edge.
                float edge = Utility.closestValue(collisionPoly.getIntersectionsAtY(collisionPoly.hitY), position.x);
                if ((position.x + (collision.getWidth() / 2f) * direction) * direction > edge * direction) {
                    position.x = edge - (collision.getWidth() / 2f) * direction;
                    if (collisionPoly.isDamaging) {
                        int otherAnimation = collisionPoly.isFire ? 2 : 1;
                        applyDamage(null, collisionPoly.damage, otherAnimation);
                    }
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * handleGroundCollision calls the inherited version through super, not this override.
     */
    @Override
    public float getCollisionTopOffset() {
        float yOffset = collision.getBottomOffset();
        return position.y - yOffset;
    }

    /**
     * The PLAYER_OUT prompt is attached to the playerIn bone so it follows the aircraft.
     * cleanupDestructing removes it when the mode is left.
     */
    public final void enterDestructing() {
        currentHP = 0;

        ControllerManager.hideControls(controls);
        attachedVfx = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false, false);
        if (tintColor != null) {
            tintColor.set(Enemy.hurtTint);
        }
        tintTimer.startSafely();
        deathTimer.startSafely();
        // The looped sound keeps its id so the later destruction animation events can seek it.
        loopSoundId = SoundManager.playSoundLooped(365, true);
    }

    /**
     * Stops the escape countdown and the flash so updateTimers cannot trigger DIE again.
     * Completing dieAnimation removes the aircraft unless this is the last life.
     */
    public final void enterDying() {

        currentHP = 0;
        tintColor.set(1, 1, 1, 1);
        tintTimer.stop();
        deathTimer.stop();
        machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);

        animation.setAnimation(dieAnimation, false, 1);
        // On the last life the aircraft leaves DIE at once inside this call. handleRespawn either
        // starts RESPAWN or starts the game-over timer.
        if(isLastLife)
            handleRespawn();
    }

    public final void enterFly() {
        animation.setAnimation(flyAnimation, false, -1);
        showMachineGun = true;
    }

    /**
     * hurtAnimation plays once, and its completion returns the aircraft to FLY.
     */
    public final void enterHurt() {
        //play hurt animation
        animation.setAnimation(hurtAnimation, false, 1);
        playHurtEffect();
        startHurtBlink();
    }

    @Override
    public boolean isShooting() {
        return shootPressed;
    }

    /**
     * Mirrors updateMode. Each mode's setup lives in one method here and its teardown in exitMode.
     */
    public void enterMode(Mode currentMode) {
        switch (currentMode) {
            case FLY:   enterFly(); break;
            case DIE:    enterDying();  break;
            case PLAYER_EXIT:enterExit();    break;
            case READY_FOR_ENTER:enterReadyForEnter();  break;
            case PLAYER_ENTER:enterPlayer();        break;
            case HURT: enterHurt();break;
            case DESTRUCTING:enterDestructing();    break;
            case RESPAWN:enterRespawn();    break;
        }
    }

    /**
     * Releasing keys first stops input held by the on-foot player from carrying into the aircraft.
     * The update right after applies the enter pose in this frame.
     */
    public final void enterPlayer() {
        ControllerManager.releaseAllKeys();
        playerInside = true;
        removeExitVfx();
        animation.setAnimation(enterAnimation, false, 1);
        animation.update();
    }

    /**
     * Completing exitAnimation goes to READY_FOR_ENTER or DIE. Leaving PLAYER_EXIT runs
     * finishExit, which hands control back.
     */
    public final void enterExit() {
        animation.setAnimation(exitAnimation, false, 1);
        machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    /**
     * isDeathTimerDone is true while the countdown runs, so the PLAYER_IN prompt appears only when
     * the aircraft is not about to explode.
     */
    public final void enterReadyForEnter() {
        //aircraft waits for the player to enter
        if (!isDeathTimerDone()) {
            attachedVfx = VFX.createVFX(VFX.PLAYER_IN,  playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false, false);
        }
        animation.setAnimation(readyAnimation, false, -1);

        // The low gravity lets the empty aircraft sink slowly. exitReadyForEnter restores the
        // saved value.
        savedGravity = gravity;
        gravity = 0.05f;
    }

    /**
     * Timers are unlocked before they are dropped, and the shared config is deallocated. The
     * class's own references are cleared before the base class tears down.
     */
    @Override
    public void _deallocateClass() {
        if (deallocated)
            return;

        deallocated = true;
        mode = null;

        if(tintTimer != null)tintTimer.unlock();
        tintTimer = null;

        if(deathTimer != null)deathTimer.unlock();
        deathTimer = null;

        if(enterTimer != null)enterTimer.unlock();
        enterTimer = null;

        if(machineGunAnimation != null)machineGunAnimation.deallocate();
        machineGunAnimation = null;

        machineGunBone = null;
        turretBone = null;
        fireBone = null;
        missileBone = null;
        if(attributes != null){
            attributes.deallocate();
        }
        attributes = null;
        rideBone = null;
        super._deallocateClass();
        deallocated = false;
    }

    /**
     * SHOOT is held as a flag until onInputRelease clears it. updateGunAnimation reads it every
     * frame.
     */
    @Override
    public void onInputAction(AG2Action action) {
        switch (action) {
            case SHOOT: shootPressed = true; break;
            default:
                super.onInputAction(action);
                break;
        }
    }

    /**
     * The collision shape is built from the aircraft skeleton, so collision.update follows the
     * animated pose.
     */
    @Override
    public void createCollision() {
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
    }



    /**
     * Starts one width left of the camera's left edge at its vertical centre, with full HP and a
     * long immunity so it cannot be hit while entering.
     */
    public final void enterRespawn() {
        position.x = CameraController.getLeft() - animation.getWidth();
        position.y = CameraController.getCenterY();
        currentHP = maxHP;
        showMachineGun = true;

        setImmuneTime(99);
        animation.setAnimation(flyAnimation, false, -1);
    }


    /**
     * Event 15 flips facing during turnAnimation. Event 100 fires one bullet. Events 60, 65 and 70
     * drive the destruction sequence, except on the last life.
     */
    @Override
    public void animationEvent(int eventId, float normalizedTime, String eventName) {
        if (eventId == 15) {
            facingDirection = -facingDirection;
        } else if (eventId == 100) { //100 is Shoot time
            //shoot player bullet
            float angle = gunAngle;
            // For example, gunAngle 180 and facingDirection 1 give xDir = -1 * -1 = 1, so the shot
            // goes right. Facing -1 gives -1. Angle 90 gives xDir 0 and yDir -1.
            float xDir = -facingDirection * Utility.cosDegrees(angle);
            float yDir = -Utility.sinDegrees(angle);

            // The bullet starts muzzleDistance away from machineGunBone, along the aim plus the
            // alternating offset.
            float fireX = machineGunBone.getWorldX() - muzzleDistance * Utility.cosDegrees(gunAngleOffset + angle);
            float fireY = machineGunBone.getWorldY() - muzzleDistance * Utility.sinDegrees(gunAngleOffset + angle);

            gunAngleOffset = -gunAngleOffset;

            float rotation = facingDirection == 1 ? 180 - angle : angle;

            float damageMulti = damageBoostActive ? Player.damageBoostMultiplier : 1;
            bulletData.set(fireX, fireY, xDir, yDir, 1, 1, rotation, machineGunDamage * damageMulti, false, drawOrder + 1);

            PlayerTankMachineGunBullet.generateBullet(bulletData);
           ScoreManager.accuracy.recordShot(ID, null);
        } else if (eventId == 60 && !isLastLife) { //60 frame is when stop playing loop sound
            SoundManager.seekSound(365, loopSoundId);
            dieExplosions.start();
        } else if (eventId == 65 && !isLastLife) {
            SoundManager.seekSound(365, loopSoundId);
			if (isPlayerInside()) {
				ControllerManager.releaseAllKeys();
				ControllerManager.setPlayerControls();

				PlayerManager.TransferInfo transferData = ViewGameplay.playerManager.getTransferInfo();

                if (rideBone != null) {
                    transferData.exitPosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                } else {
                    transferData.exitPosition = null;
                }

				transferData.ride = this;
				transferData.rideType = type;
				transferData.rideDestroyed = true;
				transferData.wasInstaKilled = false;
				ViewGameplay.playerManager.transfer(this);

                HUDManager.onResume();
            }

        }else if (eventId == 70  && !isLastLife) {
            SoundManager.seekSound(365, loopSoundId);
            dieExplosions.stop();
            dieExplosions.clear();
            showMachineGun = false;
        }
    }

    /**
     * Drives the modes that end with a one-shot animation rather than a timer.
     */
    @Override
    public void animationStateComplete(int state) {
        if (state == dieAnimation) {
            if (!isLastLife) {
                // exitMode is called directly rather than setMode, so the aircraft is removed
                // without entering another mode.
                exitMode(Mode.DIE);
                setRemove(true);
            }
        } else if (state == enterAnimation) {
            // If the spawn direction differs, the turn animation plays first, and its event 15
            // flips facing. Mode stays PLAYER_ENTER until that animation completes.
            if(facingDirection != spawnDirection){
                animation.setAnimation(turnAnimation,true,1);
            }else
                setMode(Mode.FLY);

        } else if (state == turnAnimation) {
            setMode(Mode.FLY);
        } else if (state == hurtAnimation) {
            setMode(Mode.FLY);
        } else if (state == exitAnimation) {
            // An aircraft left with HP waits to be re-entered. One left at 0 HP explodes, and its
            // countdown is stopped first.
            if (currentHP > 0) {
                setMode(Mode.READY_FOR_ENTER);
            } else {
                deathTimer.stop();
                setMode(Mode.DIE);
            }
        }
    }

    /**
     * With the camera unlocked, the occupied aircraft always counts as inside the rectangle.
     * Otherwise it is a plain overlap test.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect camRect) {
        if (CameraController.isLocked()) {
            return left < camRect.right && right > camRect.left && top < camRect.bottom && bottom > camRect.top;
        } else {
            return isPlayerInside() || (left < camRect.right && right > camRect.left && top < camRect.bottom && bottom > camRect.top);
        }
    }

    public final void cleanupDestructing() {
        removeExitVfx();
    }
    public final void onExitDie() {


    }
    public final void exitFly() {

    }

    /**
     * Hits during immunity, hurt, death or a transition are rejected, and a bullet source is told
     * with event 12. A fatal hit uses die's non-instant path, so the aircraft goes to DESTRUCTING
     * unless this is the last life.
     */
    @Override
    public void applyDamage(Entity damageSource, float damage, int otherAnimation) {
        if (isImmune || isInvincible || isImmuneTo(damageSource) || isHurt() || isDead() || isTransitioning()) {
            if (damageSource != null && damageSource.isBullet)
                damageSource.onExternalEvent(12, this);
            return;
        }

        if (isFatalDamage(damage)) {
            die(damageSource, otherAnimation, false, false);
        } else {
            reduceHealth(damage);
            if (damageSource != null)
                damageSource.onExternalEvent(11, this);
            setMode(Mode.HURT);
        }
    }



    public final void exitHurt() {

    }

    /**
     * Each case is the teardown partner of the enterMode case for the same mode.
     */
    public void exitMode(Mode currentMode) {
        switch (currentMode) {
            case FLY: exitFly(); break;
            case DIE:    onExitDie();break;
            case PLAYER_EXIT:finishExit();    break;
            case READY_FOR_ENTER:exitReadyForEnter();  break;
            case PLAYER_ENTER:onEnterPlayer();        break;
            case HURT: exitHurt();break;
            case DESTRUCTING:cleanupDestructing();    break;
            case RESPAWN:exitRespawn();    break;

        }
    }

    public final void onEnterPlayer() {
        HUDManager.onPlayerEvent(type);
    }

    @Override
    public void releaseControl() {
        ControllerManager.showControls(controls);
        ViewGameplay.getInstance().onRideReleased();
    }
    /**
     * Runs when PLAYER_EXIT is left. It fills the transfer info before calling transfer, places
     * the player at the ride bone when it exists, marks the ride intact and deactivates the
     * aircraft.
     */
    public final void finishExit() {

        ControllerManager.releaseAllKeys();
        ControllerManager.setPlayerControls();
        playerInside = false;
        PlayerManager.TransferInfo transferData = ViewGameplay.playerManager.getTransferInfo();
        if (rideBone != null) {
            transferData.exitPosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        } else {
            transferData.exitPosition = null;
        }
        transferData.ride = this;
        transferData.rideType = type;
        transferData.rideDestroyed = false;
        transferData.wasInstaKilled = false;
        HUDManager.onResume();
        ViewGameplay.playerManager.transfer(this);
        deactivate();
    }

    /**
     * initAnimations must run first. It creates the aircraft skeleton and sets machineGunBoneName,
     * which the bone lookups below depend on.
     */
    @Override
    public void loadAnimations(EntityMapInfo entityMapInfo) {
        initAnimations();
        animation.setAnimation(flyAnimation, false, -1);

        BitmapCacher.loadMachineGun();
        machineGunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton);
        machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);

        // Spine's findBone returns null when a name is missing, so these lookups rely on the
        // skeletons' bone names.
        machineGunBone = animation.spineSkeleton.skeleton.findBone(machineGunBoneName);
        turretBone = machineGunAnimation.spineSkeleton.skeleton.findBone("bone4"); //bone 4
        fireBone = machineGunAnimation.spineSkeleton.skeleton.findBone("explosionBoneFireBone");

        playerInBone = animation.spineSkeleton.skeleton.findBone("playerIn");
        rootBone = animation.spineSkeleton.skeleton.getRootBone();
        gunRootBone = machineGunAnimation.spineSkeleton.skeleton.getRootBone();
        onAnimationsLoaded();

    }
    /**
     * Removes the PLAYER_IN prompt and restores the gravity saved by enterReadyForEnter.
     */
    public final void exitReadyForEnter() {
        removeExitVfx();
        gravity = savedGravity;

    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Leaving RESPAWN starts the hurt blink.
     */
    public final void exitRespawn() {
        startHurtBlink();
    }
    /**
     * The velocity holds only the speed. move multiplies it by movingDirection. A target of 0
     * eases the speed down through deadzoneLerp.
     */
    public float lerpHorizontalVelocity(float targetVel) {
        if (targetVel == 0)
            return Utility.deadzoneLerp(velocity.x, horizontalLerpSpeed);
        else
            return Utility.interpolate(velocity.x, targetVel, horizontalLerpSpeed);
    }


    /**
     * Same easing for the vertical speed, with the sign taken from verticalDirection in move.
     */
    public float lerpVerticalVelocity(float targetVel) {
        if (targetVel == 0)
            return Utility.deadzoneLerp(velocity.y, verticalLerpSpeed);
        else
            return Utility.interpolate(velocity.y, targetVel, verticalLerpSpeed);
    }
    @Override
    public void onInputRelease(AG2Action action) {
        switch (action) {
            case SHOOT:      shootPressed = false;  break;
            default:        super.onInputRelease(action);
        }
    }

    /**
     * update stores the result as halfHeight, and checkGround uses it on the next frame.
     */
    @Override
    public float getHalfHeight() {
        return (type == 92 ? missileBone.getWorldY() : collision.getTop()) - position.y;
    }

    @Override
    public void loadMapInfo(EntityMapInfo entityMapInfo, boolean isDynamic) {
        super.loadMapInfo(entityMapInfo, isDynamic);

        // Only the exact string "true" traps the player. Vehicle controls are shown at once,
        // because handleInput will never change them.
        String trapValue = (String) entityMapInfo.properties.getOrDefault("trapPlayerInVehicle", "false");
        if (trapValue.equals("true")) {
            trapPlayerInVehicle = true;
            ControllerManager.releaseAllKeys();
            ControllerManager.setVehicleControls();
        }
    }

    /**
     * onCollision sends only objects with ID 9992 here and casts them to Switch_v2.
     */
    @Override
    public void onSwitchCollision(GameObject object) {
        if (isRideable()) {
            ((Switch_v2) object).onExternalEvent(603, this);
        }
    }

    /**
     * Forces type 41, which is the value tryFireMissile checks. It also creates the missile
     * cooldown timer and finds the missile and ride bones.
     */
    public final void initAnimations() {
        if (type != 41)
            type = 41;

        BitmapCacher.loadHelicopter();
        animation = new SkeletonAnimation(this, BitmapCacher.helicopterSkeleton);


        flyAnimation = Constants.HELICOPTER.FLY;
        turnAnimation = Constants.HELICOPTER.TURN;
        dieAnimation = Constants.HELICOPTER.DIE;

        hurtAnimation = Constants.HELICOPTER.HURT;
        enterAnimation = Constants.HELICOPTER.ENTER;
        exitAnimation = Constants.HELICOPTER.EXIT;
        readyAnimation = Constants.HELICOPTER.READY;
        //Cooldown between missile shots
        enterTimer = new Timer(0.5f);
        machineGunBoneName = "MGGun";

        missileBone = animation.spineSkeleton.skeleton.findBone("bone6");
        // The aircraft's own gun attachment is hidden, because a separate gun skeleton is drawn
        // over it.
        animation.spineSkeleton.skeleton.setAttachment("gun", null);
        rideBone = animation.spineSkeleton.skeleton.findBone("ride");
    }

    /**
     * The eased speeds are scaled by direction and time. For example, velocity.x 30,
     * movingDirection -1 and deltaTime 1/60 move x by -0.5.
     */
    public void move() {
        //Horizontal Velocity Interpolation
        velocity.x = lerpHorizontalVelocity(horizontalSpeed);
        position.x += velocity.x * movingDirection * deltaTime;

        //Vertical Velocity Interpolation
        velocity.y = lerpVerticalVelocity(verticalSpeed);
        position.y += velocity.y * verticalDirection * deltaTime;
    }

    @Override
    public void initState() {
        initEnterState();
    }

    /**
     * Sets the mode field directly before calling enterMode, so no exitMode runs on an
     * uninitialised mode.
     */
    public final void initEnterState() {
        mode = Mode.PLAYER_ENTER;
        enterMode(mode);
    }
    @Override
    public void onGunChanged(Gun gun) {

    }

    @Override
    public void deallocate() {

    }


    /**
     * Returns true while the escape countdown is running, not when it has finished.
     */
    public final boolean isDeathTimerDone() {
        return deathTimer.isRunning();
    }
    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * A player with ID 100 touching a waiting, non-exploding aircraft is offered entry. Other
     * objects go to handleCollision. The method always returns false.
     */
    @Override
    public boolean onCollision(GameObject item) {
        //handle Switch collisions
        if (item.ID == 9992) {
            onSwitchCollision(item);
        } else if (item.ID == 100 && mode == Mode.READY_FOR_ENTER) {
            Player player = (Player) item;
            if (player.isRideable() && !isDeathTimerDone() && !player.isPlayerInside()) {
                player.rideToEnter = this;
                ControllerManager.setEnterVehicleControls();
            }

        } else {
            handleCollision(item);
        }

        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // On the last life the HUD is told about this vehicle once all objects exist.
        if(isLastLife){
            HUDManager.onSkeletonEvent(type,false);
        }
    }

    @Override
    public void onLevelReady() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 item, String propertyName, String value) {
        super.onSwitchEvent(item, propertyName, value);
        // The "change"/"normal" switch turns the rider back into a land player. The shared map
        // info is tagged "land" before it is passed in the transfer, and then the aircraft is
        // removed.
        if (propertyName.equals("change") && value.equals("normal")) {
            PlayerManager.TransferInfo transferData = ViewGameplay.playerManager.getTransferInfo();
            if (rideBone != null) {
                transferData.exitPosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
            } else {
                transferData.exitPosition = null;
            }
            transferData.ride = this;
            transferData.rideType = type;
            transferData.rideDestroyed = false;
            transferData.wasInstaKilled = false;
            entityMapInfo.properties.put("playerType", "land");
            transferData.entityMapInfo = entityMapInfo;

            ViewGameplay.playerManager.transfer(this);
            SoundManager.stopAll();
            HUDManager.onResume();
            setRemove(true);
        }


    }

    /**
     * Takes the camera over from the on-foot player (ID 100). Any other camera target is left
     * alone.
     */
    @Override
    public void updateCamera() {
        if (CameraController.getTarget().ID == 100)
            CameraController.setTarget(this);
    }

    /**
     * These are the enter and exit phases. During them, down does not offer an exit and
     * applyDamage ignores hits.
     */
    public final boolean isTransitioning() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    @Override
    public void onPreUpdate() {

    }

    /**
     * The gun is drawn after the body so it appears on top. Tint is applied after drawing, so a
     * color change shows from the next frame.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (hidden)
            return;

        SpineSkeleton.drawAtPoint(polygonSpriteBatch,animation.spineSkeleton.skeleton, cameraPoint);
        if(showMachineGun)
            SpineSkeleton.drawAtPoint(polygonSpriteBatch,machineGunAnimation.spineSkeleton.skeleton, cameraPoint);

        if (tintColor != null) animation.spineSkeleton.skeleton.setColor(tintColor);
        if (tintColor != null) machineGunAnimation.spineSkeleton.skeleton.setColor(tintColor);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (Debug.debugMode) {
            DebugScreenDisplay.addDebugText("anim", PlatformService.getHashedString(animation.currentAnimation));
            DebugScreenDisplay.addDebugText("collH", collision.getHeight());
            DebugScreenDisplay.addDebugText("pos: ", position);
            collision.paint(polygonSpriteBatch, cameraPoint);
        }
    }


    /**
     * A transferred aircraft moves to the "rideableVehicle" collision layer.
     */
    @Override
    public void onTransferred(PlayerManager.TransferInfo transferData) {
        collision.setLayer("rideableVehicle");
    }

    public final boolean isHurt() {
        return mode == Mode.HURT;
    }

    /**
     * Uses the same event 12 that applyDamage sends to rejected bullets.
     */
    @Override
    public void rejectBullet(Entity anotherEntity) {
        if (anotherEntity != null && anotherEntity.isBullet)
            anotherEntity.bullet.onExternalEvent(12, this);
    }

    /**
     * Targets are cleared every frame and set again only for keys held this frame, so releasing a
     * key lets the lerp slow the aircraft down.
     */
    public final void updateMovement() {
        stopMovement();
        updateMovingDirection();
        move();
    }

    @Override
    public void updateLastPosition() {
        lastPosition.x = position.x;
        lastPosition.y = position.y;
    }

    /**
     * Hides and deactivates the wreck. With lives left it moves to RESPAWN at once. Otherwise it
     * starts the timer that updateDying waits on before game over.
     */
    public final void handleRespawn() {

        hidden = true;
        dieExplosions.stop();
        showMachineGun = false;
        setActive(false);
        if(PlayerProfile.getLives()>0){
            setMode(Mode.RESPAWN);
        }else
            gameOverTimer.startSafely();
    }

    @Override
    public void setDeltaTime(float dt) {
        // The frame time passed in is ignored in favour of the fixed player step.
        super.setDeltaTime(Player.fixedDeltaTime);
    }

    /**
     * Removes whichever prompt is attached, PLAYER_IN or PLAYER_OUT, since both are stored in
     * attachedVfx.
     */
    public void removeExitVfx() {
        if (attachedVfx != null) attachedVfx.setRemove(true);
    }
    @Override
    public boolean isInvincible() {
        return false;
    }
    @Override
    public boolean isRideable() {
        return true;
    }



    public final void updateGunAngle() {
        // -999 means no aim key is held, and the gun then keeps its current angle.
        float rotation = -999f;
        //update the gun rotation according to the direction the player is pointed to
        if (upPressed && !rightPressed && !leftPressed) { //shooting up
            rotation = 90;
        }

        if (downPressed && !rightPressed && !leftPressed) { //shooting down
            rotation = 270;
        }

        // Horizontal keys override straight up or down. In both facings, 180 aims toward the
        // facing side and 0 aims backward, which matches the xDir formula in animationEvent.
        if (facingDirection == 1) { //If facing right
            if (rightPressed) { //Moving Right
                if (upPressed) { //If Pressing up
                    rotation = Player.getRotationUpLeft();
                } else if (downPressed) { //If Pressing down
                    rotation = Player.getRotationDownLeft();
                } else { //Not pressing any key
                    rotation = 180;
                }
            } else if (leftPressed) { //Moving Left
                if (upPressed) { //If Pressing up
                    rotation = Player.getRotationUpRight();
                } else if (downPressed) { //If Pressing down
                    rotation = Player.getRotationDownRight();
                } else { //Not pressing any key
                    rotation = 0;
                }
            }
        } else { //If facing left
            if (!rightPressed) {
                if (leftPressed) { //Moving Left
                    if (upPressed) { //If Pressing up
                        rotation = Player.getRotationUpLeft();
                    } else if (downPressed) { //If Pressing down
                        rotation = Player.getRotationDownLeft();
                    } else { //Not pressing any key
                        rotation = 180;
                    }
                }
            } else {
                if (upPressed) { //If Pressing up
                    rotation = Player.getRotationUpRight();
                } else if (downPressed) { //If Pressing down
                    rotation = Player.getRotationDownRight();
                } else { //Not pressing any key
                    rotation = 0;
                }
            }
        }
        //Setting player's gun rotation
        if (rotation != -999f) {
            float dif = Utility.angleDifference(gunAngle, rotation);
            float step = Utility.signOrOne(dif) * machineGunLerpSpeed;
            gunAngle = Utility.addDegrees(gunAngle, step);

            if (Math.abs(Utility.angleDifference(gunAngle, rotation))  <= Math.abs(step)) {
                gunAngle = rotation;
            }
        }
    }

    @Override
    public void update() {
        beginUpdate();
        {
            // The entity scale is pushed onto both root bones so the aircraft and gun skeletons
            // scale together.
            if (rootBone != null) {
                rootBone.setScaleX(getScaleX());
                rootBone.setScaleY(getScaleY());

                gunRootBone.setScaleX(getScaleX());
                gunRootBone.setScaleY(getScaleY());
            }
        }

        // RESPAWN starts off screen, so ground, wall and rider handling are skipped until the
        // aircraft is in view.
        if(mode != Mode.RESPAWN){
            checkGround();
            handleGroundCollision();
            resolveMovement();

            if (isPlayerInside())
                updateRider();
        }

        updateMode();

        handleInput();
        updateTurret();
        // Both skeletons flip when facingDirection is 1. Bullet and missile rotation follow the
        // same rule.
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == 1);
        machineGunAnimation.spineSkeleton.skeleton.setFlipX(facingDirection == 1);
        updateBodyRotation();
        updateLastPosition();
        updateAttachments();

        // Animation is advanced before collision, because the collision shape is read from the
        // skeleton's pose.
        animation.update();
        collision.update();
        updateTimers();
        updateEffects();
        endUpdate();



        if(dieExplosions != null) {
            dieExplosions.update();
        }
        // Refreshed at the end of the frame, and checkGround reads it on the next frame.
        halfHeight = getHalfHeight();
    }

    /**
     * Despite its name, this only chooses the body tilt. Moving toward the facing side tilts 10
     * and moving backward tilts -10. Up overrides with -10, and down levels the aircraft.
     */
    public final void updateVerticalDirection() {
        targetRotation = 0;
      if(rightPressed || leftPressed){
          if (facingDirection == movingDirection) {
              targetRotation = 10;
          } else {
              targetRotation = -10;
          }
      }

        if (upPressed) targetRotation = -10;
        else if (downPressed) targetRotation = 0;
    }

    /**
     * Probes 45% of half the width toward the direction of travel, and falls back to the rear
     * point. Only solid polygons push the aircraft down, and deadly ones destroy it at once.
     */
    @Override
    public void handleGroundCollision() {
        float x = position.x;
        float y = position.y - collision.getHeight() / 2f;
        y += velocity.y;
        float offset = (collision.getWidth() / 2f) * 0.45f;

        CollisionPoly collisionPoly = PolygonMap.getInstance().getPolygonAt(x + movingDirection * offset, y);
        if (collisionPoly == null) {
            collisionPoly = PolygonMap.getInstance().getPolygonAtMasked(x - movingDirection * offset, y, CollisionPoly.MASK_SURFACE);
        }

        if (collisionPoly != null && !collisionPoly.isPassThrough && !collisionPoly.isCeilingIgnored && !collisionPoly.isSideIgnored && !collisionPoly.isDeadly && !collisionPoly.isDamaging) {
            if (collisionPoly.isBottomIgnored) return;
            float groundY = Utility.closestValue(collisionPoly.getIntersectionsAtX(collisionPoly.hitX), y);
            // Pushes the aircraft below the polygon that its top edge reached, by the distance from
            // its top edge plus a 5 unit gap. Polys whose bottom is ignored are left alone.
            position.y = groundY + super.getCollisionTopOffset() + 5;
        } else if (collisionPoly != null && collisionPoly.isDeadly) {
            die(null, 1, false, true);
        }
    }

    @Override
    public boolean canBeControlled() {
        return true;
    }

    /**
     * When both keys of a pair are held, the later check wins: right over left and down over up.
     */
    public void updateMovingDirection() {

        if (leftPressed) {
            movingDirection = -1;
            applyHorizontalSpeed();
        }
        if (rightPressed) {
            movingDirection = 1;
            applyHorizontalSpeed();
        }
        if (upPressed) {
            verticalDirection = -1;
            applyVerticalSpeed();
        }
        if (downPressed) {
            verticalDirection = 1;
            applyVerticalSpeed();
        }
    }

    /**
     * Skipped while climbing so the aircraft is not snapped down. The probe sits halfHeight plus
     * the vertical velocity from the centre.
     */
    @Override
    public void checkGround() {
        if (upPressed)
            return;

        float offset = halfHeight;

        float pointX = position.x;
        float pointY = position.y;
        pointY += offset;
        pointY += velocity.y;
        float collisionOffset = (collision.getWidth() / 2f) * 0.45f;

        CollisionPoly collisionPoly = PolygonMap.getInstance().getPolygonAt(pointX + movingDirection * collisionOffset, pointY);
        if (collisionPoly == null) {
            collisionPoly = PolygonMap.getInstance().getPolygonAtMasked(pointX - movingDirection * collisionOffset, pointY, CollisionPoly.MASK_SURFACE);
        }

        if (collisionPoly == null)
            return;

        if (collisionPoly.isDamaging) {
            int otherAnimation = collisionPoly.isFire ? 2 : 1;
            applyDamage(null, collisionPoly.damage, otherAnimation);
            return;
        }
        if (collisionPoly.isDeadly) {
            die(null, 1, false, true);
            return;
        }

        float groundY = Utility.closestValue(collisionPoly.getIntersectionsAtX(collisionPoly.hitX), pointY);
        // Keeps a 10 unit gap below the ground. For example, groundY 500 and height 120 give 500 -
        // 60 - 10 = 430.
        position.y = groundY - collision.getHeight() / 2f - 10;
    }

    /**
     * Eases the body toward its tilt. The gun aim is applied to fireBone every frame.
     */
    public void updateBodyRotation() {
        rotation = Utility.interpolate(rotation, targetRotation, bodyRotLerpSpeed);
        fireBone.setRotation(gunAngle);
    }

    /**
     * Movement lock keeps the target speed at 0, so the aircraft only decelerates.
     */
    public void applyHorizontalSpeed() {horizontalSpeed = flySpeedHorizontal;
        if(movementLocked) horizontalSpeed = 0;
    }
    public void stopMovement() {
        horizontalSpeed = 0;
        verticalSpeed = 0;

    }
}
