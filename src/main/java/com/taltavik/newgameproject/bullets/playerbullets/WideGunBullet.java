/*
 * A pooled player bullet that can be linked to other WideGunBullet instances through
 * linkedBullets. Teardown and the accuracy flag both spread across those links. Each frame it
 * moves and then scales its skeleton uniformly. onDestroy returns it to the static pool, and
 * _deallocateStatic releases the pool and config.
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

public class WideGunBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /** FIELDS */
    // refers to the bullets with which this bullet generated
    public ArrayList linkedBullets;

    protected WideGunBullet() {
        // The constructor does no setup, and linkedBullets stays null until something else sets
        // it.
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
        // and the list cleared, and then the pool is deallocated.
        if (config != null) config.deallocate();
        config = null;
        if (pool != null) {
            Object[] objectList = pool.objectMap.getValues();
            for (int i = 0; i < pool.objectMap.size(); i++) {
                ArrayList ag = (ArrayList)objectList[i];
                for (int j = 0; j < ag.size(); j++)
                    if (ag.get(j) != null)
                        ((WideGunBullet)ag.get(j))._deallocateClass();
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
        // The guard stops link cycles. If A links B and B links A, then when B calls back into A,
        // the call returns here because A's flag is already true.
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (linkedBullets != null) {
            for (int i = 0; i < linkedBullets.size(); i++)
                if (linkedBullets.get(i) != null)
                    ((WideGunBullet)linkedBullets.get(i))._deallocateClass();
            // Once released, the links are cleared and the field is set to null, so a second
            // teardown finds no links.
            linkedBullets.clear();
        }
        linkedBullets = null;
        super._deallocateClass();
        blockDeallocation = false;
    }


    @Override
    public void updateBullet() {
        BulletUtils.updateMovement(this);
        // The single-argument Spine setScale applies getScaleX to both axes.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
    }

    @Override
    public void onBulletDie() {
    }
    @Override
    public void onCollisionBullet(GameObject obj) {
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
    @Override
    public void setHasRegisteredForAccuracy(boolean hasRegisteredForAccuracy) {
        // Linked bullets get the flag written straight to their field, not through this method, so
        // the update never follows their own links. For example, setting true on A updates A and
        // A's direct links only.
        this.hasRegisteredForAccuracy = hasRegisteredForAccuracy;
        if (linkedBullets != null) {
            for (int i = 0; i < linkedBullets.size(); i++) {
                WideGunBullet bullet = (WideGunBullet)linkedBullets.get(i);
                if (bullet != null)
                    bullet.hasRegisteredForAccuracy = hasRegisteredForAccuracy;
            }
        }
    }

}
