/*
 * Delegates to MachineGunDrone, so both drones share its skeletons and its loaded flag.
 */
package com.taltavik.newgameproject.player.drone;

/**
 * The machine gun drone that stays for the whole level; it shares the machine gun drone's data.
 */
public class MachineGunDroneUnlimited {
    public static void initStaticData() {
        MachineGunDrone.loadStaticData();
    }
}
