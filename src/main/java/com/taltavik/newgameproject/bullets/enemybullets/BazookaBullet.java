/*
 * Runs a pooled projectile that moves one advancePosition step per update and does nothing on hits
 * of its own. When it dies it hides and, if no impact VFX is configured and it overlaps
 * PolygonMap.objectRemoveRect, plays deathVFX. Removal is flagged in onVFXComplete, and onDestroy
 * returns the instance to the static pool. _deallocateStatic frees the config, then deallocates
 * every pooled bullet and the pool itself.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class BazookaBullet extends Bullet {
    /**
     * Shared pool for this class; onDestroy calls returnObject on it, so it must exist before any
     * bullet is destroyed.
     */
    public static ObjectPool pool = null;
    public static ConfigrationAttributes config = null;
    public VFXData deathVFX;
    public boolean deallocating = false;

    protected BazookaBullet() {
        super(0, 0);
    }

    /**
     * Config is released before the pool. Each pooled list is then walked, its non-null bullets
     * deallocated and the list emptied before pool.deallocate.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.deallocate();
        }
        config = null;
        if (pool != null) {
            Object[] poolItems = pool.poolItems.toArray();
            for (int i = 0; i < pool.poolItems.size(); i++) {
                ArrayList itemList = (ArrayList) poolItems[i];
                for (int j = 0; j < itemList.size(); j++) {
                    if (itemList.get(j) != null) {
                        ((BazookaBullet) itemList.get(j))._deallocateClass();
                    }
                }
                itemList.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    @Override
    public void _deallocateClass() {
        // Guards against a nested deallocation of the same instance; the flag is cleared
        // afterwards so a reused object can be deallocated again.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;

        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void onCollisionFirstHit(GameObject collider) {

    }

    @Override
    public void onCollisionBullet(GameObject collider) {

    }

    @Override
    public void onBulletDie() {
        hide = true;
        // The death effect plays only when no impact VFX is set and the bullet overlaps the object
        // remove rectangle.
        if (bulletImpactVFX == 0 && impactVFXData == null && Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
            VFXData.create(deathVFX, position, false, 1, 0, 1, false, this, false, null);
        }
    }

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {}
    @Override
    public void animationStateComplete(int state) {}
    @Override
    public void onVFXComplete(VFX vfx, int states) {
        // Any VFX completion flags removal, whatever its states value.
        this.setRemove(true);
    }
    @Override
    public void paintBullet(PolygonSpriteBatch polySpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polySpriteBatch, this.animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void updateBullet() {
        // A single advancePosition step per update; there is no gravity, ground or terrain
        // handling here.
        BulletUtils.advancePosition(bullet, 1);
    }
}
