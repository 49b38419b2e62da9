/*
 * Saves the end time of the rare loot crate recharge under one Storage key, with "-1" meaning no
 * recharge. load reads it, defaulting to 24 hours from now when nothing is stored, and forces an
 * active recharge whenever the profile holds fewer than one rare crate.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class RareLootCrateBuilder {
    public static long rechargeEndTime;
    public static boolean rechargeActive;

    public static void reset(){

    }

    public static void resetState() {
        rechargeEndTime = 0;
        rechargeActive = false;
    }

    public static long getRechargeEndTime() {
        return rechargeEndTime;
    }

    public static String getRemainingTime(){
        // Negative once the end time has passed; how that is shown is left to Time.formatDuration.
        long millis = getRechargeEndTime()-PlatformService.getTimeMillis();
        return Time.formatDuration(millis);
    }

    public static void load() {
        // 24*60*60*1000 is 86,400,000 ms, one day from now.
        String timeStr = Storage.getString("rarelootCrateRechargeDestTime", (PlatformService.getCurrentTimeMillis() + (24 * 60 * 60 * 1000)) + "");

        if (timeStr.equals("-1")) {
            rechargeActive = false;
        } else {
            rechargeActive = true;
            rechargeEndTime = Long.parseLong(timeStr);
        }

        // If "-1" was stored, rechargeEndTime keeps its earlier value (0 after resetState), and
        // that value is written back as the active end time.
        if (PlayerProfile.getRareCrateCount() < 1) {
            Storage.putString("rarelootCrateRechargeDestTime", rechargeEndTime + "");
            rechargeActive = true;
        }
    }
}
