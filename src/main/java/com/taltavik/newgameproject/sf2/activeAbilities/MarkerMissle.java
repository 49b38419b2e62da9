/*
 * Models a pooled marker missile that waits on initialDelayTimer, then on launchTimer, then plays
 * its launch animation with collisions off while trailTimer spawns trail effects at trailBone.
 * When an animation completes, the missile removes itself, deals 999 damage to any target and
 * notifies the player. On destruction it goes back to the pool. The timers, launchAnim and
 * trailBone are assigned elsewhere and must be set before update runs.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class MarkerMissle extends GameObject {
    public GameObject target;
    public Timer initialDelayTimer;
    public Timer launchTimer;
    public Timer trailTimer;
    public int launchAnim;
    public Bone trailBone;

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {
        // An event on track 2 ends trail spawning.
        if(trackIndex ==2)
        {
            trailTimer.stop();
        }
    }

    @Override
    public void animationStateComplete(int id) {
        setRemove(true);
        if(target != null)
        {
            target.takeDamage(this,999);
            // Resets the target's animation speed to normal.
            target.animation.spineSkeleton.setTimeScale(1.0f);
            ViewGameplay.playerManager.getPlayer().onMissileHit(this);

        }
    }

    @Override
    public void resetGameObject() {

    }

    protected MarkerMissle()
    {
        super(0);
    }

    @Override
    public void onDestroy() {
        MarkerMissileGenerator.getInstance().returnMissile(this);
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Deals damage only when isAcidBody is set and the other object's ID is 100.
        if(other.ID==100 && isAcidBody)
            other.takeDamage(this,999);
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }
    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        // Setting deltaTime and the time scale to 1 on every update keeps the missile's timing
        // independent of values set elsewhere.
        deltaTime = 1.0f;
        animation.spineSkeleton.setTimeScale(1.0f);

        if(initialDelayTimer.tick())
        {
            initialDelayTimer.stop();
            launchTimer.startSafely();
        }
        if(launchTimer.tick())
        {
            launchTimer.stop();
            // The missile stops colliding once it launches.
            collision.setLayer("ignoreCollisions");
            animation.setAnimation(launchAnim,true,1);
            trailTimer.startSafely();
            animation.updateFrame();
        }

        if(trailTimer.tick())
        {
            // Picks one of the trail VFX variants from "trail"+random(1,6). The trail's scale
            // argument is the bone's getScaleX() value times 5.
            int stringHash = PlatformService.hashStringKey("trail"+PlatformService.randomIntBetween(1, 6));
            VFX.createVFX(stringHash,trailBone,false,1,trailBone.getScaleX()*5,this);
        }
        animation.updateFrame();
        collision.update();
    }
}
