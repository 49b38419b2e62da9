/*
 * Flies a plus icon with a bitmap trail from a start point toward a target point, speeding up each
 * update, and removes itself once it is within one step of the target. create builds the orb, sets
 * it up and adds it to the PolygonMap entity list. onDestroy tells the gameplay player that the
 * orb arrived. Painting goes through the GUI entity list on alternate calls, and both culling
 * checks always answer true.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HealthOrb extends GameObject {
    public Point target;
    public float travelSpeed;
    /**
     * Upper bound on travelSpeed, in the same units per update as the movement step.
     */
    public float maxSpeed = 50;
    public Timer updateTimer;
    public GdxParticleVFX trailEffect;
    public String particlePath = "particleEffect/hpTrail/hpTrail.p";
    public BitmapTrail trail;

    /**
     * Preloads the trail particle file and the plus icon that painting uses; every new orb repeats
     * both calls.
     */
    public HealthOrb() {
        super(368);
        this.target = new Point();
        this.updateTimer = new Timer(0.01f);

        GdxParticleVFXManager.preload(particlePath);
        BitmapCacher.loadPlusIcon();
    }

    public static HealthOrb create(Point startPoint, Point targetPoint, float speed, float updateDelay) {
        HealthOrb healthOrb = new HealthOrb();
        healthOrb.setup(startPoint, targetPoint, speed, updateDelay);
        PolygonMap.getInstance().entities.addObject(healthOrb);
        return healthOrb;
    }

    public final void setup(Point startPoint, Point targetPoint, float speed, float updateDelay) {
        this.updateTimer.setDuration(updateDelay);
        this.updateTimer.startSafely();

        this.position.x = startPoint.x;
        this.position.y = startPoint.y;

        this.travelSpeed = speed;
        // The target is kept by reference, so if the caller later moves targetPoint, the orb
        // follows it.
        this.target = targetPoint;
        BulletTrailMetaData bulletTrailMetaData = new BulletTrailMetaData("t2", 5, null, 25, 160);

        trail = new BitmapTrail();
        trail.initialize(bulletTrailMetaData, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.trailEffect != null) {
            this.trailEffect.stopEmitting();
        }

        this.trailEffect = null;

        // The player is notified from onDestroy rather than from update, so it happens whenever
        // the orb is destroyed; ViewGameplay.instance must be set at that point.
        ViewGameplay.instance.getPlayer().onHealthOrbReached();

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // Painting is split over two calls. When the flag is clear, the orb queues itself with
        // addGuiEntity and draws nothing; the next call clears the flag and draws the trail and
        // the icon centred on position, offset by the camera.
        if (!this.ignoreGUIListFlagAfterAdding) {
            PolygonMap.getInstance().addGuiEntity(this);
            this.ignoreGUIListFlagAfterAdding = true;
        } else {
            this.ignoreGUIListFlagAfterAdding = false;
            if (!hide) {
                if (trail != null) {
                    trail.paint(polygonSpriteBatch, cameraPoint);
                }
                Bitmap.drawBitmapRotated(polygonSpriteBatch, BitmapCacher.plusIconBitmap,
                        position.x - BitmapCacher.plusIconBitmap.getWidth() / 2f - cameraPoint.x,
                        position.y - BitmapCacher.plusIconBitmap.getHeight() / 2f - cameraPoint.y,
                        BitmapCacher.plusIconBitmap.getWidth() / 2f, BitmapCacher.plusIconBitmap.getHeight() / 2f, 0f, 1f, 1f);
            }
        }
    }

    @Override
    public void update() {
        // Each step moves travelSpeed units along the direction to the target, but only while the
        // distance exceeds the step, so the orb never jumps past the target.
        velocity = Utility.directionBetween(position, target);

        if (Utility.pointDistance(position, target) > travelSpeed) {
            position.x += velocity.x * travelSpeed;
            position.y += velocity.y * travelSpeed;
            if (trailEffect != null) {
                trailEffect.rotation = Utility.atanDegrees(velocity.y / velocity.x);
            }
        }

        // Speed grows by 0.2 per update up to maxSpeed; a start speed of 10 reaches 50 after 200
        // updates.
        travelSpeed = travelSpeed + 0.2f;
        if (travelSpeed > maxSpeed) {
            travelSpeed = maxSpeed;
        }

        if (trailEffect != null) {
            trailEffect.position.x = position.x;
            trailEffect.position.y = position.y;
        }


        // This check uses the already increased speed, so removal happens as soon as the remaining
        // distance fits within the next step. A target that moves away faster than the orb keeps
        // it chasing.
        if (Utility.pointDistance(this.position, target) <= travelSpeed) {
            setRemove(true);
        }

        if (trail != null) {
            trail.update();
        }
    }

    @Override
    public void animationEvent(int _aniId, float time, String eventName) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject obj2) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Both culling checks return true for any rect, so the orb counts as inside and updatable
     * wherever it is.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect screenRect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        return true;
    }

    @Override
    public void animationStateComplete(int aniId) {

    }
}
