package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.activeAbilities.MarkerMissle;
import com.taltavik.newgameproject.sf2.dda.DDA;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The player's plane (ID 100) and the base of the rides (PlayerAircraft, PlayerTank,
 * PlayerSubmarine). The plane is driven by a PlayerStateManager: touch drags and directional input
 * move planeTarget, and the plane fly state moves the plane onto it. Its guns are the bullet
 * spawners attached as children. The rides replace update() with their own modes and use the
 * shared health, damage, blink, immunity and ground handling below.
 */
public class Player extends GameObject {
    public static final int PLAYER_ID = 100;

    /** Run speed of the on-foot move states. */
    public static float BASE_SPEED = 6f;
    /** Game speed set by ViewGameplay.applyGameSpeed; scales the player's step. */
    public static float speedMultiplier = 1f;
    /** The step every ride simulates with, whatever the frame delta is. */
    public static float fixedDeltaTime = 1f;
    /** The step the player last moved with; player bullets move with it too. */
    public static float playerDeltaTime = 1f;
    /** Seconds a hurt blink lasts; the rides load it from their configs. */
    public static float hurtBlinkTime = 1.5f;
    /** Damage factor of the damage boost. */
    public static float damageBoostMultiplier = 2f;
    /** Vertical distance the screen scrolled in the last frame. */
    public static int scrollSpeedY;
    /** Namespace of the power-up guns the player carries now. */
    public static String currentPowerUpNamespace;
    /** Angle of the diagonal aim directions, measured from the horizontal. */
    public static float diagonalAngle = 45f;
    /** Plane speed for directional (key or controller) input, per frame. */
    public static float keyMoveSpeed = 12f;
    /** Seconds of immunity after a hurt. */
    public static float hurtImmuneTime = 1.5f;
    /** Seconds of immunity after a revive. */
    public static float reviveImmuneTime = 3f;

    /**
     * Animation ids used by the player states. The plane skeleton only has the SF2 plane
     * animations, so the hurt states keep flying and the victory states play the landing.
     */
    public static class AnimNames {
        public int emptyAnim;
        public int hurtAnim;
        public int hurtAirAnim;
        public int hurtAnimType2;
        public int hurtAnimType3;
        public int hurtDefaultAnim;
        public int victoryAnimType1;
        public int victoryAnimType2;
        public int victoryActionType1;
        public int victoryActionType2;

        public AnimNames() {
            emptyAnim = Constants.SF2.PLAYER_ANIMS.IDLE;
            hurtAnim = Constants.SF2.PLAYER_ANIMS.FLY;
            hurtAirAnim = Constants.SF2.PLAYER_ANIMS.FLY;
            hurtAnimType2 = Constants.SF2.PLAYER_ANIMS.FLY;
            hurtAnimType3 = Constants.SF2.PLAYER_ANIMS.FLY;
            hurtDefaultAnim = Constants.SF2.PLAYER_ANIMS.FLY;
            victoryAnimType1 = Constants.SF2.PLAYER_ANIMS.LANDING;
            victoryAnimType2 = Constants.SF2.PLAYER_ANIMS.LANDING;
            victoryActionType1 = Constants.SF2.PLAYER_ANIMS.FLY;
            victoryActionType2 = Constants.SF2.PLAYER_ANIMS.FLY;
        }
    }

    // state machine
    public PlayerStateManager controller;
    public AnimNames animNames;
    public int characterType = 1;
    public int playerIndex;
    /** 0 land, 1 air, 2 water; from the map property "playerType". */
    public int playerType = 1;

    // input
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean jumpPressed;
    public boolean shootPressed;
    public boolean braking;
    public boolean movementLocked;
    public boolean forceStopHorizontal;
    public boolean isAiming;
    public boolean isFiring;
    /** Control layout id handed to ControllerManager. */
    public int controls;
    public boolean active = true;
    public boolean frozen;
    /** While a tutorial step runs, only these actions reach the player; null allows all. */
    public AG2Action[] tutorialActions;

    // plane movement
    public Point planeTarget;
    public Point dragOffset;
    public Point lastPosition;
    public Point targetPoint;
    public float landingProgress;
    public float speedBoost = 1f;
    public float slopeAngle;
    public int movementState;
    public float fallSpeedMultiplier = 1f;
    public float halfHeight;
    public boolean skipGroundCheck;
    public CollisionPoly groundPoly;

    // health
    public float baseHP;
    public int lives = 999;
    public boolean isInvincible;
    public boolean ignoreCollision;
    public boolean hidden;
    public boolean isUntargetable;
    public boolean revived;
    public boolean inDropPod;
    public float dropPodOffset;
    public Timer blinkTimer;
    public Timer hurtBlinkTimer;
    public Timer immuneTimer;
    public Timer damageBoostTimer;
    public Timer gameOverTimer;
    public boolean blinkVisible = true;
    public boolean damageBoostActive;
    public float damageMultiplier = 1f;
    public int depth;

    // guns and abilities
    public BulletData bulletData;
    public Gun currentGun;
    public Timer gunSwitchTimer;
    public ArrayList powerUpSpawners;
    /** Power-up spawners this player has put on the level map; they stay there once added. */
    public ArrayList mappedSpawners;
    /** Offset of each power-up gun from the plane. */
    public DictionaryKeyValue gunOffsets;
    public float abilityRotation;
    public float deathNovaInterval = 10f;
    public float lifeStealInterval = 10f;
    public float powerUpSpeed;
    public float bulletHPMultiplier = 1f;
    public boolean catchingBullets;
    public Point bulletCatchPoint;
    public float bulletCatchRadius;
    public float bulletCatchSpeed;
    public boolean shockwaveActive;
    public Point shockwavePosition;
    public int shockwaveRadius = 400;
    public Timer shockwaveTimer;
    public boolean chaserFallEnabled;
    public boolean targetFallEnabled;

    // bones
    public Bone rootBone;
    public Bone gunRootBone;
    public Bone gunBone;
    public Bone bodyBone;
    public Bone altBone;
    public Bone headBone;
    public Bone leftHandBone;
    public Bone rightHandBone;
    public Bone abilityBone;
    public Bone anchorBone;
    public Bone playerInBone;

    // rides
    public boolean playerInside;
    public Player rideToEnter;
    public Entity attachedVfx;
    public Entity linkedEntity;
    public Entity heldItem;
    public DieExplosions dieExplosions;
    public DirectionPointer showTutorial;

    public Player(int id, BulletData bulletData, EntityMapInfo entityMapInfo) {
        super(id);
        this.ID = id;
        this.type = id;
        this.bulletData = bulletData != null ? bulletData : new BulletData();
        planeTarget = new Point(0, 0);
        dragOffset = new Point(0, 0);
        lastPosition = new Point(0, 0);
        targetPoint = new Point(0, 0);
        bulletCatchPoint = new Point(0, 0);
        shockwavePosition = new Point(0, 0);
        powerUpSpawners = new ArrayList();
        mappedSpawners = new ArrayList();
        gunOffsets = new DictionaryKeyValue();
        hurtBlinkTimer = new Timer(hurtBlinkTime);
        blinkTimer = new Timer(0.1f);
        immuneTimer = new Timer(hurtImmuneTime);
        damageBoostTimer = new Timer(10f);
        gunSwitchTimer = new Timer(0.3f);
        shockwaveTimer = new Timer(0.5f);
        tintColor = new Color(Color.WHITE);
        animNames = new AnimNames();
        if (entityMapInfo != null) {
            this.entityMapInfo = entityMapInfo;
            loadMapInfo(entityMapInfo, false);
        }
        // Rides build their skeletons here, before their own constructors put them in the enter
        // mode, which already plays an animation.
        loadAnimations(this.entityMapInfo);
        if (animation != null) {
            createCollision();
            // The body under control meets enemies, their bullets and pickups; a ride left behind
            // turns to the rideable layer when it hands control back.
            collision.setLayer("playerLayer");
        }
        if (id == PLAYER_ID) {
            applyPlayerHealth();
            if (animation != null) {
                controller = new PlayerStateManager(this);
            }
        }
        initialize();
    }

    public static void _initStatic() {
        speedMultiplier = 1f;
        playerDeltaTime = fixedDeltaTime;
        scrollSpeedY = 0;
        currentPowerUpNamespace = null;
    }

    //region setup

    /**
     * Takes the name, position, scale and the player properties of a map entry.
     */
    public void loadMapInfo(EntityMapInfo info, boolean isDynamic) {
        if (info.name != null) {
            name = info.name;
        }
        if (info.position != null) {
            // z is the map depth, as for every map entity: the draw order and the player's depth.
            position.set(info.position[0], info.position[1], info.position.length > 2 ? info.position[2] : 0);
            drawOrder = position.z;
            depth = (int) position.z;
        }
        if (info.scale != null) {
            setScale(Math.abs(info.scale[0]), Math.abs(info.scale[1]));
            facingDirection = info.scale[0] < 0 ? -1 : 1;
        }
        if (info.properties != null) {
            String typeName = (String) info.properties.get("playerType");
            if (typeName != null) {
                playerType = typeName.equals("land") ? 0 : typeName.equals("water") ? 2 : 1;
            }
            String character = (String) info.properties.get("characterType");
            if (character != null) {
                characterType = Integer.parseInt(character);
            }
        }
        planeTarget.set(position.x, position.y);
        lastPosition.set(position.x, position.y);
    }

    /**
     * Builds the skin's plane skeleton and looks up the bones the guns, drones and abilities follow.
     * The rides override this with their own skeletons.
     */
    public void loadAnimations(EntityMapInfo info) {
        BitmapCacher.loadPlayerSkeleton();
        if (BitmapCacher.playerSkeleton == null) {
            // The skin is still downloading; the plane has no skeleton until the next load.
            return;
        }
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
        Skeleton skeleton = animation.spineSkeleton.skeleton;
        rootBone = skeleton.getRootBone();
        bodyBone = findBoneOr(skeleton, "body", rootBone);
        gunBone = findBoneOr(skeleton, "gun", bodyBone);
        gunRootBone = findBoneOr(skeleton, "gunRoot", gunBone);
        altBone = skeleton.findBone("gunAlt");
        headBone = skeleton.findBone("head");
        leftHandBone = skeleton.findBone("leftHand");
        rightHandBone = skeleton.findBone("rightHand");
        abilityBone = findBoneOr(skeleton, "ability", rootBone);
        anchorBone = findBoneOr(skeleton, "anchor", rootBone);
        playerInBone = findBoneOr(skeleton, "playerIn", rootBone);
        animation.setAnimation(Constants.SF2.PLAYER_ANIMS.TAKEOFF, false, 1);
        onAnimationsLoaded();
    }

    private static Bone findBoneOr(Skeleton skeleton, String boneName, Bone fallback) {
        Bone bone = skeleton.findBone(boneName);
        return bone != null ? bone : fallback;
    }

    /**
     * Called once the skeletons and bones exist: prepares the explosions of a destroyed body.
     */
    public void onAnimationsLoaded() {
        String[] names = {"smallBlast", "inAirExplosionBIG"};
        int[] hashes = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            hashes[i] = PlatformService.hashStringKey(names[i]);
        }
        dieExplosions = new DieExplosions(this, hashes, VFX.SMALL_BLAST, 0.2f, animation.spineSkeleton.skeleton.getBones());
        updateLastPosition();
    }

    public void createCollision() {
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
    }

    /**
     * Applies the generic values of a player config (HP, gravity, speed) and makes sure the body is
     * built, so the rides' constructors can read their bones afterwards.
     */
    public void applyConfig(ConfigrationAttributes config) {
        if (animation == null) {
            loadAnimations(entityMapInfo);
            if (animation != null) {
                createCollision();
            }
        }
        if (config == null || config.attributes == null) {
            return;
        }
        String gravityValue = (String) config.attributes.get("gravity");
        if (gravityValue != null) {
            gravity = Float.parseFloat(gravityValue);
        }
        String maxFall = (String) config.attributes.get("maxVelocityY");
        if (maxFall != null) {
            maxVelocityY = Float.parseFloat(maxFall);
        }
        String speed = (String) config.attributes.get("baseSpeed");
        if (speed != null) {
            BASE_SPEED = Float.parseFloat(speed);
        }
        halfHeight = getHalfHeight();
    }

    /**
     * HP of the level: the difficulty's max HP scaled by the dynamic difficulty, and the lives the
     * remote config gives the level (999 means no lives counter).
     */
    public void applyPlayerHealth() {
        float levelHP = LevelInfo.getCurrentLevel() != null ? DDA.getPlayerMaxHP() : 10f;
        if (levelHP <= 0) {
            levelHP = 10f;
        }
        baseHP = levelHP * (1 + DynamicDifficulty.getPlayerHpMultiplier());
        maxHP = baseHP;
        currentHP = maxHP;
        if (Game.playerLivesJson != null && LevelInfo.getCurrentLevel() != null) {
            lives = Game.playerLivesJson.optInt(LevelInfo.getCurrentLevel().getId() + "", 999);
        }
    }

    /**
     * Puts the state machine in its first state. The rides override this with their enter mode.
     */
    public void initState() {
        if (controller == null) {
            controller = new PlayerStateManager(this);
        } else {
            controller.initCurrentState();
        }
    }

    /**
     * Clears the per-life state: motion, input and all timers.
     */
    public void initialize() {
        velocity.x = 0;
        velocity.y = 0;
        dragOffset.set(0, 0);
        clearInput();
        hidden = false;
        blinkVisible = true;
        hurtBlinkTimer.stop();
        blinkTimer.stop();
        immuneTimer.stop();
        gunSwitchTimer.stop();
        isImmune = false;
        halfHeight = getHalfHeight();
    }

    //endregion

    //region frame update

    @Override
    public void update() {
        beginUpdate();
        onPreUpdate();
        if (active && !frozen) {
            applyInputMovement();
        }
        if (controller != null) {
            controller.update();
        }
        isFiring = isShooting();
        updateLimits();
        if (animation != null) {
            animation.update();
        }
        if (collision != null) {
            collision.update();
        }
        updateTimers();
        updateAttachments();
        updateEffects();
        if (dieExplosions != null) {
            dieExplosions.update();
        }
        updateLastPosition();
        onPostUpdate();
        endUpdate();
    }

    /**
     * The level restarts this object: a fresh life.
     */
    @Override
    public void resetGameObject() {
        initialize();
    }

    /**
     * The occasional work: the bounds the grid files the player under.
     */
    @Override
    public void delayedUpdate() {
        updateObjectBounds();
    }

    @Override
    public void setDeltaTime(float dt) {
        playerDeltaTime = fixedDeltaTime * speedMultiplier;
        super.setDeltaTime(playerDeltaTime);
    }

    /**
     * Start of the frame: keeps last frame's position for the direction checks of the states.
     */
    public void beginUpdate() {
        oldX = position.x;
        oldY = position.y;
    }

    /**
     * End of the frame: the scroll and the points other objects aim at follow the new position.
     */
    public void endUpdate() {
        if (SimpleObject.getInstance() != null) {
            scrollSpeedY = (int) (SimpleObject.getInstance().position.y - SimpleObject.getInstance().oldY);
        }
        targetPoint.set(position.x, position.y);
        bulletCatchPoint.set(position.x, position.y);
        isUntargetable = hidden || inDropPod || isDead();
        // Chaser bullets read the same state as the entity's targetable flag.
        targetable = !isUntargetable;
    }

    public void onPreUpdate() {
        halfHeight = getHalfHeight();
    }

    public void onPostUpdate() {
        if (tintColor != null && animation != null) {
            animation.spineSkeleton.skeleton.setColor(tintColor);
        }
    }

    /**
     * Moves planeTarget by the touch drag collected since the last frame and by the held
     * directions, and keeps it on screen. Any movement also counts as an action for the states.
     */
    public void applyInputMovement() {
        float dx = dragOffset.x;
        float dy = dragOffset.y;
        dragOffset.set(0, 0);
        if (!movementLocked) {
            float step = keyMoveSpeed * speedBoost * deltaTime;
            if (leftPressed) dx -= step;
            if (rightPressed) dx += step;
            if (upPressed) dy -= step;
            if (downPressed) dy += step;
        } else {
            dx = 0;
            dy = 0;
        }
        if (dx != 0 || dy != 0) {
            planeTarget.x += dx;
            planeTarget.y += dy;
            if (dx != 0) {
                movingDirection = dx < 0 ? -1 : 1;
            }
            if (controller != null && controller.currentState != null) {
                controller.onAction(0);
            }
        }
        clampToCamera(planeTarget);
    }

    public final void clampToCamera(Point point) {
        float halfW = collision != null ? collision.getWidth() / 2f : 0;
        float halfH = collision != null ? collision.getHeight() / 2f : 0;
        float left = CameraController.getLeft() + halfW;
        float right = CameraController.getRight() - halfW;
        float top = CameraController.getTop() + halfH;
        float bottom = CameraController.getBottom() - halfH;
        if (right > left) {
            point.x = Math.max(left, Math.min(right, point.x));
        }
        if (bottom > top) {
            point.y = Math.max(top, Math.min(bottom, point.y));
        }
    }

    /**
     * Keeps the body inside the camera while it is controlled.
     */
    public void updateLimits() {
        if (active && !isDead()) {
            clampToCamera(position);
        }
    }

    public void updateTimers() {
        updateHurtBlink();
        updateDamageBoost();
        updateImmunity();
        updateStatusTimers();
    }

    /**
     * Flashes the body while the hurt blink runs.
     */
    public void updateHurtBlink() {
        if (hurtBlinkTimer.isRunning()) {
            if (hurtBlinkTimer.advance(deltaTime)) {
                hurtBlinkTimer.stop();
                blinkTimer.stop();
                blinkVisible = true;
            } else if (blinkTimer.advance(deltaTime)) {
                blinkVisible = !blinkVisible;
            }
        }
        updateBlink();
    }

    /**
     * Shows the blink on the body through the tint alpha.
     */
    public void updateBlink() {
        if (tintColor != null) {
            tintColor.a = blinkVisible ? 1f : 0.3f;
        }
    }

    public void updateImmunity() {
        if (immuneTimer.isRunning() && immuneTimer.advance(deltaTime)) {
            immuneTimer.stop();
            isImmune = false;
        }
    }

    public void updateDamageBoost() {
        if (damageBoostActive && damageBoostTimer.advance(deltaTime)) {
            damageBoostTimer.stop();
            damageBoostActive = false;
        }
    }

    /**
     * The short timers: weapon switching and the shockwave.
     */
    public void updateStatusTimers() {
        if (gunSwitchTimer.isRunning() && gunSwitchTimer.advance(deltaTime)) {
            gunSwitchTimer.stop();
        }
        if (shockwaveActive && shockwaveTimer.advance(deltaTime)) {
            shockwaveTimer.stop();
            shockwaveActive = false;
        }
    }

    /**
     * Attached VFX and a held item follow the body.
     */
    public void updateAttachments() {
        if (attachedVfx != null) {
            if (attachedVfx.shouldRemove()) {
                attachedVfx = null;
            } else if (playerInBone != null) {
                attachedVfx.position.set(playerInBone.getWorldX(), playerInBone.getWorldY());
            }
        }
        if (heldItem != null) {
            heldItem.position.set(position.x, position.y);
        }
    }

    /**
     * Linked effects (a laser's muzzle, for example) follow the gun bone.
     */
    public void updateEffects() {
        if (linkedEntity != null) {
            if (linkedEntity.shouldRemove()) {
                linkedEntity = null;
            } else {
                Bone bone = getGunBone();
                if (bone != null) {
                    linkedEntity.position.set(bone.getWorldX(), bone.getWorldY());
                }
            }
        }
    }

    /**
     * A hidden or dead body stops taking collisions.
     */
    public void updateCollisionState() {
        ignoreCollision = hidden || isDead();
    }

    public void updateLastPosition() {
        movementState = (position.x != lastPosition.x) ? 2 : 0;
        lastPosition.x = position.x;
        lastPosition.y = position.y;
    }

    /**
     * The on-foot player that rides this body is carried along with it.
     */
    public void updateRider() {
        if (ViewGameplay.playerManager == null) {
            return;
        }
        Player rider = ViewGameplay.playerManager.getRider(this);
        if (rider != null) {
            rider.position.set(position.x, position.y - halfHeight);
            rider.velocity.x = 0;
            rider.velocity.y = 0;
        }
    }

    public void updateCamera() {
        if (CameraController.getTarget() != this) {
            CameraController.setTarget(this);
        }
    }

    //endregion

    //region ground and gravity

    public void beforeGroundCheck() {
        if (groundPoly != null) {
            groundPoly.attachedEntities.remove(this);
            groundPoly = null;
        }
    }

    /**
     * Probes below the feet and stands on the ground it finds while falling; deadly ground kills.
     */
    public void checkGround() {
        beforeGroundCheck();
        if (skipGroundCheck || PolygonMap.getInstance() == null) {
            return;
        }
        float y = position.y + halfHeight + velocity.y;
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(position.x, y);
        if (poly != null && velocity.y > 0 && !poly.isPassThrough && !poly.isDisabled) {
            if (poly.isDeadly) {
                die(null, 1, false, true);
                return;
            }
            alignToGround(poly, y);
            if (isOnGround) {
                onLanded();
            }
        } else {
            isOnGround = false;
        }
    }

    /**
     * Pushes the body out of a ceiling it has run into.
     */
    public void handleGroundCollision() {
        if (PolygonMap.getInstance() == null) {
            return;
        }
        float y = position.y - halfHeight + velocity.y;
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(position.x, y);
        if (poly != null && velocity.y < 0 && !poly.isPassThrough && !poly.isDisabled && !poly.isCeilingIgnored) {
            float[] crossings = poly.getIntersectionsAtX(position.x);
            if (crossings != null) {
                position.y = Utility.closestValue(crossings, y) + halfHeight;
            }
            velocity.y = 0;
        }
    }

    public void alignToGround(CollisionPoly poly, float y) {
        float[] crossings = poly.getIntersectionsAtX(position.x);
        if (crossings == null) {
            isOnGround = false;
            return;
        }
        position.y = Utility.closestValue(crossings, y) - halfHeight;
        groundPoly = poly;
        poly.attachedEntities.add(this);
        isOnGround = true;
    }

    public void onLanded() {
        velocity.y = 0;
        landingProgress = 1f;
    }

    /**
     * Falls under gravity, scaled by fallSpeedMultiplier and capped at maxVelocityY.
     */
    public void applyGravity(float dt) {
        if (isOnGround) {
            return;
        }
        velocity.y += gravity * fallSpeedMultiplier * dt;
        if (maxVelocityY > 0 && velocity.y > maxVelocityY) {
            velocity.y = maxVelocityY;
        }
        position.y += velocity.y * dt;
    }

    public boolean canJump() {
        return isOnGround && !isDead();
    }

    /**
     * A moving platform the player stands on carries it to a new spot.
     */
    public void moveTo(float x, float y) {
        position.x = x;
        position.y = y;
        planeTarget.set(x, y);
    }

    public void stopHorizontalVelocity() {
        velocity.x = 0;
    }

    public void stopMovement() {
        velocity.x = 0;
        velocity.y = 0;
        planeTarget.set(position.x, position.y);
    }

    public float getHalfHeight() {
        return collision != null ? collision.getHeight() / 2f : 0;
    }

    public float getCollisionWidth() {
        return collision != null ? collision.getWidth() : 0;
    }

    public float getCollisionTopOffset() {
        return collision != null ? position.y - collision.getTop() : 0;
    }

    //endregion

    //region input

    /**
     * A tutorial step shows these actions and lets only them through; null ends the restriction.
     */
    public void setTutorialActions(AG2Action[] actions) {
        tutorialActions = actions;
    }

    public final boolean isActionAllowed(AG2Action action) {
        if (tutorialActions == null) {
            return true;
        }
        for (int i = 0; i < tutorialActions.length; i++) {
            if (tutorialActions[i] == action) {
                return true;
            }
        }
        return false;
    }

    public void onInputAction(AG2Action action) {
        if (!isActionAllowed(action)) {
            return;
        }
        switch (action) {
            case LEFT:
                leftPressed = true;
                facingDirection = -1;
                break;
            case RIGHT:
                rightPressed = true;
                facingDirection = 1;
                break;
            case UP:
                upPressed = true;
                break;
            case DOWN:
                downPressed = true;
                break;
            case JUMP:
                jumpPressed = true;
                if (rideToEnter != null && !isPlayerInside() && ViewGameplay.playerManager != null) {
                    ViewGameplay.playerManager.enterRide(this, rideToEnter);
                }
                break;
            case SHOOT:
                shootPressed = true;
                isAiming = true;
                break;
        }
        if (controller != null && controller.currentState != null) {
            controller.onAction(action.ordinal());
        }
    }

    public void onInputRelease(AG2Action action) {
        switch (action) {
            case LEFT:
                leftPressed = false;
                break;
            case RIGHT:
                rightPressed = false;
                break;
            case UP:
                upPressed = false;
                break;
            case DOWN:
                downPressed = false;
                break;
            case JUMP:
                jumpPressed = false;
                break;
            case SHOOT:
                shootPressed = false;
                isAiming = false;
                break;
        }
    }

    public void clearInput() {
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        jumpPressed = false;
        shootPressed = false;
        isAiming = false;
    }

    public boolean canBeControlled() {
        return active && !frozen && !isDead();
    }

    /**
     * Control comes back to this body after a ride: its controls show again and the camera follows.
     */
    public void releaseControl() {
        setActive(true);
        hidden = false;
        updateCamera();
    }

    public void setActive(boolean value) {
        active = value;
        if (!value) {
            clearInput();
            dragOffset.set(0, 0);
        }
    }

    public void deactivate() {
        setActive(false);
        isFiring = false;
    }

    /**
     * Stops the player where it is, for a reward pick or a cut scene.
     */
    public void freeze() {
        frozen = true;
        clearInput();
        stopMovement();
    }

    public boolean isFrozen() {
        return frozen;
    }

    public boolean isDisabled() {
        return isDisabled || frozen || !active;
    }

    //endregion

    //region health and damage

    /**
     * Any damage a game object deals to the player (bullets, lasers, explosions).
     */
    public void takeDamage(Entity source, float amount) {
        applyDamage(source, amount, 1);
    }

    /**
     * The player's damage rule: immune, invincible or dying bodies refuse it and tell the bullet so
     * with event 12; fatal damage kills; anything else hurts and is confirmed with event 11.
     */
    public void applyDamage(Entity source, float amount, int hitType) {
        if (!canTakeDamage() || isImmuneTo(source)) {
            rejectBullet(source);
            return;
        }
        if (isFatalDamage(amount)) {
            die(source, hitType, false, false);
            return;
        }
        reduceHealth(amount);
        if (source != null) {
            source.onExternalEvent(11, this);
        }
        onHurt(hitType);
    }

    /**
     * A hurt body blinks and stays immune for a moment. A plane flies on, as a hurt aircraft ride
     * does; a body on land or water enters the hurt state, which it leaves on the next input.
     */
    public void onHurt(int hitType) {
        playHurtEffect();
        startHurtBlink();
        setImmuneTime(hurtImmuneTime);
        DDA.onPlayerHurt();
        if (playerType != 1 && controller != null && controller.currentState != null && !controller.isDying()) {
            PlayerStateHurt hurt = (PlayerStateHurt) controller.getState(15);
            hurt.hurtType = hitType;
            if (controller.currentState != hurt) {
                controller.changeState(hurt);
            }
        }
    }

    public void reduceHealth(float amount) {
        currentHP -= amount;
        if (currentHP < 0) {
            currentHP = 0;
        }
    }

    public boolean isFatalDamage(float amount) {
        return currentHP - amount <= 0;
    }

    /**
     * A body never damages itself, and its own children (shields, drones, guns) never hurt it.
     */
    public boolean isImmuneTo(Entity source) {
        if (source == null) {
            return false;
        }
        if (source == this) {
            return true;
        }
        if (source.isBullet && source.bullet.owner == this) {
            return true;
        }
        return source.parent == (Object) this;
    }

    public boolean canTakeDamage() {
        return !isImmune && !isInvincible() && !isDead() && !hidden && !inDropPod && !ignoreCollision;
    }

    public boolean isVulnerable() {
        return canTakeDamage();
    }

    public boolean isInvincible() {
        return isInvincible;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isDead() {
        return currentHP <= 0 || (controller != null && controller.currentState != null && controller.isDying());
    }

    /**
     * Starts the death: the state machine plays the die state, which later offers the revive.
     */
    public void die(Entity killer, int hitType, boolean meleeAttack, boolean instantKill) {
        if (isInvincible() && !instantKill) {
            return;
        }
        currentHP = 0;
        isFiring = false;
        if (controller != null) {
            controller.die(killer, hitType, instantKill);
        }
    }

    /**
     * A bullet that hit without effect is told so with event 12.
     */
    public void rejectBullet(Entity entity) {
        if (entity != null && entity.isBullet) {
            entity.bullet.onExternalEvent(12, this);
        }
    }

    public void playHurtEffect() {
        SoundManager.playSoundSimple(363, 1f, false);
        PlatformService.vibrate(100);
    }

    public void startHurtBlink() {
        hurtBlinkTimer.setDuration(hurtBlinkTime);
        hurtBlinkTimer.startSafely();
        blinkTimer.startSafely();
        blinkVisible = false;
    }

    public void setImmuneTime(float seconds) {
        isImmune = true;
        immuneTimer.setDuration(seconds);
        immuneTimer.startSafely();
    }

    /**
     * A health orb that reached the player heals it by the difficulty's refill, up to max HP.
     */
    public void onHealthOrbReached() {
        if (isDead()) {
            return;
        }
        float refill = DDA.getHpRefill();
        if (refill <= 0) {
            refill = maxHP * 0.1f;
        }
        currentHP = Math.min(maxHP, currentHP + refill);
    }

    /**
     * A marker missile launched by the player hit its target: the shot counts for accuracy.
     */
    public void onMissileHit(MarkerMissle missile) {
        com.taltavik.newgameproject.ScoreManager.accuracy.recordHit(ID);
    }

    /**
     * Back from the save-me screen (or on a spare life): full health, a short immunity blink, the
     * guns firing again and a shockwave around the plane.
     */
    public void revive() {
        currentHP = maxHP;
        hidden = false;
        initialize();
        setImmuneTime(reviveImmuneTime);
        startHurtBlink();
        if (dieExplosions != null) {
            dieExplosions.stop();
        }
        if (controller != null && controller.currentState != null) {
            controller.revive();
        }
        ArrayList children = childrenList;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                Entity child = (Entity) children.get(i);
                if (child != null && child.ID == 353) {
                    ((BulletSpawner) child).activate();
                }
            }
        }
        if (animation != null) {
            animation.setAnimation(Constants.SF2.PLAYER_ANIMS.FLY, false, -1);
        }
        // The revived plane clears the enemies around it.
        startShockwave();
    }

    /**
     * Debug shortcut: the player comes back at once where it is.
     */
    public void forceRespawn() {
        revived = true;
        revive();
    }

    /**
     * Health as a percentage, for the charge bar.
     */
    public float getCharge() {
        return maxHP > 0 ? currentHP / maxHP * 100f : 0;
    }

    //endregion

    //region collisions

    @Override
    public boolean onCollision(GameObject other) {
        if (other.ID == 9992) {
            onSwitchCollision(other);
        } else {
            handleCollision(other);
        }
        return false;
    }

    /**
     * A solid enemy body cannot be flown through: the player is held where it was.
     */
    public void handleCollision(GameObject other) {
        if (other.enemy != null && other.enemy.isSolidBody && other.currentHP > 0) {
            position.x = oldX;
            position.y = oldY;
            planeTarget.set(oldX, oldY);
            stopHorizontalVelocity();
        }
    }

    /**
     * Event 10 is a hit from a bullet, a hazard or an enemy body, dealing the sender's damage; a
     * bullet adds the dynamic difficulty's share through takeDamage after it.
     */
    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        if (eventId == 10 && sender != null && sender.gameObject != null) {
            applyDamage(sender, sender.gameObject.damage, 1);
            return;
        }
        super.onExternalEvent(eventId, sender);
    }

    public void onSwitchCollision(GameObject other) {
        ((Switch_v2) other).onExternalEvent(603, this);
    }

    //endregion

    //region guns and abilities

    public boolean isShooting() {
        if (shootPressed) {
            return true;
        }
        ArrayList children = childrenList;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                Entity child = (Entity) children.get(i);
                if (child != null && child.ID == 353 && ((BulletSpawner) child).spawnTimer.isRunning()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFiringActive() {
        return isFiring && active;
    }

    public void equipGun(Gun gun) {
        if (currentGun == gun) {
            return;
        }
        Gun previous = currentGun;
        if (previous != null) {
            previous.onUnequip(gun);
            previous.stopSound();
        }
        currentGun = gun;
        if (gun != null) {
            gun.onEquip(previous);
            gunSwitchTimer.startSafely();
        }
        onGunChanged(gun);
    }

    /**
     * Hook for a new gun in hand; the plane keeps the gun's bullet data for its own shots.
     */
    public void onGunChanged(Gun gun) {
        if (gun != null && gun.bulletData != null) {
            bulletData = gun.bulletData;
        }
    }

    public boolean isSwitchingWeapon() {
        return gunSwitchTimer.isRunning();
    }

    public boolean isOverheated() {
        return currentGun != null && currentGun.maxAmmo > 0 && currentGun.ammo <= 0;
    }

    /**
     * The guns picked on the power-up screen replace the power-up guns the plane carries.
     */
    public void applyPowerUps(ArrayList spawners) {
        for (int i = 0; i < powerUpSpawners.size(); i++) {
            BulletSpawner spawner = (BulletSpawner) powerUpSpawners.get(i);
            spawner.setActive(false);
            removeChild(spawner);
        }
        powerUpSpawners.clear();
        addPowerUpGuns(spawners);
    }

    /**
     * Attaches power-up gun spawners to the plane and starts them. Each gun keeps the offset it
     * has in the gun map, from its parent there or from the map origin.
     */
    public void addPowerUpGuns(ArrayList spawners) {
        for (int i = 0; i < spawners.size(); i++) {
            BulletSpawner spawner = (BulletSpawner) spawners.get(i);
            if (powerUpSpawners.contains(spawner)) {
                continue;
            }
            if (!mappedSpawners.contains(spawner)) {
                Point offset = new Point(spawner.position);
                if (spawner.parent != null && spawner.parent != InvalidEntity.getInstance()) {
                    offset.set(spawner.position.x - spawner.parent.position.x, spawner.position.y - spawner.parent.position.y);
                    spawner.breakFromParent();
                }
                gunOffsets.put(spawner, offset);
                PolygonMap.getInstance().addEntity(spawner);
                mappedSpawners.add(spawner);
            }
            Point offset = (Point) gunOffsets.get(spawner);
            spawner.position.set(position.x + offset.x, position.y + offset.y);
            addChild(spawner);
            powerUpSpawners.add(spawner);
            spawner.activate();
            if (currentPowerUpNamespace == null || i == 0) {
                currentPowerUpNamespace = spawner.namespace;
            }
        }
    }

    /**
     * Applies an active ability; each ability reads its numbers from its attributes.
     */
    public void applyAbility(AbilityInfo info) {
        switch (info.abilityKey) {
            case "increaseMaxHP":
                increaseMaxHP(abilityValue(info, "hp", baseHP * 0.5f));
                break;
            case "increaseDamage":
                damageMultiplier *= abilityValue(info, "damage", 1.5f);
                break;
            case "increaseMaxHPAndDamage":
                increaseMaxHP(abilityValue(info, "hp", baseHP * 0.25f));
                damageMultiplier *= abilityValue(info, "damage", 1.25f);
                break;
            case "deathNova":
                deathNovaInterval = abilityValue(info, "interval", deathNovaInterval);
                break;
            case "lifeSteal":
                lifeStealInterval = abilityValue(info, "interval", lifeStealInterval);
                break;
            case "reducePowerUpInterval":
                powerUpSpeed = abilityValue(info, "speed", 0.5f);
                break;
            case "bulletCatch":
                catchingBullets = true;
                bulletCatchRadius = abilityValue(info, "radius", 200f);
                bulletCatchSpeed = abilityValue(info, "speed", 8f);
                break;
            case "bulletHP":
                bulletHPMultiplier = abilityValue(info, "multiplier", 2f);
                break;
            case "shockwave":
                shockwaveRadius = (int) abilityValue(info, "radius", 300f);
                break;
            case "chaserFall":
                chaserFallEnabled = true;
                break;
            case "targetFall":
                targetFallEnabled = true;
                break;
            default:
                Debug.print("Player ability without a player effect: " + info.abilityKey);
                break;
        }
    }

    private static float abilityValue(AbilityInfo info, String key, float fallback) {
        if (info.attributes == null) {
            return fallback;
        }
        Object value = info.attributes.get(key);
        return value != null ? Float.parseFloat((String) value) : fallback;
    }

    private void increaseMaxHP(float amount) {
        maxHP += amount;
        currentHP += amount;
    }

    public float getDeathNovaInterval() {
        return deathNovaInterval;
    }

    public float getLifeStealInterval() {
        return lifeStealInterval;
    }

    public boolean isCatchingBullets() {
        return catchingBullets && !isDead();
    }

    public boolean hasBulletHPMultiplier() {
        return bulletHPMultiplier != 1f;
    }

    public float getBulletHPMultiplier() {
        return bulletHPMultiplier;
    }

    /**
     * Sends a shockwave from the plane that kills the enemies within shockwaveRadius for half a
     * second.
     */
    public void startShockwave() {
        shockwavePosition.set(position.x, position.y);
        shockwaveActive = shockwaveRadius > 0;
        shockwaveTimer.startSafely();
    }

    public boolean isShockwaveActive() {
        return shockwaveActive;
    }

    public float getAbilityRotation() {
        return abilityRotation;
    }

    public void setAbilityRotation(float rotation) {
        abilityRotation = rotation;
    }

    //endregion

    //region bones and aim

    public static float getRotationUpRight() {
        return diagonalAngle;
    }

    public static float getRotationUpLeft() {
        return 180 - diagonalAngle;
    }

    public static float getRotationDownLeft() {
        return 180 + diagonalAngle;
    }

    public static float getRotationDownRight() {
        return 360 - diagonalAngle;
    }

    /**
     * Aim in world degrees (0 right, 90 up) from the held directions and the facing.
     */
    public int getAimAngle() {
        boolean right = facingDirection == 1;
        if (upPressed && !leftPressed && !rightPressed) return 90;
        if (downPressed && !leftPressed && !rightPressed) return 270;
        if (leftPressed) right = false;
        if (rightPressed) right = true;
        if (upPressed) return (int) (right ? getRotationUpRight() : getRotationUpLeft());
        if (downPressed) return (int) (right ? getRotationDownRight() : getRotationDownLeft());
        return right ? 0 : 180;
    }

    /**
     * The point enemies aim at.
     */
    public Point getTargetPoint() {
        return targetPoint;
    }

    public Bone getGunBone() {
        return gunBone;
    }

    public Bone getBodyBone() {
        return bodyBone;
    }

    public Bone getBaseBone() {
        return gunRootBone;
    }

    public Bone getAltBone() {
        return altBone;
    }

    public boolean isUsingAltBone() {
        return altBone != null && facingDirection == -1;
    }

    /**
     * True when the skeleton has the head and hand bones the beam weapons start from.
     */
    public boolean isSpineRigActive() {
        return headBone != null && leftHandBone != null && rightHandBone != null;
    }

    //endregion

    //region rides and transfers

    /**
     * Whether this body can take part in riding: an alive on-foot player can board, and the rides
     * say true to be boarded.
     */
    public boolean isRideable() {
        return !isDead() && active;
    }

    public boolean isVehicle() {
        return false;
    }

    public boolean isPlayerInside() {
        return playerInside;
    }

    /**
     * Called on the body that takes control after a transfer.
     */
    public void onTransferred(PlayerManager.TransferInfo info) {
        setActive(true);
        hidden = false;
        if (info.exitPosition != null) {
            position.set(info.exitPosition.x, info.exitPosition.y);
            planeTarget.set(position.x, position.y);
        }
        setImmuneTime(hurtImmuneTime);
        startHurtBlink();
    }

    /**
     * The drop pod has landed: the player appears at its target.
     */
    public void spawnAtPosition(float x, float y) {
        position.set(x, y);
        planeTarget.set(x, y);
        lastPosition.set(x, y);
        velocity.x = 0;
        velocity.y = 0;
        inDropPod = false;
        hidden = false;
    }

    public void dropHeldItem() {
        if (heldItem != null) {
            heldItem.breakFromParent();
            heldItem = null;
        }
    }

    //endregion

    //region level

    /**
     * The last wave is done: the player wins, once.
     */
    public void finishLevel(boolean instant) {
        if (ViewGameplay.levelFinished) {
            return;
        }
        ViewGameplay.levelFinished = true;
        clearInput();
        if (controller != null && controller.currentState != null) {
            controller.win();
        }
    }

    public void onLevelReady() {
        planeTarget.set(position.x, position.y);
        updateCamera();
    }

    public void spawnVictoryEffect() {
        VFX.createVFX(VFX.SPAWN_EFFECT_Y, position.x, position.y, true, -1, 0, 2, false, 1, 1, 1, 1, rootBone, this, false, false);
    }

    //endregion

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (hidden || inDropPod || animation == null) {
            return;
        }
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {
        if (controller != null && controller.currentState != null) {
            controller.onAnimationEvent(eventId, time, eventName);
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        if (animationId == Constants.SF2.PLAYER_ANIMS.TAKEOFF && animation != null) {
            animation.setAnimation(Constants.SF2.PLAYER_ANIMS.FLY, false, -1);
        }
    }

    @Override
    public void _deallocateClass() {
        if (dieExplosions != null) {
            dieExplosions.dispose();
        }
        dieExplosions = null;
        powerUpSpawners = null;
        mappedSpawners = null;
        gunOffsets = null;
        controller = null;
        currentGun = null;
        rideToEnter = null;
        attachedVfx = null;
        linkedEntity = null;
        heldItem = null;
        groundPoly = null;
        rootBone = null;
        gunRootBone = null;
        gunBone = null;
        bodyBone = null;
        altBone = null;
        headBone = null;
        leftHandBone = null;
        rightHandBone = null;
        abilityBone = null;
        anchorBone = null;
        playerInBone = null;
        super._deallocateClass();
    }
}
