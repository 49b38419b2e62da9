/*
 * Pooled player bullet that only moves and draws: updateBullet delegates entirely to
 * BulletUtils.updateMovement and paintBullet renders the Spine skeleton at the camera point. Its
 * animation, death and collision callbacks do nothing. onDestroy releases it back into the static
 * pool, and the static init and deallocate pair reset or dispose that pool and bulletConfig.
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

public class PlasmaGunBullet extends Bullet{

    //region Static Variables
    public static ObjectPool pool;
    /**
     * Shared settings object, disposed by _deallocateStatic.
     */
    public static ConfigrationAttributes bulletConfig;
    //endregion

    //region Instance Variables
    public boolean isDeallocating;
    //endregion

    //region Constructors
    protected PlasmaGunBullet() {
        super(0, 0);
    }
    //endregion

    //region Object Pool Methods
    @Override
    public void onDestroy() {
        pool.release(this);
    }

    //endregion

    //region Static & Instance Methods
    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void updateBullet() {
        // The shared helper handles all movement.
        BulletUtils.updateMovement(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraPoint);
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
        // Clears the static references only; nothing is disposed.
        bulletConfig = null;
        pool = null;
    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;
        if (pool != null) {
            // Walks every entry list of the pool, deallocating each non-null instance and emptying
            // the list before disposing the pool.
            Object[] arr = pool.entries.toArray();
            for (int i = 0; i < pool.entries.size(); i++) {
                ArrayList entityList = (ArrayList) arr[i];
                for (int j = 0; j < entityList.size(); j++) if (entityList.get(j) != null) ((PlasmaGunBullet)entityList.get(j))._deallocateClass();
                entityList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
    //endregion
}
