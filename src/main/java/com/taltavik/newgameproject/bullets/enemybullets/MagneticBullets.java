/*
 * An enemy bullet that sweeps an elliptical arc around an origin point instead of flying straight.
 * Each update advances angle by movementSpeed times deltaTime and places the bullet at origin plus
 * radiusX times the cosine and radiusY times the sine of that angle. It kills itself once the arc
 * swept since initialAngle passes a limit. It ignores terrain and always reports itself inside
 * bounds and due for update, so it keeps orbiting off screen. Instances are pooled, and onDestroy
 * hands each one back to the static pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class MagneticBullets extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    ///////////////Static Methods////////////////////////

    public static void _deallocateStatic() {

        // The config is freed first, then every pooled bullet is torn down and its list cleared
        // before the pool is deallocated; both statics end as null.
        if (MagneticBullets.config != null) {
            MagneticBullets.config.deallocate();
        }
        MagneticBullets.config = null;

        if (MagneticBullets.pool != null) {
            Object[] o = MagneticBullets.pool.objects.values();
            for (int i = 0; i < MagneticBullets.pool.objects.size(); i++) {
                ArrayList<MagneticBullets> list = ((ArrayList) o[i]);
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        list.get(j)._deallocateClass();
                    }
                }

                list.clear();
            }
            MagneticBullets.pool.deallocate();
        }
        MagneticBullets.pool = null;
    }

    public static void _initStatic() {
        MagneticBullets.config = null;
        MagneticBullets.pool = null;
    }

    public boolean isDeallocating = false;

    protected MagneticBullets() {
        super(0, 0);
    }

    /**
     * The origin point is released before the superclass teardown, and isDeallocating stops a
     * re-entrant call from freeing it a second time.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;

        isDeallocating = true;

        if (this.origin != null) {
            this.origin.deallocate();
        }
        this.origin = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onBulletDie() {
    }

    @Override
    public void onCollisionBullet(GameObject go) {
    }

    @Override
    public void onCollisionFirstHit(GameObject go) {
    }

    /**
     * Horizontal semi-axis of the ellipse; updateBullet widens it while the swept arc is under 160
     * degrees.
     */
    public float radiusX;

    /**
     * Vertical semi-axis; nothing in this class changes it.
     */
    public float radiusY;

    /**
     * Centre of the ellipse. It must be set before the first update or paint, because both read it
     * with no null check.
     */
    public Point origin;

    /**
     * Empty override: terrain does not stop or affect this bullet.
     */
    @Override
    public void checkForTerrain() {
    }

    @Override
    public void updateBullet() {

        // angle is in degrees, because it goes to cosDegrees and sinDegrees below.
        this.angle += movementSpeed * this.deltaTime;

        // Example: with radiusX 100, radiusY 50 and angle 90, cos is 0 and sin is 1, so the bullet
        // sits at origin.x, origin.y + 50.
        position.x = origin.x + this.radiusX * Utility.cosDegrees(angle);
        position.y = origin.y + this.radiusY * Utility.sinDegrees(angle);

        // initialAngle is the angle the arc is measured from, both here and for the radius growth
        // below. The limit is |movementSpeed + 180|: for movementSpeed 90 it is 270, so the bullet
        // dies after three quarters of a turn.
        if (Math.abs(angle - initialAngle) > Math.abs(movementSpeed + 180)) {
            killBullet();
        }

        // radiusX grows by 6 per unit of deltaTime, like angle, until the arc passes 160
        // degrees, so the ellipse widens the same at any frame rate.
        if (Math.abs(angle - initialAngle) < 160) {
            this.radiusX += 6 * this.deltaTime;
        }

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
        // A dot is also drawn at origin, marking the centre of the orbit.
        Bitmap.drawDotBetween(polygonSpriteBatch, origin, cameraPoint);
    }


    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Debug view prints the current angle at the bullet's position.
        Bitmap.drawTextBetween(polygonSpriteBatch, "" + angle, this.position, point);
    }

    /*********************************************************************
     * 									| MISC METHODS |										 *
     *********************************************************************/
    public float initialAngle;

    /**
     * Always inside any rect, so bounds checks never cull the bullet while its orbit leaves the
     * view.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rectOne) {
        return true;
    }

    /**
     * Updated every frame wherever it is, so the arc and its kill test keep running off screen.
     */
    @Override
    public boolean shouldUpdateObject(Rect rectOne) {
        return true;
    }

    @Override
    public void onDestroy() {
        // Returns the instance to the shared pool for reuse; pool must be set or this throws a
        // NullPointerException.
        pool.returnObject(this);
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
