/*
 * Holds a single global menu-selection flag; reset clears it, and other code has to set it.
 */
package com.taltavik.gamemanager;

/**
 * Whether key and controller selection of menu items is in use: on while a screen with
 * selectable items is shown, off again when gameplay takes over.
 */
public class Selector {
    public static boolean active;

    public static void reset() {
        active = false;
    }
}
