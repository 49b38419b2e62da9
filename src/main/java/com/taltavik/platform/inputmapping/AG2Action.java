/*
 * Reordering these changes their ordinals, and with them the input indexes the player receives.
 */
package com.taltavik.platform.inputmapping;

/**
 * The gameplay actions a player body reacts to, whatever key, button or stick gave them. The
 * ordinal is the input index handed on to the player's state controller.
 */
public enum AG2Action {
    LEFT,
    RIGHT,
    UP,
    DOWN,
    JUMP,
    SHOOT
}
