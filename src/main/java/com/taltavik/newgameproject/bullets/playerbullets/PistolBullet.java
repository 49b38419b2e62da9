/*
 * Pooled player bullet that moves through BulletUtils.updateMovement and draws its Spine skeleton
 * at the camera point. When it dies, onBulletDie flags it for removal, and onDestroy returns it to
 * the static pool. _initStatic first deallocates any existing pool through the inherited helper
 * and then clears the statics, while _deallocateStatic disposes bulletConfig and every pooled
 * instance.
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

public class PistolBullet extends Bullet{

    //region Static Variables
    public static ObjectPool pool;
    public static ConfigrationAttributes bulletConfig;
    //endregion

    //region Instance Variables
    public boolean isDeallocating;
    //endregion

    //region Constructors
    protected PistolBullet() {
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
        // All motion comes from the shared movement helper.
        BulletUtils.updateMovement(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }


    @Override
    public void onBulletDie() {
        // Dying marks the bullet for removal rather than leaving it in place.
        setRemove(true);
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
        // Any pool still held is deallocated through the base helper before the references are
        // cleared.
        deallocatePool(pool, PistolBullet.class);
        bulletConfig = null;
        pool = null;
    }

    public static void _deallocateStatic() {
        if (bulletConfig != null) bulletConfig.dispose();
        bulletConfig = null;
        if (pool != null) {
            // Each pool entry is a list of instances; every non-null one is deallocated, the list
            // emptied, and then the pool disposed.
            Object[] arr = pool.entries.toArray();
            for (int i = 0; i < pool.entries.size(); i++) {
                ArrayList entityList = (ArrayList) arr[i];
                for (int j = 0; j < entityList.size(); j++) if (entityList.get(j) != null) ((PistolBullet)entityList.get(j))._deallocateClass();
                entityList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
    //endregion
}
