/*
 * A straight-moving enemy bullet that also owns an extra Animation in effect, which its teardown
 * frees before the superclass teardown runs. Movement goes through BulletUtils.advancePosition
 * with a factor of 1, and drawing goes through its Spine skeleton. On death it clears its
 * collision field and hides. A static pool and config are shared by all instances, and onDestroy
 * returns each bullet to that pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class RifleBullet extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    public boolean isDeallocating = false;

    public static void _deallocateStatic() {
        // The config is freed first; then each non-null pooled bullet is torn down and its list
        // emptied before the pool itself is deallocated.
        if (RifleBullet.config != null) {
            RifleBullet.config.deallocate();
        }
        RifleBullet.config = null;

        if (RifleBullet.pool != null) {
            Object[] o = RifleBullet.pool.objects.values();
            for (int i = 0; i < RifleBullet.pool.objects.size(); i++) {
                ArrayList<RifleBullet> list = ((ArrayList) o[i]);
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        list.get(j)._deallocateClass();
                    }
                }

                list.clear();
            }
            RifleBullet.pool.deallocate();
        }
        RifleBullet.pool = null;
    }

    public static void _initStatic() {
        RifleBullet.config = null;
        RifleBullet.pool = null;
    }

    public void _deallocateClass() {
        if (isDeallocating) return;

        isDeallocating = true;

        // effect is freed and nulled before super._deallocateClass; the isDeallocating flag keeps
        // a re-entrant call from freeing it twice.
        if (this.effect != null) {
            this.effect.deallocate();
        }
        this.effect = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    protected RifleBullet() {
        super(0, 0);
    }

    @Override
    public void onBulletDie() {
        // Unlike the hide-only deaths of the other bullet types here, this one also drops its
        // collision reference, so anything reading collision afterwards gets null.
        collision = null;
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
        BulletUtils.advancePosition(bullet, 1);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    /**
     * Extra animation owned by this bullet; only _deallocateClass releases it.
     */
    public Animation effect;

    public void animationEvent(int trackIndex, float totalDuration, String eventName) {
    }

    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void onDestroy() {
        // Hands the instance back to the shared pool; pool must already be set.
        pool.returnObject(this);
    }
}
