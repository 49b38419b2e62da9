/*
 * A map object that moves at a constant velocity read from its map attributes, and registers
 * itself as the one current instance that other code finds through getInstance or getCurrent. It
 * draws nothing and ignores collisions and animation events.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

/**
 * A moving frame of reference placed in a map (e.g. a carrier the fight takes place on): it
 * moves by its "velocityX"/"velocityY" attributes, and while it exists bullets move with it and
 * screen effects are shifted back by its displacement, so both stay in place on the carrier.
 */
public class SimpleObject extends GameObject {
    /**
     * Holds the instance constructed last; a newer instance replaces an older one.
     */
    private static SimpleObject current;

    // The velocity under the names its readers use; they move by it times their deltaTime, as
    // this object does.
    public final Point displacement = velocity;
    public final Point moveVelocity = velocity;
    // Velocity given by the map, restored when the object is reset.
    private final float startVelocityX;
    private final float startVelocityY;

    public SimpleObject(EntityMapInfo info) {
        super(439, info);
        // A missing attribute counts as 0; a value that is not a number makes parseFloat throw.
        startVelocityX = Float.parseFloat((String) info.attributes.getOrDefault("velocityX", "0"));
        startVelocityY = Float.parseFloat((String) info.attributes.getOrDefault("velocityY", "0"));
        velocity.set(startVelocityX, startVelocityY);
        current = this;
    }

    public static SimpleObject getInstance() {
        return current;
    }

    public static SimpleObject getCurrent() {
        return current;
    }

    public static void _initStatic() {
        current = null;
    }

    @Override
    public void update() {
        position.x += velocity.x * deltaTime;
        // The motion is constant, with no gravity and no collision checks.
        position.y += velocity.y * deltaTime;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {
        // Only velocity is restored; the position stays where movement left it.
        velocity.set(startVelocityX, startVelocityY);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void _deallocateClass() {
        // The check keeps an older, replaced instance from clearing a newer current one.
        if (current == this) {
            current = null;
        }
        super._deallocateClass();
    }
}
