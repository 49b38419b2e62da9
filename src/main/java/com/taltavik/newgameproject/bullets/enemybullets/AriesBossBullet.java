/*
 * Moves a boss projectile that flies straight along its rotation until a homing delay has run out,
 * then turns toward the player's targetPoint. While the player is immune, untargetable or hidden,
 * it flies straight again. updateBullet kills the bullet once its owner has no HP left, but
 * homeOnPlayer still runs on that frame. Collision damages only an object with ID 100 that the
 * player manager reports as not invulnerable and able to take damage. onBulletDie may spawn
 * deathVFX.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class AriesBossBullet extends Bullet {

    /**
     * Turn rate passed to BulletUtils.turnTowardPoint once homing starts.
     */
    public float homingSpeed;
    /**
     * Grows by 16 on every straight-flight update and never resets here. Homing begins once it
     * reaches homingThreshold; for example, a threshold of 480 gives 30 straight updates.
     */
    public int rotationTimer;
    public float homingThreshold;
    public VFXData deathVFX;
    public static ConfigrationAttributes config = null;

    protected AriesBossBullet() {
        super(0, 0);
    }

    public static void _deallocateStatic() {
        if (config != null) { config.deallocate(); }
        config = null;
    }

    public static void _initStatic() {
        config  = null;
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;

        super._deallocateClass();
        this.deallocating = false;
    }

    public final void homeOnPlayer() {
        // Fly straight ahead until the homing delay has passed or while the player can't be targeted
        if (player.isImmune || player.isUntargetable || player.isHidden() || rotationTimer < homingThreshold) {
            // Heading comes from rotation in degrees. Rotation 0 gives velocity (-1, 0); rotation
            // 90 gives (0, 1).
            velocity.x = -Utility.cosDegrees(rotation);
            velocity.y = Utility.sinDegrees(rotation);
            BulletUtils.updateMovement(this);
            rotationTimer += 16;
        } else {
            // While homing, movement is left to turnTowardPoint; velocity isn't recomputed from
            // rotation here.
            BulletUtils.turnTowardPoint(this, player.targetPoint, homingSpeed);
        }
    }
    /**
     * The empty bodies here and in checkForTerrain replace Bullet's own versions, so this class
     * doesn't run the remove or terrain checks.
     */
    @Override
    public void checkForRemove() {}
    @Override
    public void onCollisionFirstHit(GameObject gameObject) {}
    @Override
    public void onCollisionBullet(GameObject gameObject) {}
    @Override
    public void checkForTerrain() {}
    @Override
    public void onBulletDie() {
        hide = true;
        // deathVFX plays only when no impact VFX is configured and the bullet overlaps
        // PolygonMap.objectRemoveRect.
        if (bulletImpactVFX == 0 && impactVFXData == null && Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
            VFXData.create(deathVFX, position, false, 1, 0, 1, false, this, false, null);
        }
    }

    @Override
    public boolean onCollision(GameObject gameObject) {

        // Only ID 100 is handled, and damage needs both manager checks to pass.
        if (gameObject.ID == 100 && !ViewGameplay.playerManager.isInvulnerable(gameObject)) {
            if (ViewGameplay.playerManager.canTakeDamage(gameObject)) {
                damageObject(gameObject);
            }
        }
        // Always returns false, whatever was hit.
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {}
    @Override
    public void animationStateComplete(int state) {}
    @Override
    public void paintBullet(PolygonSpriteBatch polySpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polySpriteBatch, this.animation.spineSkeleton.skeleton, cameraPoint);
    }
    @Override
    public void paintDebug(PolygonSpriteBatch polySpriteBatch, Point cameraPoint) {
        // The debug view draws the bullet's current HP as text.
        this.drawString(polySpriteBatch, "" + currentHP, 0, cameraPoint);
    }
    @Override
    public void updateBullet() {
        // Killing the bullet doesn't return early, so homeOnPlayer still runs this frame.
        if (owner.currentHP <= 0) {
            killBullet();
        }
        homeOnPlayer();
    }
}
