/*
 * Carries the fire stream's damage. Each pooled instance is an axis-aligned box that travels along
 * its spawn direction at speed 17 and marks itself for removal after 0.9 seconds. Its bounds
 * mirror the collision box, which updateCollision resizes each update to enclose the 200 by 100
 * box turned by the travel angle.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

public class PlayerFireStreamBulletCollider extends Bullet {
    public static ObjectPool pool;
    public static int currentID;

    public static final float WIDTH = 200;
    public static final float HEIGHT = 100;

    private Timer removeTimer;

    private Timer resetTimer;

    public static PlayerFireStreamBulletCollider generateFireGunBullet(BulletData data) {
        PlayerFireStreamBulletCollider bullet = (PlayerFireStreamBulletCollider) pool.obtain(PlayerFireStreamBulletCollider.class);
        // currentID records the UID of the newest collider before that collider is initialized.
        currentID = bullet.UID;
        bullet.initialize(data);
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjectList.add(bullet);
        return bullet;
    }

    public PlayerFireStreamBulletCollider() {
        super(123, 1);
        collision = new CollisionAABB(this);
        collision.setLayer("playerBullet");
        gunType = 13;
        removeTimer = new Timer(0.9f);
        resetTimer = new Timer(0.5f);
        movementSpeed = 17;
    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    public void initialize(BulletData data) {
        initialize();

        readBulletData(data);

        this.maxHP = currentHP = data.hp;

        setRemove(false);

        // The initial bounds are 200 wide and 2 × HEIGHT = 200 tall around position, until
        // updateObjectBounds replaces them with the collision box.
        left = position.x - (WIDTH / 2f);
        right = position.x + (WIDTH / 2f);
        top = position.y - HEIGHT;
        bottom = position.y + HEIGHT;

        // A purely horizontal velocity gives an angle of 0 or 180 directly; otherwise atan2Degrees
        // receives x and the negated y.
        if (velocity.y == 0) {
            angle = velocity.x > 0 ? 0 : 180;
        } else {
            float yOffSet = -velocity.y;
            angle = Utility.atan2Degrees(velocity.x, yOffSet);
        }

        damagedObject.removeAll();
        // The collision box starts as a 100 by 100 square; updateCollision later sets the rotated
        // size.
        collision.bounds.setSize(HEIGHT, HEIGHT);
        updateObjectBounds();

        removeTimer.startSafely();
        resetTimer.startSafely();

        postInitialize(data);
    }

    @Override
    public void onBulletDie() {

    }

    public void onObstacleCollision(GameObject obstacle) {

    }

    @Override
    public void onCollisionBullet(GameObject collider) {

    }

    @Override
    public void onCollisionFirstHit(GameObject collider) {

    }

    public void onGroundCollision(Collision collision) {

    }

    @Override
    public void onDestroy() {
        // A still-running life timer is stopped before the instance goes back to the pool.
        if (removeTimer.isRunning()) {
            removeTimer.stop();
        }
        pool.release(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // This draws outlines of the collision shape and the bounds, not a sprite.
        collision.paint(polygonSpriteBatch, cameraPoint);
        drawBounds(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void updateBullet() {
        if (removeTimer.advance(deltaTime)) {
            removeTimer.stop();
            setRemove(true);
        }

        if (resetTimer.advance(deltaTime)) {
            // Clearing the hit list every 0.5 s lets targets already recorded be hit again within
            // the collider's life.
            damagedObject.removeAll();
        }

        BulletUtils.advancePosition(this, movementSpeed);
    }

    @Override
    public void updateCollision() {
        // For example, angle 0 gives 200 by 100, angle 90 gives 100 by 200, and angle 45 gives
        // about 212 by 212.
        float a = angle;

        // axis-aligned extent of the WIDTH x HEIGHT box rotated by the travel angle
        float width = (HEIGHT * Math.abs(Utility.sinDegrees(a)) + WIDTH * Math.abs(Utility.cosDegrees(a)));
        float height = (WIDTH * Math.abs(Utility.sinDegrees(a)) + HEIGHT * Math.abs(Utility.cosDegrees(a)));

        collision.bounds.setSize(Math.abs(width), Math.abs(height));
    }

    @Override
    public void updateObjectBounds() {
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();
    }
}
