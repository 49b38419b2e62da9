/*
 * A pooled bullet that travels until it passes above the painted area, then stops there, jumps to
 * a random x inside the camera view, turns to rotation 90 and waits on dropTimer. When the timer
 * fires, it falls back in with a vertical speed of half movementSpeed. The static flipSide
 * alternates the spawn range between calls, across all instances. When it dies, it plays dieVFX
 * only if it has no impact effect and still overlaps objectRemoveRect.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class KomodoAirBullet extends Bullet {
    public static ConfigrationAttributes configAttributes;

    public static ObjectPool airBulletPool;
    /**
     * Shared by every instance, so consecutive drops alternate between the two x ranges even
     * across different bullets.
     */
    public static boolean flipSide = false;


    /**
     * Started when the bullet is parked above the view; firing it releases the drop.
     */
    public Timer dropTimer;

    public VFXData dieVFX;
    public boolean isDeallocating = false;

    protected KomodoAirBullet() {
        super(0, 0);
    }

    public static void _initStatic() {
        configAttributes = null;
        airBulletPool = null;
        flipSide = false;
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard; dropTimer is unlocked and nulled before the superclass teardown.
        if(isDeallocating)
            return;

        isDeallocating = true;

        if (dropTimer != null){
            dropTimer.unlock();
        }
        dropTimer = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    public static void _deallocateStatic() {
        if (configAttributes != null){
            configAttributes.deallocate();
        }
        configAttributes = null;

        if (airBulletPool != null) {
            // Every non-null pooled bullet is torn down before its list is cleared and the pool is
            // released.
            Object[] objs = airBulletPool.objectLists.getAllValues();
            for (int i = 0; i < airBulletPool.objectLists.size(); i++) {
                ArrayList list = (ArrayList) objs[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((KomodoAirBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();

            }
            airBulletPool.deallocate();
        }
        airBulletPool = null;
    }

    @Override
    public void updateBullet() {
        //Once the bullet is above the visible area it is parked at a random x and dropped when the timer fires
        if (position.y < PolygonMap.paintRect.top - animation.getHeight() * 0.75) {
            // Steps back one update of vertical movement before velocity is zeroed, so the bullet
            // stays at the threshold.
            position.y -= velocity.y*deltaTime;
            velocity.y = 0;
            velocity.x = 0;
            // The new x is drawn on every update that meets the condition.
            position.x = getRandomSpawnX();
            rotation = 90;
            dropTimer.startSafely();
        }
        // Example: a movementSpeed of 600 drops the bullet at 300; stopping the timer keeps the
        // drop from being set again.
        if (dropTimer.advance(deltaTime)) {
            velocity.y = movementSpeed / 2;
            dropTimer.stop();
        }
        BulletUtils.advancePosition(bullet, 1f);
    }

    public final float getRandomSpawnX() {
        //Alternates between two horizontal ranges of the camera view
        flipSide = !flipSide;
        if (flipSide)
            return PlatformService.randomIntBetween((int) (CameraController.getLeft() + CameraController.getWidth() * 5.0f / 100.0f), (int) (CameraController.getLeft() + CameraController.getWidth() * 40.0f / 100.0f));
        // With the same camera, the other call picks from 400..700, so the two ranges meet at the
        // 40% mark.
        return PlatformService.randomIntBetween((int) (CameraController.getLeft() + CameraController.getWidth() * 40.0f / 100.0f), (int) (CameraController.getLeft() + CameraController.getWidth() * 70.0f / 100.0f));
    }

    @Override
    public void onBulletDie() {
        // The die effect is skipped when an impact effect is set, or when the bullet has already
        // left objectRemoveRect.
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
        airBulletPool.returnObject(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch ps, Point cameraPoint) {
        SpineSkeleton.paint(ps, animation.spineSkeleton.skeleton, cameraPoint);
    }
}
