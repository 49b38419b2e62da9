package com.taltavik.newgameproject;

/**
 * Fixed texts shown by the game.
 */
public class GameStrings {
    // Put before the name of a plane in the skin select view.
    public static final String namePrefix = "";
}
