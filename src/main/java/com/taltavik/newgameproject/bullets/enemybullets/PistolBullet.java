/*
 * A plain enemy bullet. Each frame it advances through BulletUtils.advancePosition with a factor
 * of 1 and draws its Spine skeleton at the camera point. A static pool and config are shared by
 * every instance. _initStatic nulls them, and _deallocateStatic frees the config, tears down each
 * non-null pooled bullet, clears each list and then deallocates the pool. Dying only hides the
 * bullet, and onDestroy returns it to the pool.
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

public class PistolBullet extends Bullet {
    public static ObjectPool pool;

    public static ConfigrationAttributes config;
    public boolean isDeallocating = false;

    public static void _deallocateStatic() {

        // Both statics are nulled at the end, so a repeated call finds nothing left to free.
        if (PistolBullet.config != null) {
            PistolBullet.config.deallocate();
        }
        PistolBullet.config = null;

        if (PistolBullet.pool != null) {
            Object[] o = PistolBullet.pool.objects.values();
            for (int i = 0; i < PistolBullet.pool.objects.size(); i++) {
                ArrayList<PistolBullet> list = ((ArrayList) o[i]);
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        list.get(j)._deallocateClass();
                    }
                }

                list.clear();
            }
            PistolBullet.pool.deallocate();
        }
        PistolBullet.pool = null;
    }

    public static void _initStatic() {
        PistolBullet.config = null;
        PistolBullet.pool = null;
    }

    public void _deallocateClass() {
        // Blocks re-entry while super._deallocateClass runs; the flag is reset afterwards so the
        // same instance can be torn down again later.
        if (isDeallocating) return;

        isDeallocating = true;

        super._deallocateClass();
        isDeallocating = false;

    }

    protected PistolBullet() {
        super(0, 0);
    }

    @Override
    public void onBulletDie() {
        // Dying only hides the bullet; its position and other state are left unchanged.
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
        // No steering of its own: movement is the shared BulletUtils step with a factor of 1.
        BulletUtils.advancePosition(bullet, 1);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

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
