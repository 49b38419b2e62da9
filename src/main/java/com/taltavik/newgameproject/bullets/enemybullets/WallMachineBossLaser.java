/*
 * Runs a boss laser beam that scales in X, pauses when it reaches solid ground and then shrinks
 * until it is killed. checkForTerrain probes below the beam, and on first contact spawnImpactVFX
 * stops the scaling, starts growTimer and creates one impact effect. When growTimer fires,
 * updateBullet makes the scale fall by minScale per frame until it drops below minScale. The
 * impact effect is told to finish once the probe leaves ground, and onAdditiveVFXComplete clears
 * hasImpact so a new impact may spawn. Instances come from and return to the static laserPool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class WallMachineBossLaser extends Bullet {
    public static ObjectPool laserPool = null;
    public AdditiveVFX impactVFX;
    public float minScale;
    public byte scaleDirection;
    public Timer growTimer;
    public boolean hasImpact;

    public boolean isDeallocating;

    public void _deallocateClass() {
        // Guarded against re-entry; growTimer and impactVFX are released before the base cleanup.
        if(isDeallocating) return;
        isDeallocating = true;

        if(growTimer != null)
            growTimer._deallocateClass();
        growTimer = null;
        if(impactVFX != null)
            impactVFX._deallocateClass();
        impactVFX = null;

        super._deallocateClass();

        isDeallocating = false;
    }

    public static void _initStatic(){
        laserPool = null;
    }

    public static void _deallocateStatic(){
        // Deallocates every pooled laser, clears each list and releases the pool, leaving
        // laserPool null either way.
        if (laserPool != null) {
            // deallocate every pooled instance before releasing the pool
            Object[] poolLists = laserPool.objectTable.getAllValues();
            for (int i = 0; i < laserPool.objectTable.size(); i++) {
                ArrayList list = (ArrayList) poolLists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((WallMachineBossLaser) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            laserPool._deallocateClass();
        }
        laserPool = null;
    }

    protected WallMachineBossLaser() {
        super(0, 0);
    }

    @Override
    public void onBulletDie() {
        hide = true;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public boolean onCollision(GameObject otherGameObject) {
        if (otherGameObject.ID == 100) {
            // Objects with ID 100 are treated as Player; damage needs both not invincible and
            // canTakeDamage, and the check repeats on every collision call.
            Player p = (Player) otherGameObject;
            if (!p.isInvincible && p.canTakeDamage()) {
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
    public void animationStateComplete(int i) {

    }

    @Override
    public void updateBullet() {
        // minScale is both the shrink step and the kill threshold. Example with scale 1.0 and
        // minScale 0.25: once the timer has fired and been stopped, the scale goes 0.75, 0.5,
        // 0.25, 0.0, and the next frame finds 0.0 below 0.25, sets the direction to 0 and kills
        // the beam.
        if (growTimer.advance(deltaTime)) {
            scaleDirection = -1;
            growTimer.stop();
        } else if (getScaleX() < minScale) {
            scaleDirection = 0;
            killBullet();
        }
        setScale(getScaleX() + (minScale * scaleDirection), getScaleY());
        // Copying the scale to the root bone makes the drawn beam follow it.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the shared pool.
        WallMachineBossLaser.laserPool.returnObject(this);
    }

    @Override
    public void checkForRemove() {

    }

    @Override
    public void updateObjectBounds() {
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();
    }

    @Override
    public void checkForTerrain() {
        float x = position.x;
        // The probe sits 60 units off the bottom reported with parallax, not at the bottom itself.
        float y = getBottomWithParallax() + 60;
        CollisionPoly collidedPoly = PolygonMap.getInstance().getPolygonAt(x, y); //if collided with poly
        if (collidedPoly != null && !collidedPoly.isPassThrough) {//if collided with terrain
            if(!hasImpact) { //and there is no impact on screen
                //then spawn impact
                spawnImpactVFX(x, collidedPoly.getTop());
            }
        } else {//if did not collide with terrain
            // Setting the loop count to 1 lets the effect end on its own; hasImpact stays true
            // until onAdditiveVFXComplete clears it, so no new impact spawns meanwhile.
            if(hasImpact && impactVFX != null) { //if there is impact on terrain
                //then let the impact finish
                impactVFX.animation.setLoopCount(1);
            }
        }
    }
    private void spawnImpactVFX(float x, float y) {
        // Zeroing the direction and starting the timer holds the current scale for the timer's
        // duration before the shrink begins.
        scaleDirection = 0;
        growTimer.start(false);
        hasImpact = true;
        // Passing this registers the laser for onAdditiveVFXComplete, which clears hasImpact.
        impactVFX = AdditiveVFX.createAdditiveVFX(bulletImpactVFX, x, y, -1, this);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int id) {
        hasImpact = false;
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        drawString(polygonSpriteBatch, currentHP + "", 0, cameraPoint);
    }
}
