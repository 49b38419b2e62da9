/*
 * Moves an enemy bullet horizontally and reverses it each time it runs into a solid wall, killing
 * it after maxBounces reversals. updateBullet applies gravity and terrain resolution through
 * GameObjectUtils and swaps a skeleton attachment between ground and air looks. It then moves
 * along X and probes both sides with hitsLeftWall and hitsRightWall. Static configAttributes and
 * bulletPool are shared by all instances, reset by _initStatic and released by _deallocateStatic.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class SideCollidingBullet extends Bullet {
    public static ConfigrationAttributes configAttributes = null;
    public static ObjectPool bulletPool = null;
    public String airAnimation;
    public String groundAnimation;
    public boolean isAirborne;
    public int bounceCount;
    public int maxBounces;

    public boolean isDeallocating;

    /**
     * Releases the shared config, then deallocates each pooled bullet, clears each list and
     * releases the pool; both statics end null.
     */
    public static void _deallocateStatic(){
        if(configAttributes != null)
            configAttributes._deallocateClass();
        configAttributes = null;
        if(bulletPool != null) {
            // deallocate every pooled instance before releasing the pool
            Object[] poolLists = bulletPool.objectTable.getAllValues();
            for (int i = 0; i < bulletPool.objectTable.size(); i++) {
                ArrayList list = (ArrayList) poolLists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((SideCollidingBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            bulletPool._deallocateClass();
        }
        bulletPool = null;
    }
    
    public void _deallocateClass() {
        // Returns at once if a deallocation of this instance is already in progress.
        if(isDeallocating) return;
        isDeallocating = true;

        super._deallocateClass();

        isDeallocating = false;
    }

    public static void _initStatic(){
        configAttributes = null;
        bulletPool = null;
    }

    protected SideCollidingBullet() {
        super(0, 0);
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public void onCollisionBullet(GameObject otherBullet) {

    }

    @Override
    public void onCollisionFirstHit(GameObject otherGameObject) {

    }

    @Override
    public void animationStateComplete(int currentIndex) {

    }

    @Override
    public void onDestroy() {
        bulletPool.returnObject(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void updateBullet() {
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.checkForTerrain(this);

        // The airAnimation slot shows the groundAnimation attachment while on the ground and
        // nothing in the air.
        animation.spineSkeleton.skeleton.setAttachment(airAnimation, isOnGround ? groundAnimation : null);

        // An airborne bullet holds its X while in the air and only slides once it lands; a
        // non-airborne one always moves. Example: movementSpeed 200, velocity.x -1 and deltaTime
        // 0.016 move it 3.2 units left.
        if (!isAirborne || isOnGround) {
            position.x += movementSpeed * velocity.x * deltaTime;
        }

        // The direction test stops a bullet still overlapping a wall from flipping again on the
        // next frame, so each contact counts as one bounce.
        if ((hitsLeftWall() && velocity.x < 0) || (hitsRightWall() && velocity.x > 0)) {
            velocity.x *= -1;
            bounceCount++;
        }

        // With maxBounces 3 the third reversal kills the bullet in the same frame; with 0 it is
        // killed on its first update.
        if (bounceCount >= maxBounces) {
            killBullet();
        }
    }

    /**
     * Left empty because terrain is resolved by GameObjectUtils.checkForTerrain inside
     * updateBullet.
     */
    @Override
    public void checkForTerrain() {

    }

    public boolean hitsLeftWall() {
        // Probes half the collision width to the left at the bullet's Y; pass-through polygons do
        // not count as walls.
        CollisionPoly polygon = PolygonMap.getInstance().getPolygonAt(position.x - collision.getWidth()/2, position.y);

        return polygon != null && !polygon.isPassThrough;
    }

    public boolean hitsRightWall() {
        // Mirror of hitsLeftWall, probing half the collision width to the right.
        CollisionPoly polygon = PolygonMap.getInstance().getPolygonAt(position.x + collision.getWidth()/2, position.y);

        return polygon != null && !polygon.isPassThrough;
    }

    @Override
    public void onBulletDie() {
        hide = true;
    }
}
