/*
 * Pooled player bullet that flies straight for a while and then steers toward a living enemy,
 * picking a new one when that enemy dies. create takes an instance from the static pool,
 * configures it from BulletData and the shared bulletConfig, and registers it with the map;
 * onDestroy hands it back to the pool. Each frame updateBullet chooses between straight flight and
 * turning toward target, delayedUpdate replaces a dead target, and checkForTerrain kills the
 * bullet before it enters solid ground. pool and bulletConfig must be set before create is called,
 * and _deallocateStatic tears both down.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class HomingBullet extends Bullet{

    //region Static Variables
    public static ObjectPool pool;
    /**
     * Shared speed, homing-rate and timeout settings that initialize reads for every instance.
     */
    public static ConfigrationAttributes bulletConfig;
    //endregion

    //region Instance Variables
    public Timer lifeTimer, timeoutTimer;
    /**
     * Turning rate passed to BulletUtils.turnTowardEntity, taken from the fast or slow value in
     * bulletConfig.
     */
    public float homingRate;
    /**
     * While the bullet is live, initialize and delayedUpdate put InvalidEntity.invalid() here
     * instead of null, so currentHP and targetable can be read without null checks.
     */
    public Entity target;
    /**
     * Reused list of UIDs given to the nearest-enemy searches; delayedUpdate clears it and adds
     * only the dead target's UID.
     */
    public ArrayList excludedEntities;
    public boolean isDeallocating;
    //endregion

    //region Constructors
    protected HomingBullet() {
        super(0, 0);
        excludedEntities = new ArrayList();
    }
    //endregion

    //region Object Pool Methods
    public static HomingBullet create(BulletData bulletData) {
        // A null result means the pool has nothing to give, so the caller gets null and must
        // handle having no bullet.
        HomingBullet bullet = (HomingBullet) pool.get(HomingBullet.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("HomingBullet");
            return null;
        }
        bullet.initialize(bulletData);
        // Registered in both of the map's lists only after initialize, so the map never holds a
        // half-configured bullet.
        PolygonMap.getInstance().entities.add(bullet);
        PolygonMap.getInstance().gameObjectList.add(bullet);
        return bullet;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    //endregion

    //region Static & Instance Methods
    public void initialize(BulletData bulletData) {
        initialize();
        bulletData.active = true;
        readBulletData(bulletData);
        // Critical shots play the critical animation id, others the normal one.
        int animId = isCritical ? bulletData.criticalAnimationId : bulletData.animationId;
        animation.setAnimation(animId, true, -1);
        animation.apply();
        // HP starts equal to damage; onDamageObject copies HP back into damage after each hit, so
        // the two stay linked.
        maxHP = currentHP = damage;

        movementSpeed = bulletData.isFast ? bulletConfig.fastSpeed : bulletConfig.slowSpeed;

        // Slow bullets start lifeTimer here and fly straight until it stops; fast bullets only get
        // a 0.25 s duration at the end of initialize.
        if (bulletData.isFast) {
            homingRate = bulletConfig.fastHomingRate;
        } else {
            homingRate = bulletConfig.slowHomingRate;
            lifeTimer.startSafely();
        }

        // A timeoutSeconds of 0 means no new timeout timer is made.
        if (bulletConfig.timeoutSeconds != 0) {
            timeoutTimer = new Timer(bulletConfig.timeoutSeconds);
            timeoutTimer.startSafely();
        }

        setScale(bulletData.scaleX, bulletData.scaleY);
        // Start from the placeholder so delayedUpdate and updateBullet can read target fields
        // before any enemy is chosen.
        target = InvalidEntity.invalid();
        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        hide = false;
        // A new AABB is made on every initialize and put on the playerBullet layer.
        collision = new CollisionAABB(this, 0, 0);
        collision.setLayer("playerBullet");
        postInitialize(bulletData);
        // owner is assigned after postInitialize, so the spawner from bulletData is what remains.
        owner = bulletData.spawner;
        if (bulletData.isFast) {
            lifeTimer.setDuration(0.25f);
        }
    }



    @Override
    public void delayedUpdate() {
        // pick a new target once the current one is dead, skipping the dead one
        if (target.currentHP <= 0) {
            excludedEntities.clear();
            excludedEntities.add(target.UID);
            // Critical bullets search the whole map; others only within 2000 of the bullet's
            // position. A null result falls back to the placeholder.
            if (isCritical) {
                target = PolygonMap.getInstance().findNearestEnemy(excludedEntities);
            } else {
                target = PolygonMap.getInstance().findNearestEnemyToPoint(position, 2000, excludedEntities);
            }
            if (target == null) {
                target = InvalidEntity.invalid();
            }
        }
    }


    @Override
    public void checkForTerrain() {
        // Probes one velocity step ahead, e.g. position (100, 50) with velocity (4, -2) tests
        // (104, 48), so the bullet dies before it enters the wall.
        float nextFrameX = position.x + velocity.x;
        float nextFrameY = position.y + velocity.y;

        // type 2 also tests secondary solid polygons; every other type tests surfaces only.
        CollisionPoly polyAtNextFrame = PolygonMap.getInstance().getPolygonAtMasked(nextFrameX, nextFrameY, type == 2 ? CollisionPoly.MASK_SURFACE | CollisionPoly.MASK_SECONDARY_SOLID : CollisionPoly.MASK_SURFACE);
        if (polyAtNextFrame != null && !polyAtNextFrame.isPassThrough && polyAtNextFrame.isSolid) {
            killBullet();
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void _deallocateClass() {
        // Guard against re-entry.
        if (isDeallocating) return;
        isDeallocating = true;
        // References are dropped and timers unlocked before the base teardown; the flag is cleared
        // afterwards so a reused instance can be deallocated again.
        target = null;
        if (lifeTimer != null) lifeTimer.unlock();
        lifeTimer = null;
        if (timeoutTimer != null) timeoutTimer.unlock();
        timeoutTimer = null;
        if (excludedEntities != null) excludedEntities.clear();
        excludedEntities = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void updateBullet() {
        // lifeTimer stops itself once advance reports it finished; while it runs, the bullet only
        // moves along its current velocity.
        if (lifeTimer.advance(deltaTime)) lifeTimer.stop();
        if (lifeTimer.isRunning()) {
            BulletUtils.updateMovement(this);
            return;
        }
        // without a live target the bullet keeps flying along its current rotation
        if (target.currentHP <= 0 || !target.targetable) {
            // Rebuild a unit direction from rotation: rotation 0 gives (-1, 0) and rotation 90
            // gives (0, 1).
            velocity.x = -Utility.cosDegrees(rotation);
            velocity.y = Utility.sinDegrees(rotation);
            BulletUtils.updateMovement(this);
            return;
        }
        // The timeout only counts down on frames where the bullet is homing on a live, targetable
        // enemy.
        if (timeoutTimer != null) {
            if (timeoutTimer.advance(deltaTime)) {
                killBullet();
            }
        }
        // In the homing path steering is done here rather than through updateMovement, then the
        // root bone is rescaled to the bullet's current scale.
        BulletUtils.turnTowardEntity(this, target, homingRate);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        // Debug overlay: a white line from the target to the bullet in camera space, plus the
        // current rotation as text.
        if (target != null) Bitmap.drawLine(polyBatch, target.position.x - cameraPoint.x, target.position.y - cameraPoint.y, position.x - cameraPoint.x, position.y - cameraPoint.y, 1, 255, 255, 255, 255);
        Bitmap.drawTextBetween(polyBatch, rotation + "", position, cameraPoint);
    }

    @Override
    public void onDamageObject(float damage, GameObject gameobject) {
        // Whatever HP the base handling leaves becomes the next hit's damage; e.g. a bullet left
        // with 12 HP hits for 12 next time.
        super.onDamageObject(damage, gameobject);
        this.damage = currentHP;
    }

    @Override
    public void onPlayedBloodEffect() {

    }

    @Override
    public void onBulletDie() {

    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {
    }

    @Override
    public void onCollisionFirstHit(GameObject obj) {
    }

    //endregion

    //region Pool Initialization & Deallocation
    public static void _initStatic() {
        // Drops the static references without disposing anything.
        bulletConfig = null;
        pool = null;
    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;
        if (pool != null) {
            // Snapshot of the pool's entry lists; each non-null bullet in each list is
            // deallocated, the list emptied, and then the pool disposed.
            Object[] arr = pool.entries.toArray();
            for (int i = 0; i < pool.entries.size(); i++) {
                ArrayList entityList = (ArrayList) arr[i];
                for (int j = 0; j < entityList.size(); j++) if (entityList.get(j) != null) ((HomingBullet)entityList.get(j))._deallocateClass();
                entityList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
    //endregion
}
