/*
 * A homing bullet that, each frame, first flies straight and then steers toward a target at
 * turnRate. updateBullet runs updateChase, which moves in a straight line at
 * bulletData.straightMoveSpeed until the elapsed counter reaches bulletData.straightMoveTime, then
 * switches to baseSpeed. While homingTimer runs, the bullet turns toward the target entity. When
 * homingTimer fires, the camera screen position is stored in targetPoint and followTimer starts;
 * the bullet then turns toward that fixed point and dies when followTimer fires. delayedUpdate
 * keeps the target current, and a dead target makes the bullet fly straight until lifeTimer
 * expires.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ChaserBullet extends Bullet {

    /**
     * Shared by every instance; _initStatic only nulls these, and _deallocateStatic releases the
     * config and every pooled bullet.
     */
    public static ConfigrationAttributes configAttributes;
    public static ObjectPool bulletPool;

    public Timer lifeTimer;
    public Timer homingTimer;
    public Timer delayTimer;
    public Timer followTimer;
    public Point targetPoint;
    public Entity target;
    /**
     * Grows by 16 on each updateChase call whatever deltaTime is, so straightMoveTime is measured
     * in those steps.
     */
    public int elapsed = 0;
    /**
     * Guard so that a call back into _deallocateClass, made while super._deallocateClass runs,
     * returns at once instead of releasing fields twice.
     */
    public boolean isDeallocating = false;

    public Animation bulletAnimation;
    public VFXData dieVFX;
    public BulletData bulletData;
    /**
     * Holds only the dead target's UID during the nearest-enemy search, so that the search cannot
     * pick the same entity again.
     */
    public ArrayList ignoreList;
    /**
     * Speed used once the straight phase ends; the straight phase uses
     * bulletData.straightMoveSpeed instead.
     */
    public float baseSpeed;
    public float turnRate;

    protected ChaserBullet() {
        super(0, 0);
        ignoreList = new ArrayList();
    }

    public static void _initStatic() {
        configAttributes = null;
        bulletPool = null;
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating)
            return;

        isDeallocating = true;

        if (bulletAnimation != null)
            bulletAnimation.deallocate();
        bulletAnimation = null;

        if(delayTimer != null)
            delayTimer.unlock();
        delayTimer = null;

        if(bulletData != null)
            bulletData.deallocate();
        bulletData = null;

        // Only the reference is cleared; the target entity is not owned by this bullet.
        target = null;

        if(homingTimer != null)
            homingTimer.unlock();
        homingTimer = null;

        if(ignoreList != null)
            ignoreList.clear();
        ignoreList = null;

        if(targetPoint != null)
            targetPoint.deallocate();
        targetPoint = null;

        if(followTimer != null)
            followTimer.unlock();
        followTimer = null;

        if(lifeTimer != null)
            lifeTimer.unlock();
        lifeTimer = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    public static void _deallocateStatic() {
        if (configAttributes != null)
            configAttributes.deallocate();
        configAttributes = null;

        if (bulletPool != null) {
            // Each pool list is walked through getAllValues, and every non-null bullet is torn
            // down before its list is cleared and the pool itself is released.
            Object[] objs = bulletPool.objectLists.getAllValues();
            for (int i = 0; i < bulletPool.objectLists.size(); i++) {
                ArrayList list = (ArrayList) objs[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((ChaserBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();

            }
            bulletPool.deallocate();
        }
        bulletPool = null;
    }



    @Override
    public void checkForRemove() {
        // bullets whose shooter has ID 346 skip the removal check
        if (bulletData.spawner.ID != 346) {
            super.checkForRemove();
        }
    }

    @Override
    public void checkForTerrain() {
        // Uses the same spawner-ID exemption as checkForRemove, so those bullets also ignore
        // terrain.
        if (bulletData.spawner.ID != 346)
            super.checkForTerrain();
    }

    @Override
    public void updateBullet() {
        updateChase();
    }

    @Override
    public void delayedUpdate() {
        // Player bullets keep their target until its HP reaches zero, then search within 2000
        // units of the bullet's position for the nearest enemy other than the dead one.
        if(bulletData.playerBullet) {
            if (target.currentHP <= 0f) {
                ignoreList.clear();
                ignoreList.add(target.UID);
                target = PolygonMap.getInstance().findNearestEnemyToPoint(position, 2000f, ignoreList);
                if (target == null) {
                    // InvalidEntity replaces null so that updateChase can still read
                    // target.currentHP.
                    target = InvalidEntity.getInstance();
                }
            }
        } else {
            // Non-player bullets are pointed back at player on every call.
            target = player;
        }
    }

    @Override
    public void onBulletDie() {
        // Collision is dropped so the dying bullet hits nothing more; dieVFX plays only if no
        // impact effect is configured and the bullet still overlaps objectRemoveRect.
        collision = null;
        hide = true;
        if (bulletImpactVFX == 0 && impactVFXData == null) {
            if (Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
                VFXData.create(dieVFX, position, false, 1, 0, 1, false, this, false, null);
            }
        }
    }

    @Override
    public boolean onCollision(GameObject go) {
        // When avoidCollison is false, the object is damaged, except objects with ID 100 that the
        // player manager reports as immune or not alive. Every path ends in onCollisionBullet and
        // returns false.
        if (!avoidCollison) {
            if (go.ID == 100) {
                if (ViewGameplay.playerManager.isImmune(go) || !ViewGameplay.playerManager.isAlive(go)) {
                    onCollisionBullet(go);
                    return false;
                }
            }
            damageObject(go);
            onCollisionFirstHit(go);
        }
        onCollisionBullet(go);
        return false;
    }

    @Override
    public void onCollisionFirstHit(GameObject go) {
    }

    @Override
    public void onCollisionBullet(GameObject go) {
        // The bullet is killed only when the ID 100 object is immune and still alive; an immune
        // dead one leaves it flying.
        if (go.ID == 100) {
            if (ViewGameplay.playerManager.isImmune(go)) {
                if (ViewGameplay.playerManager.isAlive(go))
                    killBullet();
            }
        }
    }

    @Override
    public void onDestroy() {
        bulletPool.returnObject(this);
    }

    @Override
    public void onVFXComplete(VFX vfxObject, int counter) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch ps, Point cameraPoint) {
        SpineSkeleton.paint(ps, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch ps, Point cameraPoint) {
    }

    @Override
    public void animationStateComplete(int animState) {
    }

    @Override
    public void animationEvent(int animState, float time, String eventName) {
    }

    private void updateChase() {
        // Example: a straightMoveTime of 480 gives 30 straight-flight updates before chasing
        // starts.
        elapsed += 16;
        // fly straight along the current rotation before starting to chase
        if (elapsed < bulletData.straightMoveTime) {
            movementSpeed = bulletData.straightMoveSpeed;
            // x takes the negated cosine, so rotation 0 moves toward negative x, while rotation 90
            // adds the full speed to y.
            position.x += -movementSpeed * Utility.cosDegrees(rotation) * deltaTime;
            position.y += movementSpeed * Utility.sinDegrees(rotation) * deltaTime;
        } else {
            movementSpeed = baseSpeed;
            // With a dead target, the bullet keeps its heading through updateMovement, and only
            // lifeTimer can end it; the return skips all steering.
            if (target.currentHP <= 0) {
                velocity.x = -Utility.cosDegrees(rotation);
                velocity.y = Utility.sinDegrees(rotation);
                BulletUtils.updateMovement(this);
                if (lifeTimer != null && lifeTimer.advance(deltaTime)) {
                    killBullet();
                }
                return;
            } else {
                if(homingTimer != null && homingTimer.isRunning()){
                    if(homingTimer.advance(deltaTime)){
                        // The screen position is taken once, when homingTimer fires, so the follow
                        // phase steers toward a fixed point rather than a moving one.
                        targetPoint = Utility.getCameraScreenPosition();
                        homingTimer.stop();
                        followTimer.startSafely();
                    }
                    BulletUtils.turnTowardEntity(this, target, turnRate);
                } else if(followTimer.isRunning()){
                    // followTimer firing kills the bullet, but the turn below still runs in that
                    // same update.
                    if (followTimer.advance(deltaTime)) {
                        followTimer.stop();
                        killBullet();
                    }
                    BulletUtils.turnTowardPoint(this, targetPoint, turnRate);
                } else {
                    // When neither phase timer runs, the bullet tracks the target entity with no
                    // time limit of its own.
                    BulletUtils.turnTowardEntity(this, target, turnRate);
                }
                // A null lifeTimer means the bullet is never killed on age here.
                if (lifeTimer != null && lifeTimer.advance(deltaTime)) {
                    killBullet();
                }
            }
        }
    }
}
