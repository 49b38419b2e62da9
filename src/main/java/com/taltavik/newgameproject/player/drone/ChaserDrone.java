/*
 * Loads the chaser drone skeleton through BitmapCacher once. loaded stays false while the skeleton
 * is null, so a later call tries again, and resetStatic forces a reload.
 */
package com.taltavik.newgameproject.player.drone;

import com.taltavik.newgameproject.BitmapCacher;

/**
 * Static data of the chaser drone: its skeleton is loaded with the gameplay data, before a drone
 * booster needs it.
 */
public class ChaserDrone {
    public static boolean loaded;

    public static void loadStaticData() {
        if (!loaded) {
            BitmapCacher.loadChaserDrone();
            loaded = BitmapCacher.chaserDroneSkeleton != null;
        }
    }

    public static void resetStatic() {
        loaded = false;
    }
}
