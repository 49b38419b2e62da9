/*
 * Draws a beam from a source object to a tip point that moves toward a destination object on each
 * update, with impact effects at the source and at the tip. setEndPoints must run before update or
 * paint, because it creates the tip point that both read. Once the tip is within 75 units of the
 * destination, a life timer starts; when it expires, the bolt flags itself for removal. onDestroy
 * then clears both impact effects and applies the damage field to the destination.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class LightingBoltWithLerp extends GameObject {
    public GameObject sourceEntity;
    public GameObject destinationEntity;
    public boolean hide = false;
    public Entity sourceImpact;
    public Entity destinationImpact;
    public Point currentPoint;

    public boolean blockDeallocation = false;
    public Timer timeToLive = new Timer(0.5f);
    public VFXData impactVFXData;
    public float lerpProgress = 0.1f;

    public LightingBoltWithLerp() {
        super(863);
        ID = 863;

        targetable = false;

        Bitmap.setPacking(Bitmap.Packing.NONE);

        // load animation
        BitmapCacher.loadLaserAnimations();


        // Default damage dealt on destroy; setDamage replaces it.
        damage = 999;

        animation = (Animation) BitmapCacher.laserAnimations.get("thunder2");
        impactVFXData = VFXData.getVFXData("impact_blue1");

        collision = new CollisionAABB(this);
        collision.setCollisionLayer("ignoreCollisions");

        hide = false;

        // Reads the player through the gameplay player manager, so a player must exist when a bolt
        // is constructed. The bolt sits 0.1 below the player's draw order.
        drawOrder = ViewGameplay.playerManager.getPlayer().drawOrder - 0.1f;

        setScale(0.5f);

    }


    public void setDamage(float damage){
        this.damage= damage;
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call from super._deallocateClass return at once. It is cleared
        // afterwards so a later deallocation still runs.
        if (blockDeallocation) return;
        blockDeallocation = true;

        super._deallocateClass();

        blockDeallocation = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }


    @Override
    public void onDestroy() {
        if (sourceImpact != null)
            sourceImpact.setRemove(true);

        if (destinationImpact != null)
            destinationImpact.setRemove(true);


        // Damage lands only once, when the bolt is destroyed, and the source end is never damaged.
        if (destinationEntity != null)
            destinationEntity.takeDamage(this, damage);

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        int srcAlphaFunc= spriteBatch.getBlendSrcFunc();
        int dstAlphaFunc= spriteBatch.getBlendDstFunc();

        if (hide)
            return;
        Point start = sourceEntity.position;

        Bitmap rectangleSprite = animation.frames[animation.currentAnimation][animation.currentFrame].image;

        // Divides the distance by scaleX, which the draw call also receives: a 200-unit gap at
        // scale 0.5 gives a length of 400.
        int paintLength = (int) (Utility.pointDistance(start, currentPoint) * (1 / (getScaleX())));

        Bitmap.drawBitmapRelativeTinted(spriteBatch, rectangleSprite, start.x, start.y - rectangleSprite.getHeight() / 2.0f, 0, -1,
                paintLength, rectangleSprite.getHeight(), 0, rectangleSprite.getHeight() / 2,
                (float) Utility.angleBetweenPoints(start, currentPoint), getScaleX(), getScaleY(), point,255,255,255,255);

        // Restores the blend functions read before drawing, so later draws in the batch use them.
        spriteBatch.setBlendFunction(srcAlphaFunc,dstAlphaFunc);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point point) {
        if (hide)
            return;

        drawBounds(spriteBatch, point);
    }

    public void playImpactVFX() {
        if (sourceEntity == null || destinationEntity == null)
            return;

        if (sourceImpact == null) {
            sourceImpact = VFXData.playVFX(impactVFXData, sourceEntity.position.x, sourceEntity.position.y, false, -1, 0, getScaleY() * 2f, false, this, false, null);
        } else {
            sourceImpact.position.x = sourceEntity.position.x;
            sourceImpact.position.y = sourceEntity.position.y;
        }

        if (destinationImpact == null) {
            destinationImpact = VFXData.playVFX(impactVFXData, destinationEntity.position.x, destinationEntity.position.y, false, -1, 0, getScaleY() * 2f, false, this, false, null);
        } else {
            // The destination impact follows the moving tip rather than the destination object,
            // while the source impact tracks the source object.
            destinationImpact.position.x = currentPoint.x;
            destinationImpact.position.y = currentPoint.y;
        }
    }


    public void setEndPoints(GameObject player, GameObject enemy, String animation, VFXData impactVFXData, float timeToLive, float lerpProgress) {
        hide = false;
        setRemove(false);
        this.animation = (Animation) BitmapCacher.laserAnimations.get(animation);
        this.impactVFXData = impactVFXData;


        // Only the duration is set here; update starts the timer when the tip comes close enough.
        this.timeToLive.setDuration(timeToLive);

        this.sourceEntity = player;
        this.destinationEntity = enemy;
        // The tip starts at the source position in a new Point, so moving the tip does not move
        // the source.
        currentPoint = new Point(sourceEntity.position);
        this.lerpProgress = lerpProgress;
    }


    @Override
    public void update() {
        // Clamps before adding 0.006, so the factor can reach 1.006. Starting from 0.1, it passes
        // 1 after 150 updates.
        if (lerpProgress > 1)
            lerpProgress = 1;
        lerpProgress += 0.006f;

        currentPoint.x = Utility.interpolate(currentPoint.x, destinationEntity.position.x, lerpProgress);
        currentPoint.y = Utility.interpolate(currentPoint.y, destinationEntity.position.y, lerpProgress);


        // Starts the life timer on the first update where the tip is within 75 units; later
        // updates leave it running.
        if (Utility.pointDistance(currentPoint, destinationEntity.position) < 75) {

            if (!timeToLive.isRunning()) {
                timeToLive.startSafely();
            }

        }


        if (timeToLive.tick()) {
            timeToLive.stop();
            setRemove(true);
        }


        if (sourceEntity == null || destinationEntity == null) {
            hide = true;
            setRemove(true);
        }


        // Both ends must be at zero HP or below for the bolt to hide, while an immune destination
        // hides it on its own.
        if (sourceEntity.currentHP <= 0 && destinationEntity.currentHP <= 0) {
            hide = true;
            setRemove(true);
        }  else if (destinationEntity.isImmune) {
            hide = true;
            setRemove(true);
        }

        // A hidden bolt skips impact effects and animation for the rest of its life.
        if (hide)
            return;

        playImpactVFX();
        animation.update();
    }


    @Override
    public boolean onCollision(final GameObject obj) {
        return false;
    }
}
