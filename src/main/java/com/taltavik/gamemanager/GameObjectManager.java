/*
 * Sets Entity.lastUID, the static counter that entity ids are handed out from, back to 0 so a new
 * game starts its ids over.
 */
package com.taltavik.gamemanager;

/**
 * The static state shared by all game objects that a new game starts from scratch: the counter
 * the entity ids (UIDs) are handed out from.
 */
public class GameObjectManager {

    /**
     * Called by StaticInitializer when the game is set up again: ids start over from 1.
     */
    public static void reset() {
        Entity.lastUID = 0;
    }
}
