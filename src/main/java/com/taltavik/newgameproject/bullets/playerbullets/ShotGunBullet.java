/*
 * A player shotgun bullet whose lifetime is driven by its animation and not by movement. update is
 * overridden with a fixed order of steps, and several of those steps are empty here. When the
 * animation completes, the bullet kills itself. onDestroy returns it to the static pool, and
 * _deallocateStatic releases the pool and config.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ShotGunBullet extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * The constructor does no setup of its own.
     */
    protected ShotGunBullet() {
        super(0, 0);
    }

    /**
     * DEALLOCATORS
     * <p>
     * These all methods use to deallocate this class and its related class members.
     * _deallocateClass is for common parent field.
     * _deallocateStatic is for static fields of this class.
     */

    public static void _deallocateStatic() {
        // The config is released, then every non-null pooled bullet is released, each list is
        // cleared, and the pool is deallocated.
        if (config != null) config.deallocate();
        config = null;
        if (pool != null) {
            Object[] objectList = pool.objectMap.getValues();
            for (int i = 0; i < pool.objectMap.size(); i++) {
                ArrayList ag = (ArrayList)objectList[i];
                for (int j = 0; j < ag.size(); j++)
                    if (ag.get(j) != null)
                        ((ShotGunBullet)ag.get(j))._deallocateClass();
                ag.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    /**
     * careful factor to avoid multiple dereferencing
     */
    public boolean blockDeallocation;
    @Override
    public void _deallocateClass() {
        // The guard makes re-entrant calls return at once.
        if (blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void onCollisionFirstHit(GameObject obj) {
    }

    @Override
    public void onDestroy() {
        // The bullet returns to the pool.
        pool.returnObject(this);
    }

    @Override
    public void onCollisionBullet(GameObject obj) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void takeDamage(Entity damageDealer, float damage) {
    }

    @Override
    public void onExternalEvent(int eventID, Entity sender) {
    }

    @Override
    public void updateBullet() {

    }

    @Override
    public void onBulletDie() {
    }
    @Override
    public void onDamageObject(float damageDealt, GameObject collideObj) {

    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventName) {
    }
    @Override
    public void animationStateComplete(int trackIndex) {
        // Animation completion is the only place in this class that ends the bullet's life.
        killBullet();
    }

    @Override
    public void updateWithSimpleObject() {
    }

    @Override
    public void checkForRemove() {
    }

    @Override
    public void update() {
        // updateBullet, updateWithSimpleObject and checkForRemove are empty here, so each frame
        // only checks terrain, advances the animation and then updates the collision, which
        // follows the new pose.
        updateBullet();
        updateWithSimpleObject();
        checkForTerrain();
        animation.update();
        updateCollision();
        checkForRemove();
    }

    @Override
    public void updateCollision() {
        // This refreshes only the collision shape.
        collision.update();
    }

    @Override
    public void updateObjectBounds() {
        // The bounds are copied from the collision, so it must be up to date before this call.
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();
    }
}
