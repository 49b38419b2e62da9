/*
 * Moves a set of offsets about a shared center for bullets that point back to it. Until scaling
 * begins, update() rotates the offsets without resizing them and moves the center with the
 * spawner; once scaling is on, the center drifts and the offsets grow by scale each frame. Scaling
 * begins either at once (delay 0 or -1 in startTimer) or when the delay timer elapses. The center
 * must be assigned from outside before getBulletX, getBulletY or update are called, and the
 * formation reports finished only after onBulletRemoved has been called once for each offset.
 */
package com.taltavik.newgameproject.FormationBulletSpawner;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class ScaleRotateFormation {
    public BulletSpawner spawner;

    public ArrayList<Point> originalOffsets;
    /**
     * Current offsets from center after rotation and scaling, recomputed from originalOffsets on
     * every update.
     */
    public ArrayList<Point> bullets;

    public Point center;
    public boolean scaling, scrolls, aimed, finished;
    public float minSpeed =.06f, growthRate, scale=1, angle;

    public float angularSpeed =0;

    public Timer timer;
    /**
     * Starts at the number of offsets; each onBulletRemoved call takes one away.
     */
    public int remaining =0;

    public Point drift;

    public ScaleRotateFormation(ArrayList<Point> offsets, float growthRate, float angularSpeed, BulletSpawner spawner){
        this.scaling = false;
        remaining = offsets.size();
        drift =new Point();
        bullets =new ArrayList<>();
        originalOffsets =new ArrayList<>();

        for(int i=0;i<offsets.size();i++) {
            bullets.add(new Point(offsets.get(i)));
            originalOffsets.add(new Point(bullets.get(i)));
        }

        this.angularSpeed = angularSpeed;
        this.growthRate =growthRate;
        scrolls=spawner.patternMoveWithScreen;
        this.spawner =spawner;
        aimed =false;
    }

    public void clear(){
        bullets.clear();
        originalOffsets.clear();
    }

    public float getBulletX(int i){
        return center.x + bullets.get(i).x;
    }

    public float getBulletY(int i){
        return center.y + bullets.get(i).y;
    }

    public void onBulletRemoved(int index){
        remaining--;

        // Uses <= so further calls leave the formation finished.
        if(remaining<=0) {
            finished=true;
        }
    }

    public void deallocate(){
        spawner =null;
        bullets.clear();
        originalOffsets.clear();
    }

    public void startTimer(float timerDuration){
        // A delay of 0 or -1 means scaling starts on the first update with no timer.
        if(timerDuration==-1||timerDuration==0) scaling =true;
        else {
            timer = new Timer(timerDuration);
            timer.startSafely();
        }
    }

    public boolean isFinished(){
        return finished;
    }

    public void update(){
        angle += angularSpeed;
        angle = Utility.normalizeAngle360(angle);

        if(scaling){ //scaling no offset
            // aimed ensures the drift toward the player is set only once, on the first scaling
            // frame.
            if(spawner.targetPlayer&&!aimed) {
                aimed =true;

                    float angleToPlayer = EnemyUtils.angleTowardsPoint(center.x, center.y, ViewGameplay.playerManager.getActivePlayer().getTargetPoint());

                    // Replaces any drift set from outside with one aimed at the player's target
                    // point, at the spawner's bullet speed.
                    drift.x = Utility.cosDegrees(angleToPlayer) * spawner.bulletData.speed;
                    drift.y = -Utility.sinDegrees(angleToPlayer) * spawner.bulletData.speed;

            }
            // scaling
            center.x += drift.x;
            center.y += drift.y;

            // Grows by growthRate/60 per update; for example, a growthRate of 3 adds 0.05 per
            // update and takes scale from 1 to 2 in 20 updates.
            scale +=growthRate/60f;
            float x1, y1;
            for(int i=0;i<bullets.size();i++){
                x1 = originalOffsets.get(i).x;
                y1 = originalOffsets.get(i).y;
                // Computed from the original offset each time, so rotation and scale are absolute
                // values and no per-frame error builds up.
                bullets.get(i).x = Utility.scaledRotateX(0,0,x1,y1,angle,scale,scale);
                bullets.get(i).y = Utility.scaledRotateY(0,0,x1,y1,angle,scale,scale);
            }
            if(scrolls) center.y+= Player.scrollSpeedY;

        }else { //offset no scaling
            if(angularSpeed==0&&spawner.targetPlayer) {
                // With no spin and a player target, the angle is set each frame from the center to
                // the player's position, shifted by 270 degrees.
                angle = (float) (Utility.angleBetweenPoints(center, ViewGameplay.playerManager.getActivePlayer().position) - 270);
                angle = Utility.normalizeAngle360(angle);
            }
            float x1, y1;
            for(int i=0;i<bullets.size();i++){
                x1 = originalOffsets.get(i).x;
                y1 = originalOffsets.get(i).y;
                bullets.get(i).x = Utility.rotatePointX(0,0,x1,y1,angle);
                bullets.get(i).y = Utility.rotatePointY(0,0,x1,y1,angle);
            }
            // The center moves by the spawner's displacement from oldX/oldY, so a formation that
            // is not scaling travels with the spawner.
            float  prevX= spawner.position.x - spawner.oldX;
            float prevY = spawner.position.y - spawner.oldY;
            center.x+=prevX;
            center.y+=prevY;
        }

        // Checked after the branch above, so the first scaling step runs on the update after the
        // timer elapses.
        if(timer!=null&&timer.tick()) {
            scaling =true;
            timer.stop();
        }
    }
}
