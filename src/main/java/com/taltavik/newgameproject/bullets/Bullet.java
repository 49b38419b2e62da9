/*
 * Defines the abstract base for every pooled projectile, both player-fired (type 1) and
 * enemy-fired (type 2). A spawner fills an instance through readBulletData and then
 * postInitialize. update then drives each frame: subclass movement, terrain sweep, animation,
 * collider refresh and the off-screen check. Hits go through onCollision and damageObject and end
 * in killBullet, which plays the impact effect, camera shake, sound and accuracy bookkeeping
 * before flagging the bullet for removal. Lookup tables are built from spine events and a CSV on
 * first construction and are shared by all bullets. The static init methods create each subclass's
 * ObjectPool once, sized from the static count fields.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.FormationBulletSpawner.ScaleRotateFormation;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles;
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BugBossRoofBomb;
import com.taltavik.newgameproject.bullets.enemybullets.CannonBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWaveJumBoss;
import com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoAirBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoMissile;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MagneticBullets;
import com.taltavik.newgameproject.bullets.enemybullets.PistolBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RainingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SagitarriusBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossLaser;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AlienGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletCollider;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerHandGrenade;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;

public abstract class Bullet extends GameObject {

    /**
     * Pool sizes read by the matching init*Pool methods below; _initStatic zeroes most of them,
     * and a pool created while its count is 0 gets that size.
     */
    public static int chaserbulletpool,
            bazookabulletpool,
            helicopterbulletpool,
            weaponxbulletpool,
            laserbulletpool,
            komodoMissilePool,
            fireGunbulletpool;
    public static int riflebulletpool, machinegunbulletpool, shotgunbulletpool, sideCollidingBulletPool, gatlingBulletPool,
        homingBulletPool, rocketPool, grenadePool, grenadebulletpool, airstrikebombpool, wideGunBulletPool;

    public static int cannonballbulletpool,
            bouncyballbulletpool;
    public static int playerTankMachineGunBulletPool;
    public static int aircraftmissilepool;
    public static int energyWavePool;
    public static int energyWaveJumpPool;
    public static int plasmaGunBulletPool;
    public static int bugBossRoofBombPool;
    public static int wallMachineLaserPool;
    public static int scorpioBulletPool;
    public static int rainingBulletPool;
    public static int sagittariusBossBulletPool;
    public static int scorpioLaserPool;
    public static int airmissilepool;
    public static int chainlightningpool;
    public static int roundingbulletpool;
    public static int snipermarkermissilepool;
    public static int bouncybulletpool;
    public static int customBulletPool;
    public static int playerCustomBulletPool;
    public static int magnumPistolBulletPool;
    public static int hammerBulletPool;
    public static int magneticBulletPool;
    public static int komodoAirBulletPool;
    public static int alienGunBulletPool;
    public static int handGrenadePool;
    public static int pistolBulletsPool;
    /**
     * Keys are hashed animation names from the "missleImpact" spine event; the value is only a
     * presence marker, so checkMissile tests for non-null.
     */
    private static DictionaryKeyValue<Integer, Integer> missiles; // used to check animation id of an animation to know if the bullet is a missile or not.
    /**
     * Hashed animation names from the "vibrationList" spine event; a bullet whose current
     * animation appears here vibrates the device when its impact plays.
     */
    private static DictionaryKeyValue<Integer, Integer> vibrations;
    /**
     * Filled from the additive VFX skeleton, unlike the other two tables, which read the enemy
     * bullets skeleton.
     */
    private static DictionaryKeyValue<Integer, Integer>
            energyBalls; // used to check animation id of an animation to know if the additive animation is energy ball or not.

    /**
     * The entity that spawned the bullet, copied from BulletData.spawner; onExternalEvent uses it
     * to decide whether the bullet dies with its owner.
     */
    public Entity owner;
    public boolean isPlayerBullet;
    public boolean isDestroyable;
    /**
     * Suppresses collision handling at the subclass's discretion.
     */
    public boolean avoidCollison = false;
    public Timer compulsoryStayAliveTimer;
    public boolean isImpactPlayed;
    public int bulletImpactVFX;
    public boolean isMissile;
    /**
     * Slot index passed back to formation.onBulletRemoved when the bullet dies, so the formation
     * can free that slot.
     */
    public int indexInFormation;
    public ScaleRotateFormation formation;
    public VFXData impactVFXData, criticalImpactVfxData;
    public boolean hasRegisteredForAccuracy;
    public boolean holdPosition;
    public float angle;
    public int gunType;
    public Player player;
    private VFXData muzzleVfxData;
    public boolean hide;
    /**
     * UIDs of objects this bullet has already damaged; onCollision checks it so each object takes
     * the first-hit damage only once per bullet life.
     */
    public DictionaryKeyValue<Integer, Entity> damagedObject = new DictionaryKeyValue<Integer, Entity>();
    public ExplosionFrame explosionFrame;
    /**
     * When set, impact effects spawn at this bone's world position and take its world X scale
     * instead of using the bullet position.
     */
    public Bone impactVFXBone;
    public boolean isCritical;
    protected boolean killBulletOnPlayerCollision;
    /**
     * Added to velocity.y per unit of deltaTime by applyGravity.
     */
    public final float GRAVITY = 0.2f;
    /**
     * Re-entrancy guard for _deallocateClass, which calls into owner and may come back to this
     * bullet.
     */
    boolean blockDeallocation = false;
    /**
     * Set once damageObject actually removed HP; killBullet uses it to decide whether a player
     * shot counts as a hit for accuracy.
     */
    protected boolean hasDamagedObject;
    protected boolean isInFallingState;
    public boolean sharedUpdateDisabled;
    /**
     * -999 is a sentinel meaning no edge was hit; playImpactVFX then derives the angle from
     * velocity instead of from the edge.
     */
    private float colliderEdgeAngle = -999.0f;
    private VFXData waterImpactVfxData, waterCriticalImpactVfxData;
    private boolean isEnergyBall;
    private boolean playBulletHit;
    private boolean vibrateOnDie;
    /**
     * When true, only critical bullets may hurt this bullet or be hurt by it; see damageObject and
     * takeDamage.
     */
    private boolean takeCritDmgOnly;
    private Bone trailBone;
    private ParticleFX trailEffect;
    private Entity vfx;
    private ArrayList<Integer> explosionSound;
    /**
     * Camera shake parameters copied from BulletData; applyCamShake does nothing while
     * camShakeTimeMS is 0.
     */
    private int camShakeForce;
    private int camShakeTimeMS;
    /**
     * Hashed shake animation id started by playImpactVFX; 0 means none, and pickCamShakeAnimation
     * only fills it while it is still 0.
     */
    private int camShakeAnimation;
    private int camShakeSleepTimeMS;

    /**
     * Creates the shared scratch Points used by the collision sweep, so per-frame work allocates
     * nothing. It also builds the static lookup tables the first time any Bullet is constructed;
     * later constructions see them non-null and skip the build.
     */
    public Bullet(int ID, int type) {
        super(ID);
        this.type = type;
        this.ID = ID;
        isBullet = true;
        explosionFrame = new ExplosionFrame();
        bullet = this;
        hide = false;
        // These statics are reassigned by every constructor call, not only the first.
        rocketImpactVFXData = VFXData.load("timelineFX/air/enemyChaserImpact");
        rocketImpactVFXData2 = VFXData.load("timelineFX/air/enemyChaserImpact1");
        waterRocketImpactVFXData = VFXData.load("timelineFX/waterExplosion/water_chaserImpact");
        intersectionPt = new Point();
        collidingEdgePtA = new Point();
        collidingEdgePtB = new Point();
        oldFramePt = new Point();
        colliderCheckingPt = new Point();
        leftPt = new Point();
        rightPt = new Point();
        impactVFXPosition = new Point();
        // Scans the enemy bullet skeleton's events for the first one named "missleImpact" and
        // stores each comma-separated animation name as a hashed key.
        if (missiles == null) {
            missiles = new DictionaryKeyValue<Integer, Integer>();
            for (EventData event : BitmapCacher.enemyBulletsSkeleton.skeletonData.getEvents()) {
                if (event.getName().equals("missleImpact")) {
                    String[] split = Utility.splitByRegex(event.getString(), ",");
                    for (int i = 0; i < split.length; i++) {
                        Debug.print("missile: " + split[i]);
                        missiles.put(PlatformService.hashStringKey(split[i]), 1);
                    }
                    break;
                }
            }
        }
        // Built the same way as missiles, from the "vibrationList" event.
        if (vibrations == null) {
            vibrations = new DictionaryKeyValue<Integer, Integer>();
            for (EventData event : BitmapCacher.enemyBulletsSkeleton.skeletonData.getEvents()) {
                if (event.getName().equals("vibrationList")) {
                    String[] split = Utility.splitByRegex(event.getString(), ",");
                    for (int i = 0; i < split.length; i++) {
                        Debug.print("vibrationList: " + split[i]);
                        vibrations.put(PlatformService.hashStringKey(split[i]), 1);
                    }
                    break;
                }
            }
        }
        if (energyBalls == null) {
            energyBalls = new DictionaryKeyValue<Integer, Integer>();
            for (EventData event : BitmapCacher.additiveVfxSkeleton.skeletonData.getEvents()) {
                if (event.getName().equals("energyBall")) {
                    String[] split = Utility.splitByRegex(event.getString(), ",");
                    for (int i = 0; i < split.length; i++) {
                        energyBalls.put(PlatformService.hashStringKey(split[i]), 1);
                    }
                    break;
                }
            }
        }
        // Each CSV row maps an impact animation name to a comma list of shake animation names. For
        // example a row "rocket,shakeA,shakeB" would give the hash of "rocket" an array of the two
        // shake hashes, and pickCamShakeAnimation picks one of them at random.
        if (impactCamShakes == null) {
            ConfigrationAttributes configrationAttributes = new ConfigrationAttributes("Configs/GameObjects/BulletImpactCamShake.csv");
            impactCamShakes = new DictionaryKeyValue<>();
            Iterator keys = configrationAttributes.values.keyIterator();
            while (keys.hasNext()) {
                final String key = (String) keys.next();
                final String value = (String) configrationAttributes.values.get(key);
                int animId = PlatformService.hashStringKey(key);
                final String[] split = Utility.splitByRegex(value, ",");
                final Integer[] anims = new Integer[split.length];
                for (int i = 0; i < split.length; i++) {
                    anims[i] = PlatformService.hashStringKey(split[i]);
                }
                impactCamShakes.put(animId, anims);
            }
        }
    }

    //region Information Methods

    public static VFXData getRandomMissileImpact() {
        // Water variant when the player's playerType is 2; otherwise a coin flip between the two
        // air impacts.
        if (ViewGameplay.instance.getPlayer().playerType == 2)
            return waterRocketImpactVFXData;
        return PlatformService.randomBoolean() ? rocketImpactVFXData2 : rocketImpactVFXData;
    }

    //endregion

    //region Collision methods

    public final float getEdgeAngleToPoint(Point p, Point a, Point b) {
        // Orders the edge endpoints left to right by x, using y to break ties for vertical edges,
        // so the returned angle does not depend on which endpoint the polygon listed first.
        if (a.x < b.x) {
            leftPt.set(a);
            rightPt.set(b);
        } else if (a.x > b.x) {
            leftPt.set(b);
            rightPt.set(a);
        } else if (a.y < b.y) {
            leftPt.set(a);
            rightPt.set(b);
        } else {
            leftPt.set(b);
            rightPt.set(a);
        }
        // The 2D cross product sign tells which side of the edge p lies on. Example: edge
        // (0,0)-(10,0) and p=(5,5) gives 10*5-5*0=50>0, so the base angle is turned 180 degrees;
        // p=(5,-5) gives -50 and the base angle is returned.
        float angle = Utility.normalizeAngle360((float) Utility.angleBetweenPoints(leftPt, rightPt));
        return ((rightPt.x - leftPt.x) * (p.y - leftPt.y)) - ((p.x - leftPt.x) * (rightPt.y - leftPt.y)) > 0 ? Utility.normalizeAngle360(angle + 180) : angle;
    }

    /**
     * Scratch points reused by resolveCollisionSweep and getEdgeAngleToPoint, so the values they
     * hold are only valid within one call.
     */
    private Point intersectionPt;
    private Point collidingEdgePtA;
    private Point collidingEdgePtB;
    private Point oldFramePt;
    private Point colliderCheckingPt;
    private Point leftPt;
    private Point rightPt;

    public final void snapToColliderEdge(GameObject e) {
        // snaps the bullet onto the edge of the collider it hit
        float velAngle = (float) Utility.angleBetween(oldX, oldY, position.x + velocity.x, position.y + velocity.y);
        float hferWidth = 0, hferHeight = 0;
        // A bullet without a collider probes from its next-frame position alone.
        if (collision != null) {
            hferWidth = collision.getWidth() / 2;
            hferHeight = collision.getHeight() / 2;
        }
        float colliderCheckingPtx = position.x + velocity.x + hferHeight * Utility.cosDegrees(velAngle);
        float colliderCheckingPty = position.y + velocity.y - hferWidth * Utility.sinDegrees(velAngle);
        Collision eCollision = e.collision;
        // Sweeps from the old position to the probe against the struck object's collider, moving
        // the bullet onto the crossing point so the impact effect appears on the surface and not
        // inside it.
        resolveCollisionSweep(eCollision, colliderCheckingPtx, colliderCheckingPty);
    }

    public final float getDamageMultiplier() {
        // Scales only the impact effect size in playImpactVFX: 1.5 for enemy missiles and 1.4 for
        // bullet ID 108 when the player's playerType is 2, else 1.
        if (isMissile && type == 2 && ViewGameplay.instance.getPlayer().playerType == 2)
            return 1.5f;
        else if (ID == 108 && ViewGameplay.instance.getPlayer().playerType == 2)
            return 1.4f;
        return 1;
    }

    private static VFXData rocketImpactVFXData;
    private static VFXData rocketImpactVFXData2;
    private static VFXData waterRocketImpactVFXData;

    public void checkForRemove() {
        // Player bullets (type 1) are culled against bulletRemoveRect, all others against
        // objectRemoveRect. Setting isImpactPlayed first makes killBullet skip the impact effect
        // for bullets leaving the area.
        if (type == 1) {
            if (!Utility.entityOverlapsRect(this, PolygonMap.bulletRemoveRect)) {
                isImpactPlayed = true;
                killBullet();
            }
        } else if (!Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
            isImpactPlayed = true;
            killBullet();
        }
    }

    public void checkForTerrain() {
        // Same probe point as snapToColliderEdge, tested against the map's surface polygons
        // instead of a specific object.
        float velAngle = (float) Utility.angleBetween(oldX, oldY, position.x + velocity.x, position.y + velocity.y);
        float hferWidth = 0, hferHeight = 0;
        if (collision != null) {
            hferWidth = collision.getWidth() / 2;
            hferHeight = collision.getHeight() / 2;
        }
        float colliderCheckingPtx = position.x + velocity.x + hferHeight * Utility.cosDegrees(velAngle);
        float colliderCheckingPty = position.y + velocity.y - hferWidth * Utility.sinDegrees(velAngle);
        // Pass-through surfaces never stop a bullet.
        int bulletMask = CollisionPoly.MASK_SURFACE;
        CollisionPoly s = PolygonMap.getInstance().getPolygonAtMasked(colliderCheckingPtx, colliderCheckingPty, bulletMask);
        if (s != null && !s.isDisabled) {
            // One-way polygons stop the bullet only when isRising is false, so bullets travelling
            // up pass through them and falling ones land on them.
            if (s.isOneWay) {
                if (!isRising()) {
                    resolveCollisionSweep(s, colliderCheckingPtx, colliderCheckingPty);
                    killBullet();
                }
            } else {
                resolveCollisionSweep(s, colliderCheckingPtx, colliderCheckingPty);
                killBullet();
            }
        }
    }

    public boolean isRising() {
        // True when y decreased since the last frame or vertical velocity is negative.
        return position.y < oldY || velocity.y < 0;
    }

    public final void resolveCollisionSweep(Collision poly, float px, float py) {
        // framesExisted is incremented at the start of update, so the sweep is skipped on the
        // first two updates and runs from the third; killBullet still happens in those early
        // frames, only the snap is skipped.
        if (framesExisted < 3) return;
        oldFramePt.set(oldX, oldY);
        colliderCheckingPt.set(px, py);
        // On a hit the segment endpoints of the crossed edge land in collidingEdgePtA/B, and the
        // edge angle is taken relative to the old point, which is the side the bullet came from.
        if (poly.intersectsSegment(oldFramePt, colliderCheckingPt, collidingEdgePtA, collidingEdgePtB, intersectionPt)) {
            position.x = intersectionPt.x;
            position.y = intersectionPt.y;
            colliderEdgeAngle = getEdgeAngleToPoint(oldFramePt, collidingEdgePtA, collidingEdgePtB);
        }
    }

    //endregion

    //region Update methods

    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        // Bullets keep updating even off screen, so checkForRemove can cull them.
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Order matters: the subclass moves first, SimpleObject drift is added, then the terrain probe
     * uses the new position against oldX/oldY. The collider is refreshed after any snap, and
     * culling comes last on the final position.
     */
    @Override
    public void update() {
        framesExisted += 1;
        updateBullet();
        updateWithSimpleObject();
        checkForTerrain();
        updateAnimation();
        updateCollision();
        checkForRemove();
    }

    /**
     * Counts updates since postInitialize reset it to 0.
     */
    private int framesExisted;


    public void updateAnimation() {
        animation.update();
    }

    public void updateWithSimpleObject() {
        // Adds the current SimpleObject's velocity each frame so bullets move along with it.
        if (SimpleObject.getCurrent() != null) {
            position.x += SimpleObject.getCurrent().velocity.x;
            position.y += SimpleObject.getCurrent().velocity.y;
        }
    }

    public void updateCollision() {
        if (collision != null) {
            collision.update();
        }
    }

    @Override
    public void setDeltaTime(float deltaTime) {
        // Enemy bullets (type 2) use the delta time passed in; all other bullets run on
        // Player.playerDeltaTime.
        if (type == 2)
            super.setDeltaTime(deltaTime);
        else
            super.setDeltaTime(Player.playerDeltaTime);
    }

    /**
     * Subclass movement step, called first in update.
     */
    public abstract void updateBullet();

    //endregion

    //region Paint methods

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        // Additive bullets are not drawn here; they are queued on layer 1 of
        // AdditiveObjectManager. Hidden bullets draw neither way, but their collider and debug
        // text are still painted.
        if (!hide)
            if (bullet.isAdditiveAnim)
                AdditiveObjectManager.queueAdditive(1, this);
            else
                paintBullet(polyBatch, cameraPosition);
        if (collision != null)
            collision.paint(polyBatch, cameraPosition);
        if (Debug.drawCollisions)
            Bitmap.drawTextBetweenScaled(polyBatch, this.toString(), position, cameraPosition, 0.5f);
        if (Debug.showProperties) {
            entityProperiesDebug.addLine("owner: " + owner);
        }
    }

    public abstract void paintBullet(PolygonSpriteBatch polyBatch, Point cameraPosition);

    //endregion

    //region Functional methods

    public void onPlayerCollision(VFXData criticalData) {
        // Chaser and targeted bullets enter the falling state instead of dying when the player has
        // the matching fall flag set; otherwise the bullet dies only if its data asked for
        // killOnPlayerCollision.
        if (isChaserBullet()) {
            if (ViewGameplay.instance.getPlayer().chaserFallEnabled)
                setFallingState();
            else if (killBulletOnPlayerCollision)
                killBullet();
        } else if (isTargettedBullet()) {
            if (ViewGameplay.instance.getPlayer().targetFallEnabled)
                setFallingState();
            else if (killBulletOnPlayerCollision)
                killBullet();
        } else {
            if (killBulletOnPlayerCollision)
                killBullet();
        }
    }

    public boolean forceDieOnOwnerDeath() {
        // True only when an owner exists and has killBulletsOnDie set.
        return this.owner != null && this.owner.killBulletsOnDie;
    }

    /**
     * Base answers false; subclasses return true to opt into the player's chaser or target fall
     * behaviour.
     */
    public boolean isChaserBullet() {
        return false;
    }

    public boolean isTargettedBullet() {
        return false;
    }

    public boolean isOwnerBossOrSemiBoss() {
        // Requires a non-null owner; onExternalEvent checks owner before calling this.
        return (Constants.isBoss(owner.ID) || Constants.isSemiBoss(owner.ID) || Constants.isSpecialBoss(owner.ID));
    }

    public void applyGravity() {
        // Example: with deltaTime 1, a bullet at velocity.y 0 gains 0.2 each frame and reaches a
        // cap of 4 after 20 frames, then stays there.
        velocity.y += GRAVITY * deltaTime;
        if (velocity.y > maxVelocityY) {
            velocity.y = maxVelocityY;
        }
    }

    public final void applyCamShake() {
        // Duration-based shake; playImpactVFX separately starts the animation-based shake chosen
        // by pickCamShakeAnimation.
        if (camShakeTimeMS != 0)
            CameraController.shake(camShakeTimeMS, camShakeForce, camShakeSleepTimeMS, false);
    }

    public final void pickCamShakeAnimation() {
        // Keeps any shake already chosen, for example by readBulletData from
        // data.impactCamShakeAnims, and needs a spine animation whose current id has a row in the
        // CSV table.
        if (camShakeAnimation != 0 || animation == null || animation.spineSkeleton == null || impactCamShakes == null) return;
        final Integer[] anims = impactCamShakes.get(animation.currentAnimation);
        if (anims != null)
            camShakeAnimation = anims[PlatformService.randomIndex(anims.length)];
    }

    public final void checkEnergyBall() {
        // Only additive animations can be energy balls; a non-spine or non-additive bullet keeps
        // the previous isEnergyBall value.
        if (!(animation == null || animation.spineSkeleton == null))
            if (isAdditiveAnim)
                isEnergyBall = energyBalls.get(animation.currentAnimation) != null;
    }

    public final void checkMissile() {
        // Missile status applies to non-additive animations only; enemy missiles also get a random
        // missile impact, which replaces the impactVFXData set by readBulletData.
        if (!(animation == null || animation.spineSkeleton == null))
            if (!isAdditiveAnim) {
                isMissile = missiles.get(animation.currentAnimation) != null;
                if (isMissile && type == 2)
                    impactVFXData = getRandomMissileImpact();
            }
    }

    public final void checkVibration() {
        // Re-evaluated for every spawn, so a pooled bullet does not carry over the flag from a
        // previous animation.
        if (!(animation == null || animation.spineSkeleton == null))
            vibrateOnDie = vibrations.get(animation.currentAnimation) != null;
    }

    public final boolean isCriticalOwner(Entity hit) {
        // True when the given entity is itself a critical bullet.
        return hit != null && hit.bullet != null && hit.bullet.isCritical;
    }

    public final void applyTypeDamage() {
        // Enemy bullets are forced to exactly 1 damage regardless of data; postInitialize calls
        // this, so it must run after readBulletData has set damage for the override to hold.
        if (type == 2)
            damage = 1f;
        if (Debug.cheatDamage)
            damage *= 40;
    }

    //endregion

    //region Bullet, Entity, Game object overriden methods.

    public abstract void onCollisionFirstHit(GameObject other);

    public void addToDamagedObjectList(GameObject object) {
        // Keyed by UID, so a second put for the same object overwrites rather than duplicates.
        damagedObject.put(object.getUID(), object);
    }

    /**
     * Resets the per-life flags on a pooled bullet; the damagedObject map and several other fields
     * are not cleared here.
     */
    public void initialize() {
        if (animation != null) animation.currentAnimation = 0;
        this.setRemove(false);
        isImpactPlayed = false;
        setHasRegisteredForAccuracy(false);
        hasDamagedObject = false;
    }

    public void setFallingState() {
        // Only raises the flag; subclasses decide what falling means in their own update.
        this.isInFallingState = true;
    }

    public void setHasRegisteredForAccuracy(boolean hasRegisteredForAccuracy) {
        this.hasRegisteredForAccuracy = hasRegisteredForAccuracy;
    }

    /**
     * The first contact with a given object deals damage and calls onCollisionFirstHit. A player
     * who is ignoring collision or cannot take damage causes an early return without being
     * recorded, so the hit is retried on a later contact. onCollisionBullet runs on every contact,
     * and the method always returns false.
     */
    @Override
    public boolean onCollision(GameObject g) {
        if (damagedObject.get(g.getUID()) == null) {
            if (g.ID == 100) {
                Player p = (Player) g;
                if (p.ignoreCollision || !p.canTakeDamage())
                    return false;
            }
            damageObject(g);
            addToDamagedObjectList(g);
            onCollisionFirstHit(g);
        }
        onCollisionBullet(g);
        return false;
    }

    /**
     * Called on every frame of contact, including after the first hit.
     */
    public abstract void onCollisionBullet(GameObject other);

    /**
     * Skips when the bullet or target is already at 0 HP, or when a crit-only bullet meets a
     * target that is not a critical bullet.
     */
    public void damageObject(GameObject hit) {
        if (currentHP <= 0 || hit.currentHP <= 0 || (takeCritDmgOnly && !isCriticalOwner(hit))) return;
        // The HP given is measured around the event 10 dispatch, so only HP removed by the
        // target's handling of that event counts; the takeDamage calls below come after the
        // measurement.
        float hitHPBeforeDamage = hit.currentHP;
        hit.onExternalEvent(10, this);
        float hitHpAfterDamage = hit.currentHP;
        // Overkill is not counted: a target at 3 HP pushed to -5 yields damageGiven 3, not 8.
        if (hitHpAfterDamage < 0)
            hitHpAfterDamage = 0;
        float damageGiven = hitHPBeforeDamage - hitHpAfterDamage;
        if (hit.isEnemy && !hit.enemy.ignoreBullets)
            playBulletHit = true;
        if (isPlayerBullet && hit.isEnemy) {
            // With the lowHPDamageBoost ability active, damage scales by the player's missing HP
            // fraction; e.g. damage 10 with the player at 25 of 100 HP passes 10*(1-0.25)=7.5.
            float bulletDamage = AbilityManager.isActive("lowHPDamageBoost") ?
                    damage * (1 - ViewGameplay.instance.getPlayer().currentHP / ViewGameplay.instance.getPlayer().maxHP) :
                    0;
            hit.takeDamage(this, bulletDamage);
        } else if (!this.isPlayerBullet && hit.ID == 100) {
            // Enemy bullets hitting the player (ID 100) scale their damage by the dynamic
            // difficulty multiplier.
            hit.takeDamage(this, damage * DynamicDifficulty.getBulletDamageMultiplier());
        }
        if (damageGiven > 0) {
            hasDamagedObject = true;
            onDamageObject(damageGiven, hit);
        }
    }

    public void onDamageObject(float damageGiven, GameObject hit) {
        // The bullet's own HP acts as a pierce budget. Example: a bullet with 10 HP that removes 3
        // from an enemy keeps 7 and flies on; it dies once the remainder is at or below 0.2.
        currentHP -= damageGiven;
        if (currentHP <= 0.2f) {
            // Snaps to the struck collider first so the impact effect plays on its surface.
            if (hit.collision != null)
                snapToColliderEdge(hit);
            killBullet();
        }
    }

    /**
     * Subclass hook run by killBullet after the effects, just before the bullet is flagged for
     * removal.
     */
    public abstract void onBulletDie();

    public void killBullet() {
        // Tells the formation the slot is free and drops the reference, so a pooled reuse does not
        // report to an old formation.
        if (this.formation != null) {
            this.formation.onBulletRemoved(indexInFormation);
            this.formation = null;
        }
        // Zero HP also makes damageObject refuse any further damage from this bullet during the
        // rest of the frame.
        currentHP = 0;


        if (type == 1) {
            if (hasDamagedObject) {
                // Records at most one accuracy hit per bullet life for its gunType, and never for
                // bullet ID 115.
                if (!hasRegisteredForAccuracy && ID != 115) {
                    ScoreManager.accuracy.recordHit(gunType);
                    setHasRegisteredForAccuracy(true);
                }
                if (playBulletHit) {
                    playBulletHit = false;
                }
            }
        }
        // Culling and blood effects set isImpactPlayed beforehand so this does not play a second
        // effect.
        if (!isImpactPlayed) {
            playImpactVFX();
        }
        // The trail stops emitting and removes itself once its particles finish, so the trail
        // fades out rather than vanishing; the reference is dropped so a reused bullet starts
        // without one.
        if (trailEffect != null) {
            trailEffect.stopEmission();
            trailEffect.setRemoveOnEmissionComplete();
            trailEffect = null;
        }
        applyCamShake();
        onBulletDie();
        this.setRemove(true);
    }

    /**
     * Runs after the data has been read: resets the per-life counters, attaches an optional trail
     * and classifies the current animation for missile, energy ball, vibration and shake
     * behaviour.
     */
    public void postInitialize(BulletData data) {
        framesExisted = 0;
        colliderEdgeAngle = -999.0f;
        int currentViewId = GameManager.currentView.viewId;
        // The bullet is marked as a GUI entity unless the current view id is 500 or 524.
        isGUIEntity = currentViewId != 500 && currentViewId != 524;
        applyTypeDamage();
        // Critical bullets prefer the critical trail; either trail needs effects enabled and
        // requires a spine animation, since it follows the "jet" bone or falls back to the root
        // bone.
        if (isCritical && data != null && data.criticalTrailVFX != null && Game.effectsEnabled) {
            trailBone = animation.spineSkeleton.skeleton.findBone("jet");
            if (trailBone == null)
                trailBone = animation.spineSkeleton.skeleton.getRootBone();
            trailEffect = ParticleFX.createVFX(ViewGameplay.instance.getPlayer().playerType == 2 ? data.waterCriticalTrailVFX : data.criticalTrailVFX,
                    trailBone.getWorldX(), trailBone.getWorldY(), true, -1, 0, trailBone.getWorldScaleX() * getScaleX(), false,
                    255, 255, 255, 255, trailBone, this, false, false, true);
            // Draws just above the bullet itself.
            trailEffect.drawOrder = drawOrder + 0.001f;
        } else if (data != null && data.trailVFX != null && Game.effectsEnabled) {
            trailBone = animation.spineSkeleton.skeleton.findBone("jet");
            if (trailBone == null)
                trailBone = animation.spineSkeleton.skeleton.getRootBone();
            trailEffect = ParticleFX.createVFX(ViewGameplay.instance.getPlayer().playerType == 2 ? data.waterTrailVFX : data.trailVFX,
                    trailBone.getWorldX(), trailBone.getWorldY(), true, -1, 0, trailBone.getWorldScaleX() * getScaleX(), false,
                    255, 255, 255, 255, trailBone, this, false, false, true);
            trailEffect.drawOrder = drawOrder + 0.001f;
        }
        checkMissile();
        checkEnergyBall();
        checkVibration();
        pickCamShakeAnimation();
    }

    public void onPlayedBloodEffect() {
        // Set when a blood effect was shown instead, so killBullet does not add an impact effect.
        isImpactPlayed = true;
    }

    /**
     * Picks which effect data to use and the angle, then spawns either an additive VFX by id or a
     * VFXData effect, followed by the optional impact sound.
     */
    public void playImpactVFX() {
        // For a critical bullet the critical data replaces the normal one for this and later
        // calls.
        if (isCritical)
            impactVFXData = criticalImpactVfxData;
        if (camShakeAnimation != 0) {
            String debugImpactName = null;
            if (Debug.showNames)
                debugImpactName = this + " impact";
            CameraController.startShake(camShakeAnimation, debugImpactName);
        }
        // The water substitution runs after the critical swap, so when waterImpactVfxData is set
        // it is what plays, even for a critical bullet.
        if (ViewGameplay.instance.getPlayer().playerType == 2) {
            if (waterImpactVfxData != null)
                impactVFXData = waterImpactVfxData;
            if (waterCriticalImpactVfxData != null)
                criticalImpactVfxData = waterCriticalImpactVfxData;
        }
        // The additive id path runs only when no VFXData is set. Its angle adds 90 to the edge
        // angle or to the velocity angle, and its scale is 40% of the bullet's X scale.
        if (bulletImpactVFX != 0 && impactVFXData == null) {
            float angle = 0;
            if (colliderEdgeAngle == -999f)
                angle = Utility.atan2Degrees(velocity.x, -velocity.y) + 90;
            else
                angle = colliderEdgeAngle + 90;
            AdditiveVFX.createAdditiveVFX(bulletImpactVFX, getImpactVFXPos(), false, 1, angle, getScaleX() * 0.4f, false, this);
            if (vibrateOnDie && Utility.entityOverlapsRect(this, PolygonMap.bulletRemoveRect))
                Game.vibrate(400, 0.9f);
        } else if (impactVFXData != null) {
            // The VFXData path spawns nothing outside bulletRemoveRect; this early return also
            // skips the sound and leaves isImpactPlayed unchanged.
            if (!Utility.entityOverlapsRect(this, PolygonMap.bulletRemoveRect)) return;
            if (vibrateOnDie)
                Game.vibrate(400, 0.9f);
            float scale = 1;
            if (impactVFXBone != null)
                scale = impactVFXBone.getWorldScaleX();
            // Here the edge angle is used as-is, while the velocity fallback adds 90, as in the
            // additive branch.
            float angle;
            if (colliderEdgeAngle == -999f)
                angle = 90 + Utility.atan2Degrees(velocity.x, -velocity.y);
            else
                angle = colliderEdgeAngle;
            // Final scale is the bone world scale times the bullet X scale times
            // getDamageMultiplier; e.g. 1 * 0.8 * 1.5 gives 1.2 for a water-mode missile.
            scale *= getScaleX();
            // A failed effect creation is printed and ignored so the bullet still finishes dying.
            try {
                Entity e = VFXData.create(impactVFXData, getImpactVFXPos(), false, 1, angle, scale * getDamageMultiplier(), false, this, false, null);
                if (e instanceof ParticleFX) {
                    ((ParticleFX) e).setEmitterAngle(-angle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Picks one of the configured impact sounds at random and plays it once (looping off).
        if (explosionSound != null) SoundManager.setSoundLooping(explosionSound.get(PlatformService.randomIndex(explosionSound.size())), false);
        isImpactPlayed = true;
    }

    /**
     * Reused scratch point; getImpactVFXPos returns this same instance, so callers must not keep
     * it.
     */
    private Point impactVFXPosition;

    /**
     * Returns the bone's world position when an impact bone is set, otherwise the bullet's live
     * position object itself.
     */
    public Point getImpactVFXPos() {
        if (impactVFXBone != null) {
            impactVFXPosition.x = impactVFXBone.getWorldX();
            impactVFXPosition.y = impactVFXBone.getWorldY();
            return impactVFXPosition;
        }
        return position;
    }

    /**
     * Copies spawn data into the bullet. It must run before postInitialize, which reads the
     * resulting animation and damage state.
     */
    public void readBulletData(BulletData data) {
        player = data.player;
        killBulletOnPlayerCollision = data.killOnPlayerCollision;
        impactVFXData = data.impactVfx;
        criticalImpactVfxData = data.impactVfx;
        takeCritDmgOnly = data.takeCritDmgOnly;
        waterImpactVfxData = data.waterImpactVfxData;
        waterCriticalImpactVfxData = data.waterCriticalImpactVfxData;
        owner = data.spawner;
        // Player bullets get a cycling two-digit fraction on their integer draw order so
        // overlapping shots sort consistently. Example: data.drawOrder 5.7 with handler 3 gives
        // "5.03", i.e. 5.03; handler 12 gives 5.12. The modulo keeps the handler in 0..48, so
        // after 5.48 the next player bullet wraps to 5.00.
        if (type == 1) {
            // friendly bullets get a cycling two digit fraction added to their draw order
            drawOrderHandler %= 49;
            String drawOrderSuffix = drawOrderHandler <= 9 ? "0" + drawOrderHandler : drawOrderHandler + "";
            drawOrder = Float.parseFloat((int) data.drawOrder + "." + drawOrderSuffix);
            drawOrderHandler++;
        } else {
            drawOrder = data.drawOrder;
        }
        // A random shake from the data list takes priority, because pickCamShakeAnimation only
        // fills the field while it is still 0.
        int[] camShakeAnimations = data.impactCamShakeAnims;
        if (camShakeAnimations != null)
            camShakeAnimation = camShakeAnimations[PlatformService.randomIndex(camShakeAnimations.length)];
        // The z component of position receives the raw data draw order, not the adjusted one
        // above.
        position.set(data.spawnX, data.spawnY, data.drawOrder);
        // The rotation field is taken from reverseRotation as given in the data.
        rotation = data.reverseRotation;
        setScale(data.scaleX, data.scaleY);
        damage = data.damage;
        velocity.set(data.directionX, data.directionY);
        isCritical = data.critical;
        camShakeTimeMS = data.camShakeTimeMS;
        camShakeForce = data.camShakeForce;
        camShakeSleepTimeMS = data.camShakeSleepTimeMS;
        muzzleVfxData = data.muzzleVfx;
        explosionSound = data.impactSoundIds;
    }

    public void setCommomConfigValues(ConfigrationAttributes attributes) {
        // A 0 in the config keeps whatever impact VFX id the bullet already had.
        int impactVFX = attributes.bulletImpactVFX;
        if (impactVFX != 0)
            bulletImpactVFX = impactVFX;
    }

    //endregion

    //region Common bullet methods

    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        // Event 12 snaps the bullet to the sender's collider, when it has one, and kills it. Event
        // 611 kills it only when it has an owner that is a boss, semi-boss or special boss, or
        // that has killBulletsOnDie set.
        super.onExternalEvent(eventId, sender);
        if (eventId == 12) {
            if (sender != null) {
                GameObject other = sender.gameObject;
                if (other.collision != null)
                    snapToColliderEdge(other);
            }
            killBullet();
        } else if (eventId == 611)
            if (owner != null && (isOwnerBossOrSemiBoss() || forceDieOnOwnerDeath()))
                killBullet();
    }

    /**
     * A crit-only bullet hit by anything that is not a critical bullet takes no damage and sends
     * event 12 back to the originator instead; otherwise damage is subtracted and the bullet dies
     * at 0 or below.
     */
    @Override
    public void takeDamage(Entity originator, float damage) {
        if (takeCritDmgOnly && !isCriticalOwner(originator)) {
            originator.onExternalEvent(12, this);
            return;
        }
        currentHP -= damage;
        if (currentHP <= 0f)
            killBullet();
    }

    /**
     * The guard flag is set for the duration of the call, so a cycle through owner back to this
     * bullet returns immediately instead of recursing.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (compulsoryStayAliveTimer != null)
            compulsoryStayAliveTimer.unlock();
        this.compulsoryStayAliveTimer = null;
        if (owner != null)
            owner._deallocateClass();
        this.owner = null;
        if (explosionFrame != null)
            explosionFrame._deallocateClass();
        this.explosionFrame = null;
        this.impactVFXBone = null;
        blockDeallocation = false;
    }

    /**
     * Clears the static impact data, config and the missile and energy ball tables; a later
     * constructor call rebuilds the tables because they are null again.
     */
    public static void _deallocateStatic() {
        rocketImpactVFXData2 = rocketImpactVFXData = waterRocketImpactVFXData = null;
        config = null;
        missiles = null;
        energyBalls = null;
    }

    /**
     * Emptied by _initStatic; shared across all bullets.
     */
    public static DictionaryKeyValue<String, String> config;
    /**
     * Hashed impact animation id to candidate shake animation ids, built from the CSV by the first
     * constructor.
     */
    public static DictionaryKeyValue<Integer, Integer[]> impactCamShakes;
    /**
     * Rolling counter used by readBulletData to build player bullet draw-order fractions; see the
     * worked example there.
     */
    public static int drawOrderHandler;

    /**
     * Resets shared state for a new session: zeroes most pool size counts so later init calls
     * create empty pools until sizes are set again, and replaces config with an empty map.
     */
    public static void _initStatic() {
        config = null;
        komodoAirBulletPool = 0;
        komodoMissilePool = 0;
        energyWavePool = 0;
        energyWaveJumpPool = 0;
        wallMachineLaserPool = 0;
        pistolBulletsPool = 0;
        hammerBulletPool = 0;
        playerTankMachineGunBulletPool = 0;
        rocketPool = 0;
        gatlingBulletPool = 0;
        wideGunBulletPool = 0;
        magnumPistolBulletPool = 0;
        grenadePool = 0;
        homingBulletPool = 0;
        shotgunbulletpool = 0;
        cannonballbulletpool = 0;
        sideCollidingBulletPool = 0;
        bouncyballbulletpool = 0;
        chainlightningpool = 0;
        bugBossRoofBombPool = 0;
        riflebulletpool = 0;
        machinegunbulletpool = 0;
        grenadebulletpool = 0;
        helicopterbulletpool = 0;
        chaserbulletpool = 0;
        roundingbulletpool = 0;
        weaponxbulletpool = 0;
        fireGunbulletpool = 0;
        laserbulletpool = 0;
        bazookabulletpool = 0;
        aircraftmissilepool = 0;
        bouncybulletpool = 0;
        magneticBulletPool = 0;
        customBulletPool = 0;
        playerCustomBulletPool = 0;
        rainingBulletPool = 0;
        airstrikebombpool = 0;
        snipermarkermissilepool = 0;
        airmissilepool = 0;
        alienGunBulletPool = 0;
        plasmaGunBulletPool = 0;
        sagittariusBossBulletPool = 0;
        scorpioLaserPool = 0;
        scorpioBulletPool = 0;
        config = new DictionaryKeyValue<>();
    }

    public static void deallocatePool(ObjectPool pool, Class c) {

    }

    /**
     * Each init method below follows the same pattern: if the subclass pool already exists it
     * returns, otherwise it creates the pool and fills it with instances of that class, sized from
     * the matching static count. Errors are printed and swallowed.
     */
    public static void initBazookaBulletPool() {
        if (BazookaBullet.pool != null)
            return;
        try {
            BazookaBullet.pool = new ObjectPool();
            BazookaBullet.pool.init(BazookaBullet.class, bazookabulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for BazookaBullet");
            e.printStackTrace();
        }
    }

    public static void initRifleBulletPool() {
        if (RifleBullet.pool != null)
            return;
        try {
            RifleBullet.pool = new ObjectPool();
            RifleBullet.pool.init(RifleBullet.class, riflebulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for bulletRifle");
            e.printStackTrace();
        }
    }

    public static void initShotGunBulletPool() {
        if (ShotGunBullet.pool != null)
            return;
        try {
            ShotGunBullet.pool = new ObjectPool();
            ShotGunBullet.pool.init(ShotGunBullet.class, shotgunbulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for ShotGun");
            e.printStackTrace();
        }
    }

    public static void initSideCollidingBulletPool() {
        if (SideCollidingBullet.bulletPool != null)
            return;
        try {
            SideCollidingBullet.bulletPool = new ObjectPool();
            SideCollidingBullet.bulletPool.init(SideCollidingBullet.class, sideCollidingBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for SideCollidingBullet");
            e.printStackTrace();
        }
    }


    public static void initMachineGunBulletPool() {
        if (MachineGunBullet.pool != null)
            return;
        try {
            MachineGunBullet.pool = new ObjectPool();
            MachineGunBullet.pool.init(MachineGunBullet.class, machinegunbulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for bulletMachineGun");
            e.printStackTrace();
        }
    }

    public static void initRoundingBulletPool() {
        if (RoundingBullet.pool != null)
            return;
        try {
            RoundingBullet.pool = new ObjectPool();
            RoundingBullet.pool.init(RoundingBullet.class, roundingbulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for RoundingBullet");
            e.printStackTrace();
        }
    }


    public static void initRocketPool() {
        if (Rocket.pool != null)
            return;
        try {
            Rocket.pool = new ObjectPool();
            Rocket.pool.init(Rocket.class, rocketPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Rocket");
            e.printStackTrace();
        }
    }

    public static void initSniperMarkerMissilePool() {
        if (SniperMarkerMissile.missilePool != null)
            return;
        try {
            SniperMarkerMissile.missilePool = new ObjectPool();
            SniperMarkerMissile.missilePool.init(SniperMarkerMissile.class, snipermarkermissilepool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Sniper Marker Missile");
            e.printStackTrace();
        }
    }

    /**
     * Sets up two independent pools; each is created only if it is still null.
     */
    public static void initKomodoBossBulletPool() {
        if (KomodoAirBullet.airBulletPool == null) {
            try {
                KomodoAirBullet.airBulletPool = new ObjectPool();
                KomodoAirBullet.airBulletPool.init(KomodoAirBullet.class, komodoAirBulletPool);
            } catch (Exception e) {
                Debug.print("Error creating bulletPool for KomodoAirBullet");
                e.printStackTrace();
            }
        }
        if (KomodoMissile.missilePool == null) {
            try {
                KomodoMissile.missilePool = new ObjectPool();
                KomodoMissile.missilePool.init(KomodoMissile.class, komodoMissilePool);
            } catch (Exception e) {
                Debug.print("Error creating bulletPool for KomodoMissile");
                e.printStackTrace();
            }
        }
    }

    public static void initWallMachineBossLaserPool() {
        if (WallMachineBossLaser.laserPool != null)
            return;
        try {
            WallMachineBossLaser.laserPool = new ObjectPool();
            WallMachineBossLaser.laserPool.init(WallMachineBossLaser.class, wallMachineLaserPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for WallMachineLaser");
            e.printStackTrace();
        }
    }

    public static void initLaserBulletPool() {
        if (LaserBullet.laserPool != null)
            return;
        try {
            LaserBullet.laserPool = new ObjectPool();
            LaserBullet.laserPool.init(LaserBullet.class, laserbulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for LaserBullet");
            e.printStackTrace();
        }
    }

    /**
     * Convenience grouping that initialises the three boss bullet pools in sequence.
     */
    public static void initZodiacBossPool() {
        initSagitarriousBossBulletPool();
        initScorpioBossLaserPool();
        initScorpioBossPool();

    }

    public static void initBugBossRoofBomb() {
        if (BugBossRoofBomb.pool != null)
            return;
        try {
            BugBossRoofBomb.pool = new ObjectPool();
            BugBossRoofBomb.pool.init(BugBossRoofBomb.class, bugBossRoofBombPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for WalkingBomb");
            e.printStackTrace();
        }
    }

    public static void initSagitarriousBossBulletPool() {
        if (SagitarriusBossBullet.pool != null)
            return;
        try {
            SagitarriusBossBullet.pool = new ObjectPool();
            SagitarriusBossBullet.pool.init(SagitarriusBossBullet.class, sagittariusBossBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for SagittariusBoss");
            e.printStackTrace();
        }
    }

    public static void initScorpioBossLaserPool() {
        if (ScorpioBossLaser.laserPool != null)
            return;
        try {
            ScorpioBossLaser.laserPool = new ObjectPool();
            ScorpioBossLaser.laserPool.init(ScorpioBossLaser.class, scorpioLaserPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for ScorpioBossLaser");
            e.printStackTrace();
        }
    }

    public static void initScorpioBossPool() {
        if (ScorpioBossBullet.pool != null)
            return;
        try {
            ScorpioBossBullet.pool = new ObjectPool();
            ScorpioBossBullet.pool.init(ScorpioBossBullet.class, scorpioBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for ScorpioBossBullet");
            e.printStackTrace();
        }
    }

    public static void initEnemyBouncingBulletPool() {
        if (BouncyBallBullet.pool != null)
            return;
        try {
            BouncyBallBullet.pool = new ObjectPool();
            BouncyBallBullet.pool.init(BouncyBallBullet.class, bouncyballbulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for BouncyBall");
            e.printStackTrace();
        }
    }

    public static void initEnemyPistolBulletPool() {
        if (PistolBullet.pool != null)
            return;
        try {
            PistolBullet.pool = new ObjectPool();
            PistolBullet.pool.init(PistolBullet.class, pistolBulletsPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Enemy Pistol");
            e.printStackTrace();
        }
    }

    public static void initCannonBallBullet() {
        if (CannonBallBullet.pool != null)
            return;
        try {
            CannonBallBullet.pool = new ObjectPool();
            CannonBallBullet.pool.init(CannonBallBullet.class, cannonballbulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for CannonBall");
            e.printStackTrace();
        }
    }

    public static void initChaserBulletPool() {
        if (ChaserBullet.bulletPool != null)
            return;
        try {
            ChaserBullet.bulletPool = new ObjectPool();
            ChaserBullet.bulletPool.init(ChaserBullet.class, chaserbulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for bulletChaser");
            e.printStackTrace();
        }
    }

    public static void initEnergyWavePool() {
        if (EnergyWave.bulletPool != null)
            return;
        try {
            EnergyWave.bulletPool = new ObjectPool();
            EnergyWave.bulletPool.init(EnergyWave.class, energyWavePool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for EnergyWave");
            e.printStackTrace();
        }
    }

    public static void initNuclearBlasterPool() {
        if (NuclearBlasterBullet.pool != null)
            return;
        try {
            NuclearBlasterBullet.pool = new ObjectPool();
            NuclearBlasterBullet.pool.init(NuclearBlasterBullet.class, plasmaGunBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for NuclearBlasterBullet");
            e.printStackTrace();
        }
    }

    public static void initHammerBulletPool() {
        if (HammerBullet.hammerPool != null)
            return;
        try {
            HammerBullet.hammerPool = new ObjectPool();
            HammerBullet.hammerPool.init(HammerBullet.class, hammerBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Hammer bullets");
            e.printStackTrace();
        }
    }

    public static void initHandGrenadePool() {
        if (PlayerHandGrenade.pool != null)
            return;
        try {
            PlayerHandGrenade.pool = new ObjectPool();
            PlayerHandGrenade.pool.init(PlayerHandGrenade.class, handGrenadePool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for PlayerHandGrenade");
            e.printStackTrace();
        }
    }

    public static void initMagneticBulletPool() {
        if (MagneticBullets.pool != null)
            return;
        try {
            MagneticBullets.pool = new ObjectPool();
            MagneticBullets.pool.init(MagneticBullets.class, magneticBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for MagneticBullets");
            e.printStackTrace();
        }
    }

    public static void initWeaponXBulletPool() {
        if (WeaponXBullet.pool != null)
            return;
        try {
            WeaponXBullet.pool = new ObjectPool();
            WeaponXBullet.pool.init(WeaponXBullet.class, weaponxbulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for WeaponXBullet");
            e.printStackTrace();
        }
    }

    public static void initWideGunBulletPool() {
        if (WideGunBullet.pool != null)
            return;
        try {
            WideGunBullet.pool = new ObjectPool();
            WideGunBullet.pool.init(WideGunBullet.class, wideGunBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for WideGun");
            e.printStackTrace();
        }
    }

    public static void initAlienBulletPool() {
        if (AlienGunBullet.alienGunPool != null)
            return;
        try {
            AlienGunBullet.alienGunPool = new ObjectPool();
            AlienGunBullet.alienGunPool.init(AlienGunBullet.class, alienGunBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for AlienGun");
            e.printStackTrace();
        }
    }

    /**
     * Creates the tank machine gun pool and the fire stream pools together.
     */
    public static void initGeneralObjectPool() {
        initPlayerTankMachinGunBulletPool();
        initPlayerFireGunBulletPool();
    }

    public static void initPlayerTankMachinGunBulletPool() {
        if (PlayerTankMachineGunBullet.pool != null)
            return;
        try {
            PlayerTankMachineGunBullet.pool = new ObjectPool();
            PlayerTankMachineGunBullet.pool.init(PlayerTankMachineGunBullet.class, playerTankMachineGunBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating machine gun for Pistol");
            e.printStackTrace();
        }
    }

    public static void initPlayerMachineGunBulletPool() {
        if (PlayerMachineGunBullet.pool != null)
            return;
        try {
            PlayerMachineGunBullet.pool = new ObjectPool();
            PlayerMachineGunBullet.pool.init(PlayerMachineGunBullet.class, playerTankMachineGunBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for PlayerMachineGun");
            e.printStackTrace();
        }
    }

    public static void initHelicopterBombBulletPool() {
        if (HelicopterBombBullet.bombPool != null)
            return;
        try {
            HelicopterBombBullet.bombPool = new ObjectPool();
            HelicopterBombBullet.bombPool.init(HelicopterBombBullet.class, helicopterbulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for bulletHelicopterBomb");
            e.printStackTrace();
        }
    }

    public static void initAirStrikeBombPool() {
        if (AirStrikeBomb.bombPool != null)
            return;
        try {
            AirStrikeBomb.bombPool = new ObjectPool();
            AirStrikeBomb.bombPool.init(AirStrikeBomb.class, airstrikebombpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for AirStrike bombs");
            e.printStackTrace();
        }
    }

    public static void initAirTargetMissilePool() {
        if (AirTargetMissiles.pool != null)
            return;
        try {
            AirTargetMissiles.pool = new ObjectPool();
            AirTargetMissiles.pool.init(AirTargetMissiles.class, airmissilepool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for AirStrike bombs");
            e.printStackTrace();
        }
    }

    public static void initAirCraftMissilePool() {
        if (AircraftMissile.missilePool != null)
            return;
        try {
            AircraftMissile.missilePool = new ObjectPool();
            AircraftMissile.missilePool.init(AircraftMissile.class, aircraftmissilepool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Aircraft Missile");
            e.printStackTrace();
        }
    }

    public static void initEnergyWaveJumBossPool() {
        if (EnergyWaveJumBoss.pool != null)
            return;
        try {
            EnergyWaveJumBoss.pool = new ObjectPool();
            EnergyWaveJumBoss.pool.init(EnergyWaveJumBoss.class, energyWaveJumpPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for EnergyWave");
            e.printStackTrace();
        }
    }

    public static void initHomingBulletPool() {
        if (HomingBullet.pool != null)
            return;
        try {
            HomingBullet.pool = new ObjectPool();
            HomingBullet.pool.init(HomingBullet.class, homingBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for HomingBullet");
            e.printStackTrace();
        }
    }

    public static void initPlasmaGunPool() {
        if (PlasmaGunBullet.pool != null)
            return;
        try {
            PlasmaGunBullet.pool = new ObjectPool();
            PlasmaGunBullet.pool.init(PlasmaGunBullet.class, plasmaGunBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Plasma Gun");
            e.printStackTrace();
        }
    }

    public static void initLaserGunBulletPool() {
        if (Laser.laserPool != null)
            return;
        try {
            Laser.laserPool = new ObjectPool();
            // Fixed size of 2 instead of a static count.
            Laser.laserPool.init(Laser.class, 2);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Laser");
            e.printStackTrace();
        }
    }

    public static void initPlayerCustomBulletPool() {
        if (PlayerCustomBullet.pool != null)
            return;
        try {
            PlayerCustomBullet.pool = new ObjectPool();
            PlayerCustomBullet.pool.init(PlayerCustomBullet.class, playerCustomBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Player Custom Bullets");
            e.printStackTrace();
        }
    }

    public static void initRaningBulletPool() {
        if (RainingBullet.pool != null)
            return;
        try {
            RainingBullet.pool = new ObjectPool();
            RainingBullet.pool.init(RainingBullet.class, rainingBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Raining Bullets");
            e.printStackTrace();
        }
    }

    public static void initPlayerGrenadePool() {
        if (PlayerGrenadeBullet.pool != null)
            return;
        try {
            PlayerGrenadeBullet.pool = new ObjectPool();
            PlayerGrenadeBullet.pool.init(PlayerGrenadeBullet.class, grenadePool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for PlayerGrenadeBullet");
            e.printStackTrace();
        }
    }

    /**
     * Creates two pools in one step; the collider pool has a fixed size of 10 and is only created
     * when the animation pool was still null.
     */
    public static void initPlayerFireGunBulletPool() {
        if (PlayerFireStreamBulletAnimation.pool != null)
            return;
        try {
            PlayerFireStreamBulletAnimation.pool = new ObjectPool();
            PlayerFireStreamBulletAnimation.pool.init(PlayerFireStreamBulletAnimation.class, fireGunbulletpool);
            PlayerFireStreamBulletCollider.pool = new ObjectPool();
            PlayerFireStreamBulletCollider.pool.init(PlayerFireStreamBulletCollider.class, 10);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for FireBall");
            e.printStackTrace();
        }
    }

    public static void initPlayerPistolPool() {
        // Fully qualified because the player PistolBullet shares its simple name with the imported
        // enemy PistolBullet.
        if (com.taltavik.newgameproject.bullets.playerbullets.PistolBullet.pool != null)
            return;
        try {
            com.taltavik.newgameproject.bullets.playerbullets.PistolBullet.pool = new ObjectPool();
            com.taltavik.newgameproject.bullets.playerbullets.PistolBullet.pool.init(com.taltavik.newgameproject.bullets.playerbullets.PistolBullet.class, pistolBulletsPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Pistol");
            e.printStackTrace();
        }
    }

    public static void initBouncyBulletPool() {
        if (BouncyBullet.bouncyPool != null)
            return;
        try {
            BouncyBullet.bouncyPool = new ObjectPool();
            BouncyBullet.bouncyPool.init(BouncyBullet.class, bouncybulletpool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Bouncy bullets");
            e.printStackTrace();
        }
    }

    public static void initCustomBulletPool() {
        // Skipped while the spawner map loading is a playerGuns map; the level's spawners make the pool.
        if (BulletSpawnerPowerUpVariants.spawnerMap != null && BulletSpawnerPowerUpVariants.spawnerMap == PolygonMap.getInstance())
            if (BulletSpawnerPowerUpVariants.spawnerMap.mapFiles[0].contains("playerGuns")) return;
        if (CustomBullet.pool != null)
            return;
        try {
            CustomBullet.pool = new ObjectPool();
            CustomBullet.pool.init(CustomBullet.class, customBulletPool);
            // The spine collision table is built only when the pool itself is first created here.
            CustomBullet.initSpineCollisionTable();
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Custom Bullets");
            e.printStackTrace();
        }
    }

    public static void loadBulletPools(String bulletPoolConfig) {
        // Sets the custom bullet pool size to 200; initCustomBulletPool reads this count, so this
        // must run first for that pool to have capacity.
        customBulletPool = 200;
    }

    public static void showBulletPoolEmptyMsg(String bullet) {
        // Logs at level 2 when a spawner finds the named pool empty.
        Debug.print("bulletPoolEmpty: " + bullet, (short) 2);
    }
    //endregion

}
