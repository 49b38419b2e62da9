/*
 * A pooled player bullet. Each frame it only moves through BulletUtils.updateMovement, and it
 * draws its Spine skeleton. Its collision, death and animation hooks are left empty. onDestroy
 * returns it to the static pool, and _deallocateStatic releases the pool and config.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class WeaponXBullet extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * The constructor does no setup of its own.
     */
    protected WeaponXBullet() {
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
        // The config is released, then each non-null pooled bullet in each map list is released
        // and the list cleared, and finally the pool is deallocated.
        if (config != null) config.deallocate();
        config = null;
        if (pool != null) {
            Object[] objectList = pool.objectMap.getValues();
            for (int i = 0; i < pool.objectMap.size(); i++) {
                ArrayList ag = (ArrayList)objectList[i];
                for (int j = 0; j < ag.size(); j++)
                    if (ag.get(j) != null)
                        ((WeaponXBullet)ag.get(j))._deallocateClass();
                ag.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    /**
     * Only the static references are reset here.
     */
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
        // Re-entrant calls return at once, so the parent teardown runs once.
        if (blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }


    @Override
    public void updateBullet() {
        // Movement is the only per-frame step; the skeleton is not scaled.
        BulletUtils.updateMovement(this);
    }

    @Override
    public void onBulletDie() {
    }

    @Override
    public void onCollisionBullet(GameObject obj) {
    }

    @Override
    public void onPlayedBloodEffect() {
    }

    @Override
    public void onCollisionFirstHit(GameObject collidedObject) {
    }

    @Override
    public void onDestroy() {
        // The bullet returns to the pool for reuse.
        pool.returnObject(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventName) {
    }
    @Override
    public void animationStateComplete(int trackIndex) {
    }

}
