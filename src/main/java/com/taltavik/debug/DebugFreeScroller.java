/*
 * Holds the single static switch the gameplay view reads to decide whether the camera follows the
 * player.
 */
package com.taltavik.debug;

/**
 * "Free Scroller" option of the debug menu: while active, the gameplay view stops moving the
 * camera with the player, so the map can be scrolled freely.
 */
public class DebugFreeScroller {

    public static boolean active;
}
