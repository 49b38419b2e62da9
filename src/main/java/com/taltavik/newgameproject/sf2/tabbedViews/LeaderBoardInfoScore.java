/*
 * A plain holder filled once by its constructor; all three fields are public and any code can
 * change them later.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

/**
 * One leaderboard entry of a mission: the player's name and score as the server sent them, with
 * the extra field that came between them in the response.
 */
public class LeaderBoardInfoScore {
    public String extraData;
    public String name;
    public int score;

    public LeaderBoardInfoScore(String extraData, String name, int score) {
        this.extraData = extraData;
        this.name = name;
        this.score = score;
    }
}
