/*
 * An entity that draws a Spine skeleton for a power-up. The constructor builds the animation from
 * the given resources and looks up the fire and bullet bones, creating the charge VFX only when
 * the fire bone exists. update only advances the animation and paint draws the skeleton at the
 * camera offset; the other entity callbacks are empty. Any attached particles are released when
 * the entity is destroyed.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;

public class PowerUpAnimation extends Entity {
    /**
     * Spine's findBone returns null when no bone has that name, so both bones may be null and
     * chargeVfx stays null without a fire bone.
     */
    public final Bone fireBone;
    public final Bone bulletBone;
    public VFXData chargeVfx;
    public ParticleFX particles;

    public PowerUpAnimation(SkeletonResources skeletonRes){

        animation = new SkeletonAnimation(this, skeletonRes);

        fireBone = animation.spineSkeleton.skeleton.findBone("fire");


        if (fireBone != null) {
            chargeVfx = VFXData.createFromPath("timelineFX/charge/fireGunDeco");
        }

        bulletBone = animation.spineSkeleton.skeleton.findBone("bullet");
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraOffset){
        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void update() {
        animation.update();

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int eventType, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int animatedId){

    }


    public int getCurrentAnimation() {
        return this.animation.currentAnimation;
    }

    public void playAnimation(int animId, boolean reverse) {
        // reverse passes -1 as the third setAnimation argument instead of 1; the animation never
        // loops.
        animation.setAnimation(animId, false, reverse ? -1 : 1);
    }

    public void setFlipped(boolean isFlipped) {
        // Sets the skeleton's updateSkeleton flag to the given value; no mirroring is applied
        // here.
        this.animation.spineSkeleton.updateSkeleton = isFlipped;
    }



    @Override
    public void onDestroy() {
        if (particles != null) {
            // Marked for removal on completion before emission stops, so live particles finish
            // before the effect goes. The null makes a second destroy do nothing.
            particles.setRemoveOnEmissionComplete();
            particles.stopEmission();
            particles = null;
        }
    }
}
