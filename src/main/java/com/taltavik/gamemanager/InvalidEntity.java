/*
 * A single shared GameObject that stands in wherever an entity reference would otherwise be null.
 * It is disabled, untargetable and at 0 HP, and every override either does nothing or keeps that
 * state, so code can call it like any other entity.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The "no entity" object: the parent of entities without a parent and the target of chasers
 * without a target, so such references are never null. It has ID -1, no health, is never
 * updated, never drawn and never collides.
 */
public final class InvalidEntity extends GameObject {
    /**
     * Built eagerly when the class loads; all three accessors return this one object.
     */
    public static final InvalidEntity INSTANCE = new InvalidEntity();

    private InvalidEntity() {
        super(-1);
        name = "InvalidEntity";
        currentHP = 0;
        targetable = false;
        isDisabled = true;
        // Nothing: the placeholder does not act.
    }

    public static InvalidEntity getInstance() {
        return INSTANCE;
    }

    public static InvalidEntity invalid() { return INSTANCE; }

    @Override
    public void update() {
        // Nothing: the placeholder does not act.
    }

    @Override
    public void delayedUpdate() {
        // Nothing: the placeholder does not act.
    }

    @Override
    public void resetGameObject() {
        currentHP = 0;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        // Nothing: the placeholder does not act.
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // Nothing: the placeholder does not act.
    }

    @Override
    public void animationStateComplete(int animationId) {
        // Nothing: the placeholder does not act.
    }

    @Override
    public void takeDamage(Entity source, float damage) {
        // Any damage leaves it at 0 HP, with no immunity check.
        currentHP = 0;
    }

    @Override
    public void setRemove(boolean remove) {
        // The shared placeholder is never removed from anything.
        this.remove = false;
    }
}
