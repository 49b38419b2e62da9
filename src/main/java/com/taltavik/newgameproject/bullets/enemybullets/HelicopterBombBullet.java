/*
 * A pooled bomb that falls under gravity: each update applies gravity and then advances its
 * position with a factor of 1. It has no collision or animation reactions of its own, and it only
 * hides when it dies. onDestroy returns it to bombPool, and _deallocateStatic releases the shared
 * config and every pooled bomb.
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

public class HelicopterBombBullet extends Bullet{


    public static ConfigrationAttributes configAttributes;
    /**
     * Shared by every bomb; onDestroy returns instances here.
     */
    public static ObjectPool bombPool;

    public boolean isDeallocating = false;

    protected HelicopterBombBullet() {
        super(0, 0);
    }

    public static void _initStatic() {
        configAttributes = null;
        bombPool = null;
    }

    public static void _deallocateStatic() {
        if (configAttributes != null)
            configAttributes.deallocate();
        configAttributes = null;

        if (bombPool != null) {
            // Every non-null pooled bomb is torn down before its list is cleared and the pool is
            // released.
            Object[] objs = bombPool.objectLists.getAllValues();
            for (int i = 0; i < bombPool.objectLists.size(); i++) {
                ArrayList list = (ArrayList) objs[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((HelicopterBombBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();

            }
            bombPool.deallocate();
        }
        bombPool = null;
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard for calls back from super._deallocateClass.
        if(isDeallocating)
            return;

        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onBulletDie() {
        // Only hides the bomb; no death effect is spawned.
        hide = true;
    }

    @Override
    public void onCollisionFirstHit(GameObject go) {
    }

    @Override
    public void onCollisionBullet(GameObject go) {
    }

    @Override
    public void animationStateComplete(int animState) {
    }

    @Override
    public void animationEvent(int animState, float time, String eventName) {
    }

    @Override
    public void onDestroy() {
        bombPool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        // Gravity is applied before the move, so this update's velocity change already affects
        // this update's step.
        applyGravity();
        BulletUtils.advancePosition(this, 1f);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch ps, Point cameraPoint) {
        SpineSkeleton.paint(ps, animation.spineSkeleton.skeleton, cameraPoint);
    }
}
