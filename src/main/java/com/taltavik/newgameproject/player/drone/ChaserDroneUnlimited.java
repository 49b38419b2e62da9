/*
 * Delegates to ChaserDrone, so both drones share one skeleton and one loaded flag.
 */
package com.taltavik.newgameproject.player.drone;

/**
 * The chaser drone that stays for the whole level; it shares the chaser drone's data.
 */
public class ChaserDroneUnlimited {
    public static void initStaticData() {
        ChaserDrone.loadStaticData();
    }
}
