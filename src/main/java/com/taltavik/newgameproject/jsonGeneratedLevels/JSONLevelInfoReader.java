/*
 * Builds the level tables from two JSON sources, using range keys such as "6-10" that are
 * one-based and stored zero-based. The bundled apk file fills remoteLevelJsons and
 * bundlesToDownload. The downloaded or cached levels JSON fills apkLevelJsons and
 * legacyLevelIndices. After that, missing levels in the range are created, downloads for legacy
 * levels are dropped, and boss levels of bundles that exclude them are remapped onto a reused
 * sequence. Only when all level ids are consecutive are the new list and cached max level id
 * stored and bundleLoaderTask built; the task registers bundle names and rewrites each bundle's
 * dependencies to chain the following bundles. The tables are created only in initialize, so it
 * must run before loadLevelInfo.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.Storage;

public class JSONLevelInfoReader {
    /**
     * Holds either the downloaded JSON or the one read from the local cache, and keeps its value
     * between calls, so a later call with no download and the cache already loaded reuses it.
     */
    public static JsonValue levelsJson;
    /**
     * Maps each zero-based id of a level in a "legacyBundle" range to itself.
     */
    public static DictionaryKeyValue legacyLevelIndices;
    /**
     * Maps zero-based level ids to their range entry from the downloaded or cached levels JSON.
     */
    public static DictionaryKeyValue apkLevelJsons;
    /**
     * Maps zero-based level ids to their range entry from the apk-shipped bundle file.
     */
    public static DictionaryKeyValue remoteLevelJsons;
    /**
     * Keyed and valued by the same zip name, so it works as a set of bundle files.
     */
    public static DictionaryKeyValue bundlesToDownload;
    /**
     * Holds the map ids chosen from reused boss sequences, each added once.
     */
    public static ArrayList bossLevelIndices;
    /**
     * Starts at the extreme values so the first range sets the bound; initialize doesn't reset it,
     * so it is kept across loads.
     */
    public static int minLevelId = Integer.MAX_VALUE;
    public static int maxLevelId = Integer.MIN_VALUE;
    public static Runnable bundleLoaderTask;
    /**
     * Becomes true only after the task runs on levels that were just downloaded; while true, the
     * cache file isn't read again and the task isn't run again here.
     */
    public static boolean cacheLoaded = false;

    public static DictionaryKeyValue getApkLevels() {
        return apkLevelJsons;
    }

    public static DictionaryKeyValue getRemoteLevels() {
        return remoteLevelJsons;
    }

    public static DictionaryKeyValue getBundlesToDownload() {
        return bundlesToDownload;
    }

    /**
     * Takes a zero-based level id and checks the levels JSON table before the apk-shipped table,
     * returning null if neither has the id.
     */
    public static String getBundleName(int levelNo) {
        if (apkLevelJsons.hasKey(levelNo)) {
            return ((JsonValue) apkLevelJsons.get(levelNo)).getString("bundleName");
        } else if (remoteLevelJsons.hasKey(levelNo)) {
            return ((JsonValue) remoteLevelJsons.get(levelNo)).getString("bundleName");
        } else {
            return null;
        }
    }

    /**
     * Recreates the tables only; levelsJson, minLevelId, maxLevelId and bundleLoaderTask keep
     * their values.
     */
    public static void initialize() {
        cacheLoaded = false;
        apkLevelJsons = new DictionaryKeyValue<>();
        remoteLevelJsons = new DictionaryKeyValue<>();
        bossLevelIndices = new ArrayList<>();
        bundlesToDownload = new DictionaryKeyValue<>();
        legacyLevelIndices = new DictionaryKeyValue<>();
    }

    public static boolean isBossLevel(int index) {
        return bossLevelIndices.contains(index);
    }

    public static void readLevelInfo(boolean isOnline) { loadLevelInfo(isOnline); }

    public static void loadLevelInfo(boolean isOnline) {
        try {
            // Read the level ranges shipped with the apk.
            try {
                // Each child's name is a one-based range such as "6-10", which fills keys 5 to 9;
                // "12" has no dash and is skipped, while "12-" splits to one part and covers level
                // 12 only.
                JsonValue bundleJsonValue = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/apkShippedJSONBundles.json").readString());
                for (int i = 0; i < bundleJsonValue.size; i++) {
                    try {
                        String bundleName = bundleJsonValue.get(i).name();
                        if (bundleName.contains("-")) {
                            String[] bundleNames = bundleName.split("-");
                            int start = Integer.parseInt(bundleNames[0]);
                            int end = start;
                            if (bundleNames.length >= 2) {
                                end = Integer.parseInt(bundleNames[1]);
                            }
                            for (int j = start; j <= end; j++) {
                                try {
                                    // Ranges whose bundleName is "legacyBundle" add nothing to the
                                    // remote table.
                                    if (!bundleJsonValue.get(bundleName).getString("bundleName").equals("legacyBundle")) {
                                        remoteLevelJsons.put(j - 1, bundleJsonValue.get(bundleName)); //level starts from 0
                                        if (bundleJsonValue.get(bundleName).has("excludeBossLevels") && bundleJsonValue.get(bundleName).getBoolean("excludeBossLevels")) {
                                            // With excludeBossLevels set, every fifth one-based
                                            // level is dropped; for "1-10", keys 4 and 9 are
                                            // removed.
                                            if (j % 5 == 0) {//Boss Levels should be excluded
                                                remoteLevelJsons.remove(j - 1);//level starts from 0
                                            }
                                        }
                                        // Only levels still kept queue their map's bundle, named
                                        // from the map path with ".zip" added.
                                        if (remoteLevelJsons.hasKey(j - 1)) {
                                            try {
                                                String bName = LevelInfo.getLevelById(j - 1).getMapPath();
                                                bName = AssetsBundleManager.toBundleName(bName);
                                                bName += ".zip";//Attach Zip extension
                                                bundlesToDownload.put(bName, bName);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Entries whose range can't be read are skipped.
                    }
                }
                Debug.print("");
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean levelsReceived;
            // A fresh download is preferred and saved as a preference on any platform other than
            // desktop.
            if (Game.downloadedLevelsJson != null) {
                levelsJson = Game.downloadedLevelsJson;
                try {
                    if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                        LoadResources.savePreference("lastCachedJSONLevels", levelsJson.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                levelsReceived = true;
            } else {
                // The cache file is read only until a load has completed; after that, the earlier
                // levelsJson is used again.
                if (!cacheLoaded) {
                    try {
                        levelsJson = new JsonReader().parse(Gdx.files.local("lastCachedJSONLevels").readString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When the levels came from the cache, cacheLoaded stays false after the task
                // runs, so the next offline call reads the cache again.
                levelsReceived = false;
            }
            // Without levels data, only the entries from the apk-shipped file remain and no task
            // is built.
            if (levelsJson == null) return;
            for (int i = 0; i < levelsJson.size; i++) {
                String key = "0";
                try {
                    key = levelsJson.get(i).name();
                    if (key.contains("-")) {
                        String[] levelRange = key.split("-");
                        int start = Integer.parseInt(levelRange[0]);
                        int end = start;
                        if (levelRange.length >= 2) {
                            end = Integer.parseInt(levelRange[1]);
                        }
                        int counter = start;
                        while (counter <= end) {
                            try {
                                if (!levelsJson.get(key).getString("bundleName").equals("legacyBundle")) //Excluded legacy bundles
                                    apkLevelJsons.put(counter - 1, levelsJson.get(key));//levels start from 0
                                else {
                                    //LEGACY LEVELS
                                    legacyLevelIndices.put(counter - 1, counter - 1);
                                    // A legacy range removes the level from the remote table as
                                    // well, so no apk-shipped entry is kept for it.
                                    remoteLevelJsons.remove(counter - 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            counter++;
                        }
                        if (start < minLevelId) minLevelId = start - 1;
                        if (end > maxLevelId) maxLevelId = end - 1;
                    }
                } catch (Exception e) {
                    // Entries whose range can't be read are skipped.
                }
            }

            System.out.println("Level Info Value Set...");

            // Work is done on a copy, and LevelInfo.levelList is replaced only after the ids pass
            // the consecutive check.
            ArrayList levels = new ArrayList<>();
            levels.addAllFrom(LevelInfo.levelList);

            // Create the levels of the range that are missing from the level list.

            for (int i = minLevelId; i <= maxLevelId; i++) {
                // Each id in the range without a level gets one from createMissionJson, added at
                // the end of the copy; ids for which it returns null stay missing.
                if (LevelInfo.getLevelById(i) == null) {
                    JsonValue level = LevelInfo.createMissionJson(i);
                    if (level != null) levels.add(Level.fromJson(i, level));
                }
            }

            //Legacy levels don't need their bundles downloaded
            for (int i = 0; i < levels.size(); i++) {
                try {
                    if (legacyLevelIndices.hasKey(i)) {
                        bundlesToDownload.remove(AssetsBundleManager.toBundleName(LevelInfo.findLevelById(i).getMapPath()) + ".zip");
                    }
                } catch (Exception e) {
                    break;
                }
            }

            //Remap boss levels of bundles that exclude them

            int bossCount = 0;
            // bossCount counts only boss levels that have a levels JSON entry, so it picks which
            // sequence entry each of them gets.
            for (int i = 0; i < levels.size(); i++) {
                Level level = (Level) levels.get(i);
                if (level.isBoss) {
                    JsonValue apkLevel = (JsonValue) apkLevelJsons.get(i);
                    if (apkLevel == null) continue;
                    boolean isBossExcl = false;
                    if (apkLevel.has("excludeBossLevels") && apkLevel.getBoolean("excludeBossLevels")) {
                        isBossExcl = true;
                    }
                    JsonValue bL_Sequence = null;
                    if (apkLevel.has("reusedBossLevelSequence"))
                        bL_Sequence = apkLevel.get("reusedBossLevelSequence");
                    //Makes game to download remote bundle
                    if (isBossExcl) {
                        apkLevelJsons.remove(i);
                        //Select proper stage form bundle
                        if (bL_Sequence != null) {
                            //Boss Level is found...
                            int mapId = bL_Sequence.getInt(bossCount % bL_Sequence.size) - 1;
                            if (!bossLevelIndices.contains(mapId))
                                bossLevelIndices.add(mapId);
                            Level fBoss = LevelInfo.findLevelById(mapId);
                            // The boss keeps its own id but takes the map name and stage of the
                            // chosen level, and its map path is rebuilt from them.
                            if (fBoss != null) {
                                level.setMapName(fBoss.getMapName());
                                level.setStage(fBoss.getStage());
                                level.setMapPath(LevelInfo.getMapPath(level));
                            }
                        }
                    }
                    bossCount++;
                }
            }

            // Level ids must be consecutive.
            boolean flag = false;
            int prev = -1;
            // The first level sets prev, and each later one must be exactly one greater: ids 0, 1,
            // 2, 4 stop at 4, so nothing below is installed and no task is built.
            for (int i = 0; i < levels.size(); i++) {
                if (prev == -1) {
                    prev = ((Level) levels.get(i)).getId();
                    continue;
                }
                if (((Level) levels.get(i)).getId() - prev != 1) {
                    flag = true;
                    break;
                }
                prev = ((Level) levels.get(i)).getId();
            }
            if (!flag) {
                // A one-element array and a list are used so the anonymous Runnable can change
                // them; both are created once per load, so running the same task again adds to
                // them.
                String lastbName[] = new String[1];
                ArrayList bundlenames = new ArrayList<>();
                int lastLevelID = LevelInfo.getLastLevelId();
                System.out.println("<<LAST LEVEL>> " + lastLevelID);
                // If no value is stored yet, the current last level id is used, so the first load
                // sees no increase.
                int cachedLevelID = Integer.parseInt(Storage.getString("cached_max_level_id", "" + lastLevelID));
                System.out.println("<<LAST LEVEL>> CACHED " + cachedLevelID);
                System.out.println("<<LAST LEVEL>> MAX " + JSONLevelInfoReader.maxLevelId);

                LevelInfo.levelList = levels;
                System.out.println("<<LAST LEVEL>> LAST UNLOCKED " + LevelInfo.getUnlockedLevelId());
                //If the max level id is greater than the previous cache
                if (JSONLevelInfoReader.maxLevelId > cachedLevelID) {
                    if (LevelInfo.getUnlockedLevelId() == (cachedLevelID + 1)) {
                        LevelInfo.setLastUnlocked(cachedLevelID + 1);
                    }
                }
                int lLID = LevelInfo.getLastLevelId();
                // The stored value becomes the baseline for the next load's comparison.
                Storage.putString("cached_max_level_id", "" + lLID);
                System.out.println("<<LAST LEVEL>> SAVED " + lLID);

                bundleLoaderTask = new Runnable() {
                    public final boolean containsName(String[] list, String nameToCheck) {
                        if (list == null) return false;
                        for (int i = 0; i < list.length; i++) {
                            if (list[i].equals(nameToCheck)) return true;
                        }
                        return false;
                    }

                    @Override
                    public void run() {
                        ArrayList names = new ArrayList<>();
                        StringBuilder remoteBundleNames = new StringBuilder();
                        for (int i = 0; i < LevelInfo.levelList.size(); i++) {
                            Level level = (Level) LevelInfo.levelList.get(i);
                            //Add bundle names to bundle batch
                            if (JSONLevelInfoReader.getApkLevels().hasKey(level.getId())) {
                                JsonValue apkLevel = (JsonValue) JSONLevelInfoReader.getApkLevels().get(level.getId());
                                String bName = apkLevel.getString("bundleName");
                                remoteBundleNames.append(bName).append(",");
                                names.add(bName);
                                if (!bName.equals(lastbName[0])) {
                                    bundlenames.add(bName);
                                    lastbName[0] = bName;
                                }
                            } else {
                                // Levels in neither table with a stage above 6 use their map path
                                // up to the last "/" as the bundle name.
                                if (!JSONLevelInfoReader.getRemoteLevels().hasKey(level.getId())) {
                                    if (Integer.parseInt(level.getStage()) > 6) {
                                        String bName = level.getMapPath();
                                        bName = bName.substring(0, bName.lastIndexOf("/"));
                                        remoteBundleNames.append(bName).append(",");
                                        if (!bName.equals(lastbName[0])) {
                                            bundlenames.add(bName);
                                            lastbName[0] = bName;
                                        }
                                    }
                                }
                            }
                        }
                        long lastTime = System.currentTimeMillis();
                        // Names are registered and the dependency map rebuilt before
                        // getDependencies is read in the loop below.
                        AssetsBundleManager.registerAssetNames(remoteBundleNames.toString());
                        long currentLoadTime = System.currentTimeMillis();
                        System.out.println("JSON LOAD(ADD TO BUNDLE): " + (currentLoadTime - lastTime));
                        AssetsBundleManager.rebuildDependencyMap();
                        long endLoadTime = System.currentTimeMillis();
                        System.out.println("JSON LOAD(MAKE CHAIN): " + (endLoadTime - currentLoadTime));

                        //BUNDLE CHAINING PART
                        for (int i = 0; i < bundlenames.size(); i++) {
                            String bName = AssetsBundleManager.toBundleName((String) bundlenames.get(i));
                            bName += ".zip";//Attach Zip extension
                            String dependencyBundles[] = AssetsBundleManager.getDependencies(bName);
                            ArrayList crossBundlesPR = new ArrayList<>();
                            // The chain length comes from CHAINING_LEVELS and stays 1 when the
                            // value is missing or not a number.
                            int bCount = 1;
                            try {
                                bCount = Integer.parseInt(Game.getConfigValue("CHAINING_LEVELS"));
                            } catch (Exception e) {

                            }
                            // Collects the next bCount names starting at the current one, leaving
                            // out the bundle itself: with bCount 3 and A, B, C, D, bundle A gets B
                            // and C.
                            for (int m = 0; m < bCount; m++) {
                                if ((i + m) < bundlenames.size()) {
                                    String tbName = bundlenames.get(i + m).toString();
                                    tbName = AssetsBundleManager.toBundleName(tbName);
                                    tbName += ".zip";
                                    if (!tbName.equals(bName)) {
                                        crossBundlesPR.add(tbName);
                                    }
                                }
                            }
                            ArrayList chainMaker = new ArrayList<>();
                            for (int m = 0; m < crossBundlesPR.size(); m++) {
                                // Keeps the chained bundles that aren't already dependencies, each
                                // once.
                                if ((dependencyBundles == null || !containsName(dependencyBundles, (String) crossBundlesPR.get(m))) && !chainMaker.contains(crossBundlesPR.get(m))) {
                                    chainMaker.add(crossBundlesPR.get(m));
                                }
                            }
                            if (dependencyBundles != null) {
                                for (int m = 0; m < dependencyBundles.length; m++) {
                                    // Existing dependencies not queued for download are added
                                    // while the size is at most bCount, so the list can end with
                                    // bCount + 1 names.
                                    if (chainMaker.size() <= bCount) {
                                        if (!JSONLevelInfoReader.getBundlesToDownload().hasKey(dependencyBundles[m]))
                                            chainMaker.add(dependencyBundles[m]);
                                    } else break;
                                }
                            }
                            // The computed list replaces the bundle's dependencies.
                            AssetsBundleManager.setDependencies(bName, (String[]) chainMaker.toArray());
                        }
                    }
                };
                // The task runs here only when offline and before a load has completed; in every
                // other case it is just kept in bundleLoaderTask. Clearing the download makes the
                // next call use the cache path.
                if (!isOnline && !cacheLoaded) {
                    bundleLoaderTask.run();
                    cacheLoaded = levelsReceived;
                    Game.downloadedLevelsJson = null;
                }
            }
        } catch (Exception e) {
            // A failure at any stage stops the load and leaves the tables as far as they were
            // filled.
            e.printStackTrace();
        }
    }
}
