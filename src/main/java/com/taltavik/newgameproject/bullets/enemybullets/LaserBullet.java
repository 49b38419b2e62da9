/*
 * A pooled straight-line laser with its own spawn and initialize path. spawn takes an instance
 * from laserPool, initializes it from BulletData and registers it in the map's entity and
 * collision lists. initialize resets the skeleton and chooses the animation, then offsets and
 * scales the laser. It then takes hp, speed and destroyability from bulletData, falling back to
 * configAttributes, and sets the collision layer and type before postInitialize. Each update
 * advances the position by velocity, and onDestroy returns the laser to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class LaserBullet extends Bullet {

    public static ObjectPool laserPool;
    public static ConfigrationAttributes configAttributes;
    public boolean isDeallocating = false;


    protected LaserBullet() {
        super(0, 0);
    }

    public static void _initStatic() {
        laserPool = null;
        configAttributes = null;
    }

    public static void _deallocateStatic() {
        if (configAttributes != null)
            configAttributes.deallocate();
        configAttributes = null;
        if (laserPool != null) {
            Object[] objs = laserPool.objectLists.getAllValues();
            for (int i = 0; i < laserPool.objectLists.size(); i++) {
                ArrayList list = (ArrayList) objs[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((LaserBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            laserPool.deallocate();
        }
        laserPool = null;
    }

    public static LaserBullet spawn(BulletData bulletData) {
        // An empty pool shows a message and returns null, so callers must check the result.
        LaserBullet laserBullet = (LaserBullet) laserPool.getObject(LaserBullet.class);

        if (laserBullet == null) {
            showBulletPoolEmptyMsg("LaserBullet");
            return null;
        }
        laserBullet.initialize(bulletData);
        // Registration happens only after initialize, so the collision layer and bounds are set
        // before the map sees the laser.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), laserBullet, null);
        return laserBullet;
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating)
            return;

        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    public void initialize(BulletData bulletData) {
        initialize();
        readBulletData(bulletData);

        // Pooled instances are reused, so slots are reset before a new animation is set.
        animation.spineSkeleton.skeleton.setSlotsToSetupPose();

        // An animationState of 0 means use the default bullet state; both choices loop.
        if (bulletData.animationState == 0) {
            animation.setAnimation(Constants.BulletState.DEFAULT, true, -1);
        } else {
            animation.setAnimation(bulletData.animationState, true, -1);
        }

        if (bulletData.bulletImpactVFX != 0) {
            bulletImpactVFX = bulletData.bulletImpactVFX;
        }
        // The animation is updated first, so that getHeight below reads the newly set animation.
        animation.update();

        // Raises y by half the animation height; example: a height of 40 adds 20.
        position.y += (animation.getHeight() / 2);
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());


        // A zero in bulletData means use the config value: hp 0 with a config hp of 50 gives 50
        // for both current and max HP.
        currentHP = maxHP = bulletData.hp != 0 ? bulletData.hp : configAttributes.hp;
        movementSpeed = bulletData.speed != 0 ? bulletData.speed : configAttributes.speed;

        // velocity is scaled by the resolved speed: (0.6, 0.8) at speed 500 becomes (300, 400).
        velocity.x *= movementSpeed;
        velocity.y *= movementSpeed;

        setRemove(false);
        hide = false;
        // Clearing the damaged list lets a reused laser hit objects that an earlier use already
        // damaged.
        damagedObject.removeAll();

        updateObjectBounds();

        // destroyableMode 1 means destroyable, any other nonzero value means not, and 0 defers to
        // the config.
        if (bulletData.destroyableMode != 0) {
            isDestroyable = bulletData.destroyableMode == 1;
        } else {
            isDestroyable = configAttributes.isDestroyable;
        }

        // type is 1 for player bullets and 2 otherwise, and enemy lasers choose their layer by
        // destroyability.
        type = 2;
        if (bulletData.playerBullet) {
            collision.setLayer("playerBullet");
            type = 1;
        } else {
            if (isDestroyable)
                this.collision.setLayer("enemyBulletDestroyable");
            else {
                collision.setLayer("enemyBulletNonDestroyable");
            }
        }
        // postInitialize runs last, after every field above is set.
        postInitialize(bulletData);
    }


    @Override
    public void updateBullet() {
        // Advances by velocity with a factor of 1; no steering or gravity is applied.
        BulletUtils.advancePosition(bullet, 1f);
    }

    @Override
    public void onBulletDie() {
        // Only hides the laser; no death effect is spawned.
        hide = true;
    }

    @Override
    public void onCollisionFirstHit(GameObject go) {
    }

    @Override
    public void onCollisionBullet(GameObject go) {
    }

    @Override
    public void animationStateComplete(int animState) {
    }

    @Override
    public void animationEvent(int animState, float time, String eventName) {
    }

    @Override
    public void onDestroy() {
        laserPool.returnObject(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch gl2D, Point cameraPoint) {
        SpineSkeleton.paint(gl2D, animation.spineSkeleton.skeleton, cameraPoint);
    }
}
