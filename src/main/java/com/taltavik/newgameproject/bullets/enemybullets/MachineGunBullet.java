/*
 * An enemy bullet that moves forward each frame through BulletUtils and is drawn from its Spine
 * skeleton at the camera point. All instances share a static pool and a static config. _initStatic
 * nulls both of them. _deallocateStatic frees the config, tears down every pooled bullet, and then
 * deallocates the pool. Dying only hides the bullet. The removal check is skipped while the owner
 * has ID 48 and the bullet is standing still.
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

public class MachineGunBullet extends Bullet {
    /**
     * Shared by every instance; its objects map holds one list of pooled bullets per key, and
     * _deallocateStatic walks those lists.
     */
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    /**
     * Stops _deallocateClass from running twice if the superclass teardown leads back into it.
     */
    public boolean isDeallocating = false;

    /**
     * Teardown order: the config first, then each pooled bullet with its list emptied, and only
     * then the pool itself. Both statics end as null, so a second call finds nothing to free.
     */
    public static void _deallocateStatic() {

        if (MachineGunBullet.config != null) {
            MachineGunBullet.config.deallocate();
        }
        MachineGunBullet.config = null;

        if (MachineGunBullet.pool != null) {
            Object[] o = MachineGunBullet.pool.objects.values();
            // The values array is read up to pool.objects.size(), one list per entry, and null
            // slots inside a list are skipped.
            for (int i = 0; i < MachineGunBullet.pool.objects.size(); i++) {
                ArrayList<MachineGunBullet> list = ((ArrayList) o[i]);
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        list.get(j)._deallocateClass();
                    }
                }

                list.clear();
            }
            MachineGunBullet.pool.deallocate();
        }
        MachineGunBullet.pool = null;
    }

    public static void _initStatic() {
        MachineGunBullet.config = null;
        MachineGunBullet.pool = null;
    }

    public void _deallocateClass() {
        // The flag is cleared again after the superclass teardown, so a reused instance can be
        // torn down later.
        if (isDeallocating) return;

        isDeallocating = true;

        super._deallocateClass();
        isDeallocating = false;

    }

    protected MachineGunBullet() {
        super(0, 0);
    }

    @Override
    public void onBulletDie() {
        // Dying only sets hide; the object stays allocated and nothing here returns it to the
        // pool.
        hide = true;
    }

    @Override
    public void onCollisionBullet(GameObject go) {

    }

    @Override
    public void onCollisionFirstHit(GameObject go) {

    }

    @Override
    public void checkForRemove() {
        // The parent removal check runs unless all three of these hold: an owner exists, its ID is
        // 48, and velocity is zero. When all three hold, the bullet is left where it is and is not
        // checked for removal.
        if (owner == null) {
            super.checkForRemove();
            return;
        } else if (owner.ID != 48) {
            super.checkForRemove();
            return;
        } else if (!velocity.isZero()) {
            super.checkForRemove();
            return;
        }
    }

    @Override
    public void updateBullet() {
        // Movement goes entirely through BulletUtils with a factor of 1; this class adds no
        // steering of its own.
        BulletUtils.advancePosition(bullet, 1);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onDestroy() {

    }
}
