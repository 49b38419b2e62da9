/*
 * Loads the heavy drone skeleton through BitmapCacher once. loaded stays false while the skeleton
 * is null, so a later call tries again, and resetStatic forces a reload.
 */
package com.taltavik.newgameproject.player.drone;

import com.taltavik.newgameproject.BitmapCacher;

/**
 * Static data of the heavy drone: its skeleton is loaded with the gameplay data, before a drone
 * booster needs it.
 */
public class HeavyDrone {
    public static boolean loaded;

    public static void loadStaticData() {
        if (!loaded) {
            BitmapCacher.loadHeavyDrone();
            loaded = BitmapCacher.heavyDroneSkeleton != null;
        }
    }

    public static void resetStatic() {
        loaded = false;
    }
}
