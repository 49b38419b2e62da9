/*
 * Loads the machine gun drone skeletons through BitmapCacher once. Success is judged by
 * machineGunDroneSkeleton alone; a null result leaves loaded false so a later call tries again,
 * and resetStatic forces a reload.
 */
package com.taltavik.newgameproject.player.drone;

import com.taltavik.newgameproject.BitmapCacher;

/**
 * Static data of the machine gun drone: both of its skeletons are loaded with the gameplay data,
 * before a drone booster needs them.
 */
public class MachineGunDrone {
    public static boolean loaded;

    public static void loadStaticData() {
        if (!loaded) {
            BitmapCacher.loadMachineGunDrones();
            loaded = BitmapCacher.machineGunDroneSkeleton != null;
        }
    }

    public static void resetStatic() {
        loaded = false;
    }
}
