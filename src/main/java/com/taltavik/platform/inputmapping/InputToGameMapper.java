/*
 * Four static switches, each set by its own setter, are combined in acceptsInput. The player is
 * looked up through the gameplay view's player manager on every call, so actions go to whichever
 * body is active at that moment.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Hands gameplay actions to the player body in control, unless the game holds them back: input
 * switched off, blocked or locked by a screen over the gameplay (save me, game over), or a menu
 * screen taking the keys (pause, level clear).
 */
public class InputToGameMapper {

    public static boolean enabled = true;
    public static boolean inputBlocked;
    public static boolean locked;
    public static boolean menuMode;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setInputBlocked(boolean value) {
        inputBlocked = value;
    }

    public static void setLocked(boolean value) {
        locked = value;
    }

    public static void setMenuMode(boolean value) {
        menuMode = value;
    }

    public static boolean acceptsInput() {
        // Input passes only with enabled set and none of the other three set; any one of them
        // alone holds input back.
        return enabled && !inputBlocked && !locked && !menuMode;
    }

    public static Player getControlledPlayer() {
        // With no player manager, actions go nowhere.
        if (ViewGameplay.playerManager == null) {
            return null;
        }
        return ViewGameplay.playerManager.getActivePlayer();
    }

    public static void actionPressed(AG2Action action) {
        Player player = getControlledPlayer();
        // A press made while input is held back is dropped, not kept for later.
        if (player != null && acceptsInput()) {
            player.onInputAction(action);
        }
    }

    /**
     * Releases reach the player even while input is held back, so no action stays pressed.
     */
    public static void actionReleased(AG2Action action) {
        Player player = getControlledPlayer();
        if (player != null) {
            player.onInputRelease(action);
        }
    }
}
