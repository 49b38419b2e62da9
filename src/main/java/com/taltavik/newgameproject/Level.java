/*
 * Holds one mission's identity, map path, damage and speed multipliers, unlock state and progress
 * fields. A Level is built either from defaults derived from its index (create) or from a JSON
 * entry (createFromJson). Both factories then take the unlock flag from LevelInfo and force it on
 * when level locking is disabled. They also lower the speed multiplier to 1.5 for area 2 mission 5
 * and area 3 mission 1. The static needsGunUpgrade() checks the equipped guns against the current
 * level's or game mode's requirements. The short getters and setters at the end are alternative
 * names for a few fields.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewLevelSelect;

import org.json.JSONObject;

/**
 * Represents one playable mission.
 */
public class Level {

    /**
     * Only one mode exists; all() builds a new array on each call.
     */
    public enum MODE {
        NORMAL;

        public static MODE[] all() {
            return new MODE[]{NORMAL};
        }
    }

    /**
     * Zero-based position; the defaults build levelId, levelName and the mission number from index
     * + 1.
     */
    public int index;
    public String levelId;

    public String displayName;

    public String worldId;

    public String area;

    public String missionNumber;

    public String levelName;

    public String mapPath;

    public String backgroundPath;
    public String iconName;

    public String lockedText;

    public String unlockedText;

    public String rewardText;

    public String buttonText;

    public String subtitle;

    public String shortTitle;
    public String previewPath;

    public String startingPowerUp;

    public int areaNumber;

    public MODE mode;

    public int difficulty;

    public boolean milestone;

    /**
     * Starts at 2.0 in the constructor; the factories lower it to 1.5 for two specific missions.
     */
    public float speedMultiplier;

    public float bulletDamageMultiplier;

    public float hurtBounceMultiplier;

    public float hitDamageMultiplier;

    public boolean special;

    /**
     * The factories assign this directly, which goes around the unlockFixed check in
     * setUnlocked().
     */
    public boolean unlocked;

    public JSONObject statsJson;

    public JSONObject progressJson;

    public int startValue = 1;

    public int maxValue = 10;

    /**
     * The constructor allocates four entries.
     */
    public int[] starCounts;

    public JSONObject rewardJson;

    /**
     * While true, setUnlocked() ignores every call.
     */
    public boolean unlockFixed;

    public boolean bonusAvailable;

    public int primaryRequirement;    //gun requirements of the three slots, checked in needsGunUpgrade()

    public int secondaryRequirement;

    public int tertiaryRequirement;

    public int levelCost;

    public static int sharedCounter;

    //Level constructor
    public Level(int i) {
        // Other fields keep their declared initial values (null, zero, false, or 1 and 10 for
        // startValue and maxValue) until a factory fills them.
        starCounts = new int[4];
        speedMultiplier = 2.0f;
        difficulty = 1;
        index = i;
    }

    public static Level create(int index) {
        Level l = new Level(index);

        // Defaults must come before the checks below, which call methods on the area and mission
        // strings.
        setDefaultLevelValues(l);

        l.unlocked = !LevelInfo.isLevelLocked(l.index);

        // With level locking off, every level is playable whatever LevelInfo reports.
        if (!Game.levelLockEnabled) {
            l.unlocked = true;
        }
        //Special case for 2-5 and 3-1

        if (l.getArea().equalsIgnoreCase("2") && l.getMissionNumber().equalsIgnoreCase("5")) {
            l.speedMultiplier = 1.5f;
        }

        if (l.getArea().equalsIgnoreCase("3") && l.getMissionNumber().equalsIgnoreCase("1")) {
            l.speedMultiplier = 1.5f;
        }

        return l;
    }

    public static Level createFromJson(int index, JsonValue levels) {
        Level level = new Level(index);

        // Every identity field comes from the JSON entry; applyJson() reads the keys it needs.
        applyJson(levels, level);

        level.unlocked = !LevelInfo.isLevelLocked(level.index);

        if (!Game.levelLockEnabled) {
            level.unlocked = true;
        }

        //Special case for 2-5 and 3-1

        if (level.getArea().equalsIgnoreCase("2") && level.getMissionNumber().equalsIgnoreCase("5")) {
            level.speedMultiplier = 1.5f;
        }

        if (level.getArea().equalsIgnoreCase("3") && level.getMissionNumber().equalsIgnoreCase("1")) {
            level.speedMultiplier = 1.5f;
        }
        return level;
    }

    public static String getDisplayLabel() {
        // On the level select screen, or while no level is current, the label is "LEVEL " plus
        // LevelInfo's unlocked level id.
        if (GameManager.currentView instanceof ViewLevelSelect || LevelInfo.getCurrentLevel() == null) {
            return "LEVEL "+LevelInfo.getUnlockedLevelId();
        }
        return "" + LevelInfo.getCurrentLevel().getDisplayName();
    }


    public static boolean needsGunUpgrade() {
        Level l = LevelInfo.getCurrentLevel();

        // An empty first primary slot counts as needing an upgrade before any mode or level check.
        if (GunSlotAndEquip.getPrimaryGun(0) == null) {
            return true;
        }

        // game modes 1004 and 1008 use the requirements of the game mode instead of the level
        if (LevelInfo.currentGameMode.id != 1004 && LevelInfo.currentGameMode.id != 1008) {
            // Each slot is judged by its gun state string, and any state other than "ok" means an
            // upgrade. The second primary slot counts only when it holds a gun and the
            // "secondPrimaryGunSlot" item is not enabled, because && binds tighter than ||.
            if (LevelInfo.currentGameMode.checkGunStatus) {
                return !GunSlotAndEquip.getGunState(GunSlotAndEquip.getPrimaryGun(0).name).equals("ok") || !InformationCenter.isEnabledItem("secondPrimaryGunSlot") && GunSlotAndEquip.getPrimaryGun(1) != null && !GunSlotAndEquip.getGunState(GunSlotAndEquip.getPrimaryGun(1).name).equals("ok") || !GunSlotAndEquip.getGunState(GunSlotAndEquip.getSecondaryGun(0).name).equals("ok") || !GunSlotAndEquip.getGunState(GunSlotAndEquip.getTertiaryItemName()).equals("ok");

            } else {
                // Without a current level there are no requirements to compare, so no upgrade is
                // reported.
                if (l == null) {
                    return false;
                }
                // A slot needs an upgrade when its owned count is at most its requirement divided
                // by 1.6. Example: primaryRequirement 8 gives 5.0, so an owned count of 5 returns
                // true and 6 does not.
                return InformationCenter.getOwnedCount(GunSlotAndEquip.getPrimaryGun(0).name) <= (float) l.primaryRequirement / 1.6F || !InformationCenter.isEnabledItem("secondPrimaryGunSlot") && GunSlotAndEquip.getPrimaryGun(1) != null && InformationCenter.getOwnedCount(GunSlotAndEquip.getPrimaryGun(1).name) <= (float) l.primaryRequirement / 1.6F || InformationCenter.getOwnedCount(GunSlotAndEquip.getSecondaryGun(0).name) <= (float) l.secondaryRequirement / 1.6F || InformationCenter.getOwnedCount(GunSlotAndEquip.getTertiaryItemName()) <= (float) l.tertiaryRequirement / 1.6F;
            }
        } else {
            // Same threshold rule, using the game mode's requirement fields, so this path needs no
            // current level.
            return InformationCenter.getOwnedCount(GunSlotAndEquip.getPrimaryGun(0).name) <= (float) LevelInfo.currentGameMode.primaryGunRequirement / 1.6F || !InformationCenter.isEnabledItem("secondPrimaryGunSlot") && GunSlotAndEquip.getPrimaryGun(1) != null && InformationCenter.getOwnedCount(GunSlotAndEquip.getPrimaryGun(1).name) <= (float) LevelInfo.currentGameMode.primaryGunRequirement / 1.6F || InformationCenter.getOwnedCount(GunSlotAndEquip.getSecondaryGun(0).name) <= (float) LevelInfo.currentGameMode.secondaryGunRequirement / 1.6F || InformationCenter.getOwnedCount(GunSlotAndEquip.getTertiaryItemName()) <= (float) LevelInfo.currentGameMode.tertiaryGunRequirement / 1.6F;
        }
    }

    public static void applyJson(JsonValue levelJson, Level l) {
        // levelId is the entry's own name, its key in the parent JSON object.
        l.levelId = levelJson.name;
        l.levelName = levelJson.getString("name");
        l.displayName = levelJson.getString("displayName");
        l.worldId = "1";
        l.area = levelJson.getString("area");
        // area and Mission must be integer strings; otherwise Integer.parseInt throws
        // NumberFormatException and no level is returned.
        l.areaNumber = Integer.parseInt(l.area);
        l.missionNumber = levelJson.getString("Mission");
        l.mode = MODE.NORMAL;
        // Every fifth mission is a milestone: Mission "10" gives 10 % 5 == 0, true, while "7"
        // gives false.
        l.milestone = Integer.parseInt(l.missionNumber) % 5 == 0;
        // Called after area and mission are set, because getMapPath receives this partly filled
        // level.
        l.mapPath = LevelInfo.getMapPath(l);
        l.shortTitle = l.displayName;
        // startingPowerUp stays null when the key is absent.
        if (levelJson.has( "startingPowerUp")) {
            l.startingPowerUp = levelJson.getString("startingPowerUp");
        }
        // A missing multiplier defaults to the string "1.0f", which Float.parseFloat accepts
        // because it allows a trailing f, giving 1.0.
        l.bulletDamageMultiplier = Float.parseFloat(levelJson.getString("playerBulletSpawnerDmgMultiplier", "1.0f"));
        l.hurtBounceMultiplier = Float.parseFloat(levelJson.getString("playerHurtBounceMultiplier", "1.0f"));
        l.hitDamageMultiplier = Float.parseFloat(levelJson.getString("playerHitDamageMultiplier", "1.0f"));
    }

    public static void setDefaultLevelValues(Level l) {
        // Index 0 gives levelId "1-1", levelName "Mission 1" and displayName "1-1".
        l.levelId = "1-" + (l.index + 1);
        l.levelName = "Mission " + (l.index + 1);
        l.displayName = l.levelId;
        l.worldId = "1";
        l.area = "1";
        l.areaNumber = Integer.parseInt(l.area);
        // Mission numbers below 10 are padded: index 8 gives "09", while index 9 gives "10".
        if ((l.index + 1) / 10 == 0) {
            l.missionNumber = "0" + (l.index + 1);
        } else {
            l.missionNumber = "" + (l.index + 1);
        }
        l.mode = MODE.NORMAL;
        // Parsing drops the padding, so "05" still counts as a milestone.
        l.milestone = Integer.parseInt(l.missionNumber) % 5 == 0;
        l.mapPath = LevelInfo.getMapPath(l);
        l.shortTitle = l.displayName;
    }


    public String getArea() {
        return area;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getWorldId() {
        return worldId;
    }

    @Override
    public String toString() {
        // Joins the world and display name, for example "1-1-1" for the defaults at index 0.
        return worldId + "-" + getDisplayName();
    }

    public int getIndex() {
        return index;
    }

    public String getMissionNumber() {
        return missionNumber;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getMapPath() {
        return mapPath;
    }

    public float getBulletDamageMultiplier() {
        return bulletDamageMultiplier;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getStartingPowerUp() {
        return startingPowerUp;
    }

    public boolean isSpecial() {
        return special;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSpecial(boolean isSpecial) {
        this.special = isSpecial;
    }

    public void setMissionNumber(String missionNumber) {
        this.missionNumber = missionNumber;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    public void setUnlocked(boolean unlocked) {
        // A fixed unlock state cannot be changed through this setter.
        if (this.unlockFixed) {
            return;
        }
        this.unlocked = unlocked;
    }

    // Progress and per-level settings read by LevelInfo, the HUD and the level clear screen.
    public boolean completed;
    public int attempts, counter, rank;
    public boolean isBoss, isBossLevel, isBonusMission, dragDisabled, returnToMenuOnClear, skipScoring, tertiaryInfo;
    public float playerMaxHP;
    public JSONObject dynamicDifficulty, dynamicDifficultyConfig, extraInfo, levelData, levelJson, saveMeInfo;
    public String firstItem, secondItem, thirdItem, fourthItem, firstItemKey, secondItemKey, thirdItemKey, fourthItemKey;
    public String defaultFirstItem, defaultSecondItem, defaultThirdItem, defaultFourthItem;

    /**
     * Alias for create(); the methods below are other names that forward to the fields and methods
     * above.
     */
    public static Level createDefault(int index) { return create(index); }

    public static Level fromJson(int index, JsonValue levelJson) { return createFromJson(index, levelJson); }

    /**
     * This and the next four getters return the zero-based index; getLevelNumber() adds one.
     */
    public int getId() { return index; }

    public int getLevelIndex() { return index; }

    public int getLevelKey() { return index; }

    public int getUnlockIndex() { return index; }

    public int getLevelId() { return index; }

    /**
     * One-based number: index 0 gives 1.
     */
    public int getLevelNumber() { return index + 1; }

    public String getName() { return levelName; }

    public void setName(String name) { setLevelName(name); }

    public String getMission() { return missionNumber; }

    public String getStage() { return area; }

    public void setStage(String stage) { setArea(stage); }

    public String getEpisode() { return worldId; }

    /**
     * Returns the text id such as "1-1", unlike getLevelId(), which returns the index.
     */
    public String getLevelTag() { return levelId; }

    /**
     * getMapName, getFileName and getAssetPath all return mapPath.
     */
    public String getMapName() { return mapPath; }

    public void setMapName(String mapName) { setMapPath(mapName); }

    public String getFileName() { return mapPath; }

    public String getAssetPath() { return mapPath; }

    /**
     * The integer difficulty widened to float.
     */
    public float getDifficultyScale() { return difficulty; }

    public int getStaminaCost() { return levelCost; }

    public boolean isCompleted() { return completed; }

    public void setCompleted(boolean completed) { this.completed = completed; }

    /**
     * Forwards to setCompleted, so cleared and completed are the same flag.
     */
    public void setCleared(boolean cleared) { setCompleted(cleared); }
}
