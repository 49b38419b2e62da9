/*
 * Draws and drives a damage tether from the player's anchor bone to a moving head point. The head
 * homes in on the nearest enemy within breakDistance of this object. Each update follows the
 * spawner's position and scale, looks for a target when none is held and attachTimer is idle,
 * eases tetherPosition toward the target or back home, and deals damage while the head is within
 * 50 units. Detaching restarts attachTimer, which blocks the next search until it runs out, and
 * cooldownTimer, started on acquisition, caps how long a target is held. The static claimedTargets
 * list is shared by every tether and must be created with initTargets before any tether acquires a
 * target.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TetherPowerUp extends GameObject {
    public SpineSkeleton skeleton;
    public Point tetherPosition = new Point();
    public GameObject target ;
    public FrameAnimation tetherFrames;
    /**
     * Used both as the search radius for new targets and as the distance from this object beyond
     * which a reached target is dropped.
     */
    public final int breakDistance ;
    public boolean released;
    public final float damagePerSecond;
    public types targetType;
    /**
     * Fraction of the remaining gap tetherPosition covers per update: 0.1 on acquisition, 0.3 on
     * detach, then growing by 0.006 each update.
     */
    public float lerpFactor ;
    /**
     * UIDs of targets held by any tether; uniqueTarget tethers exclude them from their search, and
     * both types add their target's UID on acquisition.
     */
    public static ArrayList claimedTargets;
    public static void initTargets()
    {
        claimedTargets = new ArrayList<>();
    }
    public enum types
    {
        nonUniqueTarget,
        uniqueTarget;

        public static types[] getAllTypes() {
            return new types[]{nonUniqueTarget, uniqueTarget};
        }
    };
    public final BulletSpawner spawner;
    public Point playerPosition;
    public Timer attachTimer;
    public Timer cooldownTimer;
    public TetherPowerUp(BulletSpawner spawner, int breakDistance, float damagePerSecond, String tetherAnimString, String skeletonString, types targetType, float tetherTimer, float cooldownTimer)
    {
        super(371);
        this.breakDistance =breakDistance;
        this.damagePerSecond = damagePerSecond;
        this.targetType = targetType;
        lerpFactor = 1.0f;

        skeleton = new SpineSkeleton(this, BitmapCacher.enemyBulletsSkeleton);
        skeleton.setAnimation(PlatformService.hashStringKey(skeletonString), -1);
        tetherFrames = (FrameAnimation) BitmapCacher.laserAnimations.get(tetherAnimString);
        // Sits 0.1 below the player's draw order so the tether is drawn beneath the player.
        drawOrder = ViewGameplay.playerManager.getPlayer().drawOrder-0.1f;
        this.spawner = spawner;
        playerPosition = new Point();
        attachTimer = new Timer(tetherTimer);
        this.cooldownTimer = new Timer(cooldownTimer);
    }
    @Override
    public void resetGameObject() {

    }
    public void playImpactVFX()
    {
    }

    @Override
    public void onAwake() {
        // Starting attachTimer here delays the first acquisition until it expires, since update
        // only searches while it is not running.
        attachTimer.startSafely();
    }

    public void cancelRelease()
    {
        released = false;
        // Stopping attachTimer lets update search for a new target on its next call.
        attachTimer.stop();
    }
    public void requestRelease()
    {
        this.released = true;
    }
    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        playerPosition.x =ViewGameplay.playerManager.getPlayer().anchorBone.getWorldX();
        playerPosition.y =ViewGameplay.playerManager.getPlayer().anchorBone.getWorldY();
        Bitmap bit =tetherFrames.frames[tetherFrames.currentAnimation][tetherFrames.currentFrame].image;
        // Stretches the beam from the anchor bone to tetherPosition; the width is the distance
        // divided by scaleX because scaleX is also passed as the draw scale, e.g. distance 200 at
        // scale 0.5 gives width 400.
        Bitmap.drawScaledRotated(polygonSpriteBatch, bit,
                playerPosition.x,  playerPosition.y-(bit.getHeight()/2), 0, -1, (int) (Utility.pointDistance(playerPosition,tetherPosition)*(1/getScaleX())), bit.getHeight(), 0, bit.getHeight()/2, (float) Utility.angleBetweenPoints(playerPosition,tetherPosition), getScaleX(), getScaleY(), cameraPos);
        skeleton.drawAtPoint(polygonSpriteBatch, skeleton.skeleton, cameraPos);
    }
    public final void detachTarget()
    {
        // Does nothing while attachTimer runs; otherwise it drops the claim on the target and
        // restarts attachTimer, which holds off the next acquisition.
        if(!attachTimer.isRunning())
        {
            cooldownTimer.stop();
            lerpFactor = 0.3f;
            if(target != null)
            {
                claimedTargets.remove(target.UID);
            }
            attachTimer.startSafely();
            target =null;
        }
    }
    @Override
    public void update() {
        if(spawner !=null)
        {
            position.x = spawner.position.x;
            position.y = spawner.position.y;
            setScale(spawner.getScaleX());
        }
        // nonUniqueTarget passes no exclusion list, so several tethers may hold the same enemy.
        if(target ==null && !attachTimer.isRunning() ) {
            if (targetType == types.nonUniqueTarget) {
                target = PolygonMap.getInstance().findNearestEnemyToPoint(position, breakDistance, null);
            } else {
                target = PolygonMap.getInstance().findNearestEnemyToPoint(position, breakDistance, claimedTargets);
            }
            if(target != null) {
                cooldownTimer.startSafely();
                lerpFactor = 0.1f;
                // The contains check keeps each UID in claimedTargets only once, even when a
                // nonUniqueTarget tether picks an enemy that is already claimed.
                if (!claimedTargets.contains(target.UID))
                {
                    claimedTargets.add(target.UID);
                }
            }
        }
        // With the 0.006 step, a factor that starts at 0.1 climbs to 1 after 150 updates.
        lerpFactor = Utility.clamp(0.1f, 1, lerpFactor);
        lerpFactor += 0.006f;

        if(target != null)
        {
            tetherPosition.x = Utility.interpolate(tetherPosition.x, target.position.x,lerpFactor);
            tetherPosition.y = Utility.interpolate(tetherPosition.y, target.position.y,lerpFactor);
        }
        else
        {
            tetherPosition.x = Utility.interpolate(tetherPosition.x, position.x,lerpFactor);
            tetherPosition.y = Utility.interpolate(tetherPosition.y, position.y,lerpFactor);
        }

        if(target != null)
        {
           float d = Utility.pointDistance(tetherPosition,target.position);
           if(d<50) {
               // Damage per update assumes 60 updates per second: 120 damage per second deals 2
               // per update, and only while the head is within 50 units of the target.
               float dmg = damagePerSecond / 60;
               target.takeDamage(this,dmg);
           }
           // tg is true only once the head has reached the target while the target itself lies
           // beyond breakDistance from this object, so a head still travelling never triggers it.
           boolean tg =Utility.pointDistance(position, target.position)>breakDistance && d<50;
            // Any of these drops the target: no HP left, immune, cooldownTimer expiring, the range
            // check above, or the target leaving the camera rect.
            if ((target.currentHP <= 0 || target.isImmune || cooldownTimer.tick() || tg) || !target.isPositionInsideRect(PolygonMap.cameraRect)) {
                detachTarget();
            }
        }
        else {
            if(Utility.pointDistance(tetherPosition,position)<50)
            {
                // Once the head is back home, a factor of 1 pins it to this object's position.
                lerpFactor =1;
            }
        }
        // A requested release keeps calling detachTarget on each update until cancelRelease clears
        // the flag.
        if(released)
        {
            detachTarget();
        }
        tetherFrames.updateFrame();
        skeleton.skeleton.setPosition(tetherPosition.x,tetherPosition.y);
        skeleton.update();
        playImpactVFX();

        if(spawner.shouldRemove())
        {
            setRemove(true);
        }
        // Stopping attachTimer on expiry lets the search condition above see it as not running on
        // the next update.
        if(attachTimer.tick())
        {
            attachTimer.stop();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }
}
