/*
 * Holds one mission's leaderboard. addScore appends, so scores keeps entries in the order they are
 * added, and levelKey identifies the mission.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * The leaderboard entries of one mission, keyed by its 1-based level number, in the order the
 * server listed them (the first one is the best).
 */
public class LeaderBoardInfo {
    public int levelKey;
    public ArrayList<LeaderBoardInfoScore> scores = new ArrayList<>();

    public LeaderBoardInfo(int levelKey) {
        this.levelKey = levelKey;
    }

    public void addScore(LeaderBoardInfoScore score) {
        scores.add(score);
    }
}
