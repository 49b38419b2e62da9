/*
 * Plane flight state with id 121, entered at startup and after a hurt. It keeps the base nextState
 * order but makes input handling and speed computation do nothing. Position is therefore driven
 * only by planeTarget, which onEnter sets to the current position and applyMovement shifts by the
 * SimpleObject instance's vertical movement each frame. After moving, it picks a left, right or
 * fly animation from the x change since oldX, unless the idle, landing, takeoff or index 0
 * animation is playing. It never requests a transition.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SimpleObject;

public class PlayerStatePlaneFly extends PlayerStateMoveAbstract {
    public boolean landed;
    /**
     * Uses its own flag because super.update() checks the base class's updating flag. Both guard
     * the same call chain.
     */
    public boolean updating2 = false;

    public PlayerStatePlaneFly(Player player, PlayerStateManager manager) {
        super(player, manager);
        stateId = 121;
    }

    @Override
    public void update() {
        if (updating2) {
            return;
        }
        updating2 = true;

        super.update();

        updating2 = false;
    }

    public PlayerState checkTransition() {
        return null;
    }

    @Override
    public void onEnter(PlayerState fromState) {
        player.planeTarget.x = player.position.x;
        player.planeTarget.y = player.position.y;
        landed = false;

        // Sets a 0.2 crossfade in both directions between each pair of the right, left and fly
        // animations, so direction changes blend instead of snapping.
        player.animation.spineSkeleton.setMixByIndex(Constants.SF2.PLAYER_ANIMS.RIGHT, Constants.SF2.PLAYER_ANIMS.FLY, 0.2f);
        player.animation.spineSkeleton.setMixByIndex(Constants.SF2.PLAYER_ANIMS.LEFT, Constants.SF2.PLAYER_ANIMS.FLY, 0.2f);

        player.animation.spineSkeleton.setMixByIndex(Constants.SF2.PLAYER_ANIMS.FLY, Constants.SF2.PLAYER_ANIMS.RIGHT, 0.2f);
        player.animation.spineSkeleton.setMixByIndex(Constants.SF2.PLAYER_ANIMS.FLY, Constants.SF2.PLAYER_ANIMS.LEFT, 0.2f);

        player.animation.spineSkeleton.setMixByIndex(Constants.SF2.PLAYER_ANIMS.LEFT, Constants.SF2.PLAYER_ANIMS.RIGHT, 0.2f);
        player.animation.spineSkeleton.setMixByIndex(Constants.SF2.PLAYER_ANIMS.RIGHT, Constants.SF2.PLAYER_ANIMS.LEFT, 0.2f);
    }

    @Override
    public void onExit(PlayerState toState) {
        if (player.characterType == 1) {
            // Only character type 1 has its landing progress set to full when leaving flight.
            player.landingProgress = 1.0f;
        }
    }

    @Override
    public void onAction(int inputIndex) {
    }

    @Override
    public void onAnimationEvent(int trackIndex, float trackTime, String eventName) {
    }

    @Override
    public PlayerState nextState() {
        // The base runs resetTargetSpeed, the empty handleInput and this class's applyMovement,
        // then returns null, so execution always continues below.
        PlayerState returnState = super.nextState();
        if(returnState != null) return returnState;

        if (player.animation.spineSkeleton.animationIndex != Constants.SF2.PLAYER_ANIMS.IDLE
                && player.animation.spineSkeleton.animationIndex != Constants.SF2.PLAYER_ANIMS.LANDING
                && player.animation.spineSkeleton.animationIndex != Constants.SF2.PLAYER_ANIMS.TAKEOFF
                && player.animation.spineSkeleton.animationIndex != 0) {
            // A 2-unit threshold filters out jitter. For example, x going from 100 to 97 plays
            // LEFT, while 100 to 99 plays FLY.
            if (player.position.x < player.oldX && Math.abs(player.position.x - player.oldX) > 2) {
                player.animation.setAnimation(Constants.SF2.PLAYER_ANIMS.LEFT, false, -1);
            } else if (player.position.x > player.oldX && Math.abs(player.position.x - player.oldX) > 2) {
                player.animation.setAnimation(Constants.SF2.PLAYER_ANIMS.RIGHT, false, -1);
            } else {
                player.animation.setAnimation(Constants.SF2.PLAYER_ANIMS.FLY, false, -1);
            }
        }

        return checkTransition();
    }

    @Override
    public void applyMovement() {
        float diffX = 0, diffY = 0;
        if (SimpleObject.getInstance() != null) {
            diffX = SimpleObject.getInstance().position.x - SimpleObject.getInstance().oldX;
            diffY = SimpleObject.getInstance().position.y - SimpleObject.getInstance().oldY;

            // Only the object's vertical movement is added to the target, so the plane follows it
            // up and down while the x target stays where onEnter put it.
            player.planeTarget.y += diffY;
        }

        player.position.x = Utility.interpolate(player.position.x, player.planeTarget.x, 1f);

        player.position.y = Utility.interpolate(player.position.y, player.planeTarget.y, 1f);
    }

    @Override
    public void handleInput() {
    }

    @Override
    public void computeTargetSpeed() {
    }
}
