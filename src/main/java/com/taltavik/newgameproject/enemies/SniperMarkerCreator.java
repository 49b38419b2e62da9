/*
 * Keeps the count that SniperMarker.fireMissile raises for each missile call, reset to zero by
 * _initStatic.
 */
package com.taltavik.newgameproject.enemies;

/**
 * Level-wide count of the sniper missiles the marks have called in, cleared with the gameplay
 * statics.
 */
public class SniperMarkerCreator {
    public static int markersFired;

    public static void _initStatic() {
        markersFired = 0;
    }
}
