/*
 * A do-nothing player state with id -1: it adds nothing to the base update, never requests a
 * transition, and on entry only switches the player to the empty animation. The manager uses it as
 * the previous state when it enters its first real state.
 */
package com.taltavik.newgameproject.player;

/**
 * Represents the EMPTY state.
 * This state essentially does nothing.
 */
public class PlayerStateEmpty extends PlayerState {
    public boolean updating = false;

    public PlayerStateEmpty(Player player, PlayerStateManager manager) {
        super(player, manager);
        stateId = -1;
    }

    public static void reset() {

    }

    @Override
    public void update() {

        // Re-entrant calls are dropped, so if super.update() leads back here, the nested call
        // returns at once instead of recursing.
        if (updating) {
            return;
        }
        updating = true;

        super.update();

        updating = false;
    }

    public PlayerState checkTransition() {
        return null;
    }

    @Override
    public void onEnter(PlayerState fromState) {
        player.animation.setAnimation(player.animNames.emptyAnim, false, -1);
    }

    @Override
    public void onExit(PlayerState toState) {
    }

    @Override
    public void onAction(int inputIndex) {
    }

    @Override
    public void onAnimationEvent(int trackIndex, float trackTime, String eventName) {
    }

    @Override
    public PlayerState nextState() {
        // Always null, so the state never leaves by itself; only the manager's changeState moves
        // the player out.
        return checkTransition();
    }

}
