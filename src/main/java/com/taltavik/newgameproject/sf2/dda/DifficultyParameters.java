/*
 * Holds, for one level range, the gameplay parameter sets chosen by the previous level's score,
 * kept in separate lists for regular and boss levels. Each set covers an inclusive score range and
 * carries the HP, health-spawn, damage, bullet-speed, enemy-health and ad values that DDA caches
 * at level start. A lookup finds the first set whose range holds the score, and every getter
 * returns a fixed fallback when none does.
 */
package com.taltavik.newgameproject.sf2.dda;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;

class DifficultyParameters {
    /**
     * One entry of a lookup list, built from a JSON child whose name is the score range.
     */
    public class DifficultyParamsSet {
        /**
         * Despite the names, minLevel and maxLevel are inclusive bounds on the difficulty score,
         * not level numbers.
         */
        public int minLevel;
        public int maxLevel;

        public float playerMaxHP;
        public int healthSpawnHP;
        public float fruitBombDmgMultiplier;
        public float bulletHitDmgMultiplier;
        public float enemyBulletSpeedMultiplier;
        public float healthSpawnHpRefillValue;
        public int adInterval;
        public float enemyHealthMultiplier;
        public float bossEnemyHealthMultiplier;
        public boolean spawnGemInsteadOfHealth;

        public DifficultyParamsSet(JsonValue value) {
            int[] r = Utility.parseIntRange(value.name);

            minLevel = r[0];
            maxLevel = r[1];

            // Missing entries default to -1 for HP, health-spawn, refill and ad values, and to 1
            // for the multipliers.
            playerMaxHP = value.getFloat("playerMaxHP", -1);
            healthSpawnHP = value.getInt("healthSpawnHP", -1);
            spawnGemInsteadOfHealth = value.getBoolean("spawnGemInsteadOfHealth",false);
            fruitBombDmgMultiplier = value.getFloat("playerFruitBombDmgMultiplier",1f);
            bulletHitDmgMultiplier = value.getFloat("playerBulletHitDmgMultiplier",1f);
            enemyBulletSpeedMultiplier = value.getFloat("enemyBulletSpeedMultiplier",1f);
            healthSpawnHpRefillValue = value.getFloat("healthSpawnHpRefillValue",-1f);
            adInterval = value.getInt("adInterval",-1);
            enemyHealthMultiplier = value.getFloat("enemyHealthMultiplier",1f);
            bossEnemyHealthMultiplier = value.getFloat("bossEnemyHealthMultiplier",1f);

        }
    }

    public String range;
    public ArrayList<DifficultyParamsSet> normalLevelsParams;
    public ArrayList<DifficultyParamsSet> bossLevelsParams;

    /**
     * A missing regularLevels or bossLevels section leaves that list empty, so every lookup for
     * that kind of level falls back.
     */
    public DifficultyParameters(JsonValue value) {
        range = value.name;
        normalLevelsParams = new ArrayList<>();
        bossLevelsParams = new ArrayList<>();

        JsonValue temp = value.get("regularLevels");
        if (temp != null) {
            loadSets(temp, normalLevelsParams);
        }

        temp = value.get("bossLevels");
        if (temp != null) {
            loadSets(temp, bossLevelsParams);
        }
    }

    public int getAdInterval(int difficultyScore, boolean isBossLevel) {
        DifficultyParamsSet set = findSet(difficultyScore, isBossLevel);
        // The fallback of 60 applies only when no set matches; a matched set without adInterval
        // yields -1.
        return set != null ? set.adInterval : 60;
    }

    public float getBossEnemyHealthMultiplier(int difficultyScore, boolean isBossLevel) {
        DifficultyParamsSet set = findSet(difficultyScore, isBossLevel);
        return set != null ? set.bossEnemyHealthMultiplier : 1f;
    }

    public float getEnemyBulletSpeedMultiplier(int difficultyScore, boolean isBossLevel) {
        DifficultyParamsSet set = findSet(difficultyScore, isBossLevel);
        return set != null ? set.enemyBulletSpeedMultiplier : 1f;
    }

    public float getEnemyHealthMultiplier(int difficultyScore, boolean isBossLevel) {
        DifficultyParamsSet set = findSet(difficultyScore, isBossLevel);
        return set != null ? set.enemyHealthMultiplier : 1f;
    }

    public float getFruitBombDmgMultiplier(int difficultyScore, boolean isBossLevel) {
        DifficultyParamsSet set = findSet(difficultyScore, isBossLevel);
        return set != null ? set.fruitBombDmgMultiplier : 1f;
    }

    public int getHealthSpawnHP(int difficultyScore, boolean isBossLevel) {
        DifficultyParamsSet set = findSet(difficultyScore, isBossLevel);
        return set != null ? set.healthSpawnHP : -1;
    }

    public float getHealthSpawnHpRefillValue(int difficultyScore, boolean isBossLevel) {
        DifficultyParamsSet set = findSet(difficultyScore, isBossLevel);
        return set != null ? set.healthSpawnHpRefillValue : -1f;
    }

    /**
     * Returns the first set in config order whose range holds the score, so overlapping ranges
     * resolve to the earliest. Example: with sets "0-2" and "3-5", a score of 4 picks the second,
     * and a score of -1 matches neither and returns null.
     */
    public final DifficultyParamsSet findSet(int score, boolean isBossLevel) {
        ArrayList<DifficultyParamsSet> list = isBossLevel ? bossLevelsParams : normalLevelsParams;
        for (int i = 0; i< list.size(); i++) {
            DifficultyParamsSet set = list.get(i);
            if (score >= set.minLevel && score <= set.maxLevel)
                return set;
        }
        return null;
    }

    public float getBulletHitDmgMultiplier(int difficultyScore, boolean isBoss) {
        DifficultyParamsSet set = findSet(difficultyScore, isBoss);
        return set != null ? set.bulletHitDmgMultiplier : 1f;
    }

    public float getPlayerMaxHP(int difficultyScore, boolean isBoss) {
        DifficultyParamsSet set = findSet(difficultyScore, isBoss);
        // Returns -1 on a miss, which DDA.getPlayerMaxHP passes through instead of using the
        // level's own value.
        return set != null ? set.playerMaxHP : -1f;
    }

    /**
     * Appends one set per child in JSON order, and that order is what findSet walks.
     */
    public final void loadSets(JsonValue value, ArrayList<DifficultyParamsSet> arrayList) {
        if (value == null) return;
        JsonValue val = value.child;
        while (val != null) {
            arrayList.add(new DifficultyParamsSet(val));
            val = val.next;
        }
    }

    public boolean isSpawnGemInsteadOfHealth(int difficultyScore, boolean isBoss) {
        DifficultyParamsSet set = findSet(difficultyScore, isBoss);
        return set != null ? set.spawnGemInsteadOfHealth : false;
    }
}
