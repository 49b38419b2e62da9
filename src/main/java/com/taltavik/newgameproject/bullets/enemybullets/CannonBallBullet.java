/*
 * Runs a pooled cannonball that rolls horizontally with ground and gravity checks and is killed as
 * soon as it can't move forward. When it dies it hides and, if no impact VFX is configured and it
 * overlaps PolygonMap.objectRemoveRect, spawns a VFX.SMALL_BLAST at its position. onDestroy
 * returns it to the static pool, and _deallocateStatic frees the config and every pooled instance.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class CannonBallBullet extends Bullet {

    public static ConfigrationAttributes config = null;
    public static ObjectPool pool = null;
    public boolean deallocating = false;

    protected CannonBallBullet() {
        super(0, 0);
    }

    /**
     * Config is released first. Every non-null pooled ball is then deallocated, each list cleared,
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
                        ((CannonBallBullet) itemList.get(j))._deallocateClass();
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
        // Re-entrancy guard; the flag is reset after the superclass cleanup so pooled reuse works.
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
        // The small blast appears only when no impact VFX is set and the ball overlaps the object
        // remove rectangle.
        if (bulletImpactVFX == 0 && impactVFXData == null && Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
            VFX.createVFX(VFX.SMALL_BLAST, position.x, position.y, 1, this);
        }
    }

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int state) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polySpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polySpriteBatch, this.animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void updateBullet() {
        // canMoveForward is refreshed before ground and gravity run, and the branch below reads
        // it.
        GameObjectUtils.updateCanMoveForward(this);
        GameObjectUtils.checkGround(this);
        GameObjectUtils.applyGravity(this);
        if (canMoveForward) {
            // Horizontal motion is movementSpeed times velocity.x times deltaTime. The skeleton is
            // flipped when moving right.
            position.x += movementSpeed * velocity.x * deltaTime;
            animation.spineSkeleton.skeleton.setFlipX(velocity.x > 0);
        } else {
            // Any block to forward movement ends the ball at once; there is no bounce or turn.
            killBullet();
        }
    }
}
