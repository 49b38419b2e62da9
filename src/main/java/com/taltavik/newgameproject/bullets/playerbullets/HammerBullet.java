/*
 * Pooled hammer that either flies normally or orbits a point. While orbiting and not stuck, its
 * radius grows by 12 per update up to maxOrbitRadius; a gun-owned hammer follows the player's gun
 * bone, and each full turn clears its hit list so targets can be hit again. A stuck hammer moves
 * in a straight line, and a gun-owned stuck hammer with nothing attached moves along its angle at
 * speed 5. Updates pause for gun-owned hammers while the player is frozen. HP loss kills it, and
 * onDestroy unlinks gun-owned hammers from the gun before pooling.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class HammerBullet extends Bullet {
    public static ConfigrationAttributes hammerConfig;
    public static ObjectPool hammerPool;
    /**
     * Recreated by _initStatic and nulled by _deallocateStatic, so _initStatic must run before use
     * after a teardown.
     */
    public static ArrayList sharedHammers = new ArrayList();

    public Animation hammerAnimation;
    public boolean stuck = false;
    public boolean ownedByGun = false;

    public boolean orbiting;
    public float orbitRadius;
    public float orbitSpeed;
    public float maxOrbitRadius;
    public Point orbitPoint;
    /**
     * Deallocated together with the hammer in _deallocateClass.
     */
    public GameObject attachedObject;

    public static void _initStatic() {
        hammerConfig = null;
        hammerPool = null;
        sharedHammers = new ArrayList();
    }

    public static void _deallocateStatic() {
        if (hammerConfig != null) hammerConfig.release();
        hammerConfig = null;
        if (hammerPool != null) {
            Object[] lists = hammerPool.objectLists.getAllValues();
            for (int i = 0; i < hammerPool.objectLists.size(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((HammerBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            hammerPool.deallocate();
        }
        hammerPool = null;
        if (sharedHammers != null) sharedHammers.clear();
        sharedHammers = null;
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        if (orbitPoint != null) orbitPoint.release();
        orbitPoint = null;
        if (attachedObject != null) attachedObject._deallocateClass();
        attachedObject = null;
        if (hammerAnimation != null) hammerAnimation.deallocate();
        hammerAnimation = null;
        super._deallocateClass();
        deallocating = false;
    }

    protected HammerBullet() {
        super(0, 0);
    }

    @Override
    public void checkForRemove() {
        // Only gun-owned or stuck hammers go through the base removal check.
        if (ownedByGun || stuck)
            super.checkForRemove();
    }

    @Override
    public void checkForTerrain() {
        if (!orbiting)
            super.checkForTerrain();
        else {
            // While orbiting, only solid polygons at the next position kill the hammer;
            // pass-through polygons are ignored.
            float nextX = position.x + velocity.x;
            float nextY = position.y + velocity.y;
            int maskType = CollisionPoly.MASK_SOLID;
            if (type == 2) maskType = CollisionPoly.MASK_SOLID | CollisionPoly.MASK_SECONDARY_SOLID;
            CollisionPoly p = PolygonMap.getInstance().getPolygonAtMasked(nextX, nextY, maskType);
            if (p != null && !p.isPassThrough) {
                if (p.isSolid)
                    killBullet();
            }
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void onBulletDie() {
        // Removal is flagged only when HP is exhausted.
        if (currentHP <= 0) {
            setRemove(true);
        }
    }

    @Override
    public void onCollisionFirstHit(GameObject gameObject) {

    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void onDestroy() {
        if (ownedByGun) {
            // Gun-owned hammers are removed from the gun's bullet list before returning to the
            // pool.
            HammerGun ga = (HammerGun) HammerGun.getFromPlayer(player);
            ga.bullets.remove(this);
            hammerPool.returnObject(this);
        } else {
            // Hammers not owned by the gun return to the pool whether stuck or not.
            if (stuck) {
                hammerPool.returnObject(this);
            } else {
                hammerPool.returnObject(this);
            }
        }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void takeDamage(Entity collider, float damage) {

        // Hits from non-damaging entity IDs leave HP untouched.
        if (collider != null && Constants.isNonDamagingEntity(collider.ID)) return;
        currentHP -= damage;
        if (currentHP <= 0)
            killBullet();
    }

    @Override
    public void updateBullet() {
        if (isGUIEntity) {
            // GUI hammers orbit at half the configured range.
            maxOrbitRadius = hammerConfig.range / 2;
        }
        if (!ownedByGun || !player.isFrozen()) {
            if (orbiting) {
                if (!stuck) {
                    // With maxOrbitRadius 200 the radius runs 12, 24 and so on to 192, then is
                    // clamped to 200 on the seventeenth update.
                    orbitRadius += 12;
                    if (ownedByGun) {
                        orbitPoint.x = player.gunBone.getWorldX();
                        orbitPoint.y = player.gunBone.getWorldY();
                    }
                    if (orbitRadius > maxOrbitRadius)
                        orbitRadius = maxOrbitRadius;

                    BulletUtils.orbitAroundPoint(this, orbitPoint, orbitRadius, orbitSpeed);
                    // Wrapping the angle, for example 365 to 5, marks a full turn and clears
                    // damagedObject so targets can be hit again.
                    if (angle > 360) {
                        damagedObject.clear();
                        angle -= 360;
                    }
                } else {
                    if (attachedObject == null && ownedByGun) {
                        // Heads along the current angle in degrees; angle 0 gives velocity (5, 0)
                        // and angle 90 gives (0, 5).
                        velocity.y = Utility.sinDegrees(angle) * 5;
                        velocity.x = Utility.cosDegrees(angle) * 5;
                    }
                    BulletUtils.updateMovement(this);
                }
            } else {
                BulletUtils.updateMovement(this);
            }
            // Animation and collision advance only when the update is not paused.
            animation.update();
            collision.update();
        }
    }

}
