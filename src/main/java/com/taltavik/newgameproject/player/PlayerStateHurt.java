/*
 * Hurt state with id 15. On entry it records the previous state's id, plays a hurt animation
 * chosen by hurt type and character type, shakes the camera and plays a sound. Each update
 * releases any stored hit entity before the base update runs. Every transition check drops a held
 * item, and any action input received while hurt sends the player to the state with id 121.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;

public class PlayerStateHurt extends PlayerState {
    public Entity hitEntity;
    public int previousStateId;
    public boolean hurtRequested;
    public int hurtType;
    public boolean updating = false;

    public PlayerStateHurt(Player player, PlayerStateManager manager) {
        super(player, manager);
        stateId = 15;
    }

    @Override
    public void update() {

        if (updating) {
            return;
        }
        updating = true;

        // The hit entity is deallocated and cleared on every update, so a stored entity lasts at
        // most until the next update.
        if (hitEntity != null) {
            hitEntity._deallocateClass();
        }
        hitEntity = null;

        super.update();

        updating = false;
    }

    @Override
    public void onEnter(PlayerState fromState) {
        // fromState must not be null; the manager passes the empty state instead of null on its
        // first entry.
        previousStateId = fromState.stateId;
        playHurtAnimation();
        // Cleared after entry so an action from an earlier stay does not carry over; only input
        // received in this stay ends the hurt.
        hurtRequested = false;
    }

    @Override
    public void onExit(PlayerState toState) {
        hitEntity = null;
    }

    @Override
    public void onAction(int inputIndex) {
        hurtRequested = true;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float trackTime, String eventName) {
    }

    @Override
    public PlayerState nextState() {
        // This runs on every check while hurt, not just once, so an item picked up during the hurt
        // is dropped again on the next check.
        if (player.heldItem != null) {
            player.dropHeldItem();
        }

        return checkTransition();
    }

    public PlayerState checkTransition() {
        if (hurtRequested) {
            // Id 121 is the plane fly state in the manager's table, so a hurt ends with a return
            // to flight.
            return manager.getState(121);
        }
        return null;
    }

    public void playHurtAnimation() {
        // A hurtType of 2 overrides the character choice. Otherwise the order is type 3, type 2,
        // type 1 in the air, then default; for example, type 1 on the ground gets the default
        // animation.
        if (hurtType == 2) {
            player.animation.setAnimation(player.animNames.hurtAnim, false, 1);
        } else {
            if (player.characterType == 3) {
                player.animation.setAnimation(player.animNames.hurtAnimType3, false, 1);
            } else if (player.characterType == 2) {
                player.animation.setAnimation(player.animNames.hurtAnimType2, false, 1);
            } else if (player.characterType == 1 && !player.isOnGround) {
                player.animation.setAnimation(player.animNames.hurtAirAnim, false, 1);
            } else {
                player.animation.setAnimation(player.animNames.hurtDefaultAnim, false, 1);
            }
        }
        String msg = Debug.debugMode ? "Player Hurt" : null;
        CameraController.playSpineShake(Constants.CAM_SHAKE.hurtShake, 1, msg);
        SoundManager.setSoundLooping(363, false);
    }
}
