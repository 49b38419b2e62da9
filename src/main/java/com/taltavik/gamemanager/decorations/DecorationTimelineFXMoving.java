/*
 * Moves a timeline FX decoration along its path way each frame before the parent update places and
 * advances the effect at the new position.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Timeline FX decoration that travels along its path way, its effect following it.
 */
public class DecorationTimelineFXMoving extends DecorationTimelineFX {

    public DecorationTimelineFXMoving(EntityMapInfo info) {
        super(info);
    }

    @Override
    public void update() {
        if (pathWay != null) {
            // The path supplies a new velocity from the current one. The position then moves by
            // movementSpeed times it, and super.update() then puts the effect there.
            velocity = pathWay.computeVelocity(position, velocity, movementSpeed, pathType);
            position.x += movementSpeed * velocity.x;
            position.y += movementSpeed * velocity.y;
        }
        super.update();
    }
}
