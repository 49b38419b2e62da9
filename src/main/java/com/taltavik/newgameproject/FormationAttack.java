/*
 * Holds one static counter, which resetStatic and _initStatic both set back to zero.
 */
package com.taltavik.newgameproject;

/**
 * Counts the formation attacks launched in a level, so waves can tell the first attack from the
 * later ones.
 */
public class FormationAttack {
    public static int attacksLaunched;

    public static void _initStatic() {
        attacksLaunched = 0;
    }

    public static void resetStatic() {
        _initStatic();
    }
}
