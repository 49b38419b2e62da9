/*
 * Drives a boss beam bullet that follows a Spine bone and widens its X scale up to maxScale. It
 * holds there until growTimer fires, then narrows until it is killed. Each frame updateBullet
 * moves and rescales the beam and copies the scale onto the skeleton's root bone. Meanwhile
 * checkForTerrain keeps at most one impact effect where the beam's bottom meets solid ground.
 * hasImpact and impactVFX are shared between the terrain check, spawnImpactVFX and the effect's
 * completion callback, and instances come from and return to the static laserPool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class ScorpioBossLaser extends Bullet {

    public static ObjectPool laserPool = null;
    public boolean hasImpact;
    public AdditiveVFX impactVFX;
    public float scaleStep, maxScale;
    public int scaleDirection;
    public Timer growTimer;
    public Bone bone;

    public boolean isDeallocating;

    /**
     * Walks every list in the pool's table, deallocating each stored laser and emptying the list
     * before the pool itself is released; laserPool ends null even when it was already null.
     */
    public static void _deallocateStatic(){
        if(laserPool != null) {
            // deallocate every pooled instance before releasing the pool
            Object[] poolLists = laserPool.objectTable.getAllValues();
            for (int i = 0; i < laserPool.objectTable.size(); i++) {
                ArrayList list = (ArrayList) poolLists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((ScorpioBossLaser) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            laserPool._deallocateClass();
        }
        laserPool = null;
    }
    
    public void _deallocateClass() {
        // Re-entry guard: a call that arrives while this one is still running returns at once, so
        // the effect and base cleanup run once per pass.
        if(isDeallocating) return;
        isDeallocating = true;

        if(impactVFX != null)
            impactVFX._deallocateClass();
        impactVFX = null;

        super._deallocateClass();

        isDeallocating = false;
    }

    @Override
    public void checkForTerrain() {
        // Probes the beam's centre X at its bottom edge as reported with parallax applied.
        float x = position.x;
        float y = getBottomWithParallax();
        CollisionPoly collidedPoly = PolygonMap.getInstance().getPolygonAt(x, y); //if collided with poly
        if (collidedPoly != null && !collidedPoly.isPassThrough) {//if collided with terrain
            if(!hasImpact) { //and there is no impact on screen
                //then spawn impact
                spawnImpactVFX(x, collidedPoly.getTop());
            }
        } else {//if did not collide with terrain
            // The impact is removed only when no polygon is under the probe; over a pass-through
            // polygon an existing impact is left in place.
            if(hasImpact && impactVFX != null && collidedPoly == null) { //if there is impact on terrain
                //then kill the impact
                impactVFX.setRemove(true);
                impactVFX = null;
                hasImpact = false;
            }
        }
    }

    public final void spawnImpactVFX(float x, float y) {
        // hasImpact is set so later terrain checks do not stack a second impact; passing this
        // registers the laser for onAdditiveVFXComplete.
        hasImpact = true;
        impactVFX = AdditiveVFX.createAdditiveVFX(bulletImpactVFX, x, y, -1, this);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int id) {
        // Clearing the flag lets the next terrain check spawn a fresh impact if the beam still
        // touches ground.
        hasImpact = false;
    }

    protected ScorpioBossLaser() {
        super(0, 0);

    }

    @Override
    public void onBulletDie() {
        hide = true;
        if (impactVFX != null)
            impactVFX.setRemove(true);
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    @Override
    public boolean onCollision(GameObject otherGameObject) {
        if (otherGameObject.ID == 100) {
            // Damage goes only to ID 100 objects that playerManager reports as alive and not
            // immune, and is checked on every collision call rather than just the first hit.
            if (!ViewGameplay.playerManager.isImmune(otherGameObject) && ViewGameplay.playerManager.isAlive(otherGameObject)) {
                damageObject(otherGameObject);
            }
        }
        return false;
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
    public void updateBullet() {
        // Without a bone the laser keeps its last position.
        if (bone != null) {
            position.setValue(bone.getWorldX(), bone.getWorldY());
        }
        // Example with scaleStep 0.1 and maxScale 1.0: growing from 0.9 the next step gives 1.0,
        // which is clamped and held while growTimer runs; once it fires the direction turns -1 and
        // the scale drops 0.1 per frame until it falls under 0.1, when the direction becomes 0 and
        // the beam is killed.
        if (getScaleX() >= maxScale) {
            setScale( maxScale, getScaleY());
            if (growTimer.advance(deltaTime)) {
                scaleDirection = -1;
            }
        } else if (getScaleX() < scaleStep) {
            scaleDirection = 0;
            killBullet();
        }
        setScale(getScaleX()+(scaleStep * scaleDirection), getScaleY());
        // The root bone takes the same scale so the drawn skeleton follows the scale value.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void onDestroy() {
        // Hands the instance back to laserPool for reuse.
        laserPool.returnObject(this);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds come straight from the collision shape, so they follow whatever position and size
        // the shape has.
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // Only the collision shape is painted for this bullet, not the skeleton.
        collision.paint(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        drawString(polygonSpriteBatch, currentHP + "", 0, cameraPoint);

    }

    @Override
    public void checkForRemove() {

    }

}
