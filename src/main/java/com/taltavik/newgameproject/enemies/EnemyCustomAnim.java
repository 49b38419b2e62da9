/*
 * Drives a Spine-animated enemy whose behaviour comes from a shared CSV of defaults merged with
 * per-entity map properties; the constructor builds the skeleton and collision, reads every
 * attribute, then computes bounds, parallax and an optional off-screen warning indicator. Each
 * frame updateMovement picks a positioning mode from state (following an entry-path skeleton,
 * easing back to a parent bone, pinned to a parent bone, or free velocity movement), sets
 * rotation, and ends in updateAnimation, which advances the skeleton, collision, warning indicator
 * and trails. Damage is filtered in takeHit; onDeath plays a die animation, and
 * onAnimationComplete later removes the enemy or starts an explosion. Switch and external events
 * change flags and state at runtime, and paint shifts the skeleton by the parallax offset before
 * drawing.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.HealthOrb;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.dda.DDA;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EnemyCustomAnim extends Enemy {
    /**
     * Hashed id of the "land" animation, played once by tryPlayEntryAnim when the enemy comes
     * within 30 units of its parent bone.
     */
    public static final int landAnimId = PlatformService.hashStringKey("land");
    /**
     * Shared by every instance and loaded once by loadConstantsFromConfig; getAttr and
     * getFloatAttr fall back to its defaultValues when a map property is absent.
     */
    public static ConfigrationAttributes configAttrs;
    /**
     * Static, so one bitmap serves every sniper enemy; paint draws it only when it is non-null,
     * and the first instance to run _deallocateClass disposes of it and clears it for all.
     */
    public static Bitmap sniperBitmap;

    // 0 = free, 2 = following the entry path, 3 = moving back to the parent bone
    public int state;
    /**
     * Bone named "enemyBone" in the entry-path skeleton; in state 2 the enemy's position is copied
     * from its world position each frame.
     */
    public Bone enemyBone;
    public Bone targetBone;
    /**
     * Created only when velocityX holds a comma list; it times how long each VelocitySet stays the
     * movement target.
     */
    public Timer velocitySetTimer;
    /**
     * Goal that moveStep and moveTowardsTarget ease velocity toward; starts as a copy of the
     * loaded velocity, is replaced by each velocity set, and has its signs flipped by
     * bounceOffCameraBounds.
     */
    public Point targetVelocity;
    /**
     * Sign of the map's x scale; -1 flips the skeleton in updateAnimation and adds 180 degrees to
     * angles aimed at the player.
     */
    public int facing;
    public int velocitySetIndex;
    public ArrayList velocitySets;
    public float velocityLerp;
    /**
     * Runs for 0.5 s; while it runs, state 3 cannot finish its approach to the parent bone.
     * External event 620 restarts it.
     */
    public Timer spawnGraceTimer;
    /**
     * Runs for 0.5 s from construction; until it stops, checkForRemove will not mark the enemy as
     * having been on screen.
     */
    public Timer lifeTimer;
    public float animWidth;
    public float animHeight;
    public BitmapTrail leftTrail;
    public BitmapTrail rightTrail;
    public BulletTrailMetaData leftTrailMeta;
    public BulletTrailMetaData rightTrailMeta;
    public boolean ignoreParentBoneScale;
    public BulletSpawner deathSpawner;
    public Enemy[] linkedEnemies;
    public String enemyToTint;
    public String pendingAnimName;
    public SpineSkeleton entrySkeleton;
    public int entryAnimId;
    public int[] entryAnimIds;
    public String[] entryAnimNames;
    public boolean rotateWithParentBone;
    /**
     * Default only; loadAttributes overwrites it with the parentBoneLerp attribute.
     */
    public float parentBoneLerp = 0.1F;
    public boolean isSniper;
    public ArrayList groundTrails;
    public float[] targetAngleGoals;
    public float[] targetLerps;
    public Timer smokeTimer;
    public int[] smokeVfxIds;
    public Bone smokeBone;
    /**
     * Set once in paint after the dash direction is fixed; only then does updateMovement move a
     * dashing enemy.
     */
    public boolean dashStarted;
    public VFXData dieVFX;
    public String[] hideConditions;
    public int coinsScatter;
    public float coinVelocityY;
    public float vfxBoundsMultiplier;
    public boolean lockX;
    public boolean lockY;
    /**
     * Set from the map "lockY" property and only zeroes vertical parallax in paint; lockY, by
     * contrast, comes from the moveInScreen attribute and selects bounce movement.
     */
    public boolean lockYFlag;
    public boolean rotateTargetBone;
    public Bone[] targetBones;
    public float[] targetAngles;
    public boolean velocityMoves;
    public boolean killAllOnDie;
    public int[] dieAnimIds;
    public boolean hurtEnemyAndPlayer;
    public float explosiveDamage;
    public float enemyDestroyRadius;
    public boolean critDmgOnly;
    public boolean ignoreDamageFromParent;
    public boolean shakeOnHurt;
    public boolean shakeOnHurtBig;
    public boolean rotateWithMovement;
    public boolean resetRotationOnDie;
    public boolean removeSpawnerOnDie;
    public boolean ignoreVelocityRotation;
    public float flyTime;
    public float flyLerp;
    public float flyAngle;
    public boolean removeIfNoChildren;
    public boolean ignoreEnemyBullet;
    public float boundsLeft;
    public float boundsRight;
    public float boundsTop;
    public float boundsBottom;
    public float rotationOffset;
    /**
     * While this runs, the branch that pins the enemy to its parent bone is skipped; when it
     * finishes, updateMovement switches to state 3 so the enemy eases back to the bone.
     */
    public Timer parentBoneIgnoreTimer;
    public boolean isPlane;
    public SpineSkeleton warningSkeleton;
    public String warningLoopCount;
    public boolean warningFromTop;
    public boolean showWarningIndicator;
    public Timer removeTimer;
    public Bone[] unusedBones;
    public boolean flyAway;
    /**
     * Becomes true only after the bounds were fully inside the paint rect once; removal on leaving
     * objectRemoveRect is checked only after that, so enemies spawned off screen are not removed
     * at once.
     */
    public boolean wasOnScreen;
    /**
     * Set once a bone has driven the position (state 2 or 3) and never cleared here, so
     * moveTowardsTarget is not used afterwards.
     */
    public boolean boneDriven;
    public boolean trailEnabled;
    public String trailType;
    public int trailLength;
    public int trailWidth;
    /**
     * Lets the first updateAnimation re-initialise the side trails and set their lerp parameters
     * exactly once.
     */
    public boolean trailsInitialized = false;
    public boolean dashPlayer;
    public boolean forceInsideBounds;
    public boolean targetPlayer;
    public float fixedTargetBoneRotation;
    public boolean entryFromParent;
    public boolean entryAnimPlayed;
    public boolean moveInScreenActive;
    public float moveInScreenLeftLimit;
    public float moveInScreenRightLimit;
    public float moveInScreenTopLimit;
    public float moveInScreenBottomLimit;
    public SkeletonResources resources;
    /**
     * -z/1000 when the map depth |z| exceeds 20, otherwise 0; paint multiplies the camera-to-enemy
     * offset by it.
     */
    public float parallaxFactor;
    /**
     * Guards _deallocateClass against being re-entered while it releases animation, resources,
     * collision and the superclass.
     */
    public boolean deallocating = false;
    /**
     * These constants mirror the values 0, 2 and 3 that state takes; updateMovement compares state
     * against the literal numbers.
     */
    public final int stateIdle;
    public final int stateEntering;
    public final int stateAttached;
    public Point parallaxPosition;
    public boolean hasExplosiveObject;

    public EnemyCustomAnim(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo) {
        super(432, entityMapInfo);
        this.stateIdle = 0;
        this.stateEntering = 2;
        this.stateAttached = 3;
        this.spawnGraceTimer = new Timer(0.5f);
        // Must run before initAnimation, because initAnimation reads entryPathAnim through
        // getAttr, which reads configAttrs.defaultValues.
        loadConstantsFromConfig();
        BitmapCacher.loadPowerUp();
        this.parallaxPosition = new Point(this.position);
        initAnimation(skeletonResources);
        // Spine's findBone returns null when no bone has this name, so skeletons without a
        // "boundingbox" bone leave this field null.
        this.targetBoneChaserBullet = this.animation.spineSkeleton.skeleton.findBone("boundingbox");
        // Collision is built before loadAttributes, whose hurtEnemyAndPlayer value then decides
        // which collision layer is set below.
        this.collision = new CollisionSpine(this.animation.spineSkeleton.skeleton);
        loadAttributes(entityMapInfo.properties);
        // Decides in onAnimationComplete whether the end of a die animation removes the enemy or
        // plays the explode animation.
        this.hasExplosiveObject = this.animation.spineSkeleton.findAnimation(Constants.EXPLOSIVE_OBJECT.EXPLODE) != null;
        if (this.hurtEnemyAndPlayer) {
            this.collision.setLayer("environmentalDamage");
        } else {
            this.collision.setLayer("enemyLayer");
        }
        initFromMapInfo(skeletonResources, entityMapInfo);
        // A null loop count loops the indicator forever; any other value goes through
        // Integer.parseInt, which throws on text that is not a whole number.
        if (this.showWarningIndicator) {
            SpineSkeleton warningSkeleton = new SpineSkeleton(null, BitmapCacher.warningScreenSkeleton);
            this.warningSkeleton = warningSkeleton;
            String loopCount = this.warningLoopCount;
            if (loopCount == null) {
                warningSkeleton.setAnimationByNameLooped("missileIndicator", true);
            } else {
                warningSkeleton.setAnimationByName("missileIndicator", Integer.parseInt(loopCount));
            }
        }
        // One update before the first frame so the collision shape and bounds reflect the initial
        // animation pose.
        this.animation.update();
        this.collision.update();
        // The hideCondition property is split on the pipe character, so "a|b" yields two
        // conditions.
        String hideCondition = (String) entityMapInfo.properties.get("hideCondition");
        if (hideCondition != null) {
            this.hideConditions = Utility.splitByRegex(hideCondition, "\\|");
        }
        if (entityMapInfo.properties.containsKey("mixing")) {
            applyMixing((String) entityMapInfo.properties.get("mixing"));
        }
        applyConfigAttributes(configAttrs);
        this.isInitialized = true;
        // initFromMapInfo stores only absolute scales, so the sign of the map x scale survives
        // only here as facing.
        this.facing = Utility.signum(entityMapInfo.scale[0]);
        // Copies velocity after loadAttributes set it, so free movement starts already at its
        // target speed and nothing eases until a set or switch changes the target.
        Point point = new Point();
        this.targetVelocity = point;
        point.setFrom(this.velocity);
        // Target bones are collected only here; if a switch turns rotateTargetBone on later,
        // targetBones stays null and updateMovement rotates nothing.
        if (this.rotateTargetBone) {
            initTargetBones();
        }
        Timer timer = new Timer(0.5f);
        this.lifeTimer = timer;
        timer.startSafely();
        // With negative vertical velocity, updateAnimation clamps the indicator no higher than 20%
        // of the camera height below the camera centre.
        if (this.velocity.y < 0.0f && this.showWarningIndicator) {
            this.warningFromTop = true;
        }
        // Either the entity name or the skeleton path containing "plane", in any letter case,
        // marks the enemy as a plane.
        if (this.name.toLowerCase().contains("plane")) {
            this.isPlane = true;
        }
        if (skeletonResources != null && skeletonResources.path.toLowerCase().contains("plane")) {
            this.isPlane = true;
        }
        this.targetBone = this.animation.spineSkeleton.skeleton.findBone("targetBone");
        // Only enemies that can be damaged count toward the shot count.
        if (!this.isImmune) {
            ScoreManager.incrementShotCount();
        }
    }

    /**
     * Parses "boneA-boneB,type,length,width[,custom[,param]]"; at least four fields are required
     * or indexing throws. "fireTrail" sets the fields and returns without building trails, and any
     * bone list other than exactly two names builds none. Without the custom flag, both trails use
     * a fixed length 3, width 6 and value 150 instead of the parsed numbers. Example:
     * "tipL-tipR,smoke,10,4" builds two trails with those fixed values.
     */
    private void initTrail(String str) {
        if (str != null) {
            this.trailEnabled = true;
            String[] split = str.split(",");
            String[] boneNames = split[0].split("-");
            this.trailType = split[1];
            this.trailLength = Integer.parseInt(split[2]);
            this.trailWidth = Integer.parseInt(split[3]);
            boolean customTrail = split.length > 4 ? Boolean.parseBoolean(split[4]) : false;
            int trailParam = split.length > 5 ? Integer.parseInt(split[5]) : 20;
            if (this.trailType.equals("fireTrail")) {
                return;
            }
            if (boneNames.length == 2) {
                this.leftTrail = new BitmapTrail();
                this.rightTrail = new BitmapTrail();
                if (customTrail) {
                    this.leftTrailMeta = new BulletTrailMetaData(this.trailType, this.trailLength, this.animation.spineSkeleton.skeleton.findBone(boneNames[0]), this.trailWidth, trailParam, 255);
                    this.rightTrailMeta = new BulletTrailMetaData(this.trailType, this.trailLength, this.animation.spineSkeleton.skeleton.findBone(boneNames[1]), this.trailWidth, trailParam, 255);
                } else {
                    this.leftTrailMeta = new BulletTrailMetaData(this.trailType, 3, this.animation.spineSkeleton.skeleton.findBone(boneNames[0]), 6, 150);
                    this.rightTrailMeta = new BulletTrailMetaData(this.trailType, 3, this.animation.spineSkeleton.skeleton.findBone(boneNames[1]), 6, 150);
                }
                this.leftTrail.initialize(this.leftTrailMeta, this);
                this.rightTrail.initialize(this.rightTrailMeta, this);
            }
        }
    }

    /**
     * The life timer stops after 0.5 s, and only then can being fully inside the paint rect set
     * wasOnScreen. Once on screen, leaving objectRemoveRect removes the enemy unless it has a real
     * parent, a parent whose ID is not -1, that still overlaps that rect.
     */
    private void checkForRemove() {
        if (this.lifeTimer.tick()) {
            this.lifeTimer.stop();
        }
        // Calls the superclass bounds test so the overrides in areObjectBoundsInsideRect (forced
        // bounds, warning indicator, entry path) cannot mark the enemy as seen.
        if (!this.wasOnScreen && super.areObjectBoundsInsideRect(PolygonMap.paintRect) && !this.lifeTimer.isRunning()) {
            this.wasOnScreen = true;
        }
        if (this.wasOnScreen && !Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
            Entity entity = this.parent;
            if (entity == null || entity.ID == -1) {
                this.trailEnabled = false;
                setRemove(true);
            } else if (!Utility.entityOverlapsRect(entity, PolygonMap.objectRemoveRect)) {
                this.trailEnabled = false;
                setRemove(true);
            }
        }
    }

    /**
     * True only when the entity exists, carries a bullet, and that bullet is critical; used so
     * critDmgOnly enemies skip camera shake.
     */
    private boolean isCriticalBullet(Entity entity) {
        Bullet bullet;
        return (entity == null || (bullet = entity.bullet) == null || !bullet.isCritical) ? false : true;
    }

    /**
     * Integrates first and bounces second, so the bounds test sees the position just reached this
     * frame.
     */
    private void moveInScreenStep() {
        moveStep();
        bounceOffCameraBounds();
    }

    /**
     * Loads the CSV only on the first call; every later instance reuses the same static
     * attributes.
     */
    public static void loadConstantsFromConfig() {
        if (configAttrs != null) {
            return;
        }
        configAttrs = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
    }

    private void loadAttributes(DictionaryKeyValue keyValue) {
        // Any nonzero acidicBodyDamage turns the body into a damaging one; bosses are forced to
        // damage 12 further down regardless.
        this.damage = getFloatAttr("acidicBodyDamage");
        if (this.damage != 0.0f) {
            this.isAcidBody = true;
        }
        this.showWarningLine = Boolean.parseBoolean(getAttr("showWarningLine"));
        this.isSolidBody = Boolean.parseBoolean(getAttr("isSolidBody"));
        // Speed reads the map property directly and falls back to the config movementSpeed field
        // rather than through getAttr.
        this.movementSpeed = keyValue.containsKey("speed") ? Float.parseFloat((String) keyValue.get("speed")) : configAttrs.movementSpeed;
        String attr = getAttr("velocityX");
        // A comma in velocityX selects a schedule: velocityY, velocityTimer and velocityLerp must
        // hold at least as many comma entries, matched by index, or indexing throws. Example:
        // "0,5", "3,3", "1,2", "0.1,0.05" start at velocity (0,3) with lerp 0.1 for 1 s, then
        // target (5,3) with lerp 0.05 for 2 s, after which the timer stops.
        if (attr.contains(",")) {
            String[] split = attr.split(",");
            String[] splitY = getAttr("velocityY").split(",");
            String[] splitTimer = getAttr("velocityTimer").split(",");
            String[] splitLerp = getAttr("velocityLerp").split(",");
            this.velocitySets = new ArrayList(split.length);
            for (int i = 0; i < split.length; i++) {
                VelocitySet velocitySet = new VelocitySet();
                velocitySet.velocityX = Float.parseFloat(split[i]);
                velocitySet.velocityY = Float.parseFloat(splitY[i]);
                velocitySet.duration = Float.parseFloat(splitTimer[i]);
                velocitySet.lerp = Float.parseFloat(splitLerp[i]);
                this.velocitySets.add(velocitySet);
            }
            this.velocitySetIndex = 0;
            // The first set is written into velocity itself, not just the target, so movement
            // starts at that speed without easing.
            this.velocity.x = ((VelocitySet) this.velocitySets.get(0)).velocityX;
            this.velocity.y = ((VelocitySet) this.velocitySets.get(this.velocitySetIndex)).velocityY;
            this.velocityLerp = ((VelocitySet) this.velocitySets.get(this.velocitySetIndex)).lerp;
            float duration = ((VelocitySet) this.velocitySets.get(this.velocitySetIndex)).duration;
            Timer timer = new Timer(duration);
            this.velocitySetTimer = timer;
            timer.startSafely();
        } else {
            this.velocity.x = Float.parseFloat(getAttr("velocityX"));
            this.velocity.y = Float.parseFloat(getAttr("velocityY"));
            this.velocityLerp = Float.parseFloat(getAttr("velocityLerp"));
        }
        this.isImmune = Boolean.parseBoolean(getAttr("isImmune"));
        this.ignoreVelocityRotation = Boolean.parseBoolean(getAttr("ignoreVelocityBasedRotation"));
        this.isSniper = Boolean.parseBoolean(getAttr("isSniper"));
        // Stored inverted: rotation follows the parent bone unless dontRotateWithParentBone is
        // true.
        this.rotateWithParentBone = !Boolean.parseBoolean(getAttr("dontRotateWithParentBone"));
        // Either spelling of the attribute enables ignoring bullets of type 1.
        this.ignoreBullets = Boolean.parseBoolean(getAttr("ignoreBullet")) || Boolean.parseBoolean(getAttr("ignoreBullets"));
        this.ignoreEnemyBullet = Boolean.parseBoolean(getAttr("ignoreEnemyBullet"));
        this.hurtEnemyAndPlayer = Boolean.parseBoolean(getAttr("hurtEnemyAndPlayer"));
        this.explosiveDamage = Float.parseFloat(getAttr("explosiveDamage"));
        this.targetPlayer = Boolean.parseBoolean(getAttr("targetPlayer"));
        this.dashPlayer = Boolean.parseBoolean(getAttr("dashPlayer"));
        this.ignoreParentBoneScale = Boolean.parseBoolean(getAttr("ignoreParentBoneScale"));
        // Levels with a manifest always ignore the parent bone's scale, overriding the attribute.
        if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getLevelIndex())) {
            this.ignoreParentBoneScale = true;
        }
        this.removeSpawnerOnDie = Boolean.parseBoolean(getAttr("removeBulletSpawnerOnDie"));
        this.shakeOnHurt = Boolean.parseBoolean(getAttr("shakeOnHurt"));
        this.shakeOnHurtBig = Boolean.parseBoolean(getAttr("shakeOnHurtBig"));
        this.ignoreDamageFromParent = Boolean.parseBoolean(getAttr("ignoreDamageFromParent"));
        this.resetRotationOnDie = Boolean.parseBoolean(getAttr("resetRotationOnDie"));
        this.showWarningIndicator = Boolean.parseBoolean(getAttr("showWarningIndicator"));
        this.isBoss = Boolean.parseBoolean(getAttr("isBoss"));
        this.warningLoopCount = getAttr("WarningLoopCount");
        this.rotateWithMovement = Boolean.parseBoolean(getAttr("rotateWithMovement"));
        // Map z rotation becomes the angle that state 3 blends the rotation toward.
        this.rotationOffset = this.entityMapInfo.rotation[2];
        // The timer is always built but only started for a positive time; with 0 it never runs, so
        // the parent bone is never ignored.
        float floatAttr = getFloatAttr("ignoreParentBoneTime");
        Timer timer = new Timer(floatAttr);
        this.parentBoneIgnoreTimer = timer;
        if (floatAttr > 0.0f) {
            timer.startSafely();
        }
        this.parentBoneLerp = getFloatAttr("parentBoneLerp");
        this.coinsScatter = Integer.parseInt(getAttr("coinsScatter"));
        this.coinVelocityY = Float.parseFloat(getAttr("coinVelocityY"));
        this.vfxBoundsMultiplier = Float.parseFloat(getAttr("vfxBoundsMultiplier"));
        this.lockY = Boolean.parseBoolean(getAttr("moveInScreen"));
        this.rotateTargetBone = Boolean.parseBoolean(getAttr("rotateTargetBone"));
        Point velocity = this.velocity;
        // Free velocity movement is off when both components are zero or when the enemy dashes,
        // since dashing moves it in updateMovement instead.
        this.velocityMoves = ((velocity.x == 0.0f && velocity.y == 0.0f) || this.dashPlayer) ? false : true;
        this.killAllOnDie = Boolean.parseBoolean(getAttr("killAllEnemiesOnDie"));
        this.enemyDestroyRadius = Float.parseFloat(getAttr("enemyDestroyRadius"));
        this.removeIfNoChildren = Boolean.parseBoolean(getAttr("removeIfNoChildren"));
        // HP comes from the map "HP" property or the config default and is then scaled by the DDA
        // multiplier; maxHP and currentHP both take the scaled value. Example: base 100 with
        // multiplier 1.5 gives 150 for both.
        float baseHP = keyValue.containsKey("HP") ? Float.parseFloat((String) keyValue.get("HP")) : configAttrs.hp;
        this.maxHP = baseHP;
        float scaledHP = baseHP * DDA.getHealthMultiplier(this.isBoss);
        this.maxHP = scaledHP;
        this.currentHP = scaledHP;
        if (this.isBoss) {
            this.damage = 12.0f;
            this.isAcidBody = true;
        }
        // If the attribute is missing or malformed the failure is printed only in debug mode and
        // the field stays 0, which updateMovement treats as no fixed rotation.
        try {
            this.fixedTargetBoneRotation = getFloatAttr("fixedTargetBoneRotation");
        } catch (Exception e) {
            if (Debug.debugMode) {
                e.printStackTrace();
            }
        }
        // Limits are fractions of the camera width and height by which bounceOffCameraBounds
        // shrinks each edge of the camera rectangle.
        if (this.lockY) {
            this.moveInScreenActive = true;
            this.moveInScreenLeftLimit = getFloatAttr("moveInScreenLeftLimit");
            this.moveInScreenRightLimit = getFloatAttr("moveInScreenRightLimit");
            this.moveInScreenTopLimit = getFloatAttr("moveInScreenTopLimit");
            this.moveInScreenBottomLimit = getFloatAttr("moveInScreenBottomLimit");
        }
        this.dieAnimIds = null;
        this.critDmgOnly = Boolean.parseBoolean(getAttr("critDmgOnly"));
        // "-1" means no die animation, which makes onDeath remove the enemy at once; otherwise
        // each comma-separated name is hashed.
        String dieAnimation = getAttr("dieAnimation");
        if (!dieAnimation.equals("-1")) {
            String[] dieAnimNames = dieAnimation.split(",");
            this.dieAnimIds = new int[dieAnimNames.length];
            int i = 0;
            while (true) {
                int[] anims = this.dieAnimIds;
                if (i >= anims.length) {
                    break;
                }
                anims[i] = PlatformService.hashStringKey(dieAnimNames[i]);
                i++;
            }
        }
        // The visible attribute is stored inverted as hide.
        this.hide = !Boolean.parseBoolean(getAttr("visible"));
        this.dieVFX = VFXData.fromString(getAttr("dieVFXType"));
        // nextAnim is read from the map properties only, with no config default, so a missing
        // property leaves entry animations unset.
        initEntryAnims((String) this.entityMapInfo.properties.get("nextAnim"));
        // enemyToTint is taken only when the map itself names it, although the value is fetched
        // through getAttr.
        if (this.entityMapInfo.properties.containsKey("enemyToTint")) {
            this.enemyToTint = getAttr("enemyToTint");
        }
        // Ground trails and side trails are set up last, after the skeleton exists, because both
        // look up bones by name.
        initGroundTrails(getAttr("groundTrailEffect"));
        initTrail(getAttr("trailEffect"));
    }

    /**
     * Map property first, then the config default; null when neither has the key.
     * Boolean.parseBoolean turns null into false, while Float.parseFloat and Integer.parseInt
     * throw on it.
     */
    private String getAttr(String str) {
        return (String) this.entityMapInfo.properties.getOrDefault(str, configAttrs.defaultValues.get(str));
    }

    /**
     * Same lookup order as getAttr, parsed as a float; a missing key in both places throws a
     * NullPointerException from Float.parseFloat.
     */
    private float getFloatAttr(String str) {
        return Float.parseFloat((String) this.entityMapInfo.properties.getOrDefault(str, configAttrs.defaultValues.get(str)));
    }

    /**
     * After the superclass handles the event, it is passed on to every enemy resolved from
     * enemyToTint in onCreatedAllObjects; with no linked enemies nothing more happens.
     */
    @Override
    public void propagateEntityEvent(Entity entity) {
        super.propagateEntityEvent(entity);
        int i = 0;
        while (true) {
            Enemy[] enemyArr = this.linkedEnemies;
            if (enemyArr != null && i < enemyArr.length) {
                enemyArr[i].propagateEntityEvent(entity);
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public void notifyEnemyEvent(GameObject gameObject) {
        if (gameObject.isEnemy) {
            gameObject.onExternalEvent(10, this);
        }
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch, Point point) {
    }

    /**
     * Filters in order: immunity, hits from the parent when ignoreDamageFromParent is set, then
     * anything that is not a bullet goes straight to the superclass. Bullets face further checks:
     * crit-only enemies reject normal bullets and send event 12 back to them, type 2 is dropped
     * when ignoreEnemyBullet is set, and type 1 when ignoreBullets is set.
     */
    @Override
    public void takeHit(Entity entity, float f) {
        Bullet bullet;
        if (this.isImmune) {
            return;
        }
        if (this.ignoreDamageFromParent && entity != null) {
            Entity parentEntity = this.parent;
            if (parentEntity != null && entity.UID == parentEntity.UID) {
                return;
            }
        }
        if (entity == null || !entity.isBullet || (bullet = entity.bullet) == null) {
            super.takeHit(entity, f);
            return;
        }
        if (this.critDmgOnly && !bullet.isCritical) {
            entity.onExternalEvent(12, this);
            return;
        }
        if (this.ignoreEnemyBullet) {
            if (bullet.type == 2) {
                return;
            }
        }
        if (this.ignoreBullets) {
            if (bullet.type == 1) {
                return;
            }
        }
        super.takeHit(entity, f);
    }

    @Override
    public void updateMovement() {
        if (this.pathWay != null) {
            followPath();
        }
        if (this.targetBones != null) {
            rotateTargetBones();
        }
        checkForRemove();
        Timer timer = this.smokeTimer;
        if (timer != null && timer.tick()) {
            spawnSmokeTrail();
        }
        tryPlayEntryAnim();
        if (this.spawnGraceTimer.tick()) {
            this.spawnGraceTimer.stop();
        }
        int i = this.state;
        if (i == 2) {
            // The entry path is laid out around the camera centre, so it stays screen-relative; it
            // advances only while HP is above zero, so a dying enemy halts on the path.
            this.entrySkeleton.skeleton.setPosition(CameraController.getCenterX(), CameraController.getCenterY());
            if (this.currentHP > 0.0f) {
                this.entrySkeleton.update();
            }
            this.position.set(this.enemyBone.getWorldX(), this.enemyBone.getWorldY());
            if (this.rotateWithParentBone) {
                this.rotation = this.enemyBone.getRotation();
            } else {
                rotateWithMovementStep();
            }
            if (!this.ignoreParentBoneScale) {
                setScale(this.enemyBone.getScaleX(), this.enemyBone.getScaleY());
            }
            this.boneDriven = true;
        } else if (i == 3) {
            if (this.currentHP > 0.0f) {
                Point point = this.position;
                point.x = Utility.interpolate(point.x, this.parentBone.getWorldX(), this.parentBoneLerp);
                Point point2 = this.position;
                point2.y = Utility.interpolate(point2.y, this.parentBone.getWorldY(), this.parentBoneLerp);
                if (Math.abs(this.position.x - this.parentBone.getWorldX()) < 1.0f && Math.abs(this.position.y - this.parentBone.getWorldY()) < 1.0f && !this.spawnGraceTimer.isRunning()) {
                    Timer timer2 = this.removeTimer;
                    if (timer2 != null) {
                        timer2.startSafely();
                    }
                    this.state = 0;
                }
            }
            // With rotateWithParentBone the bone's rotation plus 180 is set first, then every
            // frame blends 10% of the way toward rotationOffset.
            float f = this.rotationOffset;
            if (this.rotateWithParentBone) {
                this.rotation = this.parentBone.getRotation() + 180.0f;
            }
            this.boneDriven = true;
            this.rotation = Utility.normalizeAngle360(Utility.lerpAngle(this.rotation, f, 0.1f));
        } else if (this.parentBone != null && !isParentBoneIgnored()) {
            this.position.x = this.parentBone.getWorldX();
            this.position.y = this.parentBone.getWorldY();
            if (this.rotateWithParentBone) {
                this.rotation = this.parentBone.getRotation() + 180.0f;
            }
            if (!this.ignoreParentBoneScale) {
                setScale(this.parentBone.getScaleX(), this.parentBone.getScaleY());
            }
        } else {
            // Without a usable parent bone: flyAway adds flyOffScreen motion, moveInScreen enemies
            // bounce inside camera limits, and others move by velocity only while alive and never
            // bone-driven.
            if (this.flyAway) {
                flyOffScreen();
            }
            if (this.lockY) {
                moveInScreenStep();
            } else if (this.velocityMoves && this.currentHP > 0.0f && !this.boneDriven) {
                moveTowardsTarget();
            }
        }
        // Aiming at the player replaces any rotation set above; facing -1 turns the aim by 180
        // degrees to match the flipped skeleton.
        if (this.targetPlayer) {
            this.rotation = EnemyUtils.angleTowards(this, playerTarget);
            if (this.facing == -1) {
                this.rotation += 180.0f;
            }
        } else {
            Point velocity = this.velocity;
            float velocityX = velocity.x;
            if ((velocityX != 0.0f || velocity.y != 0.0f) && !this.lockY) {
                // A dash moves velocity times speed per frame without deltaTime, using the unit
                // direction fixed in paint; a movementSpeed of 0 uses 10 instead.
                if (this.dashPlayer) {
                    if (this.dashStarted) {
                        float speed = this.movementSpeed == 0.0f ? 10.0f : this.movementSpeed;
                        this.position.x += velocityX * speed;
                        this.position.y += velocity.y * speed;
                    }
                } else if (!this.ignoreVelocityRotation && this.state != 2) {
                    // face along the velocity direction
                    float angle = MathUtils.atan2(velocity.y, velocityX) * -57.295776f - 90.0f;
                    // atan2 gives radians; multiplying by -57.29 converts to degrees with the y
                    // axis flipped, and 90 is subtracted. Example: velocity (0,1) gives pi/2, so
                    // -90-90 = -180, normalised to 180. The rotation then moves a deltaTime-scaled
                    // fraction toward that angle.
                    this.rotation = Utility.normalizeAngle360(Utility.lerpAngle(this.rotation, angle, this.deltaTime * 0.15f));
                }
            }
        }
        // When the ignore period ends, state 3 makes the enemy ease back onto its parent bone.
        if (this.parentBoneIgnoreTimer.tick()) {
            this.state = 3;
            this.parentBoneIgnoreTimer.stop();
        }
        if (this.FollowPlayerX) {
            // Moves x a FollowPlayerXLerp fraction toward the player's x each frame while y stays
            // unchanged.
            setPosition(new float[]{MathUtils.lerp(this.position.x, ViewGameplay.instance.getPlayer().position.x, FollowPlayerXLerp), this.position.y});
        }
        updateAnimation();
        // Immune enemies and those ignoring bullets are not offered as targets.
        this.targetable = (this.isImmune || this.ignoreBullets) ? false : true;
        try {
            float rotationValue = this.fixedTargetBoneRotation;
            // A fixed angle is applied only when target-bone aiming is off, since
            // rotateTargetBones would otherwise set the same bone each frame.
            if (rotationValue != 0.0f && !this.rotateTargetBone && this.targetBone != null) {
                this.targetBone.setRotation(rotationValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Compares squared distances to avoid a square root; a radius of 100 kills anything closer
        // than a squared distance of 10000, using 999 damage from the player.
        if (ViewGameplay.instance.getPlayer().isShockwaveActive()) {
            Player player = ViewGameplay.instance.getPlayer();
            float distanceSquared = Utility.pointDistanceSquared(this.position, player.shockwavePosition);
            int radius = player.shockwaveRadius;
            if (distanceSquared < radius * radius) {
                takeDamage(player, 999.0f);
            }
        }
    }

    @Override
    public void onDeath() {
        // Hits every non-boss EnemyCustomAnim in view within enemyDestroyRadius with 999 damage,
        // with this enemy as the source.
        if (this.killAllOnDie) {
            ArrayList list = PolygonMap.getInstance().getEnemiesInView();
            for (int i = 0; i < list.size(); i++) {
                GameObject object = (GameObject) list.get(i);
                if (object instanceof EnemyCustomAnim) {
                    EnemyCustomAnim anim = (EnemyCustomAnim) object;
                    if (!anim.isBoss && Utility.pointDistance(this.position, anim.position) <= this.enemyDestroyRadius) {
                        anim.takeHit(this, 999.0f);
                    }
                }
            }
        }
        // Moves the spawner named by dieBulletSpawnerToActivate to the death spot before
        // triggering it.
        Entity entity = this.deathSpawner;
        if (entity != null) {
            entity.position.copyFrom(this.position);
            this.deathSpawner.triggerShoot(this.name);
        }
        // Bosses stop all music and sound and stop colliding as soon as they die.
        if (this.isBoss) {
            MusicManager.stopMusic();
            SoundManager.stopAll();
            this.collision.setLayer("ignoreCollisions");
        }
        this.trailEnabled = false;
        // Dying outside the paint rect removes the enemy at once, so no coins, power-ups,
        // abilities or die animation follow.
        if (!Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
            this.trailEnabled = false;
            setRemove(true);
            return;
        }
        // Fires on every Nth normal kill; with an interval of 10 it fires at kills 10, 20, 30, and
        // the greater-than-zero check excludes zero kills.
        if (AbilityManager.isActive("deathNova") && ScoreManager.getNormalKills() > 0.0f && ScoreManager.getNormalKills() % ViewGameplay.instance.getPlayer().getDeathNovaInterval() == 0.0f) {
            spawnDeathNova();
        }
        if (AbilityManager.isActive("lifeSteal") && ScoreManager.getNormalKills() > 0.0f && ScoreManager.getNormalKills() % ViewGameplay.instance.getPlayer().getLifeStealInterval() == 0.0f) {
            HealthOrb.create(this.position, ViewGameplay.instance.getPlayer().position, 5.0f, 0.0f);
        }
        // With die animations the enemy stays alive while one plays and is removed later by
        // onAnimationComplete; without them it is removed at the end of this method.
        int[] anims = this.dieAnimIds;
        if (anims != null) {
            if (this.resetRotationOnDie) {
                this.rotation = 0.0f;
            }
            // One die animation is chosen at random and played once without looping.
            this.animation.setAnimation(anims[PlatformService.randomInt(anims.length)], false, 1);
            spawnCoins();
            this.healthBar = null;
            if (this.canGivePowerUp) {
                givePowerUp();
            }
            ArrayList<Entity> arrayList = this.childrenList;
            // Children with ID 353 are treated as bullet spawners, deactivated and removed, but
            // only when removeBulletSpawnerOnDie is set.
            if (arrayList != null && this.removeSpawnerOnDie) {
                Iterator iterator = arrayList.iterator();
                while (iterator.hasNext()) {
                    Entity next = (Entity) iterator.next();
                    if (next.ID == 353) {
                        BulletSpawner bulletSpawner = (BulletSpawner) next;
                        bulletSpawner.setActive(false);
                        this.trailEnabled = false;
                        bulletSpawner.setRemove(true);
                    }
                }
            }
            // For a boss, the first grandchild of each child is destroyed, stopping at the first
            // child that has no children.
            if (this.isBoss) {
                int i2 = 0;
                while (this.childrenList != null && i2 < this.childrenList.size() && ((Entity) this.childrenList.get(i2)).childrenList != null && ((Entity) this.childrenList.get(i2)).childrenList.size() > 0) {
                    ((Entity) ((Entity) this.childrenList.get(i2)).childrenList.get(0)).onDestroy();
                    i2++;
                }
                return;
            }
            return;
        }
        this.trailEnabled = false;
        setRemove(true);
    }

    @Override
    public void updateTint() {
        if (this.hurtBlinkTimer.advance(this.deltaTime)) {
            this.hurtBlinkTimer.stop();
        }
        updateHurtTint();
        if (this.tintResetTimer.advance(this.deltaTime)) {
            this.tintResetTimer.stop();
            EntityMapInfo entityMapInfo = this.entityMapInfo;
            float[] color;
            if (entityMapInfo != null && (color = entityMapInfo.color) != null) {
                this.tintColor.set(color[0], color[1], color[2], color[3]);
            } else {
                this.tintColor.set(1.0f, 1.0f, 1.0f, 1.0f);
            }
            this.hurtBlinkTimer.startSafely();
        }
    }

    /**
     * Finds bones named groundTrail1, groundTrail2 and so on until one is missing, giving each a
     * trail parsed from "name[,length[,width[,param]]]" with defaults 8, 6 and 20. Width is scaled
     * by the bone's x scale, so width 6 on scale 1.5 becomes 9. A parse error prints and stops,
     * keeping the trails already added.
     */
    public final void initGroundTrails(String str) {
        if (str == null) {
            return;
        }
        int i = 1;
        while (true) {
            try {
                Bone bone = this.animation.spineSkeleton.skeleton.findBone("groundTrail" + i);
                if (bone == null) {
                    return;
                }
                String[] split = str.split(",");
                String trailName = split[0];
                int length = split.length > 1 ? Integer.parseInt(split[1]) : 8;
                int width = split.length > 2 ? Integer.parseInt(split[2]) : 6;
                int trailParam = split.length > 3 ? Integer.parseInt(split[3]) : 20;
                BitmapTrail bitmapTrail = new BitmapTrail();
                bitmapTrail.initialize(new BulletTrailMetaData(trailName, length, bone, (int) (bone.getScaleX() * width), trailParam, 255), this);
                if (this.groundTrails == null) {
                    this.groundTrails = new ArrayList();
                }
                this.groundTrails.add(bitmapTrail);
                i++;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Sets the same mix duration for every ordered pair of animations, self-pairs included, so n
     * animations produce n squared mix entries.
     */
    public final void mixAllAnimations(String str) {
        float parseFloat = Float.parseFloat(str);
        Array<Animation> animations = this.animation.spineSkeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            for (int i2 = 0; i2 < animations.size; i2++) {
                Animation animation2 = animations.get(i2);
                this.animation.spineSkeleton.setMix(animation, animation2, parseFloat);
            }
        }
    }

    @Override
    public void onHurtByEntity(Entity entity) {
        if (this.critDmgOnly && !isCriticalBullet(entity)) {
            return;
        }
        if (!this.shakeOnHurt || this.isImmune) {
            return;
        }
        if (this.shakeOnHurtBig) {
            shakeCameraBig(entity, Constants.SHAKE_BIG);
        } else {
            shakeCamera(entity);
        }
    }

    /**
     * Receives the text of animation event 6969 and plays it as an "anim*loops" spec.
     */
    public void onAnimSpecEvent(String str) {
        playAnimSpec(str);
    }

    /**
     * Once called, areObjectBoundsInsideRect reports true for every rectangle.
     */
    public void forceBounds() {
        this.forceInsideBounds = true;
    }

    /**
     * Parses "anim,spec|anim,spec"; when an animation with a listed hashed id completes,
     * onAnimationComplete plays its spec. Each entry needs a comma or indexing throws.
     */
    public final void initEntryAnims(String str) {
        if (str == null) {
            return;
        }
        String[] entries = str.split("\\|");
        this.entryAnimIds = new int[entries.length];
        this.entryAnimNames = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            String[] parts = entries[i].split(",");
            this.entryAnimIds[i] = PlatformService.hashStringKey(parts[0]);
            this.entryAnimNames[i] = parts[1];
        }
    }

    /**
     * Shrinks the camera rectangle by the configured fractions; with left 0, width 1000 and a left
     * limit of 0.1 the left edge is 100. While moveInScreenActive is true, a side flips only if
     * moving further out, letting an enemy that starts outside drift in; the first bounce clears
     * it.
     */
    public final void bounceOffCameraBounds() {
        float limitRight = CameraController.getRight() - (CameraController.getWidth() * this.moveInScreenRightLimit);
        float limitLeft = CameraController.getLeft() + (CameraController.getWidth() * this.moveInScreenLeftLimit);
        float limitTop = CameraController.getTop() + (CameraController.getHeight() * this.moveInScreenTopLimit);
        float limitBottom = CameraController.getBottom() - (CameraController.getHeight() * this.moveInScreenBottomLimit);
        float targetSpeedY = Math.abs(this.targetVelocity.y);
        ViewGameplay.instance.getPlayer();
        // slow vertical movers get snapped back inside the limits
        boolean snapY = targetSpeedY < Math.abs(Player.scrollSpeedY);
        float x = this.position.x;
        if (x > limitRight && (!this.moveInScreenActive || this.targetVelocity.x > 0.0f)) {
            Point point = this.targetVelocity;
            point.x = -Math.abs(point.x);
            this.moveInScreenActive = false;
        } else if (x < limitLeft && (!this.moveInScreenActive || this.targetVelocity.x < 0.0f)) {
            Point point = this.targetVelocity;
            point.x = Math.abs(point.x);
            this.moveInScreenActive = false;
        }
        float y = this.position.y;
        if (y > limitBottom && (!this.moveInScreenActive || this.targetVelocity.y > 0.0f)) {
            Point point = this.targetVelocity;
            point.y = -Math.abs(point.y);
            if (snapY) {
                this.position.y = limitBottom;
            }
            this.moveInScreenActive = false;
        } else if (y < limitTop && (!this.moveInScreenActive || this.targetVelocity.y < 0.0f)) {
            Point point = this.targetVelocity;
            point.y = Math.abs(point.y);
            if (snapY) {
                this.position.y = limitTop;
            }
            this.moveInScreenActive = false;
        }
    }

    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        Bitmap bitmap = sniperBitmap;
        if (bitmap != null) {
            bitmap.dispose();
        }
        sniperBitmap = null;
        BitmapTrail bitmapTrail = this.leftTrail;
        if (bitmapTrail != null) {
            bitmapTrail.deallocate();
        }
        this.leftTrail = null;
        BulletTrailMetaData bulletTrailMetaData = this.leftTrailMeta;
        if (bulletTrailMetaData != null) {
            bulletTrailMetaData.deallocate();
        }
        this.leftTrailMeta = null;
        BulletTrailMetaData bulletTrailMetaData2 = this.rightTrailMeta;
        if (bulletTrailMetaData2 != null) {
            bulletTrailMetaData2.deallocate();
        }
        this.rightTrailMeta = null;
        BitmapTrail bitmapTrail2 = this.rightTrail;
        if (bitmapTrail2 != null) {
            bitmapTrail2.deallocate();
        }
        this.rightTrail = null;
        this.deallocating = true;
        com.taltavik.gamemanager.Animation animation = this.animation;
        if (animation != null) {
            animation.deallocate();
        }
        this.animation = null;
        SkeletonResources skeletonResources = this.resources;
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        this.resources = null;
        Point point = this.parallaxPosition;
        if (point != null) {
            point.deallocate();
        }
        this.parallaxPosition = null;
        Collision collision = this.collision;
        if (collision != null) {
            collision.deallocate();
        }
        this.collision = null;
        super._deallocateClass();
        this.deallocating = false;
    }

    /**
     * Picks a random id from smokeVfxIds and spawns that smoke effect at smokeBone; the array must
     * be non-empty.
     */
    public final void spawnSmokeTrail() {
        int[] vfxIds = this.smokeVfxIds;
        SmokeTrailVFX.createVFX(vfxIds[PlatformService.randomInt(vfxIds.length)], this.smokeBone, false, 1, this);
    }

    @Override
    public void animationEvent(int i, float f, String str) {
        if (i == 56) {
            this.isImmune = true;
        } else if (i == 57) {
            this.isImmune = false;
        }
        if (str.contains("trailEffect")) {
            return;
        }
        super.animationEvent(i, f, str);
        if (i == 6969) {
            onAnimSpecEvent(str);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        if (this.forceInsideBounds) {
            return true;
        }
        if (this.showWarningIndicator && rect.id == PolygonMap.paintRect.id) {
            return true;
        }
        if (this.state == 2 && rect.id == PolygonMap.updateRect.id) {
            return true;
        }
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void rotateTargetBones() {
        if (this.rotateTargetBone) {
            for (int i = 0; i < this.targetBones.length; i++) {
                Bone bone = this.targetBones[i];
                float goal;
                float divisor;
                if (this.spawnerTargettingPlayer) {
                    goal = EnemyUtils.angleTowards(this.enemy, bone);
                    divisor = 1.0f;
                } else {
                    goal = this.spawnerTargetAngle;
                    divisor = 2.0f;
                }
                this.targetAngleGoals[i] = goal;
                this.targetAngles[i] = Utility.normalizeAngle360(-bone.getWorldRotationX());
                float delta = Utility.normalizeAngle360(Utility.lerpAngle(this.targetAngles[i], this.targetAngleGoals[i], this.targetLerps[i] / divisor) - this.targetAngles[i]) * (this.animation.spineSkeleton.skeleton.getFlipX() ? -1 : 1);
                bone.setRotation(bone.getRotation() + delta);
            }
        }
    }

    /**
     * Collects every bone whose name contains "targetBone". The rotateTargetBoneLerp attribute is
     * either one number for all bones or "boneName-lerp" entries; -999 marks the per-bone form,
     * where a bone with no entry makes the Float unboxing fail.
     */
    public final void initTargetBones() {
        java.util.Iterator<Bone> it = this.animation.spineSkeleton.skeleton.getBones().iterator();
        ArrayList bones = new ArrayList();
        while (it.hasNext()) {
            Bone next = it.next();
            if (next.getData().getName().contains("targetBone")) {
                bones.add(next);
            }
        }
        if (bones.size() < 1) {
            return;
        }
        String attr = getAttr("rotateTargetBoneLerp");
        // a single value applies to every bone, otherwise entries are boneName-lerp
        float f = -999.0f;
        DictionaryKeyValue lerpByBone = new DictionaryKeyValue();
        String[] split = attr.split(",");
        int i = 0;
        while (true) {
            if (i >= split.length) {
                break;
            }
            String[] parts = split[i].split("-");
            if (parts.length == 1) {
                f = Float.parseFloat(parts[0]);
                break;
            } else {
                lerpByBone.put(parts[0], Float.parseFloat(parts[1]));
                i++;
            }
        }
        this.targetBones = new Bone[bones.size()];
        this.targetAngles = new float[this.targetBones.length];
        this.targetAngleGoals = new float[this.targetBones.length];
        this.targetLerps = new float[this.targetBones.length];
        int i2 = 0;
        while (true) {
            Bone[] boneArr = this.targetBones;
            if (i2 < boneArr.length) {
                boneArr[i2] = (Bone) bones.get(i2);
                if (f == -999.0f) {
                    this.targetLerps[i2] = ((Float) lerpByBone.get(this.targetBones[i2].getData().getName())).floatValue();
                } else {
                    this.targetLerps[i2] = f;
                }
                i2++;
            } else {
                return;
            }
        }
    }

    /**
     * Spawns three coins at the enemy's position, with an upward launch speed on manifest levels,
     * each drawn 5 above the enemy's draw order.
     */
    public final void spawnCoins() {
        for (int i = 0; i < 3; i++) {
            PlatformService.randomRange(-100, 100);
            PlatformService.randomRange(-100, 100);
            Entity coin;
            if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getLevelIndex())) {
                Point point = this.position;
                coin = Coin.spawnCoinWithVelocity(point.x + 0.0f, point.y + 0.0f, this.coinVelocityY);
            } else {
                Point point2 = this.position;
                coin = Coin.spawnCoin(point2.x + 0.0f, point2.y + 0.0f);
            }
            if (coin != null) {
                coin.drawOrder = this.drawOrder + 5.0f;
            }
        }
    }

    /**
     * Returns the position of the hashed id in entryAnimIds, or -1 when it is absent or no entry
     * animations were parsed.
     */
    public final int indexOfEntryAnim(int i) {
        int i2 = 0;
        while (true) {
            int[] anims = this.entryAnimIds;
            if (anims == null || i2 >= anims.length) {
                return -1;
            }
            if (anims[i2] == i) {
                return i2;
            }
            i2++;
        }
    }

    public final boolean isParentBoneIgnored() {
        return this.parentBoneIgnoreTimer.isRunning();
    }

    public final void initFromMapInfo(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo) {
        // Absolute scales are stored; the sign of x is kept only in facing. lockX and lockY count
        // only when the property is exactly "true".
        setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));
        this.lockX = ((String) entityMapInfo.properties.getOrDefault("lockX", "false")).equals("true");
        this.lockYFlag = ((String) entityMapInfo.properties.getOrDefault("lockY", "false")).equals("true");
        setInitialAnim(skeletonResources, entityMapInfo);
        Array<Slot> slots = this.animation.spineSkeleton.skeleton.getSlots();
        // Any additive slot marks the whole animation as additive.
        for (int i = 0; i < slots.size; i++) {
            if (slots.get(i).getData().getBlendMode() == BlendMode.additive) {
                this.isAdditiveAnim = true;
                break;
            }
        }
        this.animWidth = this.animation.getWidth();
        this.animHeight = this.animation.getHeight();
        // Initial bounds are centred on the map position; a 200-wide animation at x 1000 with
        // scale 0.5 spans 950 to 1050.
        this.left = this.boundsLeft = entityMapInfo.position[0] - this.animWidth / 2.0f * Math.abs(entityMapInfo.scale[0]);
        this.right = this.boundsRight = entityMapInfo.position[0] + this.animWidth / 2.0f * Math.abs(entityMapInfo.scale[0]);
        this.top = this.boundsTop = entityMapInfo.position[1] - this.animHeight / 2.0f * Math.abs(entityMapInfo.scale[1]);
        this.bottom = this.boundsBottom = entityMapInfo.position[1] + this.animHeight / 2.0f * Math.abs(entityMapInfo.scale[1]);
        // moveWithPlayer overrides the map depth, which then drives both the bound widening and
        // the parallax factor below.
        if (entityMapInfo.properties.containsKey("moveWithPlayer")) {
            entityMapInfo.position[2] = Float.parseFloat((String) entityMapInfo.properties.get("moveWithPlayer"));
            this.position.z = entityMapInfo.position[2];
        }
        // widen the bounds for objects placed at a parallax depth
        if (Math.abs(entityMapInfo.position[2]) <= 1000.0f) {
            float offsetLeft = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.designWidth * 2.8875f + this.animation.getWidth() * getScaleX()) / 2.0f;
            this.left -= offsetLeft;
            float offsetRight = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.designWidth * 2.8875f + this.animation.getWidth() * getScaleX()) / 2.0f;
            this.right += offsetRight;
            float offsetTop = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.screenHeight * 2.8875f + this.animation.getHeight() * getScaleY()) / 2.0f;
            this.top -= offsetTop;
            float offsetBottom = Math.abs(entityMapInfo.position[2]) / (1000.0f - Math.abs(entityMapInfo.position[2]))
                    * (GameManager.screenHeight * 2.8875f + this.animation.getHeight() * getScaleY()) / 2.0f;
            this.bottom += offsetBottom;
        }
        // Depth -300 gives a factor of 0.3; depths within 20 of zero get no parallax.
        if (Math.abs(entityMapInfo.position[2]) > 20.0f) {
            this.parallaxFactor = -entityMapInfo.position[2] / 1000.0f;
        } else {
            this.parallaxFactor = 0.0f;
        }
    }

    @Override
    public void onAnimationComplete(int i) {
        int entryIndex = indexOfEntryAnim(i);
        if (entryIndex != -1) {
            playAnimSpec(this.entryAnimNames[entryIndex]);
        }
        if (i == this.entryAnimId) {
            boolean fromParent = this.entryFromParent;
            // A null parent counts as parent ID -1.
            if ((!fromParent && (this.parent == null || this.parent.ID == -1)) || this.parentBone == null) {
                if (this.parentBone == null && fromParent) {
                    setRemove(true);
                }
                this.state = 0;
            } else {
                this.state = 3;
            }
        } else if (isDieAnim(i)) {
            // Plain enemies and moveInScreen enemies are detached and removed when a die animation
            // ends; explosive objects drop collision, report destruction and play the explode
            // animation instead.
            if (!this.hasExplosiveObject || this.lockY) {
                breakFromParent();
                this.trailEnabled = false;
                setRemove(true);
            } else {
                this.collision = null;
                notifyDestroyed();
                this.animation.setAnimation(Constants.EXPLOSIVE_OBJECT.EXPLODE, false, -1);
            }
            // Clearing targetBones stops updateMovement from aiming the bones once a die animation
            // completes.
            this.targetBones = null;
        }
    }

    public final boolean isDieAnim(int animId) {
        if (this.dieAnimIds == null) {
            return false;
        }
        int i = 0;
        while (true) {
            int[] anims = this.dieAnimIds;
            if (i >= anims.length) {
                return false;
            }
            if (animId == anims[i]) {
                return true;
            }
            i++;
        }
    }

    /**
     * The entryPathAnim value "---" means no entry path and state 0; any other name builds the
     * entry path and enters state 2. A removeTimer property other than the -999 sentinel creates a
     * timer that state 3 starts on arrival. Exceptions are printed and swallowed.
     */
    public void initAnimation(SkeletonResources skeletonResources) {
        this.resources = skeletonResources;
        try {
            this.animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources));
            this.animation.spineSkeleton.skeletonPath = skeletonResources.path;
            String attr = getAttr("entryPathAnim");
            if (attr.equals("---")) {
                this.entryAnimId = 0;
                this.state = 0;
            } else {
                initEntryPath(attr);
            }
            float parseFloat = Float.parseFloat((String) this.entityMapInfo.properties.getOrDefault("removeTimer", "-999"));
            if (parseFloat != -999.0f) {
                this.removeTimer = new Timer(parseFloat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves by the current velocity, then eases velocity toward the target; if interpolate moves
     * the given fraction, lerp 0.1 from 0 toward 10 gives 1, then 1.9. When a set's timer fires,
     * the next set becomes the target; after the last one the timer stops and the last target
     * remains.
     */
    public final void moveStep() {
        Point point = this.position;
        point.x += this.velocity.x * this.deltaTime;
        point.y += this.velocity.y * this.deltaTime;
        Point velocity = this.velocity;
        velocity.x = Utility.interpolate(velocity.x, this.targetVelocity.x, this.velocityLerp);
        velocity.y = Utility.interpolate(velocity.y, this.targetVelocity.y, this.velocityLerp);
        if (this.velocitySets != null && this.velocitySetTimer.tick()) {
            this.velocitySetIndex++;
            if (this.velocitySets.size() == this.velocitySetIndex) {
                this.velocitySetTimer.stop();
                return;
            }
            this.targetVelocity.x = ((VelocitySet) this.velocitySets.get(this.velocitySetIndex)).velocityX;
            this.targetVelocity.y = ((VelocitySet) this.velocitySets.get(this.velocitySetIndex)).velocityY;
            this.velocityLerp = ((VelocitySet) this.velocitySets.get(this.velocitySetIndex)).lerp;
            float duration = ((VelocitySet) this.velocitySets.get(this.velocitySetIndex)).duration;
            this.velocitySetTimer.setDuration(duration);
            this.velocitySetTimer.startSafely();
        }
    }

    /**
     * Same integration and velocity-set stepping as moveStep, followed by turning toward the
     * velocity direction.
     */
    public final void moveTowardsTarget() {
        Point point = this.position;
        point.x += this.velocity.x * this.deltaTime;
        point.y += this.velocity.y * this.deltaTime;
        Point velocity = this.velocity;
        velocity.x = Utility.interpolate(velocity.x, this.targetVelocity.x, this.velocityLerp);
        velocity.y = Utility.interpolate(velocity.y, this.targetVelocity.y, this.velocityLerp);
        if (this.velocitySets != null && this.velocitySetTimer.tick()) {
            this.velocitySetIndex++;
            if (this.velocitySets.size() == this.velocitySetIndex) {
                this.velocitySetTimer.stop();
                return;
            }
            this.targetVelocity.x = ((VelocitySet) this.velocitySets.get(this.velocitySetIndex)).velocityX;
            this.targetVelocity.y = ((VelocitySet) this.velocitySets.get(this.velocitySetIndex)).velocityY;
            this.velocityLerp = ((VelocitySet) this.velocitySets.get(this.velocitySetIndex)).lerp;
            float duration = ((VelocitySet) this.velocitySets.get(this.velocitySetIndex)).duration;
            this.velocitySetTimer.setDuration(duration);
            this.velocitySetTimer.startSafely();
        }
        // No velocity rotation for bosses, for enemies ignoring it, or on every fifth level (level
        // indices 4, 9, 14 and so on).
        if (this.isBoss || (LevelInfo.getCurrentLevel().getLevelIndex() + 1) % 5 == 0 || this.ignoreVelocityRotation) {
            return;
        }
        Point currentVelocity = this.velocity;
        float angle = MathUtils.atan2(currentVelocity.y, currentVelocity.x) * -57.295776f - 90.0f;
        this.rotation = Utility.normalizeAngle360(Utility.lerpAngle(this.rotation, angle, this.deltaTime * 0.15f));
    }

    public final void paintWarning(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Off screen with an indicator, only the indicator is drawn; on screen but above 500 past
        // the bullet-remove top, both are drawn; otherwise the indicator is switched off for good
        // and only the enemy is drawn.
        if (this.showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            SpineSkeleton.drawAtPoint(polygonSpriteBatch, this.warningSkeleton.skeleton, point);
        } else if (this.showWarningIndicator && this.position.y < PolygonMap.bulletRemoveRect.top + 500.0f) {
            SpineSkeleton.drawAtPoint(polygonSpriteBatch, this.warningSkeleton.skeleton, point);
            EnemyUtils.drawEnemy(this, polygonSpriteBatch, point);
        } else {
            this.showWarningIndicator = false;
            EnemyUtils.drawEnemy(this, polygonSpriteBatch, point);
        }
    }

    /**
     * Expects "name*loops"; text without an asterisk throws. Specs containing "entry" are advanced
     * two extra updates so the first pose is applied at once.
     */
    public final void playAnimSpec(String str) {
        // format: animName*loopCount
        String[] split = str.split("\\*");
        this.animation.setAnimation(PlatformService.hashStringKey(split[0]), true, Integer.parseInt(split[1]));
        if (str.contains("entry")) {
            this.animation.update();
            this.animation.update();
        }
    }

    public final void tryPlayEntryAnim() {
        // Plays the land animation once, only with a parent bone, an entry animation and HP above
        // zero; a squared distance under 900 means within 30 units.
        if (this.entryAnimPlayed || this.parentBone == null || this.entryAnimId == 0 || this.currentHP <= 0.0f) {
            return;
        }
        Point point = this.position;
        if (Utility.squaredDistance(point.x, point.y, this.parentBone.getWorldX(), this.parentBone.getWorldY()) < 900.0f) {
            this.entryAnimPlayed = true;
            this.animation.setAnimation(landAnimId, false, 1);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String str = this.enemyToTint;
        if (str != null) {
            String[] split = str.split(",");
            this.linkedEnemies = new Enemy[split.length];
            for (int i = 0; i < split.length; i++) {
                this.linkedEnemies[i] = (Enemy) PolygonMap.entityByName.get(split[i]);
            }
        }
        String spawnerName = getAttr("dieBulletSpawnerToActivate");
        if (!spawnerName.equals("null")) {
            this.deathSpawner = (BulletSpawner) PolygonMap.entityByName.get(spawnerName);
        }
        // Each damageable enemy adds one to the power-up count and a pending credit of 5000 for
        // bosses, 1300 otherwise.
        if (!this.isImmune) {
            PlayerDataManager.incrementPowerUpCount();
            if (this.isBoss) {
                PlayerDataManager.addPendingCredit(5000);
            } else {
                PlayerDataManager.addPendingCredit(1300);
            }
        }
        // On levels with tertiaryInfo, only enemies that are bosses or mini-bosses, or whose Enemy
        // parent is one, are tracked in the HUD.
        if (LevelInfo.getCurrentLevel().tertiaryInfo) {
            Entity entity = this.parent;
            if (!this.isBoss && ((entity == null || !(entity instanceof Enemy) || !((Enemy) entity).isBoss) && !this.isMiniBoss && (entity == null || !(entity instanceof Enemy) || !((Enemy) entity).isMiniBoss))) {
                return;
            }
            HUDManager.addTrackedEnemy(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onExternalEvent(int i, Entity entity) {
        // Event 620, sent by the changeToDestState switch, sends the enemy back toward its parent
        // bone and restarts the grace period.
        if (i == 620) {
            this.state = 3;
            this.spawnGraceTimer.startSafely();
        }
        super.onExternalEvent(i, entity);
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchV2, String str, float f) {
        boolean z = true;
        if (str.equalsIgnoreCase("visible")) {
            if (f == 1.0f) {
                z = false;
            }
            this.hide = z;
        } else if (str.equalsIgnoreCase("speed")) {
            this.movementSpeed = f;
        } else if (str.equalsIgnoreCase("velocityX")) {
            this.targetVelocity.x = f;
            this.velocityMoves = true;
        } else if (str.equalsIgnoreCase("velocityY")) {
            this.targetVelocity.y = f;
            this.velocityMoves = true;
        } else if (str.equalsIgnoreCase("isImmune")) {
            if (f != 1.0f) {
                z = false;
            }
            this.isImmune = z;
        } else if (str.equalsIgnoreCase("takeDamage")) {
            takeDamage(this, f);
        } else if (str.equalsIgnoreCase("changeToDestState")) {
            // Only the value 1 forwards event 620 to every child.
            if (f == 1.0f) {
                for (int i = 0; i < this.childrenList.size(); i++) {
                    ((Entity) this.childrenList.get(i)).onExternalEvent(620, this);
                }
            }
        } else if (str.equalsIgnoreCase("explode")) {
            if (this.hurtEnemyAndPlayer) {
                new ExplosionFrame().spawn(this.position, this.animation.getWidth(), this.animation.getHeight(), "playerExplosion", this.explosiveDamage, this.dieVFX, 1.0f);
            }
            takeDamage(this, 999.0f);
        } else if (str.equalsIgnoreCase("hp")) {
            this.currentHP = f;
        } else if (str.equalsIgnoreCase("dashPlayer")) {
            if (f != 1.0f) {
                z = false;
            }
            this.dashPlayer = z;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // On the first visible paint a dashing enemy aims at the player and fixes a unit
        // direction; rotation 0 gives (1,0), and rotation 90 gives (0,-1).
        if (!this.hide && this.dashPlayer && !this.dashStarted) {
            this.rotation = EnemyUtils.angleTowards(this, playerTarget);
            if (this.facing == -1) {
                this.rotation += 180.0f;
            }
            this.velocity.x = Utility.cosDegrees(this.rotation);
            this.velocity.y = -Utility.sinDegrees(this.rotation);
            this.dashStarted = true;
        }
        // The sniper line starts at the first target bone, is as long as the distance to the
        // player, 25 high, and is rotated by the angle from the enemy to the player.
        if (this.isSniper) {
            Bitmap bitmap = sniperBitmap;
            if (bitmap != null && !this.hide) {
                Bone[] bones = this.targetBones;
                if (bones != null) {
                    Bone bone = bones[0];
                    if (bone != null) {
                        Bitmap.drawBitmapRelative(polygonSpriteBatch, bitmap, bone.getWorldX(), this.targetBones[0].getWorldY() - sniperBitmap.getHeight() / 2, -1, -1,
                                (int) Utility.pointDistance(this.position, ViewGameplay.instance.getPlayer().position), 25, 0.0f, sniperBitmap.getHeight() / 2,
                                (float) Utility.angleBetweenPoints(this.position, ViewGameplay.instance.getPlayer().position), 1.0f, 1.0f, point);
                    }
                }
            }
        }
        if (!this.hide) {
            if (this.groundTrails != null) {
                for (int i = 0; i < this.groundTrails.size(); i++) {
                    ((BitmapTrail) this.groundTrails.get(i)).paint(polygonSpriteBatch, point);
                }
            }
            PolygonMap.updateCount++;
            PolygonMap.timeScale += this.currentHP;
            // The skeleton is drawn at position plus (camera centre - position) times the factor;
            // factor 0.3, camera x 500 and position 400 give 430. lockX or lockYFlag zero that
            // axis.
            Point parallax = this.parallaxPosition;
            Point position = this.position;
            parallax.x = position.x;
            parallax.y = position.y;
            float offsetX = (CameraController.getCenterX() - this.parallaxPosition.x) * (this.lockX ? 0.0f : this.parallaxFactor);
            float offsetY = (CameraController.getCenterY() - this.parallaxPosition.y) * (this.lockYFlag ? 0.0f : this.parallaxFactor);
            this.animation.spineSkeleton.skeleton.setX(this.parallaxPosition.x + offsetX);
            this.animation.spineSkeleton.skeleton.setY(this.parallaxPosition.y + offsetY);
            paintWarning(polygonSpriteBatch, point);
            drawBounds(polygonSpriteBatch, point);
            PathWay pathWay = this.pathWay;
            if (pathWay != null) {
                pathWay.paint(polygonSpriteBatch, point);
            }
        }
        // Trails are queued with the bullet manager even when hidden; paintTrail draws them only
        // while trailEnabled is true.
        if (this.leftTrail != null || this.rightTrail != null) {
            CustomBulletManager.getInstance().addPaintEntity(this);
        }
        if (Debug.debugMode && this.killAllOnDie) {
            Point position = this.position;
            Bitmap.drawCircleAt(polygonSpriteBatch, new Vector2(position.x, position.y), this.enemyDestroyRadius, 5, 200, 255, 255, 255, 255);
        }
        if (Debug.showProperties) {
            this.entityProperiesDebug.addLine("hurtEnemiesAndPlayer: " + this.hurtEnemyAndPlayer);
        }
    }

    @Override
    public void paintTrail(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (this.trailEnabled) {
            BitmapTrail bitmapTrail = this.leftTrail;
            if (bitmapTrail != null) {
                bitmapTrail.paint(polygonSpriteBatch, point);
            }
            BitmapTrail bitmapTrail2 = this.rightTrail;
            if (bitmapTrail2 != null) {
                bitmapTrail2.paint(polygonSpriteBatch, point);
            }
        }
    }

    /**
     * Turns 5 degrees per call toward 180 when left of the camera centre, or toward 0 when right,
     * which sends the enemy out the nearer side. Speed runs from 0 to 5 by flyTime, which gains
     * 1/60 per call and caps at 1, so full speed comes after 60 calls.
     */
    public final void flyOffScreen() {
        this.rotateWithMovement = false;
        int i = this.position.x < CameraController.getCenterX() ? 1 : -1;
        this.flyAngle += (float) (i * 5);
        this.flyLerp = Utility.lerp(0.0f, 5.0f, this.flyTime);
        this.flyTime += 0.016666668f;
        if (this.flyTime > 1.0f) {
            this.flyTime = 1.0f;
        }
        if (i == 1) {
            if (this.flyAngle > 180.0f) {
                this.flyAngle = 180.0f;
            }
        } else if (this.flyAngle < 0.0f) {
            this.flyAngle = 0.0f;
        }
        this.velocity.x = Utility.cosDegrees(this.flyAngle);
        this.velocity.y = -Utility.sinDegrees(this.flyAngle);
        Point position = this.position;
        Point velocity = this.velocity;
        float lerp = this.flyLerp;
        position.x = position.x + velocity.x * lerp;
        position.y += velocity.y * lerp;
        float angle = MathUtils.atan2(velocity.y, velocity.x) * -57.295776f - 90.0f;
        this.rotation = Utility.normalizeAngle360(Utility.lerpAngle(this.rotation, angle, this.deltaTime * 0.15f));
    }

    /**
     * One step of a velocity schedule: the target velocity, the easing fraction, and how long the
     * step lasts.
     */
    public class VelocitySet {
        public float velocityX;
        public float velocityY;
        public float lerp;
        public float duration;
    }

    @Override
    public void setFacing(int i) {
        this.facing = i;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        if (super.shouldUpdateObject(rect) || (this.parentBone != null && this.parentBone.toString().contains("ship"))) {
            return true;
        }
        return false;
    }

    /**
     * Turns toward the displacement since oldX and oldY, with the same angle formula as velocity
     * rotation; used in state 2 when rotation does not follow the parent bone.
     */
    public final void rotateWithMovementStep() {
        if (!this.rotateWithMovement) {
            return;
        }
        Point point = this.position;
        float dx = point.x - this.oldX;
        float angle = MathUtils.atan2(point.y - this.oldY, dx) * -57.295776f - 90.0f;
        this.rotation = Utility.normalizeAngle360(Utility.lerpAngle(this.rotation, angle, this.deltaTime * 0.15f));
    }

    /**
     * The entry skeleton is created once and reused; the path animation plays without looping at a
     * speed from entryPathDeltaTime, and one update places enemyBone before the first
     * updateMovement reads it.
     */
    public final void initEntryPath(String str) {
        this.entryAnimId = PlatformService.hashStringKey(str);
        BitmapCacher.loadEntryPath();
        if (this.entrySkeleton == null) {
            this.entrySkeleton = new SpineSkeleton(this, BitmapCacher.entryPathSkeleton);
        }
        this.enemyBone = this.entrySkeleton.skeleton.findBone("enemyBone");
        this.entrySkeleton.setAnimationLooped(this.entryAnimId, false);
        float floatAttr = getFloatAttr("entryPathDeltaTime");
        this.entrySkeleton.setSpeedMultiplier(floatAttr);
        this.entrySkeleton.update();
        this.state = 2;
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();
        this.animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        this.animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        this.animation.spineSkeleton.skeleton.setFlipX(this.facing == -1);
        Collision collision = this.collision;
        if (collision != null) {
            collision.update();
        }
        updateTint();
    }

    public void updateAnimation() {
        // Root scale and flip are applied every frame, so setScale and facing changes show in the
        // next animation update.
        this.animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        this.animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        this.animation.spineSkeleton.skeleton.setFlipX(this.facing == -1);
        this.animation.update();
        Collision collision = this.collision;
        if (collision != null) {
            collision.update();
        }
        if (this.showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            // keep the warning indicator on screen, clamped to the camera edges
            float x = this.position.x;
            float y = this.position.y;
            // With a camera left of 0 and a width of 1000 the indicator stays between x 100 and
            // 900; vertically it keeps a 10% margin, or from 20% below centre for warningFromTop.
            float minX = CameraController.getScreenLeft() + (CameraController.getWidth() * 0.1f);
            float maxX = CameraController.getRight() - (CameraController.getWidth() * 0.1f);
            float screenTop = CameraController.getScreenTop() + (CameraController.getHeight() * 0.1f);
            float minY = this.warningFromTop ? CameraController.getCenterY() + (CameraController.getHeight() * 0.2f) : screenTop;
            float maxY = CameraController.getBottom() - (CameraController.getHeight() * 0.1f);
            float clampedX = Utility.clamp(minX, maxX, x);
            float clampedY = Utility.clamp(minY, maxY, y);
            this.warningSkeleton.skeleton.setPosition(clampedX, clampedY);
            this.warningSkeleton.update();
        }
        // Side trails are initialised again here, after the skeleton has been updated, and given a
        // starting lerp of 0.15 that decreases by 0.009.
        if (!this.trailsInitialized) {
            this.trailsInitialized = true;
            BitmapTrail bitmapTrail = this.leftTrail;
            if (bitmapTrail != null) {
                bitmapTrail.initialize(this.leftTrailMeta, this);
                this.leftTrail.startingLerp = 0.15f;
                this.leftTrail.lerpDecrementFactor = 0.009f;
            }
            BitmapTrail bitmapTrail1 = this.rightTrail;
            if (bitmapTrail1 != null) {
                bitmapTrail1.initialize(this.rightTrailMeta, this);
                this.rightTrail.startingLerp = 0.15f;
                this.rightTrail.lerpDecrementFactor = 0.009f;
            }
        }
        BitmapTrail bitmapTrail2 = this.leftTrail;
        if (bitmapTrail2 != null) {
            bitmapTrail2.update();
        }
        BitmapTrail bitmapTrail3 = this.rightTrail;
        if (bitmapTrail3 != null) {
            bitmapTrail3.update();
        }
        if (this.groundTrails != null) {
            for (int i = 0; i < this.groundTrails.size(); i++) {
                ((BitmapTrail) this.groundTrails.get(i)).update();
            }
        }
    }

    @Override
    public void updateFromParent(float f, float f2, float f3, float f4, float f5) {
        saveOldParameters();
        Point point = this.position;
        float newX = point.x += f;
        float newY = point.y += f2;
        Point parentPosition = this.parent.position;
        float affineX = Utility.affineX(parentPosition.x, parentPosition.y, newX, newY, f4, f5);
        Point parentPosition2 = this.parent.position;
        float affineY = Utility.affineY(parentPosition2.x, parentPosition2.y, point.x, point.y, f4, f5);
        float x = point.x;
        float y = point.y;
        point.x = x + (affineX - x);
        point.y = y + (affineY - y);
        this.rotation += f3;
        if (PolygonMap.getInstance() != null && this.gameObject != null) {
            PolygonMap.getInstance().grid.updateObject(this);
        }
        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        Collision collision = this.collision;
        if (collision != null) {
            this.left = collision.getLeft() - 20.0f;
            this.right = this.collision.getRight() + 20.0f;
            this.top = this.collision.getTop() - 20.0f;
            this.bottom = this.collision.getBottom() + 20.0f;
            return;
        }
        com.taltavik.gamemanager.Animation animation = this.animation;
        if (animation != null) {
            this.left = (this.position.x - (animation.getWidth() / 2)) - 20.0f;
            this.right = this.position.x + (this.animation.getWidth() / 2) + 20.0f;
            this.top = (this.position.y - (this.animation.getHeight() / 2)) - 20.0f;
            this.bottom = this.position.y + (this.animation.getHeight() / 2) + 20.0f;
        }
    }

    /**
     * Entries are "from,to,duration" separated by "|"; "all,duration" mixes every pair and ignores
     * the remaining entries; any other shape reports an error and continues.
     */
    public final void applyMixing(String str) {
        String[] split = str.split("\\|");
        for (int i = 0; i < split.length; i++) {
            String[] parts = split[i].split(",");
            if (parts.length == 3) {
                this.animation.spineSkeleton.setMixByName(parts[0], parts[1], Float.parseFloat(parts[2]));
            } else if (parts.length == 2 && parts[0].equals("all")) {
                mixAllAnimations(parts[1]);
                return;
            } else {
                GameError.showError("Error in Mixing: " + this.name);
            }
        }
    }

    @Override
    public void vfxCreated(ParticleFX particleFX) {
        // Gives every effect spawned for this enemy its vfxBoundsMultiplier.
        if (particleFX != null) {
            particleFX.boundsMultiplier = this.vfxBoundsMultiplier;
        }
    }

    public void setParentBone(Bone bone) {
        this.parentBone = bone;
    }

    public void attachToParentBone() {
        // Only an enemy in state 0 with a parent bone starts easing back to it.
        if (this.state == 0 && this.parentBone != null) {
            this.state = 3;
        }
    }

    /**
     * animToSet defaults to "default"; names containing "plane" pass 1 as the last argument,
     * others -1. An unknown name falls back to "default", and a second failure is ignored.
     */
    public void setInitialAnim(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo) {
        String str = (String) entityMapInfo.properties.getOrDefault("animToSet", "default");
        int i = str.contains("plane") ? 1 : -1;
        if (str.contains("ray1")) {
            Debug.log("");
        }
        try {
            this.animation.setAnimation(PlatformService.hashStringKey(str), false, i);
        } catch (IllegalArgumentException e) {
            try {
                this.animation.setAnimation(PlatformService.hashStringKey("default"), false, i);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Moves each deathNova spawner to the enemy and fires it with this enemy's name.
     */
    public final void spawnDeathNova() {
        ArrayList legacySpawners = BulletSpawnerPowerUpVariants.getLegacySpawners("deathNova");
        if (legacySpawners != null) {
            for (int i = 0; i < legacySpawners.size(); i++) {
                ((BulletSpawner) legacySpawners.get(i)).position.x = this.position.x;
                ((BulletSpawner) legacySpawners.get(i)).position.y = this.position.y;
                ((BulletSpawner) legacySpawners.get(i)).triggerShoot(this.name);
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchV2, String str, String str2) {
        if (str.equals("rotateTargetBone")) {
            this.rotateTargetBone = Boolean.parseBoolean(str2);
        }
        if (str.equalsIgnoreCase("visible")) {
            this.hide = !str2.equalsIgnoreCase("true");
        } else if (str.equalsIgnoreCase("defaultAnim")) {
            this.entityMapInfo.properties.put("animToSet", str2);
        } else if (str.equals("animToSet")) {
            if (isDieAnim(this.animation.currentAnimation)) {
                return;
            }
            playAnimSpec(str2);
        } else if (str.equalsIgnoreCase("isImmune")) {
            this.isImmune = Boolean.parseBoolean(str2);
        } else if (str.equalsIgnoreCase("ignoreBullets")) {
            this.ignoreBullets = Boolean.parseBoolean(str2);
        } else if (str.equalsIgnoreCase("explode")) {
            takeDamage(this, 999.0f);
        }
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void delayedUpdate() {
    }
}
