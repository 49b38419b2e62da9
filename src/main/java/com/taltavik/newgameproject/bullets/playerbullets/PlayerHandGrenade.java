/*
 * Runs a pooled hand grenade that flies under gravity and horizontal friction. It probes the
 * terrain one velocity step ahead and, on landing, plays a die animation with an impact effect
 * before it is removed. killBullet is overridden to start that sequence and freeze the grenade.
 * Only the completion of either die animation calls the base killBullet. The impact effect and its
 * scale come from parallel static fields, chosen by alternate set or not, ground or air, and
 * critical or normal.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PlayerHandGrenade extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    public static VFXData groundNormalVFX;
    public static float groundNormalScale;
    public static VFXData groundCriticalVFX;
    public static float groundCriticalScale;
    public static VFXData airNormalVFX;
    public static float airNormalScale;
    public static VFXData airCriticalVFX;
    public static float airCriticalScale;

    public static VFXData altGroundNormalVFX;
    public static float altGroundNormalScale;
    public static VFXData altGroundCriticalVFX;
    public static float altGroundCriticalScale;
    public static VFXData altAirNormalVFX;
    public static float altAirNormalScale;
    public static VFXData altAirCriticalVFX;
    public static float altAirCriticalScale;

    /**
     * These IDs come from hashed keys. They are compared with the current animation and with the
     * completed state to tell whether the die sequence is running or finished.
     */
    public static int dieAnimID = PlatformService.hashStringKey("playerGrenadeDie");
    public static int criticalDieAnimID = PlatformService.hashStringKey("playerGrenadeDie_CR");

    protected PlayerHandGrenade() {
        super(0, 0);
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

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
                        ((PlayerHandGrenade) objects.get(j))._deallocateClass();
                    }
                }
                objects.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void checkForRemove() {
        if (!Utility.entityOverlapsRect(this, PolygonMap.updateRect)) {
            // Leaving the update area removes the grenade directly, so neither the impact effect
            // nor the die animation plays.
            setRemove(true);
        }
    }

    @Override
    public void checkForTerrain() {
        // The probe point is one full velocity step ahead, not scaled by deltaTime.
        float leadingX = this.position.x + this.velocity.x;
        float leadingY = this.position.y + this.velocity.y;
        int collisionFlag;
        // Type 2 also collides with secondary solid polygons; every other type only hits surfaces.
        if (type == 2)
            collisionFlag = CollisionPoly.MASK_SURFACE | CollisionPoly.MASK_SECONDARY_SOLID;
        else
            collisionFlag = CollisionPoly.MASK_SURFACE;
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAtMasked(leadingX, leadingY, collisionFlag);
        // Bullet-ignore polygons are dropped unless they are pass-through, in which case they
        // still count as a hit.
        if (poly != null && isIgnoredPoly(poly) && !poly.isPassThrough)
            poly = null;
        if (poly != null && !poly.isDisabled) {
            if (poly.isOneWay) {
                // A one-way polygon stops the grenade only when isRising is false; a solid one
                // always stops it.
                if (!isRising()) {
                    isOnGround = true;
                    killBullet();
                }
            } else {
                isOnGround = true;
                killBullet();
            }
        }
    }

    private boolean isIgnoredPoly(CollisionPoly poly) {
        return (poly.flags & CollisionPoly.FLAG_BULLET_IGNORE) != 0;
    }

    /**
     * Picks one of eight fields from three flags. For example, useAltVFX false, on ground and not
     * critical gives groundNormalVFX. selectImpactScale walks the same tree, so the two methods
     * must stay in step.
     */
    public VFXData selectImpactVFX() {
        VFXData res;
        if (useAltVFX) {
            if (isOnGround) {
                if (isCritical)
                    res = altGroundCriticalVFX;
                else
                    res = altGroundNormalVFX;
            } else {
                if (isCritical)
                    res = altAirCriticalVFX;
                else
                    res = altAirNormalVFX;
            }
        } else {
            if (isOnGround) {
                if (isCritical)
                    res = groundCriticalVFX;
                else
                    res = groundNormalVFX;
            } else {
                if (isCritical)
                    res = airCriticalVFX;
                else
                    res = airNormalVFX;
            }
        }
        return res;
    }

    public float selectImpactScale() {
        float res;
        if (useAltVFX) {
            if (isOnGround) {
                if (isCritical)
                    res = altGroundCriticalScale;
                else
                    res = altGroundNormalScale;
            } else {
                if (isCritical)
                    res = altAirCriticalScale;
                else
                    res = altAirNormalScale;
            }
        } else {
            if (isOnGround) {
                if (isCritical)
                    res = groundCriticalScale;
                else
                    res = groundNormalScale;
            } else {
                if (isCritical)
                    res = airCriticalScale;
                else
                    res = airNormalScale;
            }
        }
        return res;
    }

    @Override
    public void killBullet() {
        // Skipped while either die animation is current, so repeated calls spawn one effect.
        // Otherwise it plays the die animation and zeroes velocity and gravity, so the grenade
        // stays put until animationStateComplete.
        if (animation.currentAnimation != dieAnimID && animation.currentAnimation != criticalDieAnimID) {
            VFXData vfx = selectImpactVFX();
            VFXData.spawn(vfx, position.x, position.y, false, -1, 0, selectImpactScale(), false, this, false, null);
            animation.playAnimation(isCritical ? criticalDieAnimID : dieAnimID, true, 1);
            velocity.x = 0;
            velocity.y = 0;
            gravity = 0;
        }
    }

    private void applyMotion() {
        //applying velocity on x-axis
        position.x += velocity.x * deltaTime;

        //deceleration on x-axis
        velocity.x = decelerate(velocity.x, deltaTime * 0.1f);

        //applying gravity on y-axis
        position.y += velocity.y * deltaTime;
        // Gravity is added after the move, so position uses the velocity from before this frame's
        // gravity.
        velocity.y += gravity * deltaTime;
    }


    private void resetRotation() {
        rotation = 0;
    }

    private float decelerate(float axisValue, float frictionFactor) {
        return Utility.moveTowards(axisValue, 0, frictionFactor);
    }

    @Override
    public void onBulletDie() {
        if (!Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect))
            return;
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
        // Rotation is forced to 0 every frame, so the sprite never tilts along its path.
        resetRotation();
    }

    @Override
    public void animationEvent(int animationState, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationState) {
        // Only the end of a die animation performs the base kill, which finishes what the
        // overridden killBullet started.
        if (animationState == dieAnimID || animationState == criticalDieAnimID) {
            super.killBullet();
        }
    }

    @Override
    public void onCollisionBullet(GameObject collider) {
    }

    @Override
    public void onCollisionFirstHit(GameObject collider) {

    }

    /**
     * Read by _deallocateClass to make nested calls return during teardown.
     */
    public boolean blockDeallocation;
    /**
     * When true, both select methods take the alt fields instead of the regular ones.
     */
    public boolean useAltVFX;

    @Override
    public void onPlayedBloodEffect() {
    }
}
