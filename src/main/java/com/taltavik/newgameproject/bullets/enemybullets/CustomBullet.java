/*
 * A pooled, Spine-animated bullet that serves as both an enemy and a player projectile.
 * generateBullet takes an instance from the static pool and resets it through initialize, which
 * picks a skeleton animation, a collision shape, a layer and a trail from the BulletData. Each
 * update runs exactly one movement mode (formation, falling, bouncing, chasing or straight
 * flight). Bullets that share an animation let one of them update a skeleton at the origin, and
 * paintFromCache redraws the others from vertex tables held in CustomBulletManager.
 * initSpineCollisionTable must run before the first initialize, and onDestroy returns the bullet
 * and its trails to their pools.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CustomBullet extends Bullet {
    /**
     * Scratch buffer shared by every instance: paintFromCache copies a cached slot mesh into it
     * before transforming it, so each cached vertex array must hold at most 100 floats or
     * System.arraycopy throws.
     */
    private static float[] vertices = new float[100];


    /**
     * Animation keys hashed with the platform string hash, so they compare directly with animation
     * ids such as bData.animationId and animation.currentAnimation.
     */
    public static final int SAW_LEFT = PlatformService.hashStringKey("saw_left");
    public static final int SAW_RIGHT = PlatformService.hashStringKey("saw_right");

    public static final int BULLET_11 = PlatformService.hashStringKey("enemyBullet11");

    /**
     * Loaded once by loadConstantsFromConfig and shared by all instances; the constructor passes
     * it to setCommomConfigValues, and initializeChaser reads the chaser turn rates from it.
     */
    public static ConfigrationAttributes configAttributes = null;
    /**
     * Only the presence of a key matters, the stored 1 is never read: listed animations get a
     * CollisionSpineAABB built from the skeleton and always update their own skeleton instead of
     * the shared one. It stays null until initSpineCollisionTable runs, and _initStatic sets it
     * back to null.
     */
    public static DictionaryKeyValue<Integer, Integer> needExactCollisionFromSpineTable = null;
    /**
     * True only for the energyBall3 animation; it is passed to SkeletonAnimation.update on every
     * skeleton update.
     */
    public boolean dontApplyTimeLines;

    /**
     * Deallocates every bullet in each of the pool's lists, clears the lists and the pool, then
     * drops the pool reference, so generateBullet throws until a new pool is assigned.
     */
    public static void _deallocateStatic() {

        if (pool != null) {
            Object[] poolArray = pool.objectLists.getAllValues();
            for (int k = 0; k < pool.objectLists.size(); k++) {
                ArrayList list = (ArrayList) poolArray[k];
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        ((CustomBullet) list.get(i))._deallocateClass();

                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    /**
     * Resets the pool and the collision table but keeps configAttributes, so the CSV is read only
     * once for the life of the process.
     */
    public static void _initStatic() {
        pool = null;
        needExactCollisionFromSpineTable = null;
    }

    /**
     * Copied from the BulletData on each initialize; updateBullet applies gravity only to bullets
     * that are not glued to a bone.
     */
    public boolean applyGravity = false;

    /**
     * Shared by all instances: generateBullet obtains bullets from it and onDestroy releases them
     * back.
     */
    public static ObjectPool pool; // Object pool of Bullets.

    private BulletData bulletData; // Reference to data and state with regards to this bullet.

    /**
     * Reads bulletData, so it throws if called before the first initialize.
     */
    public boolean isChaser() {
        return bulletData.chaser;
    }

    @Override
    public boolean isChaserBullet() {
        return isChaser();
    }


    /**
     * Casts the spawner to BulletSpawner, which throws ClassCastException for any other spawner
     * type.
     */
    public boolean isTargetPlayer() {
        return ((BulletSpawner) bulletData.spawner).targetPlayer;
    }

    /**
     * Holds the X scale captured at the end of initialize and again before each shared skeleton
     * update; animationEvent multiplies trail widths by it.
     */
    private float oldScale;
    /**
     * Makes a nested _deallocateClass call that happens during deallocation return at once instead
     * of releasing the animation twice.
     */
    boolean blockDeallocation = false;
    int hashForenergyBall3 = PlatformService.hashStringKey("energyBall3");

    /**
     * Keeps the real position while the shared skeleton update runs at the origin; animationEvent
     * puts it back briefly so that a trail obtained during that update starts at the bullet.
     */
    Point oldPos = new Point();

    /**
     * Deallocates the plain enemy-bullet animation held in nonVFXAnim before the base class
     * deallocation runs.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (nonVFXAnim != null)
            nonVFXAnim.deallocate();
        nonVFXAnim = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public boolean isTargettedBullet() {
        return isTargetPlayer();
    }


    //chaser-variables------------------------------------------------------------
    private Entity chaserTarget;
    /**
     * The turn rate passed to the BulletUtils turn methods: the enemy value from config, or the
     * player value when type is 1.
     */
    private float chaserAngularVelocity;
    /**
     * The counter is an int, so each += truncates. With deltaTime 1 it gains 16 per update and
     * passes the default 300 after 19 updates (304).
     */
    private int chaserCurrentTime;//time elapsed since the chaser bullet was fired
    /**
     * While this timer runs the bullet homes on its target. When it expires the random-point phase
     * starts. Null means there is no chase limit and the bullet homes on its target indefinitely.
     */
    private Timer chaseTimer;
    private int INITIAL_FORCE_TIME_MS = 300;
    private int INITIAL_FORCE_SPEED = 10;
    /**
     * Set to the camera screen position at the moment chaseTimer expires.
     */
    private Point chaserRandomTargetPoint;
    /**
     * Its duration is a random 1 to 12. It is started only when chaseTimer expires; the bullet
     * then turns toward chaserRandomTargetPoint and is killed when this timer runs out.
     */
    private Timer chaserRandomTargetTimer;
    /**
     * The cruise speed that chaseTarget restores once the initial force phase is over.
     */
    private float temp_movementSpeed;
    private Timer fallingDestroyTimer;


    /**
     * Builds both skeleton animations once for each pooled instance, and nonVFXAnim keeps the
     * normal one so initialize can switch back from the additive one. The config is loaded first
     * because setCommomConfigValues would otherwise receive null.
     */
    public CustomBullet() {
        super(610, 2);
        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton, true);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
        nonVFXAnim = animation;
        loadConstantsFromConfig();
        excludeList = new ArrayList<>();
        setCommomConfigValues(configAttributes);
        targetEnemyTimer = new Timer(1.0f);
    }

    /**
     * Handles special collision cases when collision needs to be exactly according to bullet skeleton.
     */
    public static void initSpineCollisionTable() {
        // Replaces any earlier table. initialize looks animations up in it without a null check,
        // so it must be filled before the first bullet is initialized.
        needExactCollisionFromSpineTable = new DictionaryKeyValue<>();
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet5"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("saw_right"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("saw_left"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet8"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet9"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet13"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet21"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet25"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet26"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet27"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet28"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet32"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet35"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet36"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet50"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet51"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet54"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet55"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet56"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet57"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet58"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet60"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet61"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet82"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet86"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet106"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet107"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet_1"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet_2"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet_4"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet_5"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet_6"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet_7"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet_12"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet_16"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet_17"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashStringKey("playerBullet_18"), 1);

    }

    /**
     * Chaser bullet initialization
     *
     * @param bData initialization data for the bullet.
     */
    private void initializeChaser(BulletData bData) {
        // bulletData is already the same object as bData here, so the defaults below are written
        // back into the caller's BulletData. A speed of exactly 0 becomes 10, and a time of 0 or
        // less becomes 300.
        chaserCurrentTime = 0;
        targetable = true;
        bulletData.initialForceSpeed = bData.initialForceSpeed == 0 ? INITIAL_FORCE_SPEED : bData.initialForceSpeed;
        bulletData.initialForceTime = bData.initialForceTime > 0 ? bData.initialForceTime : INITIAL_FORCE_TIME_MS;
        temp_movementSpeed = bData.speed;
        chaserAngularVelocity = configAttributes.enemyChaserAngularVelocity;

        // type still holds its value from before initialize sets it to 2 further down.
        if (type == 1) {
            chaserAngularVelocity = configAttributes.playerChaserAngularVelocity;
        }
        if (bData.chasingTimer > 0) {
            chaseTimer = new Timer(bData.chasingTimer);
            chaseTimer.startSafely();
        } else {
            // A pooled bullet drops the chase limit of its previous use.
            chaseTimer = null;
        }
        // Created here but started only when chaseTimer expires.
        chaserRandomTargetTimer = new Timer(PlatformService.randomIntBetween(1, 12));
        // The player is the first target; setPlayerType replaces it for player chasers.
        chaserTarget = ViewGameplay.playerManager.getPlayer();
    }

    // Default params for the class (from CustomBullet.csv).
    public static void loadConstantsFromConfig() {
        // Loads the CSV only once.
        if (configAttributes == null) configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
    }
    /**
     * The flags are reset before the base initialize and before bulletData is assigned. bulletData
     * must be assigned before initializeChaser runs, because that method writes its defaults into
     * bulletData.
     */
    public void initialize(BulletData bData) {
        holdPosition = false;
        isInFallingState = false;
        isBouncing = false;
            formation = null;
            initialize();
        bulletData = bData;
        doFlipY = bData.flipYBasedOnDirection;
        if (bData.chaser) initializeChaser(bData);

        // A lifetime of 0 or more gets a fresh timer. A negative lifetime stops the timer left
        // over from the pooled bullet's previous use, so that timer cannot kill the bullet.
        if (bData.lifeTime >= 0) {
            bulletLifeTimer = new Timer(bData.lifeTime);
            bulletLifeTimer.startSafely();
        } else if (bulletLifeTimer != null) {
            bulletLifeTimer.stop();
        }
        if (bData.additiveAnim) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else {
            animation = nonVFXAnim;
            isAdditiveAnim = false;
        }

        if(animation.spineSkeleton!=null) {
            impactVFXBone = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        // Resets the slots to the setup pose, which clears glow attachments and any other slot
        // changes left over from the previous use.
        animation.spineSkeleton.skeleton.setSlotsToSetupPose();
        readBulletData(bData);
        movementSpeed = bData.speed;
        temp_movementSpeed = movementSpeed;
        loadGlowSlotsAndAttachments();
        owner = bData.spawner;
        currentHP = bData.hp;

        if(bData.animationId==PlatformService.hashStringKey("ray1")){
            Debug.log("");
        }
        animation.setAnimation(bData.animationId, false, -1);

        bulletImpactVFX = bData.bulletImpactVFX;
        maxHP = currentHP;

        dontApplyTimeLines = bData.animationId == hashForenergyBall3;
        applyGravity = bData.applyGravity;
        // 0 keeps isDestroyable as it is, 1 makes the bullet destroyable, and any other value
        // makes it non-destroyable.
        int destroyable = bData.destroyable;
        if (destroyable != 0)
            isDestroyable = destroyable == 1;

        maxVelocityY = 10;
        // Scales the existing velocity by the speed: a velocity of (0.6, -0.8) with speed 5
        // becomes (3, -4).
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;
        setRemove(false);
        hide = false;
        // Cleared so the reused bullet can hit objects it hit in its previous use.
        damagedObject.clear();
        isPlayerBullet = bData.playerBullet;
        if (needExactCollisionFromSpineTable.get(animation.currentAnimation) != null) {
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        } else {

            // The hit box is square with a side of 65 + reduction × 35, truncated: a reduction of
            // 0.5 gives 82.
            collision = new CollisionAABB(this, (int) (65 + (owner.bulletHitBoxReduction * 35)), (int) (65 + (owner.bulletHitBoxReduction * 35)));

        }

        updateObjectBounds();
        // Every bullet starts as type 2 (enemy); setPlayerType switches it to 1 afterwards.
        type = 2;
        if (isDestroyable) {
            collision.setLayer("enemyBulletDestroyable");
        } else {
            targetable = false;
            collision.setLayer("enemyBulletNonDestroyable");
        }

        animation.spineSkeleton.skeleton.setFlipY(!doFlipY);

        postInitialize(bData);
          // Player bullets and exact-collision animations update their own skeleton. All other
          // bullets use the shared skeleton update in update and the cached mesh in
          // paintFromCache.
          sharedUpdateDisabled = isPlayerBullet || needExactCollisionFromSpineTable.containsKey(Integer.valueOf(animation.currentAnimation));

    // Non-chaser player bullets get the player's HP multiplier. Enemy bullets reuse trail metadata
    // that an earlier bullet with the same animation stored from its trailEffect event.
    if(isPlayerBullet){
        if( ViewGameplay.playerManager.getPlayer().hasBulletHPMultiplier() ){
            if(!isChaser()){
                currentHP = maxHP = bData.hp * ViewGameplay.playerManager.getPlayer().getBulletHPMultiplier();
            }
        }
        } else {
        metaData = (BulletTrailMetaData) CustomBulletManager.getInstance().bulletsByKeyA.get(bData.animationId);
        if (metaData != null) {
            trail = BulletTrailPool.obtainTrail(metaData, this);
        }
    }
    // Bullets with their own skeleton put their scale on the root bone. Shared bullets keep a unit
    // root bone because paintFromCache applies the scale to each vertex.
    if(sharedUpdateDisabled) {
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.refreshFrame();
    }else{
        animation.spineSkeleton.skeleton.getRootBone().setScale(1,1);
        animation.refreshFrame();
    }
        oldScale = getScaleX();

    }



    @Override
    public void onBulletDie() {
        // Hides the bullet and drops its collision shape; the object goes back to the pool only in
        // onDestroy.
        collision = null;
        hide = true;
    }

    @Override
    public void onDestroy() {
        // Returns the bullet to the pool and releases the enemy trail and each per-bone player
        // trail. trailActive is reset so that a later trailEffect event can build trails again.
        pool.release(this);
        if (trail != null) {

            BulletTrailPool.releaseTrail(trail);
            trail = null;
        }
        for (int i = 0; i < playerBulletTrails.size(); i++) {
            BulletTrailPool.releaseTrail((BitmapTrail) playerBulletTrails.get(i));

        }
        playerBulletTrails.clear();
        trailActive = false;
    }

    private void updateBounceState() {
        // Speed 2 with velocity (3, -4) moves the bullet by (6, -8) on each update.
        position.x += movementSpeed * velocity.x;
        position.y += movementSpeed * velocity.y;
    }

    @Override
    public void checkForRemove() {
        // Bullets whose data sets skipRemoveCheck never run the base removal check.
        if(bulletData!=null&&bulletData.skipRemoveCheck) return;
        super.checkForRemove();
    }

    public void onObstacleCollision(GameObject other) {

    }

    public void onGroundCollision(Collision other) {

    }

/**
 * Slots glow1 to glow4 come from the normal skeleton and the slot glow from the additive one. Any
 * of these slots and attachments may be null, which is why update checks each slot before using
 * it.
 */
private   Slot glowSlot1;

    private   Slot glowSlot2;

    private   Slot glowSlot3;

    private   Slot glowSlot4;
    private Slot glowSlotAdditive1;
    private   Attachment glow1;

    private Attachment glow2;
    private Attachment glow3;
    private Attachment glow4;
    private   Attachment glowAdditive1;




/**
 * An exception is printed and swallowed, so any fields after the failing lookup keep their values
 * from the previous use.
 */
private void loadGlowSlotsAndAttachments(){
   try {


       glow1 = nonVFXAnim.spineSkeleton.skeleton.getAttachment("glow1", "glow");
       glow2 = nonVFXAnim.spineSkeleton.skeleton.getAttachment("glow2", "glow");
       glow3 = nonVFXAnim.spineSkeleton.skeleton.getAttachment("glow3", "glow");
       glow4 = nonVFXAnim.spineSkeleton.skeleton.getAttachment("glow4", "glow");

       glowSlot1 = nonVFXAnim.spineSkeleton.skeleton.findSlot("glow1");
       glowSlot2 = nonVFXAnim.spineSkeleton.skeleton.findSlot("glow2");
       glowSlot3 = nonVFXAnim.spineSkeleton.skeleton.findSlot("glow3");
       glowSlot4 = nonVFXAnim.spineSkeleton.skeleton.findSlot("glow4");
       glowAdditive1 = additiveAnimation.spineSkeleton.skeleton.getAttachment("glow", "glow");

       glowSlotAdditive1 = additiveAnimation.spineSkeleton.skeleton.findSlot("glow");
   } catch (Exception e) {
       e.printStackTrace();
   }




}


    @Override
    public void update() {

// The glow shows while any one of the three abilities is active.
boolean isEnergyBoost=  AbilityManager.isActive("increaseMaxHPAndDamage") ||  AbilityManager.isActive("increaseDamage")||  AbilityManager.isActive("lowHPDamageBoost");

        // Only player bullets toggle the glow; setting a null attachment hides the slot.
        if(isPlayerBullet) {
            if(isEnergyBoost){
                if(glowSlot1!=null)
                glowSlot1.setAttachment(glow1);
                if(glowSlot2!=null)
                glowSlot2.setAttachment(glow2);
                if(glowSlot3!=null)
                glowSlot3.setAttachment(glow3);
                if(glowSlot4!=null)
                glowSlot4.setAttachment(glow4);
                if(glowSlotAdditive1!=null)
                glowSlotAdditive1.setAttachment(glowAdditive1);

            } else{
                if(glowSlot1!=null)
                glowSlot1.setAttachment(null);
                if(glowSlot2!=null)
                glowSlot2.setAttachment(null);
                if(glowSlot3!=null)
                glowSlot3.setAttachment(null);
                if(glowSlot4!=null)
                glowSlot4.setAttachment(null);
                if(glowSlotAdditive1!=null)
                glowSlotAdditive1.setAttachment(null);


            }
        }
        if(bulletData!=null&&bulletData.chaser&&!bulletData.playerBullet){
            PolygonMap.killCount++;
        }
       if(bulletData!=null&&bulletData.spawner instanceof BulletSpawner&&((BulletSpawner)bulletData.spawner).targetPlayer){
           PolygonMap.hitCount++;
       }
        // Trails update before the bullet moves this frame.
        if (trail != null) trail.update();
        for (int i = 0; i < playerBulletTrails.size(); i++) {
            BitmapTrail trail = (BitmapTrail) playerBulletTrails.get(i);
            trail.update();
        }

        // Movement modes are checked in a fixed order: formation first, then falling, bouncing,
        // chasing, and straight flight last. In a formation the bullet moves toward its slot
        // position at the formation's minSpeed.
        if (formation != null) {
            position.x = Utility.interpolate(position.x, formation.getBulletX(indexInFormation), formation.minSpeed);
            position.y = Utility.interpolate(position.y, formation.getBulletY(indexInFormation), formation.minSpeed);
        } else if (isInFallingState) {
            // A falling bullet drops its enemy trail, moves by speed times velocity, spins 3.5
            // degrees per update and is killed when fallingDestroyTimer ticks.
            if (trail != null) {
                BulletTrailPool.releaseTrail(trail);
                trail = null;

            }
            position.x = position.x + movementSpeed * velocity.x;
            position.y = position.y + movementSpeed * velocity.y;
            rotation = rotation + 3.5f;

            if (fallingDestroyTimer.tick()) {
                fallingDestroyTimer.stop();
                killBullet();
            }

        } else if (isBouncing) {
            updateBounceState();
        } else if (bulletData.chaser) {
            chaseTarget();
        } else {
            updateBullet();
        }
        updateWithSimpleObject();
        checkForFlipY_preUpdate();

        CustomBulletManager manager = CustomBulletManager.getInstance();
        if (!sharedUpdateDisabled) {
            // If another bullet with this animation is already registered, this bullet skips its
            // skeleton update. It still picks up a trail here, because the trailEffect event fires
            // only during the registered bullet's update.
            if (manager.bulletsByUid.containsKey(animation.currentAnimation)) {

                if (Debug.showDebugInfo) {
                    DebugScreenDisplay.showValue("SavedSkeletonUpdates", ++PolygonMap.getInstance().activeCount);
                }

                if (trail == null) {
                    metaData = (BulletTrailMetaData) CustomBulletManager.getInstance().bulletsByKeyA.get(bulletData.animationId);
                    if (metaData != null) {
                        trail = BulletTrailPool.obtainTrail(metaData, this);
                    }
                }
            } else {
                // The first bullet of this animation updates the shared skeleton at the origin with unit scale.
                oldPos.set(position);
                position.set(Point.ZERO);
                oldScale = getScaleX();


                // Rotation and scale are saved and reset around the update, so animation events
                // raised during it see the bullet at the origin with unit scale.
                float rot = rotation;
                setScale(1);
                rotation = 0;
                manager.bulletsByUid.put(animation.currentAnimation, this);
                ((SkeletonAnimation) animation).update(dontApplyTimeLines);
                rotation = rot;
            position.set(oldPos);
                setScale(oldScale);
            }


        } else {
            ((SkeletonAnimation) animation).update(dontApplyTimeLines);
        }
        // Undoes the rotation sign change made before the update.
        checkForFlipY_postUpdate();

        updateCollision();

        checkForRemove();

        if (bulletLifeTimer != null) {
            // The lifetime timer advances by deltaTime after the removal check.
            if (bulletLifeTimer.advance(deltaTime)) {
                bulletLifeTimer.stop();
                killBullet();
            }
        }
        if (!isPlayerBullet && ViewGameplay.playerManager.getPlayer().isCatchingBullets()) {
            Player player = ViewGameplay.playerManager.getPlayer();
            // Squared distances avoid a square root: a catch radius of 100 compares against 10000.
            // setFallingState makes the bullet a player bullet, so the catch happens only once,
            // and the falling velocity and speed are then overwritten with the catch direction and
            // speed.
            if (Utility.squaredPointDistance(position, player.bulletCatchPoint) < (player.bulletCatchRadius * player.bulletCatchRadius)) {
                setFallingState();
                velocity = Utility.directionBetween(player.bulletCatchPoint, position);
                movementSpeed = player.bulletCatchSpeed;
            }
        }

    }

    @Override
    public void updateBullet() {
        // A bullet with a parent bone ignores velocity and gravity and copies the bone's world
        // position. When rotateWithParentBone is set it also takes the bone's negated rotation.
        Bone attachedBone = bulletData.parentBone;
        if (attachedBone != null) {
            // Glue the bullet to the bone it is attached to.
            position.x = attachedBone.getWorldX();
            position.y = bulletData.parentBone.getWorldY();
            if (bulletData.rotateWithParentBone) {
                rotation = -bulletData.parentBone.getRotation();
            }
        } else {
            if (applyGravity) {
                applyGravity();
            }
            BulletUtils.advancePosition(bullet, 1.0f);
        }
    }

    private void chaseTarget() {
        // The bullet first flies along its rotation at initialForceSpeed until initialForceTime
        // has passed, and only then steers.
        chaserCurrentTime += deltaTime * 16;
        if (chaserCurrentTime < bulletData.initialForceTime) {
            movementSpeed = bulletData.initialForceSpeed;
            // The x axis uses -cos, so rotation 0 moves left and rotation 90 moves toward +y;
            // bounceBullet computes rotation with the same rule.
            position.x += -movementSpeed * Utility.cosDegrees(rotation) * deltaTime;
            position.y += movementSpeed * Utility.sinDegrees(rotation) * deltaTime;
        } else {
            movementSpeed = temp_movementSpeed;
            // With a dead or untargetable target the bullet keeps flying straight along its
            // current rotation.
            if (chaserTarget.currentHP <= 0 || !chaserTarget.targetable) {
                velocity.x = -Utility.cosDegrees(rotation);
                velocity.y = (Utility.sinDegrees(rotation));
                BulletUtils.updateMovement(this);
            } else {
                // If chaseTimer is null, the random timer is never started, so the bullet homes on
                // its target until something else removes it.
                if (chaseTimer == null || !chaseTimer.isRunning()) {
                    if (chaserRandomTargetTimer.isRunning()) {
                        if (chaserRandomTargetTimer.advance(deltaTime)) {
                            chaserRandomTargetTimer.stop();
                            killBullet();
                        }
                        BulletUtils.turnTowardPoint(this, chaserRandomTargetPoint, chaserAngularVelocity);
                    } else {
                        BulletUtils.turnTowardEntity(this, chaserTarget, chaserAngularVelocity);
                    }
                } else {
                    // When the chase limit expires, the bullet aims for the camera position of
                    // that moment and starts the countdown to its death.
                    if (chaseTimer.advance(deltaTime)) {
                        chaserRandomTargetPoint = Utility.getCameraScreenPosition();

                        chaseTimer.stop();
                        chaserRandomTargetTimer.startSafely();
                    }
                    BulletUtils.turnTowardEntity(this, chaserTarget, chaserAngularVelocity);
                }
            }
        }
    }

    /**
     * Reused on every retarget so the search builds no new list.
     */
    private ArrayList<Integer> excludeList;
    private Timer targetEnemyTimer;

    /**
     * Retargets a player chaser bullet to the nearest enemy once its current target has died.
     */
    @Override
    public void delayedUpdate() {
        // Only player bullets (type 1) retarget. The search radius is 4000, and both the dead
        // target and the player are excluded. InvalidEntity stands in when no enemy is found.
        if (type == 1 && chaserTarget.currentHP <= 0) {
            if (bulletData.chaser) {
                excludeList.clear();
                excludeList.add(chaserTarget.UID);
                excludeList.add(ViewGameplay.playerManager.getPlayer().UID);
                chaserTarget = PolygonMap.getInstance().findNearestEnemyAroundPoint(this.position, 4000, excludeList);
                if (chaserTarget == null) {
                    chaserTarget = InvalidEntity.getInstance();
                }
            }
        }
    }

    /**
     * Must run after initialize, which sets type 2 and an enemy layer. Chasers get delayedUpdate
     * every 30, and InvalidEntity is their target until delayedUpdate finds an enemy.
     */
    public void setPlayerType() {
        collision.setLayer("playerBullet");
        type = 1;
        if (bulletData.chaser) callDelayedUpdateEvery(30);
        chaserTarget = InvalidEntity.getInstance();
        targetable = false;
    }


    @Override
    public void setFallingState() {
        super.setFallingState();
        // Only a bullet with HP left starts to fall. It leaves its formation, drifts at velocity
        // (0, 3.5) with speed 1 for a 0.5 timer, and turns into a player bullet on the
        // playerBullet layer.
        if (currentHP > 0) {
            if (formation != null) {
                formation.onBulletRemoved(indexInFormation);
                formation = null;
            }


            fallingDestroyTimer = new Timer(0.5f);
            fallingDestroyTimer.startSafely();
            velocity.x = 0;
            velocity.y = 3.5f;
            movementSpeed = 1;

            CustomBulletManager.pendingBullets.add(this);
            isPlayerBullet = true;
            if (collision != null) collision.setLayer("playerBullet");
        }
    }

    private   Animation nonVFXAnim;

    @Override
    public void killBullet() {
        super.killBullet();
        // Also stops the falling timer, so a falling bullet that is killed another way does not
        // stay on a running timer.
        if (fallingDestroyTimer != null) fallingDestroyTimer.stop();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    /**
     * trail is the single enemy trail built from shared metadata. playerBulletTrails holds one
     * trail for each trail bone of a player bullet.
     */
    private BitmapTrail trail;
    private boolean trailActive;
    private BulletTrailMetaData metaData;
    private ArrayList<BitmapTrail> playerBulletTrails = new ArrayList<BitmapTrail>();

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
        // The event name is split on commas: token 1 holds bone names joined by '-', token 2 the
        // trail image, tokens 3 and 4 the width and length when there are at least five tokens,
        // and token 5 is added to trailEventValue. For example, "trailEffect,a-b,img,40,12" gives
        // two bones, width 40 × oldScale and length 12. Trails are built only once per use.
        if (name.contains("trailEffect") && !trailActive) {

            String[] tokens = name.split(",");
            bulletData.trailImage = tokens[2];
            String[] bones = tokens[1].split("-");
            BulletData bulletData = this.bulletData;
            bulletData.trailBones = new Bone[bones.length];
            int i = 0;
            while (true) {
                Bone[] boneArr = this.bulletData.trailBones;
                if (i >= boneArr.length) {
                    break;
                }
                boneArr[i] = animation.spineSkeleton.skeleton.findBone(bones[i]);
                i++;
            }
            // The default width is half the animation width times oldScale times the X scale:
            // width 100, oldScale 1 and scale 0.8 give 40.
            int width = (int) (((((float) animation.getWidth()) * oldScale) / 2.0f) * getScaleX());
            if (tokens.length >= 5) {
                width = (int) (((float) Integer.parseInt(tokens[3])) * oldScale);
                this.bulletData.trailLength = Integer.parseInt(tokens[4]);
            }
            // i is reused as the second metadata argument: 2 for normal bullets and 5 for chasers.
            i = 2;
            trailActive = true;

            if (tokens.length > 5) {
                this.bulletData.trailEventValue += (float) Integer.parseInt(tokens[5]);
            }
            bulletData = this.bulletData;
            if (bulletData.chaser) {
                i = 5;
            }
            // Enemy metadata is stored under the animation id, where it is created or updated in
            // place, so other bullets with this animation reuse it from initialize and update.
            if (!bulletData.playerBullet) {
                BulletTrailMetaData metaData = (BulletTrailMetaData) CustomBulletManager.getInstance().bulletsByKeyA.get(this.bulletData.animationId);
                if (metaData == null) {
                    metaData = new BulletTrailMetaData(this.bulletData.trailImage, i, null, width, 255);
                    CustomBulletManager.getInstance().bulletsByKeyA.put(this.bulletData.animationId, metaData);
                } else {
                    metaData.set(this.bulletData.trailImage, i, null, width, 255);
                    CustomBulletManager.getInstance().bulletsByKeyA.put(this.bulletData.animationId, metaData);
                }
                if (this.trail == null) {
                    this.metaData = (BulletTrailMetaData) CustomBulletManager.getInstance().bulletsByKeyA.get(this.bulletData.animationId);
                    if (this.metaData != null) {
                        if (sharedUpdateDisabled) {
                            this.trail = BulletTrailPool.obtainTrail(this.metaData, this);
                        } else {
                        // During a shared update the position is at the origin, so the real
                        // position is restored just long enough to start the trail there, then set
                        // back to the origin for the rest of the update.
                        position.set(oldPos);
                        this.trail = BulletTrailPool.obtainTrail(this.metaData, this);
                        position.set(Point.ZERO);
                        }

                    }
                }
                return;
            }
            // A player bullet gets its own trail for each bone, with a length of 8 when none was
            // given; a null from the trail pool is skipped.
            int trailVariant = bulletData.trailLength;
            if (trailVariant == 0) {
                trailVariant = 8;
            }
            int i2 = 0;
            while (true) {
                BulletData bulletData2 = this.bulletData;
                Bone[] boneArr2 = bulletData2.trailBones;
                if (i2 >= boneArr2.length) {
                    return;
                }
                BulletTrailMetaData metaData2 = new BulletTrailMetaData(bulletData2.trailImage, trailVariant, boneArr2[i2], width, 255);
                BitmapTrail trail = BulletTrailPool.obtainTrail(metaData2, this);
                if (trail != null) {
                    if (this.playerBulletTrails == null) {
                        this.playerBulletTrails = new ArrayList();
                    }
                    this.playerBulletTrails.add(trail);
                }
                i2++;
            }
        }
    }


    @Override
    public void onDamageObject(float damage, GameObject object) {


        super.onDamageObject(damage, object);
    }

    @Override
    public void paintTrail(PolygonSpriteBatch batch, Point cameraOffset) {
        if (trail != null)
            trail.paint(batch, cameraOffset);
        for (int i = 0; i < playerBulletTrails.size(); i++) {
            BitmapTrail trail = (BitmapTrail) playerBulletTrails.get(i);
            trail.paint(batch, cameraOffset);
        }
    }

    public void cachePaint(PolygonSpriteBatch spriteBatch) {
        // Only shared bullets draw their skeleton through drawEntityOnly here.
        if (!sharedUpdateDisabled)
            SpineSkeleton.drawEntityOnly(spriteBatch, animation.spineSkeleton.skeleton, this);
    }

    @Override
    public void paintFromCache(PolygonSpriteBatch spriteBatch, Point pos) {
        // Shared bullets rebuild their mesh from CustomBulletManager tables keyed by animation: B
        // holds vertices, C indices and D textures, each keyed by draw-order slot index. Slots
        // without vertices are skipped. Each vertex offset is rotated and scaled about the bullet
        // position and then moved by the camera pos. Bullets with their own skeleton draw it
        // directly.
        if (!sharedUpdateDisabled) {
            Array<Slot> drawOrder = animation.spineSkeleton.skeleton.getDrawOrder();
            float[] gVertices;
            short[] indices;
            DictionaryKeyValue gV = (DictionaryKeyValue) CustomBulletManager.getInstance().bulletsByKeyB.get(animation.currentAnimation);
            DictionaryKeyValue gIdx = (DictionaryKeyValue) CustomBulletManager.getInstance().bulletsByKeyC.get(animation.currentAnimation);
            DictionaryKeyValue gTex = (DictionaryKeyValue) CustomBulletManager.getInstance().bulletsByKeyD.get(animation.currentAnimation);

            for (int i = 0, n = drawOrder.size; i < n; i++) {
                gVertices = (float[]) gV.get(i);

                if (gVertices != null) {

                    indices = (short[]) gIdx.get(i);

                    System.arraycopy(gVertices, 0, vertices, 0, gVertices.length);

                    // Each vertex holds 5 floats; only the position is transformed.
                    int max = vertices.length;
                    for (int k = 0; k < max; k += 5) {
                        float x = vertices[k];
                        float y = vertices[k + 1];
                        float pos_x = this.position.x;
                        float pos_y = this.position.y;
                        float rot = rotation;
                        float scl_x = getScaleX();
                        float scl_y = getScaleY();
                        vertices[k] = Utility.scaledRotateX(pos_x, pos_y, pos_x + x, pos_y + y, rot, scl_x, scl_y) - pos.x;
                        vertices[k + 1] = Utility.scaledRotateY(pos_x, pos_y, pos_x + x, pos_y + y, this.rotation, scl_x, scl_y) - pos.y;
                    }
                    spriteBatch.draw
                            ((Texture) gTex.get(i), vertices, 0, gVertices.length, indices, 0, indices.length);
                }
            }

        }
        else{
            SpineSkeleton.drawAtPoint(spriteBatch, animation.spineSkeleton.skeleton, pos);
        }

        if (Debug.showDebugInfo) {
            drawBounds(spriteBatch, pos);
            collision.paint(spriteBatch, pos);
        }
    }

    float rotationLastFrame = 0;

    @Override
    public void paintBullet(PolygonSpriteBatch polySpriteBatch, Point pos) {
        SpineSkeleton.drawAtPoint(polySpriteBatch, animation.spineSkeleton.skeleton, pos);
        drawBounds(polySpriteBatch, pos);
        if (Debug.showDebugInfo) {
            collision.paint(polySpriteBatch, pos);
        }

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polySpriteBatch, Point pos) {
        collision.paint(polySpriteBatch, pos);
    }

    /**
     * A bullet moving left is flipped on Y. Otherwise its rotation is negated for the skeleton
     * update, and checkForFlipY_postUpdate negates it back, so a rotation of 30 is -30 only during
     * that update.
     */
    private void checkForFlipY_preUpdate() {
        if (doFlipY) {
            boolean flipX = velocity.x < 0;
            animation.spineSkeleton.skeleton.setFlipY(flipX);
            if (!flipX) rotation = -rotation;
        }
    }

    private void checkForFlipY_postUpdate() {
        if (doFlipY && !animation.spineSkeleton.skeleton.getFlipY()) {
            rotation = -rotation;
        }
    }

    /**
     * Kept across pool uses; initialize creates a new one whenever lifeTime is 0 or more.
     */
    private Timer bulletLifeTimer;
    private boolean doFlipY = true;

    /**
     * Only enemy bullets bounce. A bounced bullet reflects its vertical velocity, becomes a player
     * bullet, slows to 2 unless it is a chaser, and moves to the bouncing movement mode.
     */
    public void bounceBullet() {

        if (!isPlayerBullet) {
            // Set Player bullet specific properties.
            if (!isChaser()) {
                movementSpeed = 2;
            }
            velocity.y = -velocity.y;
            isPlayerBullet = true;
            collision.setLayer("playerBullet");
            // 57.295776 converts radians to degrees, and the minus sign and the -180 match the
            // -cos/sin direction used in chaseTarget. A velocity of (1, 0) gives -180, which moves
            // toward +x; a velocity of (0, 1) gives -270, which moves toward +y.
            rotation = -57.295776f * MathUtils.atan2(velocity.y, velocity.x) - 180;
            isBouncing = true;

            // Add to the pending delta updator for bullets.
            CustomBulletManager.pendingBullets.add(this);
        }
    }

    private boolean isBouncing;


    /**
     * Generates and returns a bullet from the pool (if available).
     *
     * @param bData Configuration data for the bullet.
     * @return The generated bullet or null if pool is empty.
     */
    public static CustomBullet generateBullet(BulletData bData) {
        // Returns null when the pool has no free bullet, so callers must check the result. After
        // initialize the bullet goes to the enemy or the player bullet list according to
        // isPlayerBullet; setPlayerType is not called here.
        CustomBullet bullet = null;
        if ((bullet = (CustomBullet) pool.obtain(CustomBullet.class)) != null) {
            bullet.initialize(bData);
            if (!bullet.isPlayerBullet) {
                EntityCreatorAlphaGuns2.addElementToCustomBulletList(CustomBulletManager.getInstance(), bullet, null);
            } else {
                EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(), bullet, null);
            }

        } else {
            Bullet.showBulletPoolEmptyMsg("CustomBullet");
        }
        return bullet;
    }

   @Override
   public String toString() {
        // Requires owner to be set, which initialize does from the spawner.
        return super.toString() + " owner [" + owner.getClass().getSimpleName() + "]";
    }

    @Override
    public boolean shouldUpdateObject(Rect gameScreenBounds) {
        // Every bullet is marked global before the base visibility check.
        isGlobalEntity = true;
        return super.shouldUpdateObject(gameScreenBounds);
    }

    @Override
    public void animationStateComplete(int state) {
    }

    @Override
    public void onCollisionBullet(GameObject b) {
    }

    @Override
    public void onCollisionFirstHit(GameObject other) {
    }
}
