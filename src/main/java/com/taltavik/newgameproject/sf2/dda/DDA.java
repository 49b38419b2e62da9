/*
 * Tunes each level's difficulty from how the player did on the previous one. loadConfig reads
 * range-keyed scoring tables and parameter tables, either from remote config or from a bundled
 * JSON file. During play, onPlayerHurt, onPlayerDeath and updateTimer gather hurt and death stats,
 * and saveLevelResults stores them under a per-level Storage key. At the next onLevelStart those
 * stored stats are scored through DifficultyMetrics into prevLevelScore, which picks a
 * DifficultyParameters set whose values are cached in the static fields. All state is static and
 * shared, so onLevelStart must run before the counters, getters or drawDebug are used.
 */
package com.taltavik.newgameproject.sf2.dda;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class DDA {
    /**
     * Set only by loadConfig from the config's enabled flag; when false, the score-based getters
     * return their neutral values and onLevelStart skips the per-level tuning.
     */
    public static boolean enabled = false;

    /**
     * Measures seconds since level start or since the last hurt; onLevelStart creates it,
     * updateTimer ticks it and onPlayerHurt restarts it, so it is null until the first
     * onLevelStart.
     */
    public static com.taltavik.gamemanager.Timer hurtTimer;
    public static int hurtCount = 0;

    public static int deathCount = 0;
    /**
     * Sum of whole seconds between hurts, divided by hurtCount in getAverageHurtInterval.
     */
    public static int totalHurtInterval = 0;
    /**
     * Keyed by range strings such as "1-10" in config order; these keys are the only source of
     * range keys, so paramsByRange needs the same key for a range to take effect.
     */
    public static DictionaryKeyValue<String, DifficultyMetrics> metricsByRange;
    public static DictionaryKeyValue<String, DifficultyParameters> paramsByRange;
    /**
     * Summed metric score of the previous level, or -1 when there is none; each score-based getter
     * falls back to its neutral value on -1.
     */
    public static int prevLevelScore;

    /**
     * Per-level values cached by onLevelStart, reset there to neutral defaults before the enabled
     * branch overwrites them.
     */
    public static boolean spawnGemInsteadOfHealth;
    public static float meleeDmgMultiplier;
    public static float fruitBombDmgMultiplier;
    public static float enemyBulletSpeedMultiplier;
    public static float hpRefill;
    public static int adInterval;
    public static float enemyHealthMultiplier;
    public static float bossEnemyHealthMultiplier;

    /**
     * Read from config; drawDebug draws nothing unless it is set.
     */
    public static boolean printDebugs;

    /**
     * Every fallback returns 0, and onLevelStart passes only a positive interval to the ad
     * manager. A matched range with no set for the score yields 60 from DifficultyParameters,
     * while a set without adInterval yields -1.
     */
    public static int getAdInterval() {
        if (!enabled) return 0;

        if (prevLevelScore == -1) return 0;

        // Level numbers are one-based: index 0 is level 1.
        int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
        boolean isBossLevel = isBossLevel(levelNumber);

        String key = getDifficultyKey(levelNumber);

        if (key==null)
            return 0;

        // The key comes from metricsByRange, so a range configured only under chooseDifficulty
        // finds no params here and falls back.
        DifficultyParameters params = paramsByRange.get(key);
        if (params != null) return params.getAdInterval(prevLevelScore, isBossLevel);
        return 0;
    }

    /**
     * Same gate chain as getAdInterval: disabled, no previous score, no range or no params each
     * give the neutral 1.
     */
    public static float getBossEnemyHealthMultiplier() {
        if (!enabled) return 1f;

        if (prevLevelScore == -1) return 1f;

        int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
        boolean isBossLevel = isBossLevel(levelNumber);

        String key = getDifficultyKey(levelNumber);

        if (key==null)
            return 1f;

        DifficultyParameters params = paramsByRange.get(key);
        if (params != null) return params.getBossEnemyHealthMultiplier(prevLevelScore, isBossLevel);
        return 1f;
    }

    public static float getEnemyBulletSpeedMultiplier() {
        if (!enabled) return 1f;

        if (prevLevelScore == -1) return 1f;

        int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
        boolean isBossLevel = isBossLevel(levelNumber);

        String key = getDifficultyKey(levelNumber);

        if (key==null)
            return 1f;

        DifficultyParameters params = paramsByRange.get(key);
        if (params != null) return params.getEnemyBulletSpeedMultiplier(prevLevelScore, isBossLevel);
        return 1f;
    }

    public static float getEnemyHealthMultiplier() {
        if (!enabled) return 1f;

        if (prevLevelScore == -1) return 1f;

        int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
        boolean isBossLevel = isBossLevel(levelNumber);

        String key = getDifficultyKey(levelNumber);

        if (key==null)
            return 1f;

        DifficultyParameters params = paramsByRange.get(key);
        if (params != null) return params.getEnemyHealthMultiplier(prevLevelScore, isBossLevel);
        return 1f;
    }

    public static float getFruitBombDmgMultiplier() {
        if (!enabled) return 1f;

        if (prevLevelScore == -1) return 1f;

        int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
        boolean isBossLevel = isBossLevel(levelNumber);

        String key = getDifficultyKey(levelNumber);

        if (key==null)
            return 1f;

        DifficultyParameters params = paramsByRange.get(key);
        if (params != null) return params.getFruitBombDmgMultiplier(prevLevelScore, isBossLevel);
        return 1f;
    }

    /**
     * The neutral value here is -1, matching a set that has no healthSpawnHpRefillValue.
     */
    public static float getHpRefill() {
        if (!enabled) return -1f;

        if (prevLevelScore == -1) return -1f;

        int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
        boolean isBossLevel = isBossLevel(levelNumber);

        String key = getDifficultyKey(levelNumber);

        if (key==null)
            return -1f;

        DifficultyParameters params = paramsByRange.get(key);
        if (params != null) return params.getHealthSpawnHpRefillValue(prevLevelScore, isBossLevel);
        return -1f;
    }

    public static float getBulletHitDmgMultiplier() {
        if (!enabled) return 1f;

        if (prevLevelScore == -1) return 1f;

        int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
        boolean isBossLevel = isBossLevel(levelNumber);

        String key = getDifficultyKey(levelNumber);

        if (key==null)
            return 1f;

        DifficultyParameters params = paramsByRange.get(key);
        if (params != null) return params.getBulletHitDmgMultiplier(prevLevelScore, isBossLevel);
        return 1f;
    }

    /**
     * Every fallback gives false.
     */
    public static boolean isSpawnGemInsteadOfHealth() {
        if (!enabled) return false;

        if (prevLevelScore == -1) return false;

        int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
        boolean isBossLevel = isBossLevel(levelNumber);

        String key = getDifficultyKey(levelNumber);

        if (key==null)
            return false;

        DifficultyParameters params = paramsByRange.get(key);
        if (params != null) return params.isSpawnGemInsteadOfHealth(prevLevelScore, isBossLevel);
        return false;
    }

    /**
     * Logs the stats just saved by saveLevelResults, with hurtInterval as an int and the other
     * values as strings; any exception is swallowed after a debug print, so analytics cannot
     * interrupt the level end.
     */
    public static void sendLevelClearEvent(int averageHurtInterval, int noOfHurt, int noOfDeaths) {
        try {
            int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
            boolean isBossLevel = isBossLevel(levelNumber);
            String key = getDifficultyKey(levelNumber);

            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, Object> map = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            map.put("hurtInterval", averageHurtInterval);
            map.put("noOfHurt", "" + noOfHurt);
            map.put("noOfDeaths", "" + noOfDeaths);
            map.put("level", "" + LevelInfo.getCurrentLevel().getLevelName());
            AnalyticsManager.logEvent("DDA_Level_Clear", map,false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics Level Clear Event");
        }
    }

    /**
     * Called last in onLevelStart so it reports the values just cached for this level; max HP and
     * health-spawn HP are recomputed at call time rather than read from fields.
     */
    public static void sendLevelStartEvent() {
        try {
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<String, Object> map = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue<>();
            map.put("prevLevelScore", prevLevelScore);
            map.put("playerMaxHP", "" + getPlayerMaxHP());
            map.put("healthSpawnHP", "" + getHealthSpawnHP());
            map.put("spawnGemInsteadOfHealth", "" + spawnGemInsteadOfHealth);
            map.put("playerFruitBombDmgMultiplier", "" + fruitBombDmgMultiplier);
            map.put("playerBulletSpawnerDmgMultiplier", "" + enemyBulletSpeedMultiplier);
            map.put("hpRefill", "" + hpRefill);
            map.put("playerMeleeAttackDmgMultiplier", "" + meleeDmgMultiplier);
            map.put("level", "" + LevelInfo.getCurrentLevel().levelId);
            AnalyticsManager.logEvent("DDA_Level_Start", map,false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * Returns the value cached at level start with no enabled check; both fields are 1 when
     * disabled because onLevelStart resets them.
     */
    public static float getHealthMultiplier(boolean isBoss) {
        return isBoss ? bossEnemyHealthMultiplier : enemyHealthMultiplier;
    }

    /**
     * The neutral value is -1, the same as a set without healthSpawnHP.
     */
    public static int getHealthSpawnHP() {
        if (!enabled) return -1;
        if (prevLevelScore == -1) return -1;
        int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
        boolean isBossLevel = isBossLevel(levelNumber);

        String key = getDifficultyKey(levelNumber);

        if (key==null)
            return -1;

        DifficultyParameters params = paramsByRange.get(key);
        if (params != null) return params.getHealthSpawnHP(prevLevelScore, isBossLevel);
        return -1;
    }

    public static float getAverageHurtInterval() {
        // With no hurts yet the average is 99999, which saveLevelResults stores as is. Example:
        // intervals of 4 s and 10 s give 14 / 2 = 7.0.
        if (hurtCount == 0) return 99999f;
        return totalHurtInterval / (float) hurtCount;
    }

    public static float getBulletSpawnerDmgMultiplier() {
        if (!enabled) return 1f;
        return enemyBulletSpeedMultiplier;
    }

    public static float getPlayerMaxHP() {
        if (!enabled) return LevelInfo.getCurrentLevel().playerMaxHP;
        if (prevLevelScore == -1) return LevelInfo.getCurrentLevel().playerMaxHP;
        int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
        boolean isBossLevel = isBossLevel(levelNumber);
        String key = getDifficultyKey(levelNumber);
        if (key==null)
            return LevelInfo.getCurrentLevel().playerMaxHP;
        DifficultyParameters params = paramsByRange.get(key);
        // A matched range whose sets miss the score returns -1 from DifficultyParameters, as does
        // a set without playerMaxHP, rather than the level's own value.
        if (params != null) return params.getPlayerMaxHP(prevLevelScore, isBossLevel);
        return LevelInfo.getCurrentLevel().playerMaxHP;
    }

    /**
     * Scans range keys in insertion order and returns the first inclusive match, or null. Example:
     * with keys "1-10" and "11-max", level 15 returns "11-max", and level 0 becomes 1 and returns
     * "1-10". A key without '-' or with non-numeric bounds throws.
     */
    public static String getDifficultyKey(int levelNumber) {
        if (levelNumber==0 && metricsByRange.size() > 0) levelNumber = 1; // level 0 uses the range of level 1

        // keys are "start-end" ranges, "max" meaning no upper bound
        for (int i = 0;i< metricsByRange.size(); i++) {
            String dKey = (String) metricsByRange.keys()[i];
            String[] part = dKey.split("-");

            int start = Integer.parseInt(part[0]);
            int end = Integer.MAX_VALUE;

            if (!part[1].equals("max")) end = Integer.parseInt(part[1]);
            if (levelNumber >= start && levelNumber <= end) return dKey;
        }
        return null;
    }

    /**
     * Scores the previous level from its stored "hurtInterval,hurtCount,deathCount" string.
     * Example: at level 6 it reads difficultyParams_5 and looks up level id 4; if that level's
     * index is 4, it is level 5, a boss level, so the boss tables of its own range are used. Each
     * metric gives -1 when no range matches, so the sum can be negative.
     */
    public static int computePrevLevelScore(int levelNumber) {
        String prevLevelParams = Storage.getString("difficultyParams_" + (levelNumber - 1), "---");
        // "---" is the default for a missing key, meaning no result was saved for the previous
        // level.
        if (prevLevelParams.equals("---")) return -1;

        Level level = LevelInfo.getLevelById((levelNumber - 2));
        if (level == null) return -1;

        String key = getDifficultyKey(level.getIndex() + 1);
        if (key==null) return -1;

        DifficultyMetrics metrics = metricsByRange.get(key);
        if (metrics != null) {
            boolean isBossLevel = isBossLevel(level.getIndex() + 1);

            // The field order must match the string written by saveLevelResults.
            String[] parts = prevLevelParams.split(",");
            int hurtInterval = Integer.parseInt(parts[0]);
            int hurtCount = Integer.parseInt(parts[1]);
            int deathCount = Integer.parseInt(parts[2]);

            int hurtIntervalScore = metrics.getHurtIntervalScore(hurtInterval, isBossLevel);
            int deathCountScore = metrics.getDeathCountScore(deathCount,isBossLevel);
            int hurtCountScore = metrics.getHurtCountScore(hurtCount,isBossLevel);
            return hurtIntervalScore + deathCountScore + hurtCountScore;
        }

        return -1;
    }

    // every fifth level is a boss level
    public static boolean isBossLevel(int levelNumber) {
        // Level number 0 also passes this test.
        return levelNumber % 5 == 0;
    }

    /**
     * Remote config is used when it returns a non-empty string, which is parsed as the dda object
     * itself; otherwise the bundled file's top-level dda object is used. A remote fetch exception
     * is printed and falls through to the bundled file.
     */
    public static void loadConfig() {
        JsonValue jsonValue = null;

        String data = null;
        try {
            data = RemoteConfigManager.getConfigString("dda");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null && !data.isEmpty()) {
            JsonReader jsonReader = new JsonReader();
            jsonValue = jsonReader.parse(data);
        } else {
            JsonReader jsonReader = new JsonReader();
            jsonValue = jsonReader.parse(AssetsBundleManager.resolveBundleFile("Configs/dda.json")).get("dda");
        }
        // Tables are rebuilt on each call, and onLevelStart calls this every level, so config
        // changes apply at the next level start.
        metricsByRange = new DictionaryKeyValue<>();
        paramsByRange = new DictionaryKeyValue<>();
        enabled = jsonValue.getBoolean("enabled",false);

        JsonValue temp = jsonValue.get("chooseDifficulty");
        if (temp != null) {
            // Children are walked in config order, which decides the first match in
            // getDifficultyKey.
            JsonValue JsonValue = temp.child;
            while (JsonValue != null) {
                metricsByRange.put(JsonValue.name, new DifficultyMetrics(JsonValue));
                JsonValue = JsonValue.next;
            }
        }
        temp = jsonValue.get("applyDifficulty");
        if (temp != null) {
            JsonValue JsonValue = temp.child;
            while (JsonValue != null) {
                paramsByRange.put(JsonValue.name, new DifficultyParameters(JsonValue));
                JsonValue = JsonValue.next;
            }
        }
        printDebugs = jsonValue.getBoolean("printDebugs",false);
    }

    /**
     * Results are stored only for levels inside a configured range; otherwise nothing is saved and
     * no event is sent, so the next level sees no previous score. Example: an average of 7 with 3
     * hurts and 1 death stores "7,3,1" under difficultyParams_ plus the level number.
     */
    public static void saveLevelResults() {
        int averageHurtInterval = (int)getAverageHurtInterval();
        int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;
        boolean isBossLevel = isBossLevel(levelNumber);
        String key = getDifficultyKey(levelNumber);

        if (key==null)
            return;

        String params = averageHurtInterval + "," + hurtCount + "," + deathCount;
        Storage.putString("difficultyParams_" + levelNumber, params);
        sendLevelClearEvent(averageHurtInterval,hurtCount,deathCount);
    }

    public static void onLevelStart() {
        // Must come first, because enabled and both tables come from the config.
        loadConfig();
        hurtTimer = new Timer(999999f);
        hurtTimer.startSafely();
        hurtCount = 0;
        deathCount = 0;
        totalHurtInterval = 0;
        // Reset to -1 so the getters return neutral values unless a previous score is found below.
        prevLevelScore = -1;

        spawnGemInsteadOfHealth = false;
        meleeDmgMultiplier = 1f;
        fruitBombDmgMultiplier = 1f;
        enemyBulletSpeedMultiplier = 1f;
        hpRefill = -1f;
        // Default interval when disabled; when enabled, getAdInterval overwrites it.
        adInterval = 30;
        enemyHealthMultiplier = 1f;
        bossEnemyHealthMultiplier = 1f;

        if (enabled) {
            int levelNumber = LevelInfo.getCurrentLevel().getIndex()+1;

            if (levelNumber >= 1) {
                // Computed before the getters below, since each of them returns its fallback while
                // prevLevelScore is -1.
                prevLevelScore = computePrevLevelScore(levelNumber);
            }

            spawnGemInsteadOfHealth = isSpawnGemInsteadOfHealth();
            fruitBombDmgMultiplier = getFruitBombDmgMultiplier();
            // The melee field takes the bullet-hit multiplier, read from the config's
            // playerBulletHitDmgMultiplier.
            meleeDmgMultiplier = getBulletHitDmgMultiplier();
            enemyBulletSpeedMultiplier = getEnemyBulletSpeedMultiplier();
            hpRefill = getHpRefill();
            adInterval = getAdInterval();
            enemyHealthMultiplier = getEnemyHealthMultiplier();
            bossEnemyHealthMultiplier = getBossEnemyHealthMultiplier();
            if (adInterval > 0) AdManager.setInterstitialInterval(adInterval);
        }

        sendLevelStartEvent();
    }

    public static void onPlayerDeath() {
        deathCount++;
    }

    /**
     * Adds the whole seconds since the last hurt or level start to the total, then restarts the
     * timer so the next interval starts now. Calling it before onLevelStart has created the timer
     * throws a NullPointerException.
     */
    public static void onPlayerHurt() {
        int hurtSec = hurtTimer.getElapsedWholeSeconds();
        hurtCount++;
        totalHurtInterval += hurtSec;
        hurtTimer.startSafely();
    }

    /**
     * Draws the live stats down from y 180 in 30-unit steps. The score line shows what the current
     * counters would score now, using the same tables computePrevLevelScore uses at the next
     * level.
     */
    public static void drawDebug(PolygonSpriteBatch v) {
        if (!printDebugs) return;
        int ty = 180;
        int x = 0;

        Bitmap.drawTextScaled(v, "ddaEnabled: " + enabled, x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "hurt_interval: " + getAverageHurtInterval(), x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "noOfHurt: " + hurtCount, x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "noOfDeaths: " + deathCount, x, ty, 0.8f);
        ty+=30;

        String dKey = getDifficultyKey(LevelInfo.getCurrentLevel().getIndex()+1);
        DifficultyMetrics metrics = metricsByRange.get(dKey);
        if (metrics != null) {
            int hurtIntervalScore = metrics.getHurtIntervalScore((int)getAverageHurtInterval(), isBossLevel(LevelInfo.getCurrentLevel().getIndex()+1));
            int deathCountScore = metrics.getDeathCountScore(deathCount,isBossLevel(LevelInfo.getCurrentLevel().getIndex()+1));
            int hurtCountScore = metrics.getHurtCountScore(hurtCount,isBossLevel(LevelInfo.getCurrentLevel().getIndex()+1));
            Bitmap.drawTextScaled(v, "score: " + hurtIntervalScore + " + " + hurtCountScore + " + " + deathCountScore + " = " + (hurtIntervalScore + hurtCountScore + deathCountScore),
                    x, ty, 0.8f);
            ty+=30;
        }

        Bitmap.drawTextScaled(v, "prevLevelScore: " + prevLevelScore, x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "maxHP: " + getPlayerMaxHP() , x, ty,  0.8f);
        ty+= 30;

        Bitmap.drawTextScaled(v, "healthSpawnHP: " + getHealthSpawnHP(), x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "spawnGem: " + spawnGemInsteadOfHealth, x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "hitDmgM: " + meleeDmgMultiplier, x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "fruitBombDmgM: " + fruitBombDmgMultiplier, x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "eBulletSpeed: " + enemyBulletSpeedMultiplier, x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "hpRefill: " + hpRefill, x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "adInterval: " + adInterval, x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "enemyHealthMultiplier: " + enemyHealthMultiplier, x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "bossEnemyHealthMultiplier: " + bossEnemyHealthMultiplier, x, ty, 0.8f);
        ty+=30;

        Bitmap.drawTextScaled(v, "showDieAds: " + Game.showDieAds, x, ty, 0.8f);
        ty+=30;

        if (ViewGameplay.playerManager.getPlayer() != null) {
            Bitmap.drawTextScaled(v, "numberOfLives: " + ViewGameplay.playerManager.getPlayer().lives, x, ty, 0.8f);
            ty+=30;

            String hp = ViewGameplay.playerManager.getPlayer().currentHP + "/" + ViewGameplay.playerManager.getPlayer().maxHP;
            // Drawn at a fixed position, apart from the stacked list.
            Bitmap.drawText(v, "HP: " + hp, 150,  50);
        }
    }

    /**
     * Ticks only outside camera transitions, so transition time is not counted in hurt intervals.
     */
    public static void updateTimer() {
        if (hurtTimer != null && !CameraController.isTransitioning())
            hurtTimer.tick();
    }
}
