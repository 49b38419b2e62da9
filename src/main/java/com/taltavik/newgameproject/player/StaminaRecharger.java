/*
 * Tracks the stamina recharge end time in Storage under rechargeKey, with "-1" meaning idle. A
 * recharge runs only while stamina is below the maximum: startRecharge sets the end time five
 * minutes from now, and refreshRecharge either restarts it or marks it idle. load restores the
 * saved state and reactivates it whenever stamina is not full.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class StaminaRecharger {
    public static long rechargeEndTime;
    public static boolean rechargeActive;
    public static String rechargeKey = "staminaRechargeDestTime";

    public static void reset() {

    }

    public static void resetState() {
        rechargeEndTime = 0;
        rechargeActive = false;
        rechargeKey = "staminaRechargeDestTime";
    }

    public static long getRechargeEndTime() {
        return rechargeEndTime;
    }

    public static String getRemainingTimeText(){
        long millis = getRechargeEndTime()-PlatformService.getTimeMillis();
        // Milliseconds are converted to seconds and cast to int before formatting.
        return Time.formatSeconds((int) Time.toSeconds(millis));
    }
    public static boolean isRecharging(){
        return rechargeActive;
    }

    public static void load() {
        // The default, used when nothing is saved, is 5*60*1000 = 300,000 ms from now.
        String timeStr = Storage.getString(rechargeKey, (PlatformService.getCurrentTimeMillis() + (5 * 60 * 1000)) + "");

        if (timeStr.equals("-1")) {
            rechargeActive = false;
        } else {
            rechargeActive = true;
            rechargeEndTime = Long.parseLong(timeStr);
        }

        // With "-1" stored and stamina below max, the old rechargeEndTime is saved and marked
        // active without a new countdown.
        if (PlayerProfile.stamina < PlayerProfile.maxStamina) {
            Storage.putString(rechargeKey, rechargeEndTime + "");
            rechargeActive = true;
        }
    }


    public static void refreshRecharge() {
        if(PlayerProfile.stamina < PlayerProfile.maxStamina){
            // Each call restarts the full five minutes, discarding any time already elapsed.
            startRecharge();
        }else{
            Storage.putString(rechargeKey, "-1");
            rechargeActive = false;
        }
    }

    public static void startRecharge() {
        // Repeats the stamina check, so a direct call at full stamina changes nothing.
        if (PlayerProfile.stamina < PlayerProfile.maxStamina) {
            rechargeEndTime = PlatformService.getCurrentTimeMillis() + 5 * 60 * 1000;
            Storage.putString(rechargeKey, rechargeEndTime + "");
            rechargeActive = true;
        }
    }
}
