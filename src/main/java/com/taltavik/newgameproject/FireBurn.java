/*
 * Keeps a static list of burning entities. _initStatic replaces it with an empty list when a new
 * session begins.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Entities that are burning. A new session starts with none.
 */
public class FireBurn {
    public static ArrayList<Entity> burning = new ArrayList<>();

    public static void _initStatic() {
        burning = new ArrayList<>();
    }
}
