/*
 * A pooled missile that keeps its spawn velocity until it crosses left of a line at 40% of the
 * camera width left of centre. It then moves vertically at gravity speed to a y 30% of the target
 * player's collision height above or below that player. Once within gravity of that y, it flies
 * horizontally at -movementSpeed. When it dies, it plays dieVFX only if it has no impact effect
 * and still overlaps objectRemoveRect.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class KomodoMissile extends Bullet {

    public static ConfigrationAttributes configAttributes;
    public static ObjectPool missilePool;

    public VFXData dieVFX;

    /**
     * Selects whether the aim line lies below or above the player's position.
     */
    public boolean isTargetBelow;
    public Player targetPlayer;
    /**
     * 0 means not yet chosen: updateTargetY computes it only while it is 0.
     */
    public float targetY;
    public boolean isDeallocating = false;

    protected KomodoMissile() {
        super(0, 0);
    }

    public static void _initStatic() {
        configAttributes = null;
        missilePool = null;
    }

    public static void _deallocateStatic() {
        if (configAttributes != null)
            configAttributes.deallocate();
        configAttributes = null;

        if (missilePool != null) {
            Object[] objs = missilePool.objectLists.getAllValues();
            for (int i = 0; i < missilePool.objectLists.size(); i++) {
                ArrayList list = (ArrayList) objs[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((KomodoMissile) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            missilePool.deallocate();
        }
        missilePool = null;
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating)
            return;

        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void updateBullet() {
        // Example: camera center 500 and width 1000 trigger once x is below 100.
        if (position.x < CameraController.getCenterX() - CameraController.getWidth() * 0.4f) {
            updateTargetY();
            // The arrival window equals the vertical speed: with gravity 5 and targetY 300, any y
            // from 295 to 305 ends the vertical move.
            if (Math.abs(position.y - targetY) <= gravity) {
                velocity.y = 0;
                // Vertical motion is cut and the missile flies toward negative x at full speed.
                velocity.x = -movementSpeed;
            }
        }
        BulletUtils.advancePosition(bullet, 1f);
    }

    public final void updateTargetY() {
        if (targetY == 0) {
            // Example: player y 400 and collision height 100 give 370 when isTargetBelow, else
            // 430.
            targetY = isTargetBelow ? targetPlayer.position.y - targetPlayer.collision.getHeight() * 0.3f : targetPlayer.position.y + targetPlayer.collision.getHeight() * 0.3f;
            // Moves toward targetY at a speed equal to gravity, with horizontal motion stopped
            // until arrival.
            velocity.y = targetY > position.y ? gravity : -gravity;
            velocity.x = 0;
        }
    }

    @Override
    public void onBulletDie() {
        // The die effect is skipped when an impact effect is set, or when the missile has left
        // objectRemoveRect.
        if (bulletImpactVFX == 0 && impactVFXData == null) {
            if (Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
                VFXData.create(dieVFX, position, false, 1, 0, 1, false, this, false, null);
            }
        }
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
        missilePool.returnObject(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch ps, Point cameraPoint) {
        SpineSkeleton.paint(ps, animation.spineSkeleton.skeleton, cameraPoint);
    }
}
