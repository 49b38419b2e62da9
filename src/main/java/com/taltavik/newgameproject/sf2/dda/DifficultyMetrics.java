/*
 * Holds, for one level range, the tables that turn a measured stat into a score, kept separately
 * for regular and boss levels. Each table is built from a JSON object whose child names are
 * inclusive value ranges and whose values are float scores. DDA sums the three lookups into the
 * previous level's score.
 */
package com.taltavik.newgameproject.sf2.dda;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;

class DifficultyMetrics{

    public String range;
    public ArrayList<int[]> hurtInterval;
    public ArrayList<int[]> noOfDeaths;
    public ArrayList<int[]> noOfHurt;
    public ArrayList<int[]> bossHurtInterval;
    public ArrayList<int[]> bossNoOfDeaths;
    public ArrayList<int[]> bossNoOfHurt;

    /**
     * A missing regularLevels or bossLevels section leaves its lists empty, so every lookup there
     * returns -1.
     */
    public DifficultyMetrics(JsonValue jsonValue) {
        range = jsonValue.name;
        hurtInterval = new ArrayList<>();
        noOfDeaths = new ArrayList<>();
        noOfHurt = new ArrayList<>();
        bossHurtInterval = new ArrayList<>();
        bossNoOfDeaths = new ArrayList<>();
        bossNoOfHurt = new ArrayList<>();

        JsonValue temp = jsonValue.get("regularLevels");
        if (temp != null) {
            loadScoreRanges(temp.get("hurtIntervalScore"), hurtInterval);
            loadScoreRanges(temp.get("noOfDeathsScore"), noOfDeaths);
            loadScoreRanges(temp.get("noOfHurtScore"), noOfHurt);
        }

        temp = jsonValue.get("bossLevels");
        if (temp != null) {
            loadScoreRanges(temp.get("hurtIntervalScore"), bossHurtInterval);
            loadScoreRanges(temp.get("noOfDeathsScore"), bossNoOfDeaths);
            loadScoreRanges(temp.get("noOfHurtScore"), bossNoOfHurt);
        }
    }

    public int getDeathCountScore(int value, boolean isBossLevel) {
        return getScore(isBossLevel ? bossNoOfDeaths : noOfDeaths, value);
    }

    public int getHurtCountScore(int value, boolean isBossLevel) {
        return getScore(isBossLevel ? bossNoOfHurt : noOfHurt, value);
    }

    /**
     * Returns the score of the first range, in config order, that contains the value, or -1 if
     * none does. Integer division drops the fraction: a score of 1.5 stored as 150 returns 1, and
     * 0.5 returns 0.
     */
    public final int getScore(ArrayList<int[]> list, int value) {
        for (int i = 0; i< list.size(); i++) {
            int[] range = list.get(i);
            if (value >= range[0] && value <= range[1]) {
                return (range[2] / 100);
            }
        }
        return -1;
    }

    public int getHurtIntervalScore(int value, boolean isBossLevel) {
        return getScore(isBossLevel ? bossHurtInterval : hurtInterval, value);
    }

    /**
     * Each child's name is parsed into low and high bounds, which getScore treats as inclusive,
     * and its float value becomes the stored score.
     */
    public final void loadScoreRanges(JsonValue temp, ArrayList<int[]> list) {

        if (temp == null) return;
        JsonValue val = temp.child;
        while (val != null) {
            int[] range = new int[3];
            int[] r = Utility.parseIntRange(val.name);
            // score is stored scaled by 100
            int score = (int)(val.asFloat() * 100);
            range[0] = r[0];
            range[1] = r[1];
            range[2] = score;

            list.add(range);
            val = val.next;
        }
    }
}
