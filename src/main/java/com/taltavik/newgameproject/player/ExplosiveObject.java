/*
 * Holds one static list shared by all explosive objects: _initStatic swaps in a new list, while
 * resetStatic empties the existing one, so code still holding that list sees it cleared.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Shared state of the explosive objects: the ones going off in the current level, emptied when
 * gameplay is reset.
 */
public class ExplosiveObject {
    public static ArrayList exploding = new ArrayList();

    public static void _initStatic() {
        exploding = new ArrayList();
    }

    public static void resetStatic() {
        if (exploding != null) {
            exploding.clear();
        }
    }
}
