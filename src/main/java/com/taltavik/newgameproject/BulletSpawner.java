/*
 * Spawns bullets from a game object whose settings come from the entity's own map attributes, with
 * the shared BulletSpawner CSV as fallback for any missing key. The constructor loads the configs
 * and attributes and builds a BulletData template; onCreatedAllObjects then links other entities,
 * builds patterns and sets damage. Each update ticks three timers: activationDelayTimer starts
 * spawnTimer (only after a paint), activationTimer restarts it, and each spawnTimer tick calls
 * fireShots. fireShots either fires simultaneousBullets single bullets through fireBullet or fires
 * each loaded point pattern through fireBulletAt and hands it to FormationManager. Bullets it
 * tracks in firedBullets can later be re-aimed by a linked spawner or sped up on a schedule, and
 * optional laser, chain lightning, thunder and tether add-ons are driven from the same update and
 * paint calls.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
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
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.FormationBulletSpawner.FormationManager;
import com.taltavik.newgameproject.Patterns.BulletPatternGenerator;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.TargetedThunder;
import com.taltavik.newgameproject.sf2.TetherPowerUp;
import com.taltavik.newgameproject.sf2.dda.DDA;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;

import java.util.TreeSet;

/**
 * Listens to camera updates so a spawner with followCamera set, registered in loadAttributes,
 * keeps its offset from the camera centre scaled to the camera's current size.
 */
public class BulletSpawner extends GameObject implements CameraEventListerner {
    /**
     * Values stored in offsetXDirection: forward wraps the lateral offset index back to 0, and any
     * other value makes adjustOffsetX bounce between the first and last offset.
     */
    public static int forwardDirection = 1;
    public static int reverseDirection = 2;
    /**
     * Shared by every spawner and loaded once; readAttribute and the other attribute readers fall
     * back to its values whenever the entity's own attributes lack a key.
     */
    public static ConfigrationAttributes spawnerConfig;
    /**
     * Keyed by the bullet animation attribute, with extra keys carrying "Muzzle" and "Sound"
     * suffixes; loadLevelImpactConfig can swap in a level-specific table, which only spawners
     * built afterwards read.
     */
    public static ConfigrationAttributes impactConfig;

    /**
     * One template per spawner, overwritten field by field before every shot and passed to
     * CustomBullet.generateBullet, so any field not reset in fireBullet or fireBulletAt carries
     * over from the previous shot.
     */
    public BulletData bulletData;
    /**
     * Fires fireShots when it elapses; activationDelayTimer and activationTimer decide when it is
     * started again, and setActive stops it.
     */
    public Timer spawnTimer;
    public Timer activationTimer;
    public Timer activationDelayTimer;
    /**
     * Speed and angle lists parsed by parseRangeList or built in initBulletData; each shot draws
     * from them in turn through MultiValueList.nextValue.
     */
    public MultiValueList speedRange;
    public MultiValueList angleRange;
    public MultiValueList angleOffsets;
    public VFXData defaultImpactVfx;
    public VFXData muzzleVfx;
    public VFXData critImpactVfx;
    /**
     * Hashed animation names cycled round-robin by animationIndex, one per bullet.
     */
    public int[] animations;
    public int animationIndex;
    public boolean targetPlayer;
    public boolean targetNearestEnemy;
    public boolean targettingInitialized;
    /**
     * -1 means unlimited; bulletsFired is only counted when a limit is set, and reaching the limit
     * in fireShots pauses the spawner through setActive(true).
     */
    public int maxBullets;
    public int bulletsFired;
    public int spawnIndex;
    public boolean omnidirectional;
    public boolean forwardParentBoneToBullet;
    public boolean rotateWithParentBone;
    public boolean useWorldRotation;
    public int rotationBoneOffset;
    public boolean angleRangePerBullet;
    public boolean destroyBulletsOnDie;
    /**
     * Bullets per fireShots when no patterns are loaded; setDamage also divides the damage per
     * second among them.
     */
    public int simultaneousBullets;
    /**
     * Lateral spawn spread: offsetXIndex walks 0 to offsetXBulletCount - 1 by offsetXStep, and
     * offsetXRange is the full width computed in loadAttributes.
     */
    public int offsetXIndex;
    public int offsetXStep;
    public int offsetXDirection;
    public float offsetXGap;
    public float offsetXRange;
    public int offsetXBulletCount;
    public int bulletLayer;
    public boolean playerBullets;
    public float playerDamageScale;
    public boolean removeOnFinish;
    /**
     * Set by setRemove when removal must wait for the linked spawner or speed schedule; update
     * completes the removal once those finish.
     */
    public boolean removalDelayed;
    public boolean followCamera = false;
    /**
     * Camera size and offset captured the first time update runs with followCamera on; a zero
     * width or height means not captured yet.
     */
    public float cameraOffsetX;
    public float cameraRefHeight;
    public float cameraRefWidth;
    public float cameraOffsetY;
    /**
     * Sets the minimum spacing of player shots in update: timeScaleFactor * 60 frames.
     */
    public float timeScaleFactor = 0.085F;
    /**
     * Set in paint and cleared at the end of update, so activationDelayTimer can only start firing
     * on an update that follows a paint.
     */
    public boolean painted;

    /**
     * Each entry is a list of Points relative to the spawner; patternCenters and patternRadii are
     * keyed by that same list object.
     */
    public ArrayList patterns = new ArrayList<>();
    public DictionaryKeyValue patternCenters = new DictionaryKeyValue<>();
    public DictionaryKeyValue patternRadii = new DictionaryKeyValue<>();
    public ArrayList currentPattern;
    public PatternType patternType = PatternType.stacked;
    public PatternShootType patternShootType = PatternShootType.shapeExpand;
    public float patternScaleSpeed;
    public float patternAngularVelocity;
    public boolean patternMoveWithScreen;
    /**
     * Replaced by the map's custom bullet list in destroyAllBullets.
     */
    public ArrayList spawnedBullets;

    public TargetedThunder targetedThunder;
    public TetherPowerUp tetherPowerUp;
    public int shootAnimId;
    /**
     * Recomputed in loadAttributes when patternShootDelay is below 0.6.
     */
    public float shootFrameInterval = 0.027777778F;
    public float patternShootDelay;
    public SkeletonAnimation skeletonAnimation;
    public boolean shootAnimActive = true;
    public Bone shootAnimBoneRef;

    public LaserBeam laser;
    public float laserLength = 800.0F;
    public String lightningAnim;
    public String lightningImpact;
    public float lightningBoltTime;
    public float nextBoltTime;
    public boolean spawnChainLightning;
    public int maxBounces;
    public ChainLightiningManager chainLightning;

    /**
     * Speed factors keyed by cumulative time; speedChangeTimes holds the times not yet loaded into
     * speedChangeTimer, in ascending order.
     */
    public DictionaryKeyValue speedChanges;
    public TreeSet speedChangeTimes;
    public Timer speedChangeTimer;
    public boolean dynamicScale = false;
    public float bulletMaxScale = 0;

    public Timer lightningTimer = new Timer(1f);
    public boolean addSelfRotationToAngleRange;
    public BulletSpawner linkedSpawner;
    public Timer linkedSpawnTimer;
    /**
     * Only created when a linked spawner or a speed schedule is configured; bullets added here are
     * what those two features act on.
     */
    public ArrayList firedBullets;

    /**
     * Filled by fireBulletAt and handed to FormationManager in firePattern, then emptied before
     * the next pattern.
     */
    public ArrayList formationBullets = new ArrayList<>();
    public DictionaryKeyValue angularSpeedChanges;
    public Timer angularSpeedTimer;
    /**
     * Guards _deallocateClass against re-entry while it tears down the linked entity and the
     * superclass.
     */
    public boolean deallocating = false;
    public TreeSet angularSpeedTimes;
    public float angularVelocity = 0;
    public int soundId;

    public float damagePerSecond;

    public String bulletTag;
    public Bone[] boneArray;
    public int critDamageAnim;
    public ArrayList impactSoundIds;

    public Entity activeVfx;
    public Entity linkedEntity;
    public Rect bounds = new Rect();
    public int direction = 1;
    public int width;
    public int height;

    public String namespace = "";

    /**
     * Index of the next pattern fired when patternType is sequential.
     */
    public int sequenceIndex = 0;
    public float critDamageProbability;
    public boolean rotateWithParent;

    /**
     * The order matters: loadConstantsFromConfig must run before loadAttributes, because every
     * attribute read falls back on spawnerConfig, and initBounds must run first because
     * loadAttributes computes width and height from left, right, top and bottom.
     */
    public BulletSpawner(EntityMapInfo info) {
        super(353, info);
        loadConstantsFromConfig();
        initBounds(info);
        loadAttributes(info.attributes);
        BitmapCacher.loadShootAnims();
        skeletonAnimation = new SkeletonAnimation(this, BitmapCacher.shootAnimsSkeleton);
        shootAnimBone = skeletonAnimation.spineSkeleton.skeleton.findBone("shootAnimBone");
        // Only enemy spawners are registered with AbilityManager.
        if (!playerBullets) {
            AbilityManager.addSpawner(this);
        }
    }

    /**
     * Records the camera size and this spawner's offset from the camera centre on the first call
     * only. Later frames scale the offset by the size ratio: with a reference width of 1000 and an
     * offset of 200, a camera widened to 1500 puts the spawner 300 to the left of centre.
     */
    private void cacheCameraReference() {
        if (cameraRefHeight == 0) {
            cameraRefHeight = CameraController.getHeight();
            cameraOffsetY = CameraController.getCenterY() - position.y;
        }
        if (cameraRefWidth == 0) {
            cameraRefWidth = CameraController.getWidth();
            cameraOffsetX = CameraController.getCenterX() - position.x;
        }
    }

    /**
     * The angle is resolved in stages: rotation by default, replaced by angleRange, overridden by
     * targetPlayer, then angleOffsets added on top, and finally overridden by the nearest enemy
     * when one is found.
     */
    private void fireBullet()    //fire a single bullet
    {
        // nextOffsetX also advances the offset index, so successive bullets step across the
        // spread.
        float bulletSpawnX = nextOffsetX(position.x);
        // Round-robin over the animations; with three names the bullets use indexes 0, 1, 2, 0 and
        // so on.
        bulletData.animationId = animations[animationIndex];
        animationIndex = animationIndex + 1;
        if (animationIndex >= animations.length) {
            animationIndex = 0;
        }
        bulletData.impactVfx = defaultImpactVfx;
        bulletData.muzzleVfx = muzzleVfx;
        bulletData.impactSoundIds = impactSoundIds;
        bulletData.spawnX = bulletSpawnX;
        bulletData.spawnY = position.y;
        bulletData.drawOrder = this.drawOrder;
        // Bullets follow the parent bone only when forwardParentBoneToBullet is set; otherwise the
        // template's bone is cleared.
        bulletData.parentBone = forwardParentBoneToBullet ? parentBone : null;
        bulletData.rotateWithParentBone = rotateWithParentBone;
        float angle = rotation;
        if (angleRange != null) {
            angle = angleRange.nextValue() + (addSelfRotationToAngleRange ? rotation : 0);
        }
        if (targetPlayer) {
            angle = EnemyUtils.angleToTarget(bulletSpawnX, position.y, ViewGameplay.instance.getRootEntity());
        }
        if (angleOffsets != null) {
            angle = angle + angleOffsets.nextValue() + (addSelfRotationToAngleRange ? rotation : 0);
        }

        if (targetNearestEnemy) {
            // The search is centred on the spawner with 50 * 50 as its range argument; if no enemy
            // is found, the angle from the earlier stages is kept.
            Entity nearestEnemy = PolygonMap.getInstance().findNearestEnemyInCircle(position, 50 * 50, null);
            if (nearestEnemy != null)
                angle = (float) Utility.angleBetweenPoints(position, nearestEnemy.position);
        }
        // The y component is negated, so an angle of 90 gives a direction of (0, -1) and an angle
        // of 0 gives (1, 0).
        float xVel = Utility.cosDegrees(angle);
        float yVel = -Utility.sinDegrees(angle);
        bulletData.directionX = xVel;
        bulletData.directionY = yVel;
        bulletData.reverseRotation = angle - 180;
        // For enemy spawners a second value is drawn and scaled by the DDA multiplier, so the
        // speed list moves two steps per bullet unless it is paused.
        bulletData.speed = speedRange.nextValue();


        if (!playerBullets)
            bulletData.speed = speedRange.nextValue() * DDA.getBulletSpawnerDmgMultiplier();

        // A roll below critDamageProbability makes the bullet critical, swapping in the crit
        // animation and crit impact VFX; with 0.25 about one bullet in four is critical.
        bulletData.critical = PlatformService.randomFloatBetween(0, 1) < critDamageProbability ? true : false;
        if (bulletData.critical) {
            bulletData.animationId = critDamageAnim;
            bulletData.impactVfx = critImpactVfx;
        }

        bulletData.tag = bulletTag;
        bulletData.bones = boneArray;
        bulletData.layer = bulletLayer;
        bulletData.spawnIndex = spawnIndex;
        bulletData.linked = false;
        bulletData.playerBullet = playerBullets;
        bulletData.dynamicScale = dynamicScale;
        bulletData.maxScale = bulletMaxScale;
        bulletData.onGround = setOnGround;

        CustomBullet b = CustomBullet.generateBullet(bulletData);
        // generateBullet may return null, so every use of b is guarded; player bullets scale their
        // damage by playerDamageScale from loadAttributes.
        if (playerBullets && b != null) {
            b.setPlayerType();
            b.damage = playerDamageScale * bulletData.damage;
            if (Debug.cheatDamage)
                b.damage = b.damage * 10;
        }
        // Tracked bullets are later moved by the speed schedule or used as firing points for the
        // linked spawner.
        if (b != null && firedBullets != null)//things to do if linked to another spawner
            firedBullets.add(b);

        if (maxBullets != -1) {
            bulletsFired = bulletsFired + 1;
        }
    }

    /**
     * Walks only the direct children of the gameplay root. Each child with ID 353, the ID this
     * class passes to its superclass, whose spawn timer is running is paused through
     * setActive(false), which stops its spawn and delay timers.
     */
    public static void deactivateSpawners() {
        ArrayList<Entity> levelEntities = ViewGameplay.instance.getRootEntity().childrenList;
        if (levelEntities == null)
            return;
        for (Iterator it = levelEntities.iterator(); it.hasNext(); ) {
            Entity e = (Entity) it.next();
            if (e != null) {
                if (e.ID == 353) {
                    if (((BulletSpawner) e).spawnTimer.isRunning())
                        ((BulletSpawner) e).setActive(false);
                }
            }
        }
    }

    /**
     * The path gives a new direction, which replaces velocity; the position then moves by
     * direction * movementSpeed * deltaTime.
     */
    private void moveAlongPath() {
        Point nextPoint = pathWay.getNextPoint(position, velocity, movementSpeed, pathType);
        velocity = nextPoint;
        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
    }

    /**
     * The bullet pool is set up on every call, but the CSV tables are read only once, when
     * spawnerConfig is still null; impactConfig is only loaded in that same first pass.
     */
    public static void loadConstantsFromConfig() {
        Bullet.initCustomBulletPool();
        if (spawnerConfig != null)
            return;
        spawnerConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawner.csv");
        if (impactConfig == null)
            impactConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawnerImpacts.csv");
    }

    /**
     * When the current level has a manifest and its bundle contains BulletSpawnerImpacts.csv, that
     * file replaces the shared impact table; otherwise the table loaded earlier stays.
     */
    public static void loadLevelImpactConfig() {

        if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getLevelId())) {

            String path = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getLevelId()) + "/BulletSpawnerImpacts.csv";
            if (AssetsBundleManager.resolveBundleFile(path).exists())
                impactConfig = new ConfigrationAttributes(path);
        }
    }

    /**
     * Runs every frame. While LaserBooster.laserActive is set the laser is flagged deallocated and
     * left untouched; otherwise its end point is the start rotated by rotation at laserLength, and
     * its collision polygon is rebuilt around that line.
     */
    private void updateCollision() {
        if (laser == null)
            return;
        if (LaserBooster.laserActive == true) {
            laser.deallocated = true;
            return;
        }
        laser.deallocated = false;
        float originX = this.position.x;
        float originY = this.position.y;
        float endX = Utility.rotatePointX(originX, originY, originX + laserLength, originY, rotation);
        float endY = Utility.rotatePointY(originX, originY, originX + laserLength, originY, rotation);
        // For a parent with ID 100 the beam always reaches down to the bottom of the screen.
        if (this.parent.ID == 100) {
            endY = CameraController.getScreenBottom();
        }
        laser.startPoint.x = this.position.x;
        laser.startPoint.y = this.position.y + 10;
        laser.endPoint.x = endX;
        laser.endPoint.y = endY;
        // The beam's half-thickness is a quarter of the animation length times the entity's y
        // scale.
        int collisionHeight = (int) (laser.animation.getLength() * this.entityMapInfo.scale[1]) / 4;
        // The perpendicular offsets come from the beam's slope. For a horizontal beam the slope is
        // 0, so leftX is 0 and leftY equals collisionHeight, giving the rectangle (0,h), (0,-h),
        // (end,-h), (end,h) relative to the spawner.
        float slope = (this.position.y - endY) / (this.position.x - endX);
        float propotionY = Utility.atanDegrees(slope);
        float leftX = collisionHeight * Utility.sinDegrees(propotionY);
        float leftY = collisionHeight * Utility.cosDegrees(propotionY);
        float rightX = leftX;
        float rightY = leftY;
        // Vertices are stored relative to the spawner, with the polygon centre set to the
        // spawner's position.
        endX = endX - this.position.x;
        endY = endY - this.position.y;
        laser.collision.poly.vertices[0].x = 0 - rightX;
        laser.collision.poly.vertices[0].y = 0 + rightY;
        laser.collision.poly.vertices[1].x = 0 + leftX;
        laser.collision.poly.vertices[1].y = 0 - leftY;
        laser.collision.poly.vertices[2].x = endX + leftX;
        laser.collision.poly.vertices[2].y = endY - leftY;
        laser.collision.poly.vertices[3].x = endX - rightX;
        laser.collision.poly.vertices[3].y = endY + rightY;
        laser.collision.poly.center[0] = this.position.x;
        laser.collision.poly.center[1] = this.position.y;
        laser.updateObjectBounds();
    }

    /**
     * Throws NumberFormatException when neither the attributes nor the config hold a numeric value
     * for the key.
     */
    private float getFloatAttribute(String key) {
        return Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault(key, spawnerConfig.values.get(key)));
    }

    /**
     * Gives the parent one aim angle, computed once from update. Omnidirectional spawners report
     * 270, single-bullet spawners use the cyclic cursor of the lists, so the firing sequence is
     * not disturbed, and multi-bullet spawners use the middle of angleRange.
     */
    public final void updateParentTargetAngle() {
        if (parent.ID == 100)
            return;
        if (omnidirectional)
            parent.spawnerTargetAngle = 270;
        else if (simultaneousBullets < 2) {

            float angleR = 0;
            float result = 0;
            if (angleRange != null) {
                // nextCyclicValue uses cycleIndex, a cursor separate from the one nextValue
                // advances while firing.
                angleR = angleRange.nextCyclicValue() + (addSelfRotationToAngleRange ? rotation : 0);
                result = angleR;
            }
            if (angleOffsets != null) {
                float angleO = angleOffsets.nextCyclicValue() + (addSelfRotationToAngleRange ? rotation : 0);
                result = angleR + angleO;
            }


            parent.spawnerTargetAngle = result;
        } else {

            float angleR = 0;
            float res = 0;
            if (angleRange != null) {
                angleR = angleRange.getMiddleValue() + (addSelfRotationToAngleRange ? rotation : 0);

                res = angleR;
            }
            if (angleOffsets != null) {
                // For multi-bullet spawners the offset list adds only the self rotation, because
                // its spread is centred on zero.
                float angleO = addSelfRotationToAngleRange ? rotation : 0;
                res = 0 + angleR + angleO;
            }


            parent.spawnerTargetAngle = Utility.normalizeAngle360(res);

        }
    }

    /**
     * Fires one bullet toward a pattern point. Expand patterns aim from the spawner at the point;
     * otherwise the angle comes from targetPlayer or angleRange. Bullets are only generated for
     * enemy spawners, but the fired count still grows when a limit is set.
     */
    public final void fireBulletAt(float x, float y, int i)    //fire single bullet at given point
    {
        bulletData.animationId = animations[animationIndex];
        animationIndex = animationIndex + 1;
        if (animationIndex >= animations.length) {
            animationIndex = 0;
        }
        bulletData.impactVfx = defaultImpactVfx;
        bulletData.muzzleVfx = muzzleVfx;
        bulletData.impactSoundIds = impactSoundIds;

        bulletData.spawnX = position.x;
        bulletData.spawnY = position.y;

        bulletData.drawOrder = this.drawOrder;
        bulletData.parentBone = forwardParentBoneToBullet ? parentBone : null;
        bulletData.rotateWithParentBone = rotateWithParentBone;
        float angle = 0;
        if (isExpandPattern()) {
            angle = (float) Utility.angleBetween(position.x, position.y, x, y);

        } else if (targetPlayer) {
            angle = EnemyUtils.angleToTarget(position.x, position.y, ViewGameplay.instance.getRootEntity());

        } else if (angleRange != null) {
            angle = angleRange.nextValue() + (addSelfRotationToAngleRange ? rotation : 0);

        }
        float xVel = Utility.cosDegrees(angle);
        float yVel = -Utility.sinDegrees(angle);
        bulletData.directionX = xVel;
        bulletData.directionY = yVel;
        bulletData.reverseRotation = angle - 180;
        bulletData.speed = speedRange.nextValue();


        if (!bulletData.playerBullet)
            bulletData.speed = bulletData.speed - (bulletData.speed * 0);

        bulletData.critical = PlatformService.randomFloatBetween(0, 1) < critDamageProbability ? true : false;
        if (bulletData.critical) {
            bulletData.animationId = critDamageAnim;
            bulletData.impactVfx = critImpactVfx;
        }

        bulletData.tag = bulletTag;
        bulletData.bones = boneArray;
        bulletData.layer = bulletLayer;
        bulletData.spawnIndex = spawnIndex;
        bulletData.linked = false;
        bulletData.playerBullet = playerBullets;
        // Bullets of patterns that move with the screen are not put on the ground.
        bulletData.onGround = setOnGround && !patternMoveWithScreen;
        if (!playerBullets)
        {
            CustomBullet b = CustomBullet.generateBullet(bulletData);
            if (playerBullets && b != null) {
                b.setPlayerType();
                b.damage = bulletData.damage;
                if (Debug.cheatDamage)
                    b.damage = b.damage * 10;
            }


            if (b != null && firedBullets != null)//things to do if linked to another spawner
                firedBullets.add(b);

            // Bullets collected here are handed to FormationManager by firePattern once the whole
            // pattern has been fired.
            if (b != null && formationBullets != null)
                formationBullets.add(b);
        }

        if (maxBullets != -1) {
            bulletsFired = bulletsFired + 1;
        }
    }


    /**
     * Uses integer division and starts one gap past zero: 4 gives 90, 180, 270, 360, and 7 gives a
     * gap of 51 and angles 51 to 357. A count of zero throws ArithmeticException.
     */
    public final MultiValueList createEvenAngles(int _repeats) {
        MultiValueList result = new MultiValueList();
        int gap = 360 / _repeats;
        int angle = gap;
        for (int i = 0; i < _repeats; i++) {
            result.add(new SingleFloat(angle));
            angle = angle + gap;
        }

        return result;
    }

    /**
     * Decides in firePattern between a scale formation (true) and an expand formation (false).
     * With dx equal to 0 the result needs dontCare plus either targetPlayer or an angleRange that
     * is not per bullet; both zero-dx branches compute the same thing, and any non-zero dx gives
     * true. Example: shapeExpand with dx 0 gives false, so the pattern expands.
     */
    public final boolean isShootAllowed(float dx, float dy) {
        boolean result = true;
        if (targetPlayer && isDontCare())
            result = true;
        else if (dx == 0 && dy == 0) {
            result = isDontCare() && (targetPlayer || angleRange != null && !angleRangePerBullet);
        } else if (dx == 0 && dy != 0) {
            result = isDontCare() && (targetPlayer || angleRange != null && !angleRangePerBullet);
        }
        return result;
    }

    /**
     * Copies the bone's world position each frame; the rotation is the configured offset minus
     * either the bone's world rotation or its local rotation.
     */
    public void updatePositionFromBone() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                if (useWorldRotation)
                    rotation = rotationBoneOffset - parentBone.getWorldRotationX();
                else
                    rotation = rotationBoneOffset - parentBone.getRotation();
            }
        }
    }

    /**
     * Both branches stop the delay and spawn timers. With true, activationTimer is started and
     * later restarts spawnTimer when it ticks; with false, nothing restarts firing until activate
     * is called again. Any tether is asked to release either way.
     */
    public void setActive(boolean _activate) {

        if (tetherPowerUp != null) {
            tetherPowerUp.requestRelease();
        }
        if (_activate) {
            activationTimer.startSafely();
        } else {
            activationTimer.stop();
        }
        activationDelayTimer.stop();
        spawnTimer.stop();
    }

    /**
     * Resets the shot count and starts the delay timer; firing begins when that timer ticks on an
     * update that follows a paint.
     */
    public void activate() {
        if (tetherPowerUp != null) {
            tetherPowerUp.cancelRelease();
        }

        bulletsFired = 0;
        activationDelayTimer.startSafely();
    }

    /**
     * Applies each map in list order, so a later map overrides an earlier one for the same key.
     */
    public void applyAttributeOverrides(ArrayList overrides) {
        for (int i = 0; i < overrides.size(); i++) {
            DictionaryKeyValue map = (DictionaryKeyValue) overrides.get(i);
            Object[] attributeKeys = map.keys();
            for (int j = 0; j < attributeKeys.length; j++) {
                String key = (String) attributeKeys[j];
                applyAttribute(key, (String) map.get(key));
            }
        }
        Debug.log("Done..");
    }

    public void applyAttributes(DictionaryKeyValue map) {
        Object[] attributeKeys = map.keys();
        for (int j = 0; j < attributeKeys.length; j++) {
            String key = (String) attributeKeys[j];
            applyAttribute(key, (String) map.get(key));
        }
    }

    /**
     * Damage per bullet is damagePerSecond * _scale / denominator. From onCreatedAllObjects _scale
     * is the spawn interval: 30 DPS, a 0.5 interval and 3 simultaneous bullets give 5 damage and 5
     * HP per bullet.
     */
    public final void setDamage(boolean considerSimultaneousBullets, float _scale) {
        int denominator = simultaneousBullets;
        //safegaurd
        if (considerSimultaneousBullets) {
            if (_scale == 0) {
                _scale = 1;
            }
            // Only when considerSimultaneousBullets is set are a zero scale and a zero bullet
            // count replaced by 1; otherwise either zero skips the computation.
            if (denominator == 0) {
                denominator = 1;
            }
        }
        if (_scale != 0 && denominator != 0) {
            if (damagePerSecond > 0) {
                float computedDamage = (damagePerSecond * _scale) / denominator;
                bulletData.damage = computedDamage;
                bulletData.hp = computedDamage;

                // Writes the result back into the attributes, so later "*" multipliers in
                // applyAttribute start from this value.
                entityMapInfo.attributes.put("bulletDamage", bulletData.damage + "");

                // The linked spawner gets damage / _scale as its DPS, 5 / 0.5 = 10 in the example,
                // and recomputes with the same scale.
                if (linkedSpawner != null) {
                    linkedSpawner.setDps(computedDamage * (1 / _scale));
                    linkedSpawner.setDamage(true, _scale);
                }
                return;
            }
        }
        // Reached only when the per-bullet computation did not return; lasers then take
        // damagePerSecond / 60.
        if (laser != null)
            laser.damage = damagePerSecond / 60;
        else {
            if (damagePerSecond == 0 && !namespace.equals("")) {
                Debug.log("no DPS assigned!!");
            }
            Debug.log("");
        }


    }

    /**
     * Averages the points; an empty list gives NaN coordinates because of the float division by
     * zero.
     */
    public Point getCentroid(ArrayList points) {
        float x = 0;
        float y = 0;
        for (int i = 0; i < points.size(); i++) {
            x += ((Point) points.get(i)).x;
            y += ((Point) points.get(i)).y;
        }
        return new Point(x / points.size(), y / points.size());
    }

    /**
     * Clears the pattern collections, deallocates the spawn timer and the linked entity, and
     * releases the bounds before handing over to the superclass; the deallocating flag stops a
     * nested call from repeating this.
     */
    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;
        deallocating = true;
        if (formationBullets != null) {
            this.formationBullets.clear();
        }
        if (patterns != null) {
            patterns.clear();
        }
        if (patternRadii != null) {
            patternRadii.clear();
        }
        if (patternCenters != null) {
            patternCenters.clear();
        }
        if (spawnTimer != null) {
            spawnTimer.deallocate();
        }
        spawnTimer = null;
        if (linkedEntity != null) {
            linkedEntity._deallocateClass();
        }
        linkedEntity = null;
        if (bounds != null) {
            bounds.release();
        }
        bounds = null;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * spawnInterval is passed to Utility.clamp with the current duration and the smaller of that
     * duration and 0.1 as bounds; scale is kept at 0.1 or above. Other keys pass through
     * unchanged.
     */
    public final String clampAttribute(String key, float _value) {
        switch (key) {
            case "spawnInterval":
                _value = Utility.clamp(Math.min(spawnTimer.getDuration(), .1f), spawnTimer.getDuration(), _value);
                break;
            case "scale":
                _value = Math.max(0.1f, _value);
                break;
        }
        return _value + "";
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    /**
     * Stops update from copying the shoot animation bone onto the parent once the animation
     * finishes.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        shootAnimActive = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Kills every custom bullet the map reports, not only ones this spawner fired, and sends each
     * one external event 611 with this spawner as the source.
     */
    public final void destroyAllBullets() {
        killBulletsOnDie = true;
        spawnedBullets.clear();
        spawnedBullets = PolygonMap.getInstance().getCustomBullets();
        for (int i = 0; i < spawnedBullets.size(); i++) {

            ((CustomBullet) spawnedBullets.get(i)).killBullet();
            ((CustomBullet) spawnedBullets.get(i)).onExternalEvent(611, BulletSpawner.this);

        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Applies one attribute change. Unknown keys only raise an on-screen warning, and only three
     * keys have an effect. A value containing "*" is a relative change: with old spawnInterval "2"
     * and value "*-0.5" the integer path gives 2 + (int)(2 * -0.5) = 1; with old "0.5" integer
     * parsing fails and the float path gives 0.5 - 0.25 = 0.25.
     */
    public void applyAttribute(String key, String value) {

        if (!spawnerConfig.values.containsKey(key)) {
            DebugScreenDisplay.showMessage("Trying to modify attribute which does not exist " + key + " For entity " + this.name, 5000);
        }
        // increment stays 0 without "*", so the laser, tether and thunder damage below are left
        // unchanged.
        float increment = 0;
        if (value.contains("*")) {
            value = value.replace("*", "");
            increment = Float.parseFloat(value);
            try {
                //int
                int oldValue = Integer.parseInt(readAttributeForKey(key));
                value = clampAttribute(key, oldValue + (int) (oldValue * Float.parseFloat(value)))+"";
            } catch (Exception e) {
                //float or scale
                try {
                    float oldValue = readScaleOrFloat(key);
                    value = clampAttribute(key, oldValue + Float.parseFloat(value) * oldValue)+"";
                } catch (Exception e1) {
                    DebugScreenDisplay.showMessage("Trying to multiply non numeric value " + value + " for attribute " + key + " For entity " + this.name, 5000);
                }
            }
        }
        switch (key) {
            case "bulletHitBoxReduction":
                this.bulletHitBoxReduction = Float.parseFloat(value);
                break;
            case "spawnInterval":
                spawnTimer.setDuration(Float.parseFloat(value));
                break;
            case "bulletDamage":
                bulletData.damage = Float.parseFloat(value);
                // The add-ons are scaled by the raw multiplier: "*0.2" raises a laser's damage by
                // 20 percent.
                if (laser != null) {
                    laser.damage += laser.damage * increment;
                }
                if (tetherPowerUp != null) {
                    tetherPowerUp.damage += tetherPowerUp.damage * increment;
                }
                if (targetedThunder != null) {
                    targetedThunder.damage += targetedThunder.damage * increment;
                }
                break;
        }

    }

    public boolean isExpandPattern() {
        return patternShootType == PatternShootType.circularExpand || patternShootType == PatternShootType.shapeExpand;
    }

    public boolean isDontCare() {
        return patternShootType == PatternShootType.dontCare;
    }

    public boolean shouldSpawnLaser() {
        return Boolean.parseBoolean(readAttribute("spawnLaser"));
    }

    public void setRemoveNow(boolean remove) {
        super.setRemove(remove);
    }

    /**
     * Spreads bullets evenly across offsetXRange centred on _x. With 3 bullets and a gap of 20 the
     * range is 40 and indexes 0, 1, 2 give offsets -20, 0 and +20. A range of 0, which is the case
     * for one bullet, returns _x and avoids dividing by zero.
     */
    public final float nextOffsetX(float _x) {

        if (offsetXRange == 0) {
            return _x;
        }
        float x = _x - (offsetXRange / 2) + offsetXIndex * (offsetXRange / (offsetXBulletCount - 1));
        offsetXIndex = offsetXIndex + offsetXStep;
        adjustOffsetX();
        return x;
    }

    /**
     * A negative x or y scale marks the spawner as mirrored and swaps the left and right bounds;
     * em.bounds is read as left, top, right, bottom offsets from the position.
     */
    public final void initBounds(EntityMapInfo em) {
        // read scale values
        float[] scale = em.scale;
        if (scale[0] < 0 || scale[1] < 0) {
            direction = -1;
        }
        //left, right
        if (direction == -1) {
            left = position.x + em.bounds[2];
            right = position.x + em.bounds[0];
        } else {
            left = position.x + em.bounds[0];
            right = position.x + em.bounds[2];
        }

        // top,bottom
        bottom = position.y + em.bounds[3];
        top = position.y + em.bounds[1];
    }

    /**
     * Repositions the spawner from the cached camera offsets whenever the camera moves and is not
     * frozen, and gives it a fixed 100 by 100 box around the new position.
     */
    @Override
    public void onCameraUpdate() {
        if (followCamera && !CameraController.isFrozen()) {
            float camCurrentWidth = CameraController.getWidth();
            float currentCamXOffset = (camCurrentWidth / cameraRefWidth) * (cameraOffsetX);
            if (this.position == null) this.position = new Point();

            this.position.x = CameraController.getCenterX() - currentCamXOffset;
            float cameraCurrentHeight = CameraController.getHeight();
            float currentCamYOffset = (cameraCurrentHeight / cameraRefHeight) * (cameraOffsetY);
            this.position.y = CameraController.getCenterY() - currentCamYOffset;

            top = this.position.y - 50;
            bottom = this.position.y + 50;
            right = this.position.x + 50;
            left = this.position.x - 50;
        }
    }


    public final String readAttributeForKey(String key) {
        return (String) this.entityMapInfo.attributes.getOrDefault(key, spawnerConfig.values.get(key));
    }

    /**
     * "scale" is read from the live scale rather than from the attribute table; other keys parse
     * as floats and throw when missing or non-numeric.
     */
    public final float readScaleOrFloat(String key) {
        switch (key) {
            case "scale":
                return getScaleX();
            default:
                return Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault(key, spawnerConfig.values.get(key)));
        }
    }

    /**
     * Splits a comma list into elements. "a-b" becomes a range, a float range if either side
     * contains an f and an integer range otherwise; anything else is a single float.
     * "10-20,45,1.5f-3f" gives RangeInt(10,20), SingleFloat(45) and RangeFloat(1.5,3), because
     * Float.parseFloat accepts the f suffix. A leading minus such as "-30" splits into an empty
     * first part, and parsing it throws.
     */
    public final MultiValueList parseRangeList(String name) {
        MultiValueList result = new MultiValueList();
        String angleRangeStr = (String) this.entityMapInfo.attributes.getOrDefault(name, spawnerConfig.values.get(name));
        // Returns null when neither the attributes nor the config define the key.
        if (angleRangeStr == null) {
            return null;
        }
        String[] parts = angleRangeStr.split(",");
        for (int i = 0; i < parts.length; i++) {
            String str = parts[i];
            if (str.contains("-")) {
                //range
                String[] pair = str.split("-");
                if (pair[0].toLowerCase().contains("F".toLowerCase()) || pair[1].toLowerCase().contains("F".toLowerCase())) {
                    result.add(new RangeFloat(pair[0], pair[1]));
                } else {
                    result.add(new RangeInt(pair[0], pair[1]));
                }
            } else {

                //single value
                result.add(new SingleFloat(str));

            }
        }
        return result;
    }

    /**
     * Keeps the offset index in range after each step. In reverse mode with 3 bullets the offsets
     * come out as 0, 1, 2, 2, 1, 0, 0, 1, and so on, because the index is pulled back onto the end
     * it just passed.
     */
    public final void adjustOffsetX() {
        if (offsetXDirection == forwardDirection) {
            if (offsetXIndex == offsetXBulletCount) {
                offsetXIndex = 0;
            }
        } else {
            // bounce back and forth between the first and last offset
            if (offsetXIndex == -1) {
                offsetXStep = 1;
                offsetXIndex = 0;
            } else if (offsetXIndex == offsetXBulletCount) {
                offsetXStep = -1;
                offsetXIndex = offsetXBulletCount - 1;
            }
        }
    }

    /**
     * Finds the bone driven by the shoot animation: the parent bone itself if its string form
     * contains "shootanimbone" in any case, otherwise the nearest ancestor that does. If none
     * matches, shootAnimBoneRef is left as it was.
     */
    @Override
    public void onParentBoneInitialized() {
        super.onParentBoneInitialized();
        if (parentBone.toString().toLowerCase().contains("shootAnimBone".toLowerCase())) {
            shootAnimBoneRef = parentBone;
        } else {
            boolean shootAnimBoneFound = false;
            Bone bone = parentBone;
            while (bone.getParent() != null && !shootAnimBoneFound) {
                if (bone.getParent().toString().toLowerCase().contains("shootAnimBone".toLowerCase())) {
                    shootAnimBoneFound = true;
                    shootAnimBoneRef = bone.getParent();
                    break;
                } else {
                    bone = bone.getParent();
                }
            }
        }
        Debug.log("Done..");
    }

    /**
     * Builds the shot template from attributes; it relies on simultaneousBullets and maxBullets
     * being loaded first, because the angle offsets and omnidirectional angles are sized from
     * them.
     */
    public final void initBulletData() {
        bulletData = new BulletData();
        bulletData.additiveAnim = Boolean.parseBoolean(readAttribute("isAdditiveAnim"));

        bulletData.scaleX = this.getScaleX();
        bulletData.scaleY = this.getScaleY();
        float xVel = Utility.cosDegrees(rotation);
        float yVel = -Utility.sinDegrees(rotation);
        bulletData.directionX = xVel;
        bulletData.directionY = yVel;
        bulletData.spawner = this;
        speedRange = parseRangeList("bulletSpeedRange");
        if (entityMapInfo.attributes.containsKey("angleRange")) {
            angleRange = parseRangeList("angleRange");
        }
        // Spreads the offsets evenly around 0. sampleSpace is simultaneousBullets if above 1, else
        // maxBullets if limited, else 1. With a gap of 10 and 3 bullets the offsets are 350, 0,
        // 10; with 4 bullets they are 345, 355, 5, 15.
        if (entityMapInfo.attributes.containsKey("angleOffset")) {
            float rotationGap = Float.parseFloat((String) entityMapInfo.attributes.get("angleOffset"));
            int sampleSpace = simultaneousBullets > 1 ? simultaneousBullets : maxBullets != -1 ? maxBullets : 1;
            float halfCount = (sampleSpace / 2);
            float firstAngle = 0 - (sampleSpace % 2 == 0 ? halfCount - .5f : halfCount) * rotationGap;
            firstAngle = Utility.normalizeAngle360(firstAngle);
            angleOffsets = new MultiValueList();
            for (int i = 0; i < sampleSpace; i++) {
                float angleToAdd = Utility.normalizeAngle360(i * rotationGap + firstAngle);
                angleOffsets.add(new SingleFloat(angleToAdd));
            }
        }
        // Omnidirectional spawners replace any configured angleRange with evenly spaced angles,
        // one per simultaneous bullet.
        if (((String) this.entityMapInfo.attributes.getOrDefault("omnidirectionalShoot", "false")).equals("true")) {
            omnidirectional = true;
            angleRange = createEvenAngles(simultaneousBullets);
        }
        bulletData.damage = getFloatAttribute("bulletDamage");
        bulletData.lifeTime = getFloatAttribute("lifeTime");
        bulletData.chaser = Boolean.parseBoolean(readAttribute("isChaser"));
        bulletData.hp = getFloatAttribute("bulletHP");
        bulletData.applyGravity = Boolean.parseBoolean(readAttribute("applyGravity"));
        // Maps the destroyable flag to 1 when bullets can be destroyed and 2 when they cannot.
        bulletData.destroyable = !Boolean.parseBoolean(readAttribute("isBulletDestroyable")) ? 2 : 1;
        bulletData.chasingTimer = getFloatAttribute("chasingTimer");
        bulletData.killOnPlayerCollision = Boolean.parseBoolean(readAttribute("killBulletOnPlayerCollision"));
        bulletData.bounceInScreen = Boolean.parseBoolean(readAttribute("bounceInScreen"));
        bulletData.targetEnemyTime = getFloatAttribute("targetEnemyTime");

        // The animation attribute may list several comma-separated names; each is hashed once and
        // cycled per bullet.
        String animName = readAttribute("animation");
        String[] animNames = animName.split(",");
        animations = new int[animNames.length];
        for (int i = 0; i < animNames.length; i++) {
            animationIndex = 0;
            animations[i] = PlatformService.hashStringKey(animNames[i]);
        }

        String critDmgOnlyAnimationName = readAttribute("critDmgOnlyAnimation");
        critDamageAnim = PlatformService.hashStringKey(critDmgOnlyAnimationName);
        String defaultImpactName = readAttribute("defaultTmpactVFX");
        // Impact names are looked up with the full animation string; when an entry exists, one of
        // its "-" separated names is picked at random for this spawner instead of the default.
        String impactNames = (String) impactConfig.values.get(animName);
        if (impactNames != null) {
            String[] parts = impactNames.split("-");
            int r = PlatformService.randomIndex(parts.length);
            defaultImpactName = parts[r];
        }
        defaultImpactVfx = VFXData.fromName(defaultImpactName);
        // The crit impact defaults to the unsplit impact entry and is replaced by the crit
        // attribute only under the condition stated below.
        String critImpactVfxName = impactNames;
        String critImpactAttribute = readAttribute("critDmgOnlyImpactVFX");
        // the crit attribute is only used when the crit animation has no impact entry
        if (impactConfig.values.get(critDmgOnlyAnimationName) == null) {
            critImpactVfxName = critImpactAttribute;
        }
        String muzzleName = (String) impactConfig.values.get(animName + "Muzzle");
        if (muzzleName != null) {
            muzzleVfx = VFXData.fromName(muzzleName);
        }
        if (animName.equals("saw")) {
            System.out.println("");
        }
        // Each "-" separated sound name is loaded from audio/explosion/<name>.ogg and its hashed
        // id stored for impacts.
        String impactSoundString = (String) impactConfig.values.get(animName + "Sound");
        if (impactSoundString != null) {
            impactSoundIds = new ArrayList<>();
            String[] names = impactSoundString.split("-");
            for (int i = 0; i < names.length; i++) {
                SoundManager.loadSound(PlatformService.hashStringKey(names[i]), "audio/explosion/" + names[i] + ".ogg");
                impactSoundIds.add(PlatformService.hashStringKey(names[i]));
            }
        }
        critImpactVfx = VFXData.fromName(critImpactVfxName);
        bulletData.hitCount = 0;
        bulletData.bounces = 0;
        bulletData.pierceCount = 0;
        bulletData.flipYBasedOnDirection = Boolean.parseBoolean(readAttribute("flipYBasedOnDirection"));
        // Camera shake animations are a comma-separated list hashed into ids.
        String impactCamShakeAnims = readAttribute("impactCamShakeAnim");
        if (impactCamShakeAnims != null) {
            String[] names = impactCamShakeAnims.split(",");
            int[] camShakeIds = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                camShakeIds[i] = PlatformService.hashStringKey(names[i]);
            }
            bulletData.impactCamShakeAnims = camShakeIds;
        }
    }

    /**
     * Reads every per-spawner setting. Timers, counts and flags must be set before initBulletData,
     * which is called near the end, and width and height come from the bounds already set by
     * initBounds.
     */
    public final void loadAttributes(DictionaryKeyValue attributes) {
        followCamera = Boolean.parseBoolean((String) attributes.getOrDefault("followCamera", "false"));
        if (followCamera)
            CameraController.registerListener(this);
        spawnTimer = new Timer(getFloatAttribute("spawnInterval"));
        activationDelayTimer = new Timer(getFloatAttribute("activationDelayTimer"));
        activationTimer = new Timer(getFloatAttribute("activationTimer"));
        // The entity's own speed attribute is used here, with a default of 2 instead of a config
        // fallback.
        movementSpeed = Float.parseFloat((String) attributes.getOrDefault("speed", "2"));

        maxBullets = Integer.parseInt(readAttribute("maxNoOfBullets"));
        removeOnFinish = Boolean.parseBoolean(readAttribute("removeOnFinish"));
        rotateWithParent = !Boolean.parseBoolean(readAttribute("dontRotateWithParent"));
        targetPlayer = Boolean.parseBoolean(readAttribute("targetPlayer"));
        targetNearestEnemy = Boolean.parseBoolean(readAttribute("targetNearestEnemy"));
        rotateWithParentBone = !Boolean.parseBoolean(readAttribute("dontRotateWithParentBone"));
        forwardParentBoneToBullet = Boolean.parseBoolean(readAttribute("forwardParentBoneToBullet"));
        addSelfRotationToAngleRange = Boolean.parseBoolean(readAttribute("addSelfRotationToAngleRange"));
        destroyBulletsOnDie = Boolean.parseBoolean(readAttribute("destroyBulletsOnDie"));
        useWorldRotation = Boolean.parseBoolean(readAttribute("useWorldRotation"));
        rotationBoneOffset = Integer.parseInt(readAttribute("rotationBoneOffset"));
        simultaneousBullets = Integer.parseInt(readAttribute("simultaneousBullets"));
        critDamageProbability = getFloatAttribute("critDmgOnlyProbability");
        playerBullets = Boolean.parseBoolean(readAttribute("playerBullets"));
        offsetXBulletCount = Integer.parseInt(readAttribute("offsetXNoOfBullets"));
        offsetXGap = getFloatAttribute("offsetXGap");
        setTrailEffect(readAttribute("trailEffect"));
        spawnChainLightning = Boolean.parseBoolean(readAttribute("spawnChainlightning"));
        lightningAnim = readAttribute("lightningAnim");
        lightningImpact = readAttribute("lightningImpact");
        lightningBoltTime = Float.parseFloat(readAttribute("lightningBoltTime"));
        nextBoltTime = Float.parseFloat(readAttribute("nextBoltTime"));
        maxBounces = Integer.parseInt(readAttribute("maxBounces"));
        // The chain lightning manager exists only when spawnChainlightning is set, and update and
        // paint check the same flag before using it.
        if (spawnChainLightning)
            chainLightning = new ChainLightiningManager(lightningAnim, lightningImpact, lightningBoltTime, nextBoltTime, maxBounces);
        // Both modes start stepping forward; only the reverse mode later flips the step at the
        // ends.
        if (readAttribute("offsetXDirectionChange").equals("reverse")) {
            offsetXDirection = reverseDirection;
            offsetXStep = 1;
        } else {
            offsetXDirection = forwardDirection;
            offsetXStep = 1;
        }
        // Range is gap * (count - 1): a gap of 20 with 3 bullets gives 40.
        if (offsetXBulletCount > 0) {
            offsetXRange = offsetXGap * (offsetXBulletCount - 1);
            offsetXIndex = 0;
        }
        bulletsFired = 0;
        {
            soundId = -1;
            // A missing soundPath keeps soundId at -1, which fireShots treats as silent.
            String soundPath = readAttribute("soundPath");
            if (soundPath != null) {
                int s = PlatformService.hashStringKey(soundPath);
                SoundManager.loadSound(s, soundPath);
                soundId = s;
            }
        }
        //bullet bounds

        width = (int) (right - left);
        height = (int) (bottom - top);

        initBulletData();
        playerDamageScale = 1;
        // Player spawners scale damage by level difficulty times the DDA melee multiplier, fire
        // with no activation delay and are never auto-activated here.
        if (playerBullets) {
            playerDamageScale = LevelInfo.getCurrentLevel().getDifficultyScale();
            playerDamageScale = playerDamageScale * DDA.meleeDmgMultiplier;

        }
        if (playerBullets) {
            activationDelayTimer.setDuration(0f);

        }
        if (readAttribute("activate").equalsIgnoreCase("true") && !playerBullets) {
            activate();
        }
        spawnedBullets = new ArrayList();
        angularVelocity = Float.parseFloat(readAttribute("angularVelocity"));
        String namespace = (String) entityMapInfo.attributes.get("namespace");
        if (namespace != null) {
            this.namespace = namespace;
        }
        patternMoveWithScreen = Boolean.parseBoolean(readAttribute("patternMoveWithScreen"));
        angleRangePerBullet = Boolean.parseBoolean(readAttribute("angleRangePerBullet"));
        dynamicScale = Boolean.parseBoolean(readAttribute("dynamicScale"));
        bulletMaxScale = Float.parseFloat(readAttribute("bulletMaxScale"));
        patternScaleSpeed = Float.parseFloat(readAttribute("patternScaleSpeed"));
        patternAngularVelocity = Float.parseFloat(readAttribute("patternAngularVelocity"));
        patternShootDelay = getFloatAttribute("patternShootDelay");
        // Short delays set the frame interval to 1 / (delay * 60): a delay of 0.5 gives 1/30.
        if (patternShootDelay < .6) {
            shootFrameInterval = 1 / (patternShootDelay * 60);
        }
        shootAnimId = PlatformService.hashStringKey(readAttribute("shootAnimToSet"));

    }

    /**
     * Runs one volley. It restarts the shoot animation, starts any idle lightning, link, speed or
     * angular schedule so they count from the first volley, plays the sound and muzzle effect,
     * fires either the patterns or the single bullets, and pauses the spawner when the bullet
     * limit is reached.
     */
    public final void fireShots() {
        shootAnimActive = true;
        skeletonAnimation.setAnimation(shootAnimId, true, 1);
        if (spawnChainLightning) {
            if (!lightningTimer.isRunning())
                lightningTimer.startSafely();
        }
        if (linkedSpawnTimer != null) {
            if (!linkedSpawnTimer.isRunning()) {
                linkedSpawnTimer.startSafely();
            }
        }
        if (speedChangeTimer != null) {
            if (!speedChangeTimer.isRunning()) {
                speedChangeTimer.startSafely();
            }
        }
        if (angularSpeedTimer != null) {
            if (!angularSpeedTimer.isRunning()) {
                angularSpeedTimer.startSafely();
            }
        }
        if (soundId != -1) {
            SoundManager.playSoundAsync(soundId, volume, false);
        }
        if (muzzleVfx != null) {
            // A new muzzle effect is only made when none is active; the VFX callbacks below clear
            // activeVfx when it ends or sends an event.
            if (activeVfx == null) {
                // Player muzzles follow the parent bone's rotation when there is one; enemy
                // muzzles use one of three additive effects chosen by omnidirectional,
                // simultaneous or targeting mode.
                if (((BulletSpawner) (bulletData.spawner)).playerBullets) {
                    if (bulletData.spawner.parentBone != null) {
                        activeVfx = VFXData.create(muzzleVfx, position, false, 1, bulletData.spawner.parentBone.getRotation(), 1, false, this, true, bulletData.spawner.parentBone);
                    } else {
                        activeVfx = VFXData.create(muzzleVfx, position, false, 1, 0, 1, false, this, false, null);
                    }
                } else {
                    if (((BulletSpawner) (bulletData.spawner)).omnidirectional) {
                        activeVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashStringKey("impact_red10"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
                    } else if (((BulletSpawner) (bulletData.spawner)).simultaneousBullets > 1) {
                        activeVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashStringKey("impact_red6"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
                    } else if (((BulletSpawner) (bulletData.spawner)).targetPlayer) {
                        activeVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashStringKey("impact_red8"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
                    } else {
                        activeVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashStringKey("impact_red8"), position.x, position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, this, false, null);
                    }

                }
            }
        }
        if (patterns.size() > 0) {
            // Stacked fires every pattern in one volley, sequential fires one per volley and
            // cycles with sequenceIndex, and random makes patterns.size() random picks, which can
            // repeat.
            if (patternType == PatternType.stacked) {
                for (int j = 0; j < patterns.size(); j++) {
                    currentPattern = (ArrayList) patterns.get(j);
                    for (int i = 0; i < currentPattern.size(); i++) {
                        float x = (position.x + ((Point) currentPattern.get(i)).x);
                        float y = (position.y + ((Point) currentPattern.get(i)).y);
                        fireBulletAt(x, y, i);

                    }
                    firePattern(formationBullets);
                }
            } else if (patternType == PatternType.sequential) {

                currentPattern = ((ArrayList) patterns.get(sequenceIndex));
                for (int i = 0; i < currentPattern.size(); i++) {
                    float x = (position.x + ((Point) currentPattern.get(i)).x);
                    float y = (position.y + ((Point) currentPattern.get(i)).y);
                    fireBulletAt(x, y, i);
                }
                firePattern(formationBullets);
                sequenceIndex++;
                if (sequenceIndex >= patterns.size()) {
                    sequenceIndex = 0;
                }
            } else if (patternType == PatternType.random) {

                for (int j = 0; j < patterns.size(); j++) {
                    currentPattern = (ArrayList) patterns.get(PlatformService.randomIntBetween(0, patterns.size()));
                    for (int i = 0; i < currentPattern.size(); i++) {
                        float x = (position.x + ((Point) currentPattern.get(i)).x);
                        float y = (position.y + ((Point) currentPattern.get(i)).y);
                        fireBulletAt(x, y, i);

                    }
                    firePattern(formationBullets);
                }
            }
        } else {

            for (int i = 0; i < simultaneousBullets; i++) {
                // Pausing keeps every draw inside fireBullet on the same speed element, and resume
                // then advances exactly one step, so the speed list moves once per bullet even
                // when fireBullet draws twice.
                if (omnidirectional)
                    speedRange.pause();
                fireBullet();
                if (omnidirectional)
                    speedRange.resume();

            }

        }
        // Reaching the limit optionally requests removal, then calls setActive(true), which stops
        // firing and starts activationTimer; its tick resets the count and restarts the spawn
        // timer.
        if (maxBullets != -1) {
            if (bulletsFired >= maxBullets) {
                if (removeOnFinish == true) {
                    setRemove(true);
                }
                setActive(true);
            }
        }
    }

    /**
     * Every completion and event callback clears activeVfx if it comes from the current muzzle
     * effect, so the next volley can create a new one.
     */
    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int i) {
        clearActiveVfx(vfx);
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX vfx, int i, float f, String s) {
        clearActiveVfx(vfx);
    }

    @Override
    public void onFireVFXComplete(FireVFX vfx, int i) {
        clearActiveVfx(vfx);
    }

    @Override
    public void onFireVFXEvent(FireVFX vfx, int i, float f, String s) {
        clearActiveVfx(vfx);
    }

    @Override
    public void onSpriteVFXComplete(SpriteVFX vfx, int i) {
        clearActiveVfx(vfx);
    }

    @Override
    public void onVFXComplete(VFX vfx, int i) {
        clearActiveVfx(vfx);
    }

    @Override
    public void onVFXEvent(VFX vfx, int i, float f, String s) {
        clearActiveVfx(vfx);
    }

    /**
     * Matches by UID so callbacks from other effects leave the current muzzle effect in place.
     */
    public final void clearActiveVfx(Entity entity) {
        if (activeVfx != null && entity.UID == activeVfx.UID) {
            activeVfx = null;
        }
    }

    /**
     * Without a scale or rotation (see isShootAllowed) the pattern expands outward; otherwise it
     * moves as a whole with a velocity from the next angle and speed, for example angle 0 and
     * speed 4 gives (4, 0). The shared list is then emptied for the next pattern.
     */
    public final void firePattern(ArrayList formationBullets) {
        if (!isShootAllowed(patternScaleSpeed, patternAngularVelocity)) {
            FormationManager.getInstance().spawnExpandFormation(currentPattern, formationBullets, this);
        } else {
            float angle = 0;
            if (angleRange != null) {
                angle = angleRange.nextValue() + (addSelfRotationToAngleRange ? rotation : 0);
            }
            float speed = speedRange.nextValue();
            float dx = Utility.cosDegrees(angle);
            dx = dx * speed;
            float dy = -Utility.sinDegrees(angle);
            dy = dy * speed;
            FormationManager.getInstance().spawnScaleFormation(currentPattern, patternScaleSpeed, patternAngularVelocity, this,
                    formationBullets, dx, dy);
        }
        formationBullets.clear();

    }

    /**
     * Removal is postponed while tracked bullets still await a linked spawner or speed schedule:
     * the timers stop, removalDelayed is set, and update calls setRemoveNow once the schedules
     * finish. The laser and lightning are cleaned up in either case.
     */
    @Override
    public void setRemove(boolean remove) {
        if (laser != null) {
            laser.setRemove(remove);
        }
        if (chainLightning != null) {
            chainLightning.clearBolts();
        }
        // wait for the linked spawner or speed changes to finish with the fired bullets
        if (firedBullets != null && firedBullets.size() != 0 && (speedChangeTimer != null || linkedSpawnTimer != null)) {
            Debug.log("Delayed removal...");
            spawnTimer.stop();
            activationDelayTimer.stop();
            activationTimer.stop();
            removalDelayed = true;
            if (destroyBulletsOnDie) {
                killBulletsOnDie = true;
            }
            return;
        }
        super.setRemove(remove);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Marks the spawner as global each time before the superclass decides whether to update
        // it.
        isGlobalEntity = true;
        return super.shouldUpdateObject(rect);
    }

    /**
     * Runs once per frame. The order matters: add-ons and the laser update first, then movement,
     * where a parent bone overrides path and camera positions, then timers fire volleys, trigger
     * the linked spawner and apply schedules, and last the activation timers decide when firing
     * restarts.
     */
    @Override
    public void update() {
        if (spawnChainLightning) {
            chainLightning.updateChain();
            if (lightningTimer.tick()) {
                GameObject target = PolygonMap.getInstance().getNearestEnemy(ViewGameplay.instance.getRootEntity(), null);
                if (target != null)
                    chainLightning.startChain(target);
            }
        }
        if (targetedThunder != null) {
            targetedThunder.position.x = position.x;
            targetedThunder.position.y = position.y;
            targetedThunder.update();
        }
        updateCollision();
        saveOldParameters();
        // angularVelocity is added every frame, so a value of 2 turns the spawner 120 degrees per
        // 60 frames.
        rotation = rotation + angularVelocity;
        rotation = Utility.normalizeAngle360(rotation);
        if (followCamera) {
            cacheCameraReference();
            float camCurrentWidth = CameraController.getWidth();
            float currentCamXOffset = (camCurrentWidth / cameraRefWidth) * (cameraOffsetX);
            this.position.x = CameraController.getCenterX() - currentCamXOffset;
            float cameraCurrentHeight = CameraController.getHeight();
            float currentCamYOffset = (cameraCurrentHeight / cameraRefHeight) * (cameraOffsetY);
            this.position.y = CameraController.getCenterY() - currentCamYOffset;
        }
        if (pathWay != null) {
            moveAlongPath();
        }
        updatePositionFromBone();
        // Copies the shoot animation bone's position and scale onto the parent's bone while the
        // animation runs; parents with ID 100 are skipped.
        if (parent != null && parent.shootAnimBone != null && shootAnimActive && parent.ID != 100) {
            skeletonAnimation.update();
            parent.shootAnimBone.setX(shootAnimBone.getX());
            parent.shootAnimBone.setY(shootAnimBone.getY());
            parent.shootAnimBone.setScale(shootAnimBone.getScaleX(), shootAnimBone.getScaleY());
        }

        float unscaledDeltaTime = this.deltaTime + ViewGameplay.instance.getTimeScaleFor(this);

        // Worked example: a 30-frame interval with a step of 10 gives 3, below 5.1 at the default
        // factor, so the step becomes 30 / 5.1 and a shot takes about 5 updates. Enemy spawners
        // advance exactly one frame per update.
        if (playerBullets) {

            // player spawners never fire more often than once every timeScaleFactor * 60 frames
            final float desiredBulletsPerSecond = spawnTimer.getDurationFrames() / unscaledDeltaTime;
            if (desiredBulletsPerSecond < timeScaleFactor * 60) {
                unscaledDeltaTime = spawnTimer.getDurationFrames() / (timeScaleFactor * 60);
            }
        } else {
            unscaledDeltaTime = 1f;
        }

        if (spawnTimer.advance(unscaledDeltaTime)) {
            // Debug.skipFire only suppresses player spawners.
            if (playerBullets && !Debug.skipFire) {
                fireShots();

            } else if (!playerBullets) {
                fireShots();
            }

        }
        updateChildren();
        // When the link timer ticks, the one linked spawner is moved to each tracked bullet in
        // turn and fires there, then the timer stops. The tracked list is cleared, and a delayed
        // removal finished, only if no speed schedule exists or the link outlasted it.
        if (linkedSpawner != null) {
            if (linkedSpawnTimer != null && linkedSpawnTimer.tick()) {
                //activate sub spawner
                for (int i = 0; i < firedBullets.size(); i++) {
                    //update position and activate
                    Point position1 = ((CustomBullet) firedBullets.get(i)).position;
                    linkedSpawner.position.x = position1.x;
                    linkedSpawner.position.y = position1.y;
                    linkedSpawner.triggerShoot(name);
                }
                //turn off linkedTimer
                linkedSpawnTimer.stop();
                if ((speedChangeTimer == null) || (linkedSpawnTimer.getElapsedFrames() > speedChangeTimer.getElapsedFrames())) {
                    firedBullets.clear();
                    if (removalDelayed)
                        setRemoveNow(true);

                }

            }
        }

        // Multiplies each tracked bullet's velocity by the factor stored for the time that just
        // elapsed, then loads the next cumulative time. When none are left, the same clearing rule
        // as the link timer applies in reverse.
        if (speedChangeTimer != null && speedChangeTimer.tick()) {
            for (int i = 0; i < firedBullets.size(); i++) {
                CustomBullet b = (CustomBullet) firedBullets.get(i);
                b.velocity.x *= (float) speedChanges.get(speedChangeTimer.getDuration());
                b.velocity.y *= (float) speedChanges.get(speedChangeTimer.getDuration());
            }
            if (speedChangeTimes.size() > 0) {
                float t = (float) speedChangeTimes.first();
                speedChangeTimes.remove(speedChangeTimes.first());
                speedChangeTimer.setDuration(t);
            } else {
                speedChangeTimer.stop();
                if ((linkedSpawnTimer == null) || (speedChangeTimer.getElapsedFrames() > linkedSpawnTimer.getElapsedFrames())) {
                    firedBullets.clear();
                    if (removalDelayed)
                        setRemoveNow(true);
                }

            }

        }
        // Angular changes replace angularVelocity rather than scaling it.
        if (angularSpeedTimer != null && angularSpeedTimer.tick()) {
            angularVelocity = (float) angularSpeedChanges.get(angularSpeedTimer.getDuration());
            if (angularSpeedTimes.size() > 0) {
                float t = (float) angularSpeedTimes.first();
                angularSpeedTimes.remove(angularSpeedTimes.first());
                angularSpeedTimer.setDuration(t);
            } else {
                angularSpeedTimer.stop();
            }
        }
        if (shootAnimBoneRef != null && shootAnimActive) {
            skeletonAnimation.update();
            shootAnimBoneRef.setX(shootAnimBone.getX());
            shootAnimBoneRef.setY(shootAnimBone.getY());
            shootAnimBoneRef.setScale(shootAnimBone.getScaleX(), shootAnimBone.getScaleY());
        }
        // Restarts firing with a fresh count when the activation timer ticks, unless firing or the
        // delay is already under way.
        if (activationTimer.tick()) {
            if (!spawnTimer.isRunning()) {
                if (!(activationDelayTimer.isRunning())) {
                    bulletsFired = 0;
                    spawnTimer.start(true);
                }
            }
        }
        // The delay only starts firing on an update that follows a paint, since painted is cleared
        // right after.
        if (activationDelayTimer.tick() && painted)
        {
            activationDelayTimer.stop();
            spawnTimer.start(true);
        }
        painted = false;
        // The parent's aim angle is set once, on the first update.
        if (!targettingInitialized) {
            targettingInitialized = true;
            updateParentTargetAngle();
        }
    }

    /**
     * Bone-driven spawners ignore parent motion. Others translate by the parent's delta, then
     * rotate about the parent by the given cosine and sine, turn with it when rotateWithParent is
     * set, and re-register in the map grid.
     */
    @Override
    public void updateFromParent(float parentDx, float parentDy, float parentDTheta, float cosVal, float sinVal) {
        if ((parentDTheta != 0) || (parentDy != 0) || (parentDx != 0)) {
            if (parentBone != null) {
                return;
            }
            saveOldParameters();
            //follow the parent
            position.x = position.x + parentDx;
            position.y = position.y + parentDy;

            float newX = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, cosVal, sinVal);
            float newY = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, cosVal, sinVal);

            float dx = newX - position.x;
            float dy = newY - position.y;

            if (rotateWithParent) {
                rotation = rotation + parentDTheta;
            }
            position.x = position.x + dx;
            position.y = position.y + dy;
            if (PolygonMap.getInstance() != null && gameObject != null) {
                PolygonMap.getInstance().grid.add(this);
            }
            updateChildren();
        }
    }

    /**
     * width and height are ints, so halves round down: a width of 101 gives 50 on each side.
     */
    @Override
    public void updateObjectBounds() {

        try {
            left = position.x - width / 2;
            right = position.x + width / 2;
            top = position.y - height / 2;
            bottom = position.y + height / 2;

        } catch (Exception e) {
            Debug.log("ID ................ " + ID);
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    /**
     * Marks the spawner as painted for the activation delay in update; the debug boxes, path,
     * direction line and namespace are drawn only with Debug.drawCollisions.
     */
    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos)
    {
        painted = true;
        if (spawnChainLightning)
            chainLightning.paintBolts(g, cameraPos);
        if (Debug.drawCollisions) {

            drawBounds(g, cameraPos);
            Bitmap.drawRect(g, ((float) position.x - cameraPos.x - 25), ((float) position.y - cameraPos.y) - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawRect(g, ((float) position.x - cameraPos.x) - 3, ((float) position.y - cameraPos.y) - 3, 6, 6, 255, 0, 255, 255);
            if (pathWay != null) {
                pathWay.draw(g, cameraPos);
            }
            drawDirectionLine(g, cameraPos);
            if (!namespace.equals("")) {
                Bitmap.drawTextRelative(g, namespace + "", position.x, position.y, cameraPos);

            }


        }
        if (targetedThunder != null) {
            targetedThunder.paint(g, cameraPos);
        }

    }

    /**
     * Draws a 100 pixel magenta line from the spawner along its rotation.
     */
    public final void drawDirectionLine(PolygonSpriteBatch g, Point cameraPos) {

        float i;
        i = position.x;
        float j = position.y;
        int lineLength = 100;
        int thickness = 2;
        float ex = Utility.rotatePointX(position.x, position.y, position.x + lineLength, position.y, rotation);
        float ey = Utility.rotatePointY(position.x, position.y, position.x + lineLength, position.y, rotation);
        Bitmap.drawLineRelative(g, i, j, ex, ey, thickness, 255, 0, 255, 255, cameraPos);

    }

    /**
     * Returns null when neither the entity's attributes nor the config define the key.
     */
    public final String readAttribute(String key) {
        return (String) this.entityMapInfo.attributes.getOrDefault(key, spawnerConfig.values.get(key));
    }

    /**
     * Runs once all map objects exist, so links to other spawners can be resolved.
     * bulletSpawnerToActivate is "delay-name", and "null" as the name means no link; the target is
     * looked up by name plus namespace, first in the entity map and then in the spawner map.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String linkAnim = readAttribute("bulletSpawnerToActivate");
        String[] parts = Utility.splitByRegex(linkAnim, "-");
        if (!parts[1].equals("null")) {
            firedBullets = new ArrayList();
            float time = Float.parseFloat(parts[0]);
            linkedSpawnTimer = new Timer(time);
            linkedSpawner = (BulletSpawner) PolygonMap.entityMap.get(parts[1] + namespace);
            if (linkedSpawner == null) {
                linkedSpawner = (BulletSpawner) PolygonMap.bulletSpawners.get(parts[1] + namespace);
            }
        }
        // changeSpeed entries are "time|factor" or "time-factor" and times add up: "1|0.5,2|2"
        // halves speed at 1 and doubles it at 3. Entries with a "null" factor are skipped without
        // adding their time. The first time goes into the timer and the rest wait in the sorted
        // set.
        String changeSpeed = readAttribute("changeSpeed");
        if (changeSpeed != null) {
            speedChanges = new DictionaryKeyValue();
            speedChangeTimes = new TreeSet();
            firedBullets = new ArrayList();
            String[] sub = Utility.splitByRegex(changeSpeed, ",");
            float time = 0;
            for (int i = 0; i < sub.length; i++) {
                String[] item = Utility.splitByRegex(sub[i], "\\|");

                if (item.length == 1) {
                    item = Utility.splitByRegex(sub[i], "-");
                }
                if (!item[1].equals("null")) {
                    time += Float.parseFloat(item[0]);
                    float speed = Float.parseFloat(item[1]);
                    speedChangeTimes.add(time);
                    speedChanges.put(time, speed);
                }
            }
            if (speedChangeTimes.size() > 0) {
                speedChangeTimer = new Timer((float) speedChangeTimes.first());
                speedChangeTimes.remove(speedChangeTimes.first());
            }
        }
        String changeAngularSpeed = readAttribute("changeAngularSpeed");
        if (changeAngularSpeed != null) {
            angularSpeedChanges = new DictionaryKeyValue();
            angularSpeedTimes = new TreeSet();

            String[] sub = Utility.splitByRegex(changeAngularSpeed, ",");
            float time = 0;
            for (int i = 0; i < sub.length; i++) {
                String[] item = Utility.splitByRegex(sub[i], "\\|");

                if (item.length == 1) {
                    item = Utility.splitByRegex(sub[i], "-");
                }
                if (!item[1].equals("null")) {
                    time += Float.parseFloat(item[0]);
                    float speed = Float.parseFloat(item[1]);
                    angularSpeedTimes.add(time);
                    angularSpeedChanges.put(time, speed);
                }
            }
            if (angularSpeedTimes.size() > 0) {
                angularSpeedTimer = new Timer((float) angularSpeedTimes.first());
                angularSpeedTimes.remove(angularSpeedTimes.first());
            }
        }

        boolean spawnLaser = Boolean.parseBoolean(readAttribute("spawnLaser"));
        String laserAnticipation = readAttribute("laserAnticipation");
        // Lasers are marked player-fired when the parent has ID 100 or the spawner fires player
        // bullets, and use the first animation name and the default impact effect.
        if (spawnLaser) {
            boolean firedFromPlayerOrPlayerBullet = false;
            if (this.parent.ID == 100 || this.playerBullets == true) {
                firedFromPlayerOrPlayerBullet = true;
            }
            laser = new LaserBeam(77, entityMapInfo, damage, firedFromPlayerOrPlayerBullet, PlatformService.getHashedString(animations[0]), laserAnticipation, defaultImpactVfx);
            laser.startPoint = new Point(position.x, position.y);
            laser.endPoint = new Point(position.x, position.y);
            PolygonMap.getInstance().addEntity(laser);
            laser.setPlayerOwned(true);
            laserLength = (int) Integer.parseInt(readAttribute("laserLenght"));
        }

        // Patterns are "|" separated entries of "id,factor,repeats,scale", where "---" keeps a
        // default. The second field is passed as both scale arguments of scaledRotate, and repeats
        // > 1 makes rotated copies starting one gap in: 4 repeats place copies at 90, 180, 270 and
        // 360 degrees.
        String attributeString = readAttribute("patterns");
        if (attributeString != null) {
            String[] pattern = attributeString.split("\\|");

            if (pattern != null) {
                // valueOf throws if the configured pattern type names do not match the enum names.
                patternShootType = PatternShootType.valueOf(readAttribute("patternShootType"));
                patternType = PatternType.valueOf(readAttribute("patternType"));
                for (int i = 0; i < pattern.length; i++) {
                    String[] sub = pattern[i].split(",");
                    String patternId = sub[0];

                    float scale = 1;
                    int repeats = 1;
                    float patternRotation = 1;
                    if (sub.length > 1) {
                        patternRotation = Float.parseFloat(sub[1]);
                        if (sub.length > 2 && !sub[2].equals("---")) {
                            repeats = Integer.parseInt(sub[2]);

                        }
                        if (sub.length > 3 && !sub[3].equals("---")) {
                            scale = Float.parseFloat(sub[3]);
                        }

                    }
                    ArrayList points = BulletPatternGenerator.getInstance().loadBoundingBoxPoints(patternId, scale);
                    // The centre is taken before any repeats or scaling are applied.
                    Point centroid = getCentroid(points);
                    ArrayList newPoints = new ArrayList();
                    if (repeats > 1) {
                        float rotationGap = 360f / repeats;
                        float startAngle = rotationGap;
                        int endAngle = repeats - 1;
                        for (int j = 0; j <= endAngle; j++) {

                            for (int k = 0; k < points.size(); k++) {
                                float x = Utility.scaledRotateX(0, 0, ((Point) points.get(k)).x, ((Point) points.get(k)).y, startAngle, patternRotation, patternRotation);
                                float y = Utility.scaledRotateY(0, 0, ((Point) points.get(k)).x, ((Point) points.get(k)).y, startAngle, patternRotation, patternRotation);
                                newPoints.add(new Point(x, y));
                            }
                            startAngle = startAngle + rotationGap;
                        }
                        points.clear();
                        for (int k = 0; k < newPoints.size(); k++) {
                            points.add(newPoints.get(k));
                        }
                    } else if (patternRotation != 1) {
                        for (int j = 0; j < points.size(); j++) {
                            float x = Utility.scaledRotateX(0, 0, ((Point) points.get(j)).x, ((Point) points.get(j)).y, 0, patternRotation, patternRotation);
                            float y = Utility.scaledRotateY(0, 0, ((Point) points.get(j)).x, ((Point) points.get(j)).y, 0, patternRotation, patternRotation);
                            newPoints.add(new Point(x, y));
                        }
                        points.clear();
                        for (int j = 0; j < newPoints.size(); j++) {//replacing all points to newPoints in pattern
                            points.add(newPoints.get(j));
                        }
                    }
                    // The radius is the farthest point from the spawner origin; Float.MIN_VALUE is
                    // the smallest positive float, so an empty pattern gets that radius.
                    float maxDist = Float.MIN_VALUE;
                    for (int j = 0; j < points.size(); j++) {
                        float dist = Utility.distance(0, 0, ((Point) points.get(j)).x, ((Point) points.get(j)).y);
                        if (dist > maxDist) {
                            maxDist = dist;
                        }
                    }
                    patternCenters.put(points, centroid);
                    patternRadii.put(points, maxDist);
                    patterns.add(points);
                }
            }
        }
        // Thunder and tether numbers are parsed whether or not those add-ons are enabled, so their
        // config defaults must be numeric.
        boolean spawnTargetedThunder = Boolean.parseBoolean(readAttribute("spawnTargetedThunder"));
        int targetedThunderRadius = Integer.parseInt(readAttribute("targetedThunderRadius"));
        int targetedThunderDamage = Integer.parseInt(readAttribute("targetedThunderDamage"));
        String targetedThunderType = readAttribute("targetedThunderAnim");
        String targetedThunderTypeImpact = readAttribute("targetedThunderImpact");
        float targetedThunderTypeCoolDown = getFloatAttribute("targetedThunderCooldown");
        if (spawnTargetedThunder)
            targetedThunder = new TargetedThunder(targetedThunderRadius, targetedThunderDamage, TargetedThunder.types.valueOf(readAttribute("targetedThunderType")), targetedThunderType, targetedThunderTypeImpact, targetedThunderTypeCoolDown);
        boolean spawnTetherPowerUp = Boolean.parseBoolean(readAttribute("spawnTetherPowerUp"));
        int tetherPowerUpRadius = Integer.parseInt(readAttribute("tetherTargetRadius"));
        int tetherPowerUpDamage = Integer.parseInt(readAttribute("tetherDamagePerSecond"));
        String tetherVfxName = readAttribute("tetherAnim");
        String tetherBulletVfxName = readAttribute("tetherBulletAnim");
        float tetherPowerUpCoolDown = getFloatAttribute("tetherCooldown");
        float tetherPowerUpDuration = getFloatAttribute("tetherAttackDuration");

        if (spawnTetherPowerUp) {
            tetherPowerUp = new TetherPowerUp(this, tetherPowerUpRadius, tetherPowerUpDamage, tetherVfxName, tetherBulletVfxName, TetherPowerUp.types.valueOf(readAttribute("tetherPowerUpType")), tetherPowerUpCoolDown, tetherPowerUpDuration);

            PolygonMap.getInstance().addEntity(tetherPowerUp);
        }
        // Per-bullet damage is computed from DPS with the spawn interval as the scale.
        setDamage(false, spawnTimer.getDuration());
        if (parent != null && targetPlayer) {
            parent.spawnerTargettingPlayer = true;
        }

    }

    @Override
    public void onDestroy() {
        if (destroyBulletsOnDie) {
            destroyAllBullets();
        }
        super.onDestroy();
    }

    /**
     * Each parameter is checked in turn. activate 1 starts firing and any other value pauses it;
     * an activationTimer value of 1 is ignored, and otherwise the new duration is set and the
     * timer restarted if it was running.
     */
    @Override
    public void onSwitchEvent(Switch_v2 _switch, String param, float value) {
        if (param.equals("angularVelocity")) {
            angularVelocity = value;
        }
        if (param.equalsIgnoreCase("activate")) {
            if (value == 1) {
                activate();
            } else
                setActive( false);
        }
        if (param.equalsIgnoreCase("activationTimer")) {
            if (value != 1 && activationTimer != null) {
                boolean isRunning = activationTimer.isRunning();
                activationTimer.setDuration(value);
                if (isRunning) {
                    activationTimer.startSafely();
                }

            }
        }
        if (param.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDuration(value);
        } else if (param.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = value == 1 ? true : false;
        } else if (param.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 _switch, String param, String value) {
        if (param.equalsIgnoreCase("followCamera")) {
            followCamera = value.equals("true");
        }
    }

    public final void setTrailEffect(String animName) {
    }

    /**
     * Fires a volley at once, whatever the tag.
     */
    public void triggerShoot(String tag) {
        fireShots();
    }

    public interface MultiValueElement {
        float getValue();
    }

    /**
     * spawnInterval and targetPlayer read their value from args[1], while followCamera reads
     * args[0].
     */
    @Override
    public void onCinematicEvent(String param, String[] args, Cinematic cinematic) {
        super.onCinematicEvent(param, args, cinematic);
        if (param.equalsIgnoreCase("activate")) {
            activate();
        } else if (param.equalsIgnoreCase("deactivate")) {
            setActive( false);
        } else if (param.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDuration(Float.parseFloat(args[1]));
        } else if (param.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = Boolean.parseBoolean(args[1]);
        } else if (param.equalsIgnoreCase("followCamera")) {
            followCamera = args[0].equals("true");
        } else if (param.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    public void setDps(float newDPS) {
        this.damagePerSecond = newDPS;
    }

    public enum PatternType {
        sequential,
        stacked,
        random;

        /**
         * Returns a new array on each call.
         */
        public static PatternType[] getValues() {
            return new PatternType[]{sequential, stacked, random
            };
        }
    }

    public enum PatternShootType {
        circularExpand,
        shapeExpand,
        dontCare;

        public static PatternShootType[] getValues() {
            return (new PatternShootType[]{
                    circularExpand, shapeExpand, dontCare
            });
        }

    }

    /**
     * A fixed value returned on every draw.
     */
    public class SingleFloat implements MultiValueElement {
        public float value;

        public SingleFloat(String value) {
            this.value = Float.parseFloat(value);
        }

        public SingleFloat(float value) {
            this.value = value;
        }

        @Override
        public float getValue() {
            return value;
        }
    }

    /**
     * Draws with max + 0.1 as the upper bound: "1f-2f" calls randomFloatBetween(1, 2.1).
     */
    public class RangeFloat implements MultiValueElement {
        public float min;
        public float max;

        public RangeFloat(String min, String max) {
            this.min = Float.parseFloat(min);
            this.max = Float.parseFloat(max);
        }

        @Override
        public float getValue() {
            return PlatformService.randomFloatBetween(min, max + .1f);
        }
    }

    /**
     * Draws with max + 1 as the upper bound: "10-20" calls randomIntBetween(10, 21).
     */
    public class RangeInt implements MultiValueElement {

        public int min;
        public int max;

        public RangeInt(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public float getValue() {
            return PlatformService.randomIntBetween(min, max + 1);
        }
    }

    /**
     * Ordered value list with two independent cursors: sequenceIndex for nextValue while firing,
     * and cycleIndex for nextCyclicValue when aiming the parent. elements stays null until the
     * first add.
     */
    public class MultiValueList {
        public ArrayList elements;
        public int sequenceIndex;
        public int cycleIndex;
        public boolean paused;

        public void add(MultiValueElement e) {
            if (elements == null) {
                elements = new ArrayList();
            }
            elements.add(e);
        }

        /**
         * An odd count returns the middle element. An even count averages the two middle ones,
         * first shifting a value above 270 down by 360 so pairs across 0 average correctly: 350
         * and 10 give 0, while 80 and 100 give 90.
         */
        public float getMiddleValue() {
            if (elements.size() % 2 == 0) {
                int mid1 = (elements.size() / 2) - 1;
                int mid2 = (elements.size() / 2);
                float val1 = ((MultiValueElement) elements.get(mid1)).getValue();
                if (val1 > 270) {
                    val1 = val1 - 360;

                }
                float val2 = ((MultiValueElement) elements.get(mid2)).getValue();
                float avg = val1 + val2;
                avg = avg / 2;
                avg = Utility.normalizeAngle360(avg);

                return avg;
            } else {

                return ((MultiValueElement) elements.get(elements.size() / 2)).getValue();
            }
        }

        /**
         * Returns the element at the cursor and wraps the cursor at the end; while paused the
         * cursor stays put, so repeated draws reuse the same element.
         */
        public float nextValue() {
            MultiValueElement e = (MultiValueElement) elements.get(sequenceIndex);
            if (!paused) {
                sequenceIndex++;
                if (sequenceIndex >= elements.size()) {
                    sequenceIndex = 0;
                }
            }

            return e.getValue();
        }

        public float nextCyclicValue() {
            MultiValueElement e = (MultiValueElement) elements.get(cycleIndex);
            cycleIndex++;
            if (cycleIndex >= elements.size()) {
                cycleIndex = 0;
            }
            return e.getValue();
        }

        public void pause() {
            paused = true;
        }

        /**
         * Advances one step before unpausing, so a paused run counts as a single step.
         */
        public void resume() {
            sequenceIndex++;
            if (sequenceIndex >= elements.size()) {
                sequenceIndex = 0;
            }
            paused = false;
        }
    }
}
