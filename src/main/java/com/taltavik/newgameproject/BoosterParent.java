/*
 * Base class for boosters that supplies empty or no-op versions of every GameObject hook;
 * onCollision always reports no collision. Subclasses override only what they need, and activate
 * is the hook Boosters.activateCurrent calls.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

public class BoosterParent extends GameObject {
    public BoosterParent(int instanceID, EntityMapInfo info) {
        super(instanceID, info);
    }

    @Override
    public void update() {

    }

    @Override
    public void animationEvent(int playerState, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int nextState) {

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Does nothing by default; subclasses such as the airstrike booster override it.
     */
    public void activate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
    }
}
