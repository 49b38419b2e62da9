/*
 * An enemy bullet that may follow a curved path under gravity and then drops straight down the
 * column it started in. Each update applies gravity if that is enabled. While velocity.y is
 * positive, it zeroes horizontal speed, snaps x back to startX and fixes rotation at 270, and then
 * it advances through BulletUtils. It replaces the default removal check: it is killed as soon as
 * it stops overlapping the map's update rect. Only a static pool is kept, with no config, and
 * onDestroy returns the bullet to that pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class RainingBullet extends Bullet {
    /**
     * The only static state in this class; _initStatic and _deallocateStatic touch just this pool.
     */
    public static ObjectPool pool;
    /**
     * When false, updateBullet never changes velocity.y, so the bullet keeps the vertical speed it
     * was given.
     */
    public boolean gravityEnabled;
    /**
     * The x coordinate the bullet is pinned to every frame while velocity.y is positive.
     */
    public float startX;
    public boolean isDeallocating = false;
    public static void _deallocateStatic() {

        if (RainingBullet.pool != null) {
            Object[] o = RainingBullet.pool.objects.values();
            for (int i = 0; i < RainingBullet.pool.objects.size(); i++) {
                ArrayList<RainingBullet> list = ((ArrayList) o[i]);
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        list.get(j)._deallocateClass();
                    }
                }

                list.clear();
            }
            RainingBullet.pool.deallocate();
        }
        RainingBullet.pool = null;
    }

    public static void _initStatic() {
        RainingBullet.pool = null;
    }

    public void _deallocateClass() {
        if (isDeallocating) return;

        isDeallocating = true;

        super._deallocateClass();
        isDeallocating = false;

    }

    protected RainingBullet() {
        super(0, 0);
    }

    @Override
    public void onBulletDie() {
        hide = true;
    }

    @Override
    public void onCollisionBullet(GameObject go) {

    }

    @Override
    public void onCollisionFirstHit(GameObject go) {
    }

    /**
     * Only ever written here, and only reset to zero while velocity.y is positive.
     */
    public float fallTimer;

    @Override
    public void updateBullet() {
        // Gravity is applied before the fall test, so the frame in which velocity.y first turns
        // positive already snaps to startX.
        if (gravityEnabled) {
            applyGravity();
        }
        // once falling, drop straight down from the start column
        if (velocity.y > 0) {
            velocity.x = 0;
            position.x = startX;
            // 270 degrees is set every falling frame, so the sprite keeps one fixed facing for the
            // whole drop.
            rotation = 90 * 3;
            fallTimer = 0;
        }
        BulletUtils.advancePosition(bullet, 1);

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void checkForRemove() {
        // The bullet is killed on the first frame its bounds leave PolygonMap.updateRect,
        // whichever way it is moving.
        if(!Utility.entityOverlapsRect(this, PolygonMap.updateRect))
        {
            killBullet();
        }
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onDestroy() {
        // Returns the instance to the static pool for reuse.
        pool.returnObject(this);
    }
}
