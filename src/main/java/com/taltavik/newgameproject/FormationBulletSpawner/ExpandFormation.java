/*
 * Holds a group of bullets in a rotating formation around a spawner while they fade in, then
 * launches them all at once. The constructor freezes each bullet, makes it fully transparent and
 * starts a delay timer. Each update() moves every bullet part of the way toward its rotated offset
 * from the spawner, adds the spawner's own movement, and raises alpha with progress. Once progress
 * reaches 1 and the timer has elapsed, the next update gives each bullet a velocity according to
 * the spawner's pattern type and sets finished for the manager to collect.
 */
package com.taltavik.newgameproject.FormationBulletSpawner;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class ExpandFormation {
    public BulletSpawner spawner;
    /**
     * Private copies of the caller's offsets, matched to bullets by index; each is a resting
     * position relative to the spawner before rotation by angle.
     */
    public ArrayList<Point> offsets;
    public ArrayList<Bullet> bullets;

    public Timer timer;
    /**
     * Stays true from the first frame the delay timer reports elapsed, so release waits for both
     * the delay and full progress, whichever comes last.
     */
    public boolean timerElapsed =false;

    /**
     * progress runs from 0 to 1 and is also written as each bullet's alpha; angle is the
     * formation's accumulated rotation in degrees.
     */
    public float progress=0, angle;
    public boolean finished =false;
    public float initialAngle =0;

    public ExpandFormation(ArrayList<Point> offsets, ArrayList<Bullet> bullets, BulletSpawner spawner){
        this.spawner = spawner;
        this.offsets =new ArrayList<>();
        this.bullets =new ArrayList<>();

        // Read once from the spawner's patternRadii map keyed by the offsets list and used only in
        // shapeExpand mode; a missing entry makes the unboxing to float throw
        // NullPointerException.
        initialAngle =(Float) spawner.patternRadii.get(offsets);

        // The loop is bounded by bullets, so offsets must hold at least as many points as there
        // are bullets.
        for(int i=0;i<bullets.size();i++) {
            this.offsets.add(new Point(offsets.get(i)));
            ((CustomBullet)bullets.get(i)).holdPosition=true;
            ((CustomBullet)bullets.get(i)).tintColor.a =0;
            this.bullets.add(bullets.get(i));
        }

        // The delay starts now, so it runs at the same time as the fade-in rather than after it.
        timer =new Timer(spawner.patternShootDelay);
        timer.startSafely();
    }

    public void cleanup(){
    }

    public boolean isFinished(){
        return finished;
    }

    public void update(){
        Point velocity;
        float bulletSpeed, angleToPlayer;
        if(timer!=null&&timer.tick())
            timerElapsed = true;

        // Checked before progress advances, so release comes at the earliest on the update after
        // progress first reaches 1.
        if(progress>=1&&timerElapsed) {
            if(timer!=null) timer.stop();

            for(int i=0;i<bullets.size();i++) {
                ((CustomBullet) bullets.get(i)).holdPosition = false;
                // Every mode writes into the bullet's existing velocity Point, scaled by that
                // bullet's own movementSpeed.
                if (spawner.patternShootType == BulletSpawner.PatternShootType.shapeExpand) {
                    Point intersection = Utility.scaledDelta(spawner.position.x + Point.ZERO.x,
                            spawner.position.y + Point.ZERO.y, ((CustomBullet) bullets.get(i)).position.x
                            , ((CustomBullet) bullets.get(i)).position.y, initialAngle);
                    velocity = ((CustomBullet) bullets.get(i)).velocity;
                    bulletSpeed = ((CustomBullet) bullets.get(i)).movementSpeed;
                    velocity.x =intersection.x* bulletSpeed;
                    velocity.y =intersection.y* bulletSpeed;
                } else if (spawner.patternShootType == BulletSpawner.PatternShootType.circularExpand) {
                    // The direction runs from the spawner out through the bullet, so a ring flies
                    // radially outward; y is negated when the angle becomes a velocity.
                    angleToPlayer = (float) Utility.angleBetween(spawner.position.x, spawner.position.y, ((CustomBullet) bullets.get(i)).position.x
                            , ((CustomBullet) bullets.get(i)).position.y);
                    velocity = ((CustomBullet) bullets.get(i)).velocity;
                    bulletSpeed = ((CustomBullet) bullets.get(i)).movementSpeed;
                    velocity.x =Utility.cosDegrees(angleToPlayer)* bulletSpeed;
                    velocity.y =-Utility.sinDegrees(angleToPlayer)* bulletSpeed;
                }
                else {
                    if (spawner.targetPlayer) {
                        angleToPlayer = EnemyUtils.angleTowardsPoint(spawner.position.x, spawner.position.y, ViewGameplay.playerManager.getActivePlayer().getTargetPoint());
                        velocity = ((CustomBullet) bullets.get(i)).velocity;
                        bulletSpeed = ((CustomBullet) bullets.get(i)).movementSpeed;
                        velocity.x =Utility.cosDegrees(angleToPlayer)* bulletSpeed;
                        velocity.y =-Utility.sinDegrees(angleToPlayer)* bulletSpeed;
                    } else {
                        // With no player target and no angle range, the bullet keeps whatever
                        // velocity it already had.
                        if (spawner.angleRange != null) {
                            // Drawn separately for each bullet, so bullets in one formation may
                            // get different angles.
                            float bulletAngle = spawner.angleRange.nextValue();
                            if (spawner.addSelfRotationToAngleRange) bulletAngle += spawner.rotation;
                            velocity = ((CustomBullet) bullets.get(i)).velocity;
                            bulletSpeed = ((CustomBullet) bullets.get(i)).movementSpeed;
                            velocity.x =Utility.cosDegrees(bulletAngle)* bulletSpeed;
                            velocity.y =-Utility.sinDegrees(bulletAngle)* bulletSpeed;
                        }
                    }
                }
            }
            timerElapsed = false;
            // Drops only this formation's references; the released bullets go on with their new
            // velocities.
            bullets.clear();
            finished=true;
            return;
        }

        // Example: a shootFrameInterval of 0.05 reaches progress 1 after 20 updates; with 0,
        // progress never reaches 1 and the formation never releases.
        progress +=spawner.shootFrameInterval;
        if(progress>=1) progress=1;
        angle += spawner.patternAngularVelocity;
        angle = Utility.normalizeAngle360(angle);
        float interpolationFactor;
        for(int i=0;i<bullets.size();i++) {
            float x1 =((CustomBullet)bullets.get(i)).position.x;
            float y1 = ((CustomBullet)bullets.get(i)).position.y;
            // The target is offset i rotated by angle about the origin, then placed relative to
            // the spawner's current position.
            float x2 =spawner.position.x + Utility.rotatePointX(0, 0, offsets.get(i).x, offsets.get(i).y, angle);
            float y2 =spawner.position.y + Utility.rotatePointY(0, 0, offsets.get(i).x, offsets.get(i).y, angle);
            // Clamps the step into the range 0.06 to 1, so 0.02 gives 0.06, 0.3 stays 0.3 and 2
            // gives 1; each frame the bullet covers that fraction of its remaining distance and
            // eases into place.
            if(spawner.shootFrameInterval>.06f) interpolationFactor =spawner.shootFrameInterval>1?1: spawner.shootFrameInterval;
            else interpolationFactor =.06f;
            ((CustomBullet)bullets.get(i)).position.x = Utility.interpolate(x1,x2, interpolationFactor);
            ((CustomBullet)bullets.get(i)).position.y = Utility.interpolate(y1,y2, interpolationFactor);
            // The spawner's displacement from oldX/oldY is added after interpolation, so the whole
            // formation follows the spawner without lagging behind it.
            float prevX = spawner.position.x - spawner.oldX;
            float prevY = spawner.position.y - spawner.oldY;
            ((CustomBullet)bullets.get(i)).position.x+=prevX;
            ((CustomBullet)bullets.get(i)).position.y+=prevY;
            ((CustomBullet)bullets.get(i)).tintColor.a =progress;
        }
    }

    public void deallocate(){
        bullets.clear();
        spawner =null;
        offsets.clear();
    }
}
