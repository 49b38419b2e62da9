/*
 * Moves a pooled projectile along a ballistic arc. Each frame its horizontal speed is slowed by a
 * small friction, gravity pulls it down, and its sprite is turned to face along the path. It is
 * killed as soon as it leaves the map's update area. On death it shows a small blast, but only
 * when no impact data is set, the impact has not played and it is still inside the object-remove
 * area.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerGrenadeBullet extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    public boolean blockDeallocation;

    @Override
    public void _deallocateClass() {
        // A nested call made while super tears this instance down returns immediately.
        if (blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    /**
     * Deallocates the config and every non-null pooled instance in each of the pool's lists, then
     * disposes the pool and sets both statics to null.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.deallocate();
        }
        config = null;

        if (pool != null) {
            Object[] pooledObjects = pool.items.toArray();
            for (int i = 0; i < pool.items.size(); i++) {
                ArrayList objects = (ArrayList) pooledObjects[i];
                for (int j = 0; j < objects.size(); j++) {
                    if (objects.get(j) != null) {
                        ((PlayerGrenadeBullet) objects.get(j))._deallocateClass();
                    }
                }
                objects.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    protected PlayerGrenadeBullet() {
        super(0, 0);
    }

    @Override
    public void checkForRemove() {
        if (!Utility.entityOverlapsRect(this, PolygonMap.updateRect)) {
            killBullet();
        }
    }

    private void applyMotion() {
        //applying velocity on x-axis
        position.x += velocity.x * deltaTime;

        //deceleration on x-axis
        velocity.x = decelerate(velocity.x, deltaTime * 0.1f);

        //applying gravity on y-axis
        position.y += velocity.y * deltaTime;
        // Gravity is added after the move, so position advances with the velocity from before this
        // frame's gravity.
        velocity.y += gravity * deltaTime;
    }


    private void updateRotation() {
        // Dividing by |vx| keeps the angle within ±90. For example, velocity (-3, 3) gives atan(1)
        // = 45, which is mirrored below to 135.
        rotation = 0f + Utility.atanDegrees(((velocity.y) / (Math.abs(velocity.x)))); //line of motion is parabola and we are just tangent to it
        if (velocity.x < 0)//we are moving in 2nd and 3rd quadrant
        {
            rotation = 180f - rotation;
        }
    }

    public final float decelerate(float axisValue, float frictionFactor) {
        // Steps the value toward 0 by frictionFactor; with deltaTime 1 the step is 0.1, so an x
        // velocity of 5 becomes 4.9.
        return Utility.moveTowards(axisValue, 0, frictionFactor);
    }

    @Override
    public void onBulletDie() {
        // The blast spawns at impactVFXBone rather than at position.
        if (impactVFXData == null && !isImpactPlayed && Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect))
            VFX.createVFX(VFX.SMALL_BLAST, impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), 1, this);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(spriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void updateBullet() {
        applyMotion();
        updateRotation();
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void onCollisionBullet(GameObject collider) {
    }

    @Override
    public void onCollisionFirstHit(GameObject collider) {

    }
}
