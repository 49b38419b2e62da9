/*
 * Keeps the game's level catalogue and progress as static state shared by menus and gameplay: the
 * level list, the name-to-id index, game modes, the selected level and mode, unlock and rank
 * progress, and star ratings, with progress saved through Storage. initForMode is the entry point:
 * it rebuilds the modes, loads levels for launch mode 1, and then fills the bonus pool, which
 * reads levelList, so levels must already be loaded. buildLevelList later appends default levels
 * up to a configured count, and it can leave a postLoadTask that registers asset bundle folders.
 * Selecting a level forces mode 1001 and fills the current level's item slots, and
 * getCurrentMapPath resolves the map file from the active mode. resetLevelInfo clears most of this
 * state.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

public class LevelInfo {
    /**
     * Levels in ascending id order. unlockNextLevel and loadLevelProgress treat a level's list
     * position as its id, so ids must run 0, 1, 2 and so on with no gaps.
     */
    public static ArrayList levelList;
    public static ArrayList gameModes = new ArrayList<>();
    /**
     * Maps "AREA<area>_MISSION<mission>" to a level id, using the mission string exactly as the
     * Level returns it. getLevelIdByAreaMission pads the mission to two digits, so only missions
     * stored as two-digit strings can be found by number.
     */
    public static DictionaryKeyValue levelIdByName = new DictionaryKeyValue<>();
    public static NumberPool pool;
    /**
     * Level id to star count (1 to 3). It holds the latest result in memory, while Storage keeps
     * the best.
     */
    public static DictionaryKeyValue levelStars = new DictionaryKeyValue();
    public static int selectedIndex;
    public static boolean levelsDisabled;
    public static GameMode currentGameMode;
    public static int selectedArea, gameType, launchMode = 0;
    public static int lastLevelIndex;
    public static Level currentLevel;
    public static boolean initialized = false;
    public static int lastUnlockedLevel = 0;
    /**
     * Two decimal digits of rank for each level from id 1 upward. Id 0 has no slot, so level i
     * reads characters 2(i-1) and 2(i-1)+1.
     */
    public static StringBuffer rankKey;
    public static String primaryInfo;
    public static String secondaryInfo;
    public static String tertiaryInfo;
    /**
     * Set by buildLevelList. loadLevelsAndRunTask runs it if it is still pending and then clears
     * it.
     */
    public static Runnable postLoadTask;

    /**
     * lastUnlockedLevel is the id of the newest open level, so 0 leaves id 0 open and 3 leaves
     * ids 0..3 open.
     */
    public static boolean isLevelLocked(int id) {
        return id > lastUnlockedLevel;
    }

    public static boolean isModeEleven() {
        return gameType == 11;
    }

    public static boolean isModeTwentyTwo() {
        return gameType == 22;
    }

    public static boolean isModeThirtyThree() {
        return gameType == 33;
    }

    public static boolean isBossLevel(int id) {
        // Counts by id, so ids 0, 5 and 10 return true. createMissionJson instead tests (i+1) % 5,
        // which marks index 4 ("Mission 5") as a boss.
        return id % 5 == 0;
    }

    public static NumberPool bonusMissionPool;

    /**
     * Builds one synthetic area-1 mission with every value as a string. For i = 4 it gives name
     * "Mission 5", displayName "1-5", Mission "5" and isBossLevel "true". It returns null if
     * building fails.
     */
    public static JsonValue createMissionJson(int i) {
        try {
            JsonValue jv = new JsonValue(JsonValue.ValueType.object);
            jv.addChild("name", new JsonValue("Mission " + (i + 1)));
            jv.addChild("displayName", new JsonValue("1-" + (i + 1)));
            jv.addChild("Mission", new JsonValue("" + (i + 1)));
            jv.addChild("area", new JsonValue("1"));
            jv.addChild("isBossLevel", new JsonValue("" + ((i + 1) % 5 == 0)));
            return jv;
        } catch (Exception e) {
            return null;
        }
    }

    public static ArrayList sortLevelsById(ArrayList levelsById) {
        // Sorts the list's backing items in place by ascending id and returns the same list
        // object.
        Collections.sort(levelsById.items, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                Level map1 = (Level) o1;
                Level map2 = (Level) o2;
                int i = map1.getId();
                int j = map2.getId();
                if (i > j) {
                    return 1;
                } else if (i < j) {
                    return -1;
                }
                return 0;
            }
        });
        return levelsById;
    }

    public static Integer[] bonusMissionIds;

    // Fills the bonus mission pool with zero-based level ids
    public static void initBonusPool(int start, int end) {
        // Walkthrough with 30 levels. start=12, end=40: end is not below start, so first=12, end
        // is capped to 30, and the pool holds ids 11..29 (19 entries). start=0, end=0: start
        // becomes 10, end < start, so end=29 and first stays 10, giving ids 9..28. In this
        // fallback branch first is 10 whatever start was.
        int first = 10;
        if (start < 10) {
            start = 10;
        }
        if (end < start) {
            end = levelList.size() - 1;
        } else {
            first = start;
        }
        if (end > levelList.size()) {
            end = levelList.size();
        }
        // count uses first and not start, so it always matches the i = first..end loop below.
        int count = end - first + 1;
        Integer[] ids = new Integer[count];
        for (int i = first; i <= end; i++) {
            ids[i - first] = i - 1;
        }

        bonusMissionPool = new NumberPool<>(ids);
        bonusMissionIds = ids;
    }

    public static void launchSelectedMode() {
        // Needs currentGameMode to be set. Mode 1001 opens view 506, and every other mode opens
        // view 500.
        if (currentGameMode.id == 1001) {
            Game.changeView(506);
        } else {
            Game.changeView(500);
        }

    }

    public static String getAreaName(int id) {
        // The id must exist in levelList, because findLevelById returns null for unknown ids.
        return findLevelById(id).getArea();
    }

    public static void unlockLevelOne() {
        // Marks the level with id 1 (not id 0) unlocked in memory only. Neither lastUnlockedLevel
        // nor Storage changes.
        getLevelById(1).setUnlocked(true);
    }

    public static Level getCurrentLevel() {
        return currentLevel;
    }


    public static void loadLevelsAndRunTask() {
        // A non-numeric totalLevels, or any failure in buildLevelList, is silently ignored. In
        // that case postLoadTask keeps whatever value it had.
        try {
            buildLevelList(Integer.parseInt(Game.getConfigValue("totalLevels")), false);
            // buildLevelList was called with false, so it has already run any task it just
            // created. A non-null postLoadTask is still run once more here before it is cleared.
            if (postLoadTask != null) {
                postLoadTask.run();
            }
            postLoadTask = null;
        } catch (Exception e) {

        }
    }

    public static void unlockNextLevel() {
        Level currentLevel = getCurrentLevel();
        // Indexes the list by id + 1, so this depends on list position equalling id.
        Level nextLevel = (Level) levelList.get(currentLevel.getId() + 1);
        // Only moves lastUnlockedLevel forward, and persists it. Replaying an earlier level never
        // lowers the saved unlock point.
        if (LevelInfo.isLevelLocked(nextLevel.getId()))
            LevelInfo.setLastUnlocked(nextLevel.getId());

        ((Level) levelList.get(nextLevel.getId())).setUnlocked(true);
        nextLevel.setUnlocked(true);
    }

    public static GameMode getGameModeById(int id) {
        // Linear scan by id. Returns null when no mode has that id.
        for (int i = 0; i < gameModes.size(); i++) {
            if (id == ((GameMode) gameModes.get(i)).id) {
                return (GameMode) gameModes.get(i);
            }
        }

        return null;
    }

    public static void buildLevelList(int max, boolean callPostTaskSync) {
        // Nothing is done when the list already has exactly max levels.
        if (max == levelList.size()) {
            return;
        }
        ArrayList newList = new ArrayList();
        // Creates default levels only for ids 0..max-1 that are missing, and indexes their names
        // right away. Those index entries stay even if the contiguity check below aborts.
        for (int i = 0; i < max; i++) {
            Level item = getLevelById(i);
            if (item == null) {
                item = Level.createDefault(i);
                LevelInfo.levelIdByName.put("AREA" + item.getArea() + "_MISSION" + item.getMission(),i);
                newList.add(item);
            }
        }

        newList = sortLevelsById(newList);
        /////WE DO THIS ONLY IF THERE ARE UPDATES WE NEED TO APPLY

        if (newList.size() > 0) {
            // The existing levels come first and the new ones are appended after them. This keeps
            // id order only when every new id is above the current last id.
            ArrayList completeList = new ArrayList<>();
            completeList.addAllFrom(levelList);

            for (int i = 0; i < newList.size(); i++) {
                if (findLevelById(((Level) newList.get(i)).getId()) == null) {
                    completeList.add(newList.get(i));
                }
            }

            // Aborts without changing levelList if any two neighbouring ids differ by anything
            // other than 1. With ids 0..49 and max 60, the new ids 50..59 give an unbroken 0..59
            // and the check passes.
            int lastID = -1;
            for (int i = 0; i < completeList.size(); i++) {
                if (lastID != -1 && (((Level) completeList.get(i)).getId() - (lastID) != 1)) {
                    return;
                }
                lastID = ((Level) completeList.get(i)).getId();
            }

            // Read before levelList is replaced, so it is the last id of the old list. It also
            // serves as the default when nothing has been cached yet.
            int lastItemIndex = getLastLevelId();
            System.out.println("<<LAST LEVEL>> " + lastItemIndex);
            int lastKnownIndex = Integer.parseInt(Storage.getString("cached_max_level_id", "" + lastItemIndex));
            System.out.println("<<LAST LEVEL>> CACHED " + lastKnownIndex);

            int newMax = max - 1;
            System.out.println("<<LAST LEVEL>> MAX " + newMax);
            levelList = completeList;

            System.out.println("<<LAST LEVEL>> LAST UNLOCKED " + getUnlockedLevelId());
            // Opens the first new level only when the player had reached the previously last
            // level. With a cached id of 49, max 60 (newMax 59) and an unlocked id of 49, it calls
            // setLastUnlocked(50).
            if ((newMax > lastKnownIndex) && getUnlockedLevelId() == lastKnownIndex) {
                setLastUnlocked(lastKnownIndex + 1);
            }

            // Re-read after the swap, so the cache now records the new last id for the next
            // expansion.
            lastItemIndex = getLastLevelId();
            Storage.putString("cached_max_level_id", lastItemIndex + "");
            System.out.println("<<LAST LEVEL>> SAVED " + lastItemIndex);

            // Builds a comma-separated list of asset folders, ending with a trailing comma, for
            // every level with id 6 or higher. It registers the list and rebuilds the bundle
            // dependency map. The path "x/y/z.map" contributes "x/y". When Game.skipAssetBundles
            // is set, the task does nothing.
            postLoadTask = new Runnable() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder();
                    if (!Game.skipAssetBundles) {
                        for (int i = 0; i < levelList.size(); i++) {
                            Level item = (Level) levelList.get(i);
                            if (item.getId() >= 6) {
                                String path = item.getAssetPath();
                                String tempPath = path.substring(0, path.lastIndexOf("/"));
                                builder.append(tempPath);
                                builder.append(",");
                            }
                        }
                        AssetsBundleManager.registerAssetNames(builder.toString());
                        AssetsBundleManager.rebuildDependencyMap();
                    }
                }
            };

            // With callPostTaskSync true the task is only stored, and the caller must run
            // postLoadTask later.
            if (!callPostTaskSync) {
                postLoadTask.run();
            }

        }
    }

    public static String expandRankString(StringBuffer source) {
        // Converts a compact rank key into one two-digit slot per level. The first four characters
        // are dropped. Each following two-character chunk is paired with the next "area-mission"
        // entry of levelSplit.json and repeated up to that entry's level index. If the entries
        // resolve to indices 4 and 9 and the rest is "0302", the result is "03" four times then
        // "02" five times, 18 characters.
        String ogKey = source.substring(4);
        JsonValue split = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelSplit.json"));
        int currentSegment = 0;
        int oldStart = 0;

        String res = "";
        for (int i = 0; i < ogKey.length(); ) {
            // levelSplit.json needs at least one entry for each chunk in the key, and each entry
            // needs both parts.
            String levelId = (split.getString(currentSegment));
            String areaId = Utility.splitByRegex(levelId, "-")[0];
            String missionId = Utility.splitByRegex(levelId, "-")[1];
            int index = getLevelIdByAreaMission(Integer.parseInt(areaId), Integer.parseInt(missionId));
            String chunk = ogKey.substring(i, i + 2);
            for (int j = 0; j < index - oldStart; j++) {
                res += chunk;
            }

            oldStart = index;
            i += 2;
            currentSegment++;
        }

        // Moves the expanded key to the _NEW storage slot, so loadLevelProgress stops taking the
        // compact path on later runs.
        Storage.remove("InGameRankKeyEpisode1");
        Storage.putString("InGameRankKeyEpisode1_NEW", res);

        return res;
    }

    public static void loadLevelsFromJson() {
        levelIdByName = new DictionaryKeyValue<>();
        levelList = new ArrayList();
        JsonValue jv = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelInfo.json"));

        // Levels come from the first child of the JSON root. Their array position becomes the
        // level id, which gives the contiguous ids that other lookups rely on.
        for (int i = 0; i < jv.get(0).size; i++) {
            JsonValue s = jv.get(0).get(i);
            Level tempLevel = Level.fromJson(i, s);
            levelIdByName.put("AREA" + tempLevel.getArea() + "_MISSION" + tempLevel.getMission(),i);
            levelList.add(tempLevel);
        }

        lastLevelIndex = levelList.size() - 1;

        // Order matters here. The unlock point and ranks must be loaded before the loop below sets
        // unlock flags. The range loaders at the end need the filled levelList, because they look
        // levels up by id.
        loadLastUnlocked();

        loadLevelProgress();

        for (int i = 0; i < levelList.size(); i++) {
            ((Level) levelList.get(i)).setUnlocked(!isLevelLocked(((Level) levelList.get(i)).getId()));
        }

        LevelGoldValue.init();

        loadLevelExtraInfo(Game.levelExtraInfo);
        loadDynamicDifficulty(Game.dynamicDifficultyInfo);
        loadSaveMeInfo(Game.saveMeInfo);
    }

    public static void initGameModes() {
        // Replaces the list with eight modes. Ids 1007 and 1006 are added out of numeric order,
        // which affects scan order only.
        gameModes = new ArrayList<>();
        gameModes.add(new GameMode(1001));
        gameModes.add(new GameMode(1002));
        gameModes.add(new GameMode(1004));
        gameModes.add(new GameMode(1005));
        gameModes.add(new GameMode(1007));
        gameModes.add(new GameMode(1006));
        gameModes.add(new GameMode(1008));
        gameModes.add(new GameMode(1009));
    }

    public static void initForMode(int mode) {
        initGameModes();
        setLaunchMode(mode);
        // Launch mode 1 loads levels from JSON, and mode 2 calls initSurvivalLevels, whose body is
        // empty. Any other mode loads nothing, yet initBonusPool below still reads levelList.
        switch (mode) {
            case 1:
                loadLevelsFromJson();
                break;
            case 2:
                initSurvivalLevels();
                break;
        }
        initialized = true;
        levelsDisabled = false;
        AreaInfo.init();

        initBonusPool(Game.bonusLevelStart, Game.bonusLevelEnd);
    }

    public static void setLaunchMode(int mode) {
        launchMode = mode;
    }

    /**
     * Clears the gun slots and the adrenaline and gadget counters. Lives are refilled only when
     * they are zero or below.
     */
    public static void resetGadgets() {

        GunSlotAndEquip.resetGunSlots();
        GunSlotAndEquip.resetEquipped();
        if (PlayerProfile.getLives() <= 0) {
            PlayerProfile.resetLives();
        }
        InformationCenter.setItemValue("adrenaline", 0);
        InformationCenter.setItemValue(StoreConstants.Gadgets.primaryGadget, 0);
        InformationCenter.setItemValue(StoreConstants.Gadgets.secondaryGadget, 0);
    }

    /**
     * Does the same as resetGadgets and also resets the inventory and the airstrike count.
     */
    public static void resetAllEquipment() {
        GunSlotAndEquip.resetGunSlots();
        GunSlotAndEquip.resetEquipped();
        if (PlayerProfile.getLives() <= 0) {
            PlayerProfile.resetLives();
        }
        PlayerInventory.reset(null);
        InformationCenter.setItemValue("airstrike", 0);
        InformationCenter.setItemValue("adrenaline", 0);
        InformationCenter.setItemValue(StoreConstants.Gadgets.primaryGadget, 0);
        InformationCenter.setItemValue(StoreConstants.Gadgets.secondaryGadget, 0);
    }

    public static void setCurrentLevel(Level i) {
        currentLevel = i;
        // For each of the four item slots, it looks the item up by the level's key and falls back
        // to the level default when the lookup gives null. The level passed in must not be null.
        currentLevel.firstItem = InformationCenter.getFirstItem(currentLevel.firstItemKey);

        if (currentLevel.firstItem == null) {
            currentLevel.firstItem = currentLevel.defaultFirstItem;
        }

        currentLevel.secondItem = InformationCenter.getSecondItem(currentLevel.secondItemKey);

        if (currentLevel.secondItem == null) {
            currentLevel.secondItem = currentLevel.defaultSecondItem;
        }

        currentLevel.thirdItem = InformationCenter.getThirdItem(currentLevel.thirdItemKey);

        if (currentLevel.thirdItem == null) {
            currentLevel.thirdItem = currentLevel.defaultThirdItem;
        }

        currentLevel.fourthItem = InformationCenter.getFourthItem(currentLevel.fourthItemKey);

        if (currentLevel.fourthItem == null) {
            currentLevel.fourthItem = currentLevel.defaultFourthItem;
        }

    }

    public static void clearCurrentLevel() {
        currentLevel = null;
    }


    public static void setInfoValue(int key, String value) {
        // Only keys 1 to 3 are stored; any other key is ignored.
        switch (key) {
            case 1:
                primaryInfo = value;
                break;
            case 2:
                secondaryInfo = value;
                break;
            case 3:
                tertiaryInfo = value;
                break;
        }
    }

    public static void loadDynamicDifficulty(JSONObject values) {
        // Keys are one-based level numbers, either "N" or "A-B", and number n updates the level
        // with id n-1. With 10 levels, "3-5" sets ids 2..4 and "7" sets id 6. "8-12" is skipped
        // entirely because its end is past the level count. A non-numeric key throws out of this
        // method.
        if (values == null) return;

        Iterator<String> keys = values.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String[] temArray = key.split("-");
            int start = Integer.parseInt(temArray[0]);
            int end = start;

            if (temArray.length >= 2) {
                end = Integer.parseInt(temArray[1]);
            }

            for (int i = start; i <= end && end < (levelList.size() + 1); i++) {
                try {
                    // A failure on one level is printed and the rest of the range continues.
                    getLevelById(i - 1).dynamicDifficulty = values.getJSONObject(key);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        System.out.println("Dynamic difficutly info set...");
    }

    public static void selectGameModeById(int i) {
        // Keeps scanning after a match. An unknown id leaves currentGameMode unchanged.
        for (int a = 0; a < gameModes.size(); a++) {
            if (((GameMode) gameModes.get(a)).id == i) {
                currentGameMode = (GameMode) gameModes.get(a);
                ((GameMode) gameModes.get(a)).activate();
            }
        }
    }

    public static void selectGameModeByName(String name) {
        for (int a = 0; a < gameModes.size(); a++) {
            if (((GameMode) gameModes.get(a)).name.equals(name)) {
                currentGameMode = (GameMode) gameModes.get(a);
                ((GameMode) gameModes.get(a)).activate();

                GunSlotAndEquip.setGameMode(currentGameMode.id);

                // For every mode except 1001, it parses two "unhide" button actions and executes
                // them against the PolygonMap instance.
                if (currentGameMode.id != 1001) {
                    ButtonAction[] actions = Utility.parseButtonActions("unhide>s_GUNS.048,unhide>s_GUNS.043",null);
                    for (int i = 0; i < actions.length; i++) {
                        actions[i].execute(PolygonMap.getInstance(), null);
                    }
                }
            }
        }
    }

    public static void loadLevelProgress() {
        // The legacy key takes precedence over the _NEW key whenever it exists.
        if (Storage.getString("InGameRankKeyEpisode1", null) != null) {
            rankKey = new StringBuffer(Storage.getString("InGameRankKeyEpisode1", ""));
        } else {
            rankKey = new StringBuffer(Storage.getString("InGameRankKeyEpisode1_NEW", ""));
        }

        // A missing key starts every level at rank "00".
        if (rankKey.toString().equals("")) {
            for (int i = 0; i < levelList.size(); i++) {
                rankKey.append("00");
            }
        } else if (rankKey.length() < levelList.size() - 4) {
            rankKey = new StringBuffer(expandRankString(rankKey));
        }

        // Pads the key to 2 × (levels − 1) characters, so every level from id 1 has a two-digit
        // slot before parsing.
        while (rankKey.length() < 2 * (levelList.size() - 1)) {
            rankKey.append("00");
        }

        // Each level after the first has a two-digit rank in the key
        for (int i = 0, j = 0; i < levelList.size(); i++) {
            if (i != 0) {
                // With a key starting "03", level 1 gets rank 3 and is marked completed. A rank of
                // 0 leaves the level's completed flag as it was.
                String rankString = "" + rankKey.charAt(j) + rankKey.charAt(j + 1);
                ((Level) levelList.get(i)).rank = Integer.parseInt(rankString);
                if (((Level) levelList.get(i)).rank > 0) {
                    ((Level) levelList.get(i)).setCompleted(true);
                }
                j += 2;
            }
        }
    }

    public static void loadLastUnlocked() {
        // Defaults to 0, which opens only id 0. The value is written straight back so the key
        // exists afterwards. A non-numeric stored value throws.
        lastUnlockedLevel = Integer.parseInt(Storage.getString("lastLevelUnlocked_NEW", "0"));
        Storage.putString("lastLevelUnlocked_NEW", "" + lastUnlockedLevel);
    }

    public static void setLastUnlocked(int val) {
        // Stores the value as given, with no check against the current value or the level count.
        LevelInfo.lastUnlockedLevel = val;
        Storage.putString("lastLevelUnlocked_NEW", "" + val);
    }

    public static void selectLevelById(int id) {
        // While levels are disabled, selection is ignored silently.
        if (levelsDisabled) return;

        for (int i = 0; i < levelList.size(); i++) {
            Level level = (Level) levelList.get(i);
            if (id == level.getId()) {
                // The mode is forced to 1001 before the level is set, so map paths resolve through
                // the campaign folders.
                selectGameModeById(1001);
                LevelInfo.setCurrentLevel(level);
                return;
            }
        }

        GameError.report("Level not found in list: " + id);
    }

    public static void selectLevelByAreaMission(String area, String mission) {
        for (int i = 0; i < levelList.size(); i++) {
            Level level = (Level) levelList.get(i);
            // Compares area and mission as exact strings, so "5" does not match a mission stored
            // as "05".
            if (mission.equals(level.getMission()) && area.equals(level.getArea())) {
                selectLevelById(level.getId());
                return;
            }
        }

        GameError.report("Level not found in list: " + area + "mission " + mission);
    }


    public static void loadSaveMeInfo(JSONObject values) {
        if (values == null) return;

        Iterator<String> keys = values.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String[] temArray = key.split("-");
            int start = Integer.parseInt(temArray[0]);
            int end = start;

            if (temArray.length >= 2) {
                end = Integer.parseInt(temArray[1]);
            }

            for (int i = start; i <= end && end < (levelList.size() + 1); i++) {
                try {
                    getLevelById(i - 1).saveMeInfo = values.getJSONObject(key);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        System.out.println("save me values info set...");
    }

    public static void loadLevelStars(int totalLevels) {
        // Reads saved best stars for ids 0..totalLevels-1, and a missing entry reads as 0.
        for (int i = 0; i < totalLevels; i++) {
            levelStars.put(i, (Integer.parseInt(Storage.getString("LevelStarInfo_Level" + i, "0"))));
        }
    }

    public static void loadLevelCounters(JSONObject values) {
        if (values == null) return;
        try {
            Iterator<String> keys = values.keys();

            // The outer try means a bad key stops processing of all remaining keys. A failure on
            // one level sets counter to -999 and the loop moves on.
            while (keys.hasNext()) {
                String key = keys.next();
                String[] temArray = key.split("-");
                int start = Integer.parseInt(temArray[0]);
                int end = start;

                if (temArray.length >= 2) {
                    end = Integer.parseInt(temArray[1]);
                }

                for (int i = start; i <= end && end < (levelList.size() + 1); i++) {
                    try {
                        getLevelById(i - 1).counter = values.getInt(key);
                    } catch (Exception ex) {
                        getLevelById(i - 1).counter = -999;
                        ex.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("save me values info set...");
    }

    public static void loadLevelAttempts(JSONObject values) {
        if (values == null) return;
        try {
            Iterator<String> keys = values.keys();

            // Works the same way as loadLevelCounters but fills attempts, with -999 on failure.
            while (keys.hasNext()) {
                String key = keys.next();
                String[] temArray = key.split("-");
                int start = Integer.parseInt(temArray[0]);
                int end = start;

                if (temArray.length >= 2) {
                    end = Integer.parseInt(temArray[1]);
                }

                for (int i = start; i <= end && end < (levelList.size() + 1); i++) {
                    try {
                        getLevelById(i - 1).attempts = values.getInt(key);
                    } catch (Exception ex) {
                        getLevelById(i - 1).attempts = -999;
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("save me values info set...");
    }


    public static String getInfoValue(int key) {
        // Returns "NA" for unknown keys. Known keys can still return null until resetInfoStrings
        // or resetLevelInfo has run.
        switch (key) {
            case 1:
                return primaryInfo;
            case 2:
                return secondaryInfo;
            case 3:
                return tertiaryInfo;

        }
        return "NA";
    }

    public static void startBonusMission() {
        // Calls next() twice. The logged value comes from the first call and the selected level
        // from the second.
        Debug.log(bonusMissionPool.next() + "");
        selectLevelById((Integer) bonusMissionPool.next());
        // Marks and renames the Level object in levelList itself, so the change stays on that
        // level in memory. With area "1" and mission "05" the display name is "Bonus Mission
        // 1-05".
        currentLevel.isBonusMission = true;
        currentLevel.setDisplayName("Bonus Mission " + currentLevel.getArea() + "-" + currentLevel.getMission());
        currentLevel.setName("Bonus Mission");
    }

    public static void initSurvivalLevels() {
    }

    public static void loadLevelExtraInfo(JSONObject values) {
        if (values == null) return;

        Iterator<String> keys = values.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String[] temArray = key.split("-");
            int start = Integer.parseInt(temArray[0]);
            int end = start;

            if (temArray.length >= 2) {
                end = Integer.parseInt(temArray[1]);
            }

            for (int i = start; i <= end && end < (levelList.size() + 1); i++) {
                try {
                    getLevelById(i - 1).extraInfo = values.getJSONObject(key);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        System.out.println("save me values info set...");
    }

    public static void saveStarRating(float percentage) {
        // Scores map to stars by range. Below 40 or NaN gives 1, 40 up to 70 gives 2, and 70 or
        // more gives 3, so 65.5 earns 2 stars.
        if (percentage < 40 || Float.isNaN(percentage)) {
            levelStars.put(currentLevel.getId(), 1);
        } else {
            if (percentage < 70) {
                levelStars.put(currentLevel.getId(), 2);
            } else {
                levelStars.put(currentLevel.getId(), 3);
            }
        }

        // The latest result is always saved under the "Current" key.
        Storage.putString("LevelStarInfo_LevelCurrent" + currentLevel.getId(), "" + levelStars.get(currentLevel.getId()));

        if (Storage.getString("LevelStarInfo_Level" + currentLevel.getId(), "0") != null) {
            // The best result is saved only when it is not lower than the stored value. A stored 3
            // survives a later 2.
            if (Integer.parseInt(Storage.getString("LevelStarInfo_Level" + currentLevel.getId(), "0")) > ((Integer) levelStars.get(currentLevel.getId())).intValue()) return;
        }
        Storage.putString("LevelStarInfo_Level" + currentLevel.getId(), "" + levelStars.get(currentLevel.getId()));
    }

    public static void resetLevelInfo() {
        // Resets the selection and progress fields. gameModes, levelIdByName, levelStars, the
        // bonus pool and postLoadTask keep their values.
        levelList = new ArrayList();
        levelsDisabled = false;
        pool = null;
        selectedIndex = 0;
        currentGameMode = null;
        launchMode = 0;
        currentLevel = null;
        initialized = false;
        lastUnlockedLevel = 0;
        selectedArea = 0;
        gameType = 0;
        lastLevelIndex = 0;
        rankKey = null;
        primaryInfo = "NA";
        secondaryInfo = "NA";
        tertiaryInfo = "NA";

    }

    public static String padTwoDigits(int val) {
        // 7 gives "07", and 12 gives "12".
        if (val < 10) {
            return "0" + val;
        }
        return "" + val;
    }

    public static String getCurrentMapPath() {
        if (currentGameMode != null) {
            switch (currentGameMode.id) {
                case 1001:
                    return getMapPath(getCurrentLevel());
                case 1002:
                    // PlatformService.isDefaultScale chooses the "_1GB" map folder for modes 1002
                    // and 1004.
                    if (PlatformService.isDefaultScale()) {
                        return "maps/survival/saviour_1GB/saviour.map";
                    }
                    return "maps/survival/saviour/saviour.map";
                case 1004:
                    if (PlatformService.isDefaultScale()) {
                        return "maps/survival/mercenary_1GB/mercenary.map";
                    }
                    return "maps/survival/mercenary/mercenary.map";
                case 1005:
                    return "maps/survival/bossAreas/bossAreas.map";
                case 1006:
                case 1007:
                    // Side-mission modes take the map from the spot selected in AreaInfo, which
                    // must be a SideMissionSpots.
                    SideMissionSpots temp = ((SideMissionSpots) AreaInfo.selectedSpot);
                    return temp.mapPath;
                case 1008:
                    return "maps/survival/bossRush/bossRush.map";
                case 1009:
                    return "maps/survival/timeTrial/timeTrial.map";
                default:
                    return null;
            }
        }

        // With no mode selected, the current level's campaign path is used.
        return getMapPath(getCurrentLevel());
    }

    public static String getGameModeName(int i) {
        for (int a = 0; a < gameModes.size(); a++) {
            if (i == ((GameMode) gameModes.get(a)).id) {
                return ((GameMode) gameModes.get(a)).name;
            }
        }

        // Returns an empty string when no mode has that id.
        return "";
    }

    public static Level getNextLevel() {
        if (levelsDisabled) return null;
        // Finds the next level by list position. It returns null after the last level or while
        // levels are disabled.
        int nextLevel = levelList.indexOf(currentLevel) + 1;
        if (nextLevel == levelList.size()) {
            return null;
        }

        return (Level) levelList.get(nextLevel);
    }

    public static Level getLevelById(int id) {
        for (int i = 0; i < levelList.size(); i++) {
            Level level = (Level) levelList.get(i);
            if (id == level.getId()) {
                return level;
            }
        }

        return null;
    }

    public static Level findLevelById(int id) {
        for (int i = 0; i < levelList.size(); i++) {
            if (id == ((Level) levelList.get(i)).getId()) {
                return (Level) levelList.get(i);
            }
        }

        return null;
    }

    public static String getMapFolder(Level level) {
        // Episode 1, area "2" and mission "03" give "maps/episode1/area02/mission03". The area
        // gets a literal "0" prefix, so area 12 becomes "area012".
        return "maps/episode" + level.getEpisode() + "/area0" + level.getArea() + "/mission" + level.getMission();
    }


    public static int getLevelIdByAreaMission(int areano, int missionno) {
        // Unboxes the map value, so it expects the key to exist. Area 1 with mission 5 looks up
        // "AREA1_MISSION05".
        return (Integer) levelIdByName.get("AREA" + areano + "_MISSION" + padTwoDigits(missionno));
    }

    public static String getMapPath(Level level) {
        // Any mode other than 1001 takes its path from getCurrentMapPath. Mode 1001 never calls
        // back into it, so the two methods do not recurse.
        if (currentGameMode != null && currentGameMode.id != 1001) {
            return getCurrentMapPath();
        }

        if (currentGameMode != null && currentGameMode.id != 1001) {
            return getCurrentMapPath();
        }

        // A level named "prologue", in any letter case, uses a fixed map. Other levels use folder
        // + "/mission" + mission + ".map", for example
        // "maps/episode1/area02/mission03/mission03.map".
        if (level.getName().equalsIgnoreCase("prologue")) {
            return "maps/episode1/prologue/prologue.map";
        }

        return getMapFolder(level) + "/mission" + level.getMission() + ".map";
    }

    public static int getLevelStars(int id) {
        // A level with no recorded result reports 1 star.
        if (levelStars.get(id) == null) {
            return 1;
        } else {
            return (Integer) levelStars.get(id);
        }
    }

    public static void resetInfoStrings() {
        primaryInfo = "NA";
        secondaryInfo = "NA";
        tertiaryInfo = "NA";

    }

    public static int getLastLevelId() {
        // Requires a non-empty list.
        return ((Level) levelList.get(levelList.count() - 1)).getId();
    }

    public static int getUnlockedLevelId() {
        // Caps the unlock point at the last existing id. A last id of 59 with lastUnlockedLevel 70
        // returns 59.
        return Math.min(((Level) levelList.get(levelList.count() - 1)).getId(), lastUnlockedLevel);
    }

    public static String getLatestLevelName() {
        // Scans from the end for the newest unlocked or completed level, and falls back to the
        // first level's name.
        for (int i = levelList.size() - 1; i >= 0; i--) {
            Level temp = (Level) levelList.get(i);
            if (temp.isUnlocked() || temp.isCompleted()) {
                return temp.getName();
            }
        }

        return ((Level) levelList.get(0)).getName();
    }

    // Other names the callers use for members above.
    public static void selectLevel(int id) { selectLevelById(id); }

    /**
     * Saves the star rating and does not store the percentage.
     */
    public static void setCompletionPercentage(float percentage) { saveStarRating(percentage); }

    public static int getUnlockedLevel() { return getUnlockedLevelId(); }

    /**
     * Takes a level id and not a list position, and it needs that id to exist.
     */
    public static void setCurrentLevelIndex(int id) { setCurrentLevel(getLevelById(id)); }

    /**
     * The level select knows how many levels there are before the list is rebuilt.
     */
    public static void setLevelCount(int count) {
        // Changes only lastLevelIndex; 60 levels give 59. loadLevelsFromJson overwrites it from
        // the loaded list.
        lastLevelIndex = count - 1;
    }

    /**
     * Number (counted from 1) of the last completed level: lastUnlockedLevel is the id (counted
     * from 0) of the first level not yet completed, which is the count of completed levels.
     */
    public static int getLastCompletedLevel() {
        // Unlike getUnlockedLevelId, this is not capped at the last existing id.
        return lastUnlockedLevel;
    }

    /**
     * Once the last level is cleared, play goes on with bonus missions.
     */
    public static void onAllLevelsCleared() {
        // Needs initBonusPool to have run first.
        startBonusMission();
    }

    /**
     * Coins a level clear pays, by level range ("1-10": 500, ...), from the level clear coin
     * rewards table of the game (file or remote config).
     */
    public static class LevelGoldValue {
        public static LevelRangeValue coins = new LevelRangeValue("int", 0);

        public static void init() {
            // When no reward table is set, coins keeps its constructed values. The table object is
            // converted to text and reparsed into a libGDX JsonValue.
            if (Game.levelClearCoinRewards != null) {
                coins.loadFromJson(new JsonReader().parse(Game.levelClearCoinRewards.toString()));
            }
        }
    }
}
