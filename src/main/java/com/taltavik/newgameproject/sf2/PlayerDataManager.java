/*
 * Holds the player's saved progress in static fields: kills, deaths, level, XP, name, trophies and
 * the best score per level. loadPlayerData must run first. It reads every value from Storage as
 * text, builds the XP threshold table from the level XP config or a built-in table, starts the
 * save timer and sets dataLoaded, which checkLevelUp waits for. addXP feeds checkLevelUp, which
 * advances at most one level per call and writes currentXP back only when the timer fires.
 * savePlayerData and saveTrophies write the remaining fields back as strings.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class PlayerDataManager {
    public static int currentLevel;
    public static int currentXP;
    public static int lifetimeXP;
    public static int totalDeaths;
    public static int totalKills;
    /**
     * Threshold returned when the threshold table is empty.
     */
    public static int maxXP = 1000000;
    /**
     * Multiplies every gain in addXP.
     */
    public static int xpMultiplier = 1;
    public static int pendingCredit;
    public static int powerUpCount;

    public static String playerName = "Player";
    public static DictionaryKeyValue levelTopScores;
    public static int goldenTrophiesWon = 0;
    public static int silverTrophiesWon = 0;
    public static int bronzeTrophiesWon = 0;

    public static boolean isPlayerNameSet = false;
    public static boolean levelUpPending;
    /**
     * Indexed by the current level; entry n is the XP needed to leave level n.
     */
    public static ArrayList xpThresholds;    //If we exceed xp threshold, we level up

    public static boolean dataLoaded = false;

    public static Timer xpTimer;
    public static boolean savePending;

    public static void loadPlayerData() {
        // Values are stored as strings; a stored value that is not an integer makes parseInt throw
        // and stops the load before dataLoaded is set.
        totalKills = Integer.parseInt(Storage.getString("totalKills", "0"));
        totalDeaths = Integer.parseInt(Storage.getString("totalDeaths", "0"));
        currentLevel = Integer.parseInt(Storage.getString("currentLevel", "0"));
        currentXP = Integer.parseInt(Storage.getString("currentXP", "0"));
        lifetimeXP = Integer.parseInt(Storage.getString("lifetimeXP", "0"));

        // The default is "Player_" followed by the uuid without its first three characters.
        playerName = Storage.getString("playerName", "Player_" + GameManager.uuid.substring(3));
        goldenTrophiesWon = Integer.parseInt(Storage.getString("goldenTrophiesWon", "0"));
        silverTrophiesWon = Integer.parseInt(Storage.getString("silverTrophiesWon", "0"));
        bronzeTrophiesWon = Integer.parseInt(Storage.getString("bronzeTrophiesWon", "0"));


        // Set to true on every load, whatever was stored under isPlayerNameSet.
        isPlayerNameSet = true;

        JsonValue levelXPJson = GameConfigManager.levelXPJson;
        try {
            int i;
            xpThresholds = new ArrayList();
            // A missing config or a non-integer entry throws, and the catch discards any values
            // already read.
            JsonValue xpArray = levelXPJson.get("xp");
            for (i = 0; i < xpArray.size; i++) {
                int value = xpArray.getInt(i);
                xpThresholds.add(value);
            }
        } catch (Exception e) {
            // Fallback table of 30 thresholds, so the last reachable level is 29.
            xpThresholds.clear();
            xpThresholds.add(200000);
            xpThresholds.add(200000);
            xpThresholds.add(300000);
            xpThresholds.add(300000);
            xpThresholds.add(300000);
            xpThresholds.add(500000);
            xpThresholds.add(500000);
            xpThresholds.add(500000);
            xpThresholds.add(800000);
            xpThresholds.add(800000);
            xpThresholds.add(800000);
            xpThresholds.add(800000);
            xpThresholds.add(1000000);
            xpThresholds.add(1000000);
            xpThresholds.add(1000000);
            xpThresholds.add(1000000);
            xpThresholds.add(1000000);
            xpThresholds.add(1200000);
            xpThresholds.add(1200000);
            xpThresholds.add(1200000);
            xpThresholds.add(1200000);
            xpThresholds.add(1200000);
            xpThresholds.add(1500000);
            xpThresholds.add(1500000);
            xpThresholds.add(1500000);
            xpThresholds.add(2000000);
            xpThresholds.add(2000000);
            xpThresholds.add(2000000);
            xpThresholds.add(2000000);
            xpThresholds.add(2000000);
        }

        // Throttles the currentXP write in checkLevelUp; it must exist before checkLevelUp runs,
        // which the dataLoaded guard ensures.
        xpTimer = new Timer(1.0f);
        xpTimer.startSafely();

        levelTopScores = new DictionaryKeyValue();
        Storage.getString("levelTopScores", "");
        String scoresStr = Storage.getString("levelTopScores", "---");
        // Parsing expects comma-separated "level=score" pairs once the braces are stripped, so
        // "{3=1200, 5=800}" gives level 3 a score of 1200 and level 5 a score of 800.
        scoresStr = scoresStr.replace("{", "").replace("}", "");
        String[] pairs = scoresStr.split(",");
        // "---" is the default, meaning nothing was stored.
        if (!scoresStr.equals("---"))
            for (int i = 0; i < pairs.length; i++)
                try {
                    String levelTemp = pairs[i].split("=")[0].trim();
                    String scoreTemp = pairs[i].split("=")[1].trim();
                    int level = Integer.parseInt(levelTemp);
                    int score = Integer.parseInt(scoreTemp);
                    levelTopScores.put(level, score);                   //level->score
                } catch (Exception e) {
                    e.printStackTrace();
                }

        dataLoaded = true;
    }

    public static boolean isMaxLevelReached() {
        // && binds before ||, so with no table only the ability count decides. With the 30-entry
        // table the cap is level 29, and more than 26 active abilities also counts as the cap.
        return xpThresholds != null && currentLevel >= xpThresholds.size() - 1 ||  AbilityManager.getActiveAbilities().size()>26;
    }

    public static void savePlayerData() {
        // The player name and trophies are written by saveTrophies below.
        Storage.putString("totalKills", getTotalKills() + "");
        Storage.putString("totalDeaths", getTotalDeaths() + "");
        Storage.putString("currentLevel", getCurrentLevel() + "");
        Storage.putString("currentXP", getCurrentXP() + "");
        Storage.putString("lifetimeXP", getLifetimeXP() + "");
        Storage.putString("isPlayerNameSet", isPlayerNameSet + "");

        saveTrophies();
    }

    public static void unloadPlayerData() {
        dataLoaded = false;
    }

    public static void incrementTotalKills() {
        totalKills++;
    }

    public static void incrementTotalDeaths() {
        totalDeaths++;
    }

    public static void addPendingCredit(int amount) {
        pendingCredit += amount;
    }

    public static void incrementPowerUpCount() {
        powerUpCount += 1;
    }

    public static void resetCounters() {
        pendingCredit = 0;
        powerUpCount = 0;
    }

    public static void addXP(int xpType, int xp) {
        if (isMaxLevelReached())
            return;

        // Unreachable once the cap is reached, so neither total grows past that point.
        currentXP += xp * xpMultiplier;
        // Adds only the new gain to lifetimeXP.
        lifetimeXP += xp * xpMultiplier;
        checkLevelUp();
    }

    public static boolean isLevelUpPending() {
        return levelUpPending;
    }

    public static void checkLevelUp() {
        if (dataLoaded && !isMaxLevelReached()) {
            int xpThreshold = getCurrentXPThreshold();

            if (currentXP >= xpThreshold) {
                // Carries the surplus into the next level. Example: with thresholds 200000 and
                // 200000, currentXP 450000 becomes 250000 at level 1, and the next call makes it
                // 50000 at level 2.
                currentXP = Math.abs(currentXP - xpThreshold);
                savePending = true;
                levelUpPending = true;
                currentLevel++;
            }

            // Only currentXP is written here; the level is written by savePlayerData.
            if ((xpTimer.tick()) && savePending) {
                Storage.putString("currentXP", getCurrentXP() + "");
                savePending = false;
            }
        }
    }

    public static void clearLevelUpPending() {
        levelUpPending = false;
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }

    public static int getCurrentXP() {
        return currentXP;
    }

    public static int getLifetimeXP() {
        return lifetimeXP;
    }

    public static int getCurrentXPThreshold() {
        // An empty table gives maxXP.
        if (xpThresholds.size() <= 0)
            return maxXP;
        // Past the end of the table, the last threshold is reused.
        return xpThresholds.size() > currentLevel ? (int) xpThresholds.get(currentLevel) :
                (int) xpThresholds.get(xpThresholds.count() - 1);
    }

    public static int getTotalKills() {
        return totalKills;
    }

    public static int getTotalDeaths() {
        return totalDeaths;
    }

    public static String getPlayerName() {
        return playerName;
    }

    public static String getGoldenTrophies() {
        return goldenTrophiesWon + "";
    }

    public static void incrementGoldenTrophies() {
        goldenTrophiesWon += 1;
    }

    public static int getLevelTopScore(int level) {
        // A level with no recorded score gives 0.
        return levelTopScores.get(level) != null ? (int) levelTopScores.get(level) : 0;
    }

    public static void updateLevelTopScore(int level, int score) {
        if (levelTopScores.get(level) != null) {
            // Keeps only the higher score.
            if (score > (int) levelTopScores.get(level)) levelTopScores.put(level, score);
        } else levelTopScores.put(level, score);
    }

    public static void saveTrophies() {
        Storage.putString("trophies", getGoldenTrophies());
        Storage.putString("playerName", "" + playerName);
        Storage.putString("goldenTrophiesWon", goldenTrophiesWon + "");
        Storage.putString("silverTrophiesWon", silverTrophiesWon + "");
        Storage.putString("bronzeTrophiesWon", bronzeTrophiesWon + "");

        // An empty dictionary is not written, so any scores stored earlier stay in Storage.
        if (levelTopScores.size() > 0) {
            Storage.putString("levelTopScores", levelTopScores.toString());
        }
    }

    /**
     * Writes the name and the flag to Storage at once, unlike the other fields, which wait for
     * savePlayerData.
     */
    public static void setPlayerName(String name) {
        playerName = name;
        isPlayerNameSet = true;
        Storage.putString("isPlayerNameSet", true + "");
        Storage.putString("playerName", playerName + "");
    }

    public static boolean isPlayerNameConfirmed() {
        return isPlayerNameSet;
    }
}
