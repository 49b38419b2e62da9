/*
 * A straight-moving enemy bullet with a static pool and a static config shared by all instances.
 * _initStatic clears both statics. _deallocateStatic frees the config, tears down each non-null
 * pooled bullet, empties each list and deallocates the pool, leaving both statics null. Each frame
 * the bullet advances through BulletUtils.advancePosition with a factor of 1 and draws its Spine
 * skeleton at the camera point. Dying hides it, and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class SagitarriusBossBullet extends Bullet {
    public static ObjectPool pool;
    public static ConfigrationAttributes config;

    public boolean isDeallocating = false;
    ///////////////Static Methods////////////////////////

    public static void _deallocateStatic() {

        // The config is released before the pool, and both are set to null even when they were
        // already null.
        if (SagitarriusBossBullet.config != null) {
            SagitarriusBossBullet.config.deallocate();
        }
        SagitarriusBossBullet.config = null;

        if (SagitarriusBossBullet.pool != null) {
            Object[] o = SagitarriusBossBullet.pool.objects.values();
            // One list per entry of the objects map, read from the values array up to the map's
            // size.
            for (int i = 0; i < SagitarriusBossBullet.pool.objects.size(); i++) {
                ArrayList<SagitarriusBossBullet> list = ((ArrayList) o[i]);
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        list.get(j)._deallocateClass();
                    }
                }

                list.clear();
            }
            SagitarriusBossBullet.pool.deallocate();
        }
        SagitarriusBossBullet.pool = null;
    }

    public static void _initStatic() {
        SagitarriusBossBullet.config = null;
        SagitarriusBossBullet.pool = null;
    }

    public void _deallocateClass() {
        // Set for the duration of the superclass teardown so a re-entrant call returns at once;
        // cleared afterwards so the instance can be torn down again after reuse.
        if (isDeallocating) return;

        isDeallocating = true;

        super._deallocateClass();
        isDeallocating = false;

    }

    ///////////////////Object specific////////////////////////
    protected SagitarriusBossBullet() {
        super(0, 0);
    }

    @Override
    public void onBulletDie() {
        // Dying only hides the bullet; nothing else about its state changes here.
        hide = true;
    }

    @Override
    public void onCollisionBullet(GameObject go) {

    }

    @Override
    public void onCollisionFirstHit(GameObject go) {

    }

    @Override
    public void updateBullet() {
        // Movement is the shared BulletUtils step with a factor of 1, with no steering of its own.
        BulletUtils.advancePosition(bullet, 1);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    /*********************************************************************
     * 									| MISC METHODS |										 *
     *********************************************************************/

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onDestroy() {
        // Hands the instance back to the static pool; pool must be set, or this throws a
        // NullPointerException.
        pool.returnObject(this);
    }
}
