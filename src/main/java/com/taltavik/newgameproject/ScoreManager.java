/*
 * Keeps the static scoring state of a level run: kill counts split into normal and boss kills,
 * coins, pickups, shots and hit streak, the level timer, wave progress and shot accuracy. Gameplay
 * code feeds it through the increment calls and onEnemyKilled. calculateFinalScore turns the
 * counts, the level's JSON reward and the player's health into one score. resetLevel must run
 * before a level is played, since it creates and starts the timer that getLevelTime reads.
 * Currency sources and sinks, and each cleared wave, are sent as custom analytics events; every
 * field is static, so all callers share one set of counters.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelMap;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelWave;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelWaveElements;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreManager {

    /**
     * reset() swaps in a new tracker, while resetLevel() clears this same instance in place.
     */
    public static AccuracyTracker accuracy = new AccuracyTracker();
    public static int rewardCount;
    public static int enemiesKilled, bonusKills;
    public static int specialKills;
    public static int normalKills;
    public static Timer levelTimer;
    /**
     * coinValue starts at 200 and rises by one on each addCoin; hitStreak drops to zero whenever
     * the coin count is set to zero.
     */
    public static int score, pickupCount, coinsEarned = 0, coinValue = 200, hitStreak;
    public static int shotCount;

    /**
     * Zeroes the earned coins, and with them the hit streak, then stores the wallet balance of
     * currency 1 as text under "CoinsCollected".
     */
    public static void resetCoinCount() {
        setCoinsCollected(0);
        Storage.putString("CoinsCollected", PlayerWallet.getBalance(1) + "");
    }

    /**
     * Clears the per-run counters but leaves normalKills, specialKills and coinsEarned untouched.
     * levelTimer becomes null, so startLevelTimer and getLevelTime need a resetLevel call before
     * they can be used again.
     */
    public static void reset() {
        score = 0;
        enemiesKilled = 0;
        bonusKills = 0;
        levelTimer = null;
        pickupCount = 0;
        accuracy = new AccuracyTracker();
    }

    /**
     * Touches only the reward and shot counters; the accuracy tracker keeps its own separate shot
     * count.
     */
    public static void resetRewards() {
        rewardCount = 0;
        shotCount = 0;
    }

    public static void addPickup() {
        pickupCount++;
    }

    public static void onDistance(float dis) {

    }

    /**
     * Needs levelTimer to be set; resetLevel creates it just before calling this.
     */
    public static void startLevelTimer() {
        levelTimer.startSafely();
    }

    public static void incrementShotCount() {
        shotCount++;
    }

    /**
     * Both resets and the final reward pass through here, so setting zero at any point also ends
     * the hit streak.
     */
    public static void setCoinsCollected(int coins) {
        coinsEarned = coins;
        if (coins == 0) {
            hitStreak = 0;
        }
    }

    public static void addCoin() {
        coinsEarned++;
        coinValue++;
    }

    /**
     * Sets the coins the player holds; the skin select pays its planes and boosters this way, with
     * the balance less the price.
     */
    public static void setCoinValue(int value) {
        coinValue = value;
        PlayerWallet.spend(PlayerWallet.getBalance(1) - value, 1);
        Storage.putString("CoinsCollected", PlayerWallet.getBalance(1) + "");
    }

    public static void incrementHitStreak() {
        hitStreak++;
    }

    public static void onLevelStart() {
    }

    public static int getSpecialKills() {
        return specialKills;
    }

    public static int getCoinsEarned() {
        return coinsEarned;
    }

    public static int getLevelTime() {
        return levelTimer.getElapsedWholeSeconds();
    }

    public static float getNormalKills() {
        return normalKills;
    }

    public static int getPickupCount() {
        return pickupCount;
    }

    public static float getHitStreak() {
        return hitStreak;
    }

    /**
     * Sums three parts: 1000 per normal kill, 100 per reward coin and 10000 per health point on
     * the 0..10 scale. For example, 5 normal kills, a JSON reward of 50 doubled to 100 and cut to
     * 80 at a fill of 80 percent, and 15 of 20 HP (7.5) give 5000 + 8000 + 75000 = 88000. Needs a
     * current level and a player to exist.
     */
    public static int calculateFinalScore() {
        int finalScore = 0;
        int killScore = (int) (getNormalKills() * 1000);
        int coinScore = 0;

        // Without level JSON, the coins earned during play are the reward; a level's "reward"
        // string replaces them.
        int reward = getCoinsEarned();

        //DoubleCoins
        JSONObject currentLevel = LevelInfo.getCurrentLevel().levelJson;
        if(currentLevel != null)
        {
            try {
                reward = Integer.parseInt(currentLevel.getString("reward"));
                if(reward>0)
                {
                    if(AbilityManager.isActive("doubleCoins"))
                        reward = reward *2;

                    reward = (int)( reward*HUDManager.getFillPercent()/100.0f);
                    // Writes the scaled reward back as the earned coins, so getCoinsEarned reports
                    // it after this call. A reward scaled down to zero also clears the hit streak.
                    setCoinsCollected(reward);
                }
            } catch (JSONException e) {
                // A missing "reward" key ends up here, and the reward stays at the coins earned
                // during play.
                e.printStackTrace();
            }

        }
        coinScore = (int) reward *100;


        Entity player = ViewGameplay.playerManager.getPlayer();
        float currentHP = player.currentHP;
        float maxHP = player.maxHP;
        // Health counts on a 0..10 scale unless max HP is the default or an HP ability is active
        float remainingHealth = currentHP;
        if(maxHP !=10
        && !AbilityManager.isActive("increaseMaxHP") && !AbilityManager.isActive("increaseMaxHPAndDamage"))
        {
            remainingHealth = currentHP / maxHP * 10;
        }

        int healthScore = (int) (10000 * remainingHealth);

        finalScore = killScore + coinScore + healthScore;
        return finalScore;
    }

    public static void endCombo() {
        ComboManager.endCombo();
    }

    public static void onLevelEnd() {

    }

    /**
     * Starts a level: zeroes every counter and the wave tracking, clears the combo and the
     * accuracy tracker in place, and creates and starts a timer with Float.MAX_VALUE as its limit
     * so that it runs for the whole level.
     */
    public static void resetLevel() {
        score = 0;
        specialKills = 0;
        normalKills = 0;
        ComboManager.reset();
        levelTimer = new Timer(Float.MAX_VALUE);
        startLevelTimer();
        enemiesKilled = 0;
        bonusKills = 0;
        accuracy.reset();
        pickupCount = 0;
        coinsEarned = 0;
        waveNumber = 0;
        waveStartKills = 0;
    }

    /**
     * Every kill goes to the combo and to the player's lifetime kill total. Only enemies flagged
     * isCountedKill add to the level counts: bosses and mini-bosses count as special kills, all
     * others as normal kills. In game mode 1008, each special kill also adds 2.0 of currency 0 to
     * the wallet.
     */
    public static void onEnemyKilled(GameObject enemy, Entity enemy123) {
        ComboManager.registerKill(enemy);
        if (enemy.enemy != null && enemy.enemy.isCountedKill) {
            if (Constants.isBoss(enemy.ID) || Constants.isMiniBoss(enemy.ID)) {
                specialKills++;
                if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.id == 1008) {
                    PlayerWallet.addCurrency(2.0f, 0);
                }

            } else {
                normalKills++;
            }
        }

        PlayerDataManager.incrementTotalKills();
    }

    public static void addScore(int points) {
        score += points;
    }

    public static void incrementRewardCount() {
        rewardCount++;
    }


    /**
     * Logs on the calling thread; any failure is printed and swallowed, so gameplay carries on.
     */
    public static void trackCurrencySink(String place, int count, String level) {
        try {
            DictionaryKeyValue event = new DictionaryKeyValue();
            event.put("place", place);
            event.put("level", level);
            event.put("count", count + "");
            event.put("currencyName", "Regular");
            AnalyticsManager.logCustomEvent("currencySink", event, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and logs the same sink event, with the item name and pack flag added, on a new thread
     * for each call. The parameters are captured by the anonymous Runnable.
     */
    public static void trackCurrencySinkAsync(String place, String itemName, int count, String level, boolean purchasedOnPackFullfill) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue event = new DictionaryKeyValue();
                    event.put("place", place);
                    event.put("level", level);
                    event.put("itemName", itemName);
                    event.put("count", count + "");
                    event.put("currencyName", "Regular");
                    event.put("purchasedOnPackFullfill", purchasedOnPackFullfill);
                    AnalyticsManager.logCustomEvent("currencySink", event, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void trackCurrencySource(String place, int count, String level) {
        try {
            DictionaryKeyValue event = new DictionaryKeyValue();
            event.put("place", place);
            event.put("count", count + "");
            event.put("level", level);
            event.put("currencyName", "Regular");
            AnalyticsManager.logCustomEvent("currencySource", event, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the numeric level to text and passes it to the string overload.
     */
    public static void trackCurrencySource(String place, int count, int level) {
        trackCurrencySource(place, count, "" + level);
    }

    public static void drawCombo(PolygonSpriteBatch spriteBatch) {
        ComboManager.draw(spriteBatch);

    }

    public static int getCoins() { return coinsEarned; }

    public static void setCoins(int coins) { setCoinsCollected(coins); }

    // Counted kills of the level: normal enemies plus bosses and mini-bosses.
    public static int getEnemiesKilled() { return normalKills + specialKills; }

    /**
     * Coins earned at the end of a level count as a currency source.
     */
    public static void logCoinsEarned(String place, int count, String level) {
        trackCurrencySource(place, count, level);
    }

    /**
     * Enemies the level puts into play: the enemies of every wave element of a JSON level, or the
     * entities of every wave of a map level.
     */
    public static float getTotalEnemies() {
        // A JSON level takes precedence over PolygonMap waves when both exist, and with neither
        // the total is 0. Each wave element is cast to JSONLevelWaveElements, and each map value
        // is cast to Wave.
        int total = 0;
        JSONLevelMap levelMap = JSONLevelMap.getInstance();
        if (levelMap != null && levelMap.waves != null) {
            for (int i = 0; i < levelMap.waves.size(); i++) {
                JSONLevelWave wave = levelMap.waves.get(i);
                for (int j = 0; j < wave.waveElements.size(); j++) {
                    total += ((JSONLevelWaveElements) wave.waveElements.get(j)).totalEnemies;
                }
            }
        } else if (PolygonMap.waveMap != null) {
            Object[] waves = PolygonMap.waveMap.values();
            for (int i = 0; i < waves.length; i++) {
                total += ((Wave) waves[i]).totalEntities;
            }
        }
        return total;
    }

    // Waves started in this level, and the kill count when the current one started.
    public static int waveNumber;
    public static int waveStartKills;

    /**
     * Stores the counted kills at the start so that onWaveCompleted can report the difference. For
     * example, 12 kills at the start and 20 at completion report 8 kills for that wave.
     */
    public static void onWaveStarted() {
        waveNumber++;
        waveStartKills = getEnemiesKilled();
    }

    /**
     * Reports the wave just cleared with the kills made during it.
     */
    public static void onWaveCompleted() {
        try {
            DictionaryKeyValue event = new DictionaryKeyValue();
            event.put("wave", waveNumber + "");
            event.put("kills", (getEnemiesKilled() - waveStartKills) + "");
            // The level id is left out of the event when there is no current level.
            if (LevelInfo.getCurrentLevel() != null) {
                event.put("level", LevelInfo.getCurrentLevel().getLevelId() + "");
            }
            AnalyticsManager.logCustomEvent("waveCompleted", event, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts shots and hits; getAccuracy turns them into a percentage with two decimals.
     */
    public static class AccuracyTracker {
        public int totalShots = 0;
        public int hits = 0;

        public void recordHit(int currentWeapon) {
            hits++;
        }

        /**
         * Any weapon other than the hammer adds one shot per call. The hammer adds six shots only
         * when it has no bullets in flight (a null or empty list); otherwise the call counts
         * nothing.
         */
        public void recordShot(int currentWeapon, Player player) {
            // weapon type 4 is the hammer gun
            if (currentWeapon != 4) {
                totalShots++;
            } else {
                HammerGun gun = (HammerGun) HammerGun.getFromPlayer(player);
                if (gun.bullets == null || gun.bullets.size() == 0)
                    totalShots = totalShots + 6;
            }
        }

        public float getAccuracy() {
            // Gives a percentage rounded to two decimals: 2 hits from 3 shots give round(20000 /
            // 3) = 6667, which becomes 66.67. No shots and no hits give 0/0 = NaN, which is
            // reported as 100.
            float value = Math.round((hits * 10000.0f) / (float) totalShots) / 100f;
            if (Float.isNaN(value))
                value = 100.0f;
            return value;
        }

        public void reset() {
            totalShots = 0;
            hits = 0;
        }
    }
}
