/*
 * load reads the stored end time into the static fields. When the player holds no common crate, it
 * turns the recharge on and writes the end time back. resetState zeroes both fields.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * Recharge of the free common crate, one every two hours, kept across sessions like the rare
 * crate's in RareLootCrateBuilder.
 */
public class CommonLootCrateBuilder {
    /**
     * 2 hours is 7,200,000 ms; this fits in int arithmetic before it is widened to long.
     */
    public static final long RECHARGE_MILLIS = 2 * 60 * 60 * 1000;
    public static final String RECHARGE_KEY = "commonlootCrateRechargeDestTime";
    public static long rechargeEndTime;
    public static boolean rechargeActive;

    public static void resetState() {
        rechargeEndTime = 0;
        rechargeActive = false;
    }

    public static void load() {
        // With nothing stored, the first crate is ready two hours from now; "-1" marks no recharge.
        String timeStr = Storage.getString(RECHARGE_KEY, (PlatformService.getCurrentTimeMillis() + RECHARGE_MILLIS) + "");

        if (timeStr.equals("-1")) {
            rechargeActive = false;
        } else {
            rechargeActive = true;
            // Any stored value other than "-1" must parse as a long, or parseLong throws
            // NumberFormatException.
            rechargeEndTime = Long.parseLong(timeStr);
        }

        // Without a common crate in stock the recharge always runs, and its end time is kept.
        if (PlayerProfile.getCommonCrateCount() < 1) {
            // If "-1" was stored, rechargeEndTime was not set above, so the value written is
            // whatever it held before: 0 after resetState.
            Storage.putString(RECHARGE_KEY, rechargeEndTime + "");
            rechargeActive = true;
        }
    }
}
