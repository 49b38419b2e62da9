/*
 * Holds the player and manager shared by every state and turns the subclass hooks into the
 * transition protocol. update() and refresh() drive nextState(), while enterState and exitState
 * wrap onEnter and onExit so the manager only needs the public calls. Subclasses supply the
 * transition test, the enter and exit work, input handling and animation event handling.
 */
package com.taltavik.newgameproject.player;

/**
 * One state of the player's state machine. Each frame update asks nextState() for a transition;
 * a non-null answer other than this state is handed to the manager, which exits this state and
 * enters the next one.
 */
public abstract class PlayerState {
    public Player player;
    public PlayerStateManager manager;
    /**
     * The key the manager registers this state under (see PlayerStateManager).
     */
    public int stateId;

    public PlayerState(Player player, PlayerStateManager manager) {
        this.player = player;
        this.manager = manager;
    }

    public static void reset() {

    }

    public void update() {
        PlayerState next = nextState();
        // Both null and this mean stay, and the test is by identity, so only a different state
        // object causes a change.
        if (next != null && next != this) {
            manager.changeState(next);
        }
    }

    public void enterState(PlayerState fromState) {
        onEnter(fromState);
    }

    public void exitState(PlayerState toState) {
        onExit(toState);
    }

    /**
     * Runs the transition check once more outside the frame update.
     */
    public void refresh() {
        update();
    }

    /**
     * Where a revive leads from this state; null keeps the current state.
     */
    public PlayerState getReviveState() {
        return null;
    }

    public abstract PlayerState nextState();

    public abstract void onEnter(PlayerState fromState);

    public abstract void onExit(PlayerState toState);

    public abstract void onAction(int inputIndex);

    public abstract void onAnimationEvent(int trackIndex, float trackTime, String eventName);
}
