/*
 * Base for horizontal movement states. Each transition check resets the target speed, rebuilds it
 * from left/right input, then eases the x velocity toward it and moves the position. It never
 * requests a transition itself, and subclasses can override the input, speed and movement steps.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Utility;

public abstract class PlayerStateMoveAbstract extends PlayerState {
    public float targetSpeed;
    public float smoothing = 0.2f;
    public boolean updating = false;

    public static void reset(){

    }
    public PlayerStateMoveAbstract(Player player, PlayerStateManager manager) {
        super(player, manager);
    }

    @Override
    public void update() {
        if (updating) {
            return;
        }

        updating = true;
        super.update();
        updating = false;
    }

    @Override
    public PlayerState nextState() {
        // The reset comes first, so with no key held the target stays 0 and applyMovement slows
        // the player down.
        resetTargetSpeed();
        handleInput();
        applyMovement();
        return null;
    }

    public float getSpeedMultiplier() {
        return PlayerInventory.getEquipped(player).itemType == 7 ? player.speedBoost : 1f;
    }

    public float smoothVelocity(float value) {
        // A target of 0 uses the deadzone lerp toward rest; any other target is approached by
        // interpolation with smoothing 0.2.
        if (value == 0) {
            return Utility.deadzoneLerp(player.velocity.x, smoothing);
        } else {
            return Utility.interpolate(player.velocity.x, value, smoothing);
        }
    }

    public void applyMovement() {
        if (player.braking) {
            player.velocity.x = smoothVelocity(0);
        } else {
            player.velocity.x = smoothVelocity(targetSpeed);
        }

        // velocity.x is a magnitude and movingDirection gives the sign. For example, speed 100,
        // direction -1 and deltaTime 0.016 move x by -1.6.
        player.position.x += player.velocity.x * player.movingDirection * player.deltaTime;
    }

    public void handleInput() {
        if (player.leftPressed) {
            player.facingDirection = -1;
            player.movingDirection = -1;
            computeTargetSpeed();
        }

        // If both keys are held, right is checked last and sets the direction; the speed is the
        // same either way.
        if (player.rightPressed) {
            player.facingDirection = 1;
            player.movingDirection = 1;
            computeTargetSpeed();
        }
    }

    public void computeTargetSpeed() {
        // Slope scales by the cosine: at 60 degrees the base speed halves. An equipped item of
        // type 7 multiplies in player.speedBoost.
        targetSpeed = Player.BASE_SPEED * Utility.cosDegrees(player.slopeAngle) * getSpeedMultiplier();
    }

    public void resetTargetSpeed() {
        targetSpeed = 0;
    }

}
