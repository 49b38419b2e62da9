/*
 * Keeps a global difficulty meter that win and lose streaks push up or down, and turns it into
 * multipliers for enemy HP, player HP and enemy bullet damage. loadConfig reads thresholds and
 * factors from the current level's JSON unless DDA is enabled. onWin and onLose always count
 * streaks but move the meter only while enabled. A positive meter favours the enemy and a negative
 * one the player; a triggered streak on the opposite side first snaps the meter to 0 before
 * stepping it.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.sf2.dda.DDA;

import org.json.JSONObject;

public class DynamicDifficulty {

    public static boolean enabled = true;
    public static int winStreakThreshold;
    public static int loseStreakThreshold;
    public static float winStreak;
    public static float loseStreak;
    public static float enemyHpMultiplier; //scaleUp
    public static float playerHpMultiplier; //scaleDown
    public static float streakState;
    public static float enemyBulletDamageMultiplier;
    public static float meterCount; // +ve = enemy stronger : -ve = Player stronger
    public static float maxHpMultiplier = 0.2f;

    public static void debugDisplay() {
        DebugScreenDisplay.clearValues();
        DebugScreenDisplay.addValue("WinStreak", winStreak);
        DebugScreenDisplay.addValue("LoseStreak", loseStreak);
        DebugScreenDisplay.addValue("N-WinStreak", winStreakThreshold);
        DebugScreenDisplay.addValue("N-LoseStreak", loseStreakThreshold);
        DebugScreenDisplay.addValue("MeterCount", meterCount);
        DebugScreenDisplay.addValue("PlayerHpMultiplier", getPlayerHpMultiplier());
        DebugScreenDisplay.addValue("enemyHpMultiplier", getEnemyHpMultiplier());
        DebugScreenDisplay.addValue("enemyBulletDamageMultiplier", getBulletDamageMultiplier());
    }

    /**
     * Caps the product from above only. With enemyHpMultiplier 0.1 and meterCount 3, the product
     * 0.3 exceeds the default cap of 0.2, so 0.2 is returned; a negative meter passes through as a
     * negative value.
     */
    public static float getEnemyHpMultiplier() {
        if (enemyHpMultiplier * meterCount > maxHpMultiplier) {
            return maxHpMultiplier;
        }
        return meterCount * enemyHpMultiplier;
    }

    /**
     * The sign is flipped so that a negative meter gives a positive player value; for example,
     * meterCount -2 with a factor of 0.1 gives 0.2.
     */
    public static float getPlayerHpMultiplier() {
        return -meterCount * playerHpMultiplier;
    }

    /**
     * streakState is 1 after the last triggered win streak and 0 after a triggered lose streak, so
     * this returns either the full factor or zero.
     */
    public static float getBulletDamageMultiplier() {
        return streakState * enemyBulletDamageMultiplier;
    }

    /**
     * Also disables the system; only loadConfig sets enabled back to true.
     */
    public static void reset() {
        streakState = 0;
        meterCount = 0;
        loseStreak = 0;
        winStreak = 0;
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void onLose() {
        resetWinStreak();
        loseStreak++;

        if (!isEnabled()) {
            return;
        }

        // Fires once loseStreak reaches the threshold; with a threshold of 2 it fires on the
        // second straight loss, since 2 - 2 = 0 < 1. A threshold of 0 or less fires on every loss.
        if (loseStreakThreshold - loseStreak < 1) {
            if (meterCount > 0)
                meterCount = 0;

            resetLoseStreak();
            streakState = 0;
            meterCount -= 1;
        }
    }

    public static void onWin() {
        resetLoseStreak();
        winStreak++;

        if (!isEnabled()) {
            return;
        }

        // A negative meter first snaps to 0, so after a run that favoured the player, one
        // triggered win streak gives meterCount 1 rather than a small step up from below zero.
        if (winStreakThreshold - winStreak < 1) {
            if (meterCount < 0)
                meterCount = 0;

            resetWinStreak();
            streakState = 1;
            meterCount += 1;
        }
    }

    /**
     * When DDA is enabled this returns without touching enabled or any factor. A parse failure is
     * printed and swallowed after enabled is already true, so fields read before the failing key
     * keep their new values and the rest keep earlier ones.
     */
    public static void loadConfig() {
        if (DDA.enabled) {
            return;
        }
        JSONObject ddJSON = LevelInfo.getCurrentLevel().dynamicDifficultyConfig;
        if (ddJSON == null) {
            enabled = false;
            return;
        }
        try {
            enabled = true;
            playerHpMultiplier = Float.parseFloat(ddJSON.getString("playerHpMultiplier"));
            enemyHpMultiplier = Float.parseFloat(ddJSON.getString("enemyHpMultiplier"));
            winStreakThreshold = Integer.parseInt(ddJSON.getString("winStreakN"));
            loseStreakThreshold = Integer.parseInt(ddJSON.getString("loseStreakN"));
            enemyBulletDamageMultiplier = Float.parseFloat(ddJSON.getString("enemyBulletDamageMultiplier"));
            if (ddJSON.has("enemyHpMultiplierMaxValue")) {
                maxHpMultiplier =  Float.parseFloat(ddJSON.getString("enemyHpMultiplierMaxValue"));
            } else {
                maxHpMultiplier = 0.2f;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetLoseStreak() {
        loseStreak = 0;
    }

    public static void resetWinStreak() {
        winStreak = 0;
    }

}
