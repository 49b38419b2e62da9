/*
 * Moves a pooled falling bomb under gravity and tilts it to match its flight each update. Hits are
 * ignored in its own handlers. When it dies it hides and, if no impact VFX is configured and it
 * overlaps PolygonMap.objectRemoveRect, plays deathVFX. onDestroy returns it to the static pool,
 * and _deallocateStatic releases the config and every pooled bomb.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class BugBossRoofBomb extends Bullet {
    public static ConfigrationAttributes config = null;
    public static ObjectPool pool = null;
    public boolean deallocating = false;
    public VFXData deathVFX;

    protected BugBossRoofBomb() {
        super(0, 0);
    }

    /**
     * Config is freed first. Then every non-null pooled bomb is deallocated, each list emptied,
     * and the pool deallocated.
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
                        ((BugBossRoofBomb) itemList.get(j))._deallocateClass();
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
        // Re-entrancy guard so a nested call during deallocation returns immediately.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;

        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void onBulletDie() {
        hide = true;
        // The death VFX needs no configured impact VFX and an overlap with the object remove
        // rectangle.
        if (bulletImpactVFX == 0 && impactVFXData == null && Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
            VFXData.create(deathVFX, position, false, 1, 0, 1, false, this, false, null);
        }
    }

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    @Override
    public void onCollisionFirstHit(GameObject collider) {

    }

    @Override
    public void onCollisionBullet(GameObject collider) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polySpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polySpriteBatch, this.animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void updateBullet() {
        // Tilt the bomb along its flight direction
        rotation = -(Utility.atan2Degrees(velocity.x, velocity.y) + 180);
        // Extra lean scales with horizontal speed, three times stronger when facing -1. With
        // velocity.x -4, rotation rises by 1.2 when facing -1 and by 0.4 otherwise.
        if (facingDirection == -1) {
            rotation -= velocity.x * 0.3f;
        } else {
            rotation -= velocity.x * 0.1f;
        }
        // Gravity adds to velocity.y each update and is capped at maxVelocityY. With gravity 0.5
        // and cap 10, 9.8 becomes 10.3 and is clamped to 10.
        velocity.y += gravity;
        if (velocity.y > maxVelocityY)
            velocity.y = maxVelocityY;
        // The bomb moves after velocity and rotation are updated, so this frame's step uses the
        // new values.
        BulletUtils.advancePosition(bullet, 1);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }
}
