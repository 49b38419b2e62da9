/*
 * Counts kills that come within the combo window of each other and pays a cash and score bonus
 * once a combo of two or more ends. registerKill creates or rearms one shared Timer, draw advances
 * it each frame and calls endCombo when it runs out, and endCombo pays and clears the count. All
 * state is static and shared by every caller; reset puts the count, timer and multipliers back to
 * their starting values.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.player.PlayerWallet;

/**
 * Kill combos. Kills closer together than the combo window add up; when the window runs out (or
 * the level ends) a combo of two or more kills pays a bonus of cash and score, scaled by the
 * level's cash and XP multipliers. The running combo is drawn on the HUD.
 */
public class ComboManager {
    // Seconds allowed between two kills of one combo.
    private static final float COMBO_WINDOW = 2f;
    // Bonus cash and score per kill of a finished combo, before the multipliers.
    private static final float CASH_PER_KILL = 1f;
    private static final int SCORE_PER_KILL = 10;

    /**
     * Kills in the running combo; zero means no combo is running, and draw then returns at once.
     */
    private static int comboCount;
    /**
     * Created on the first kill and reused after that; reset drops it, so the next kill creates a
     * fresh one.
     */
    private static Timer comboTimer;
    private static float cashMultiplier = 5;
    private static float xpMultiplier = 1;

    public static void reset() {
        comboCount = 0;
        comboTimer = null;
        cashMultiplier = 5;
        xpMultiplier = 1;
    }

    public static void setCashMultiplier(float multiplier) {
        cashMultiplier = multiplier;
    }

    public static void setXpMultiplier(float multiplier) {
        xpMultiplier = multiplier;
    }

    public static void registerKill(GameObject enemy) {
        if (comboTimer == null) {
            comboTimer = new Timer(COMBO_WINDOW);
        }
        comboCount++;
        // Rearms the window from this kill, so a combo lasts as long as kills keep coming within
        // the window.
        comboTimer.startSafely();
        comboTimer.resetElapsed();
    }

    /**
     * Pays out the combo in progress, if it has at least two kills, and starts over.
     */
    public static void endCombo() {
        if (comboCount >= 2) {
            // With the default multipliers, a 4-kill combo pays 4 * 1 * 5 = 20 cash and (int) (4 *
            // 10 * 1) = 40 score; the cast drops any fraction of the score.
            PlayerWallet.addCurrency(comboCount * CASH_PER_KILL * cashMultiplier, 0);
            ScoreManager.addScore((int) (comboCount * SCORE_PER_KILL * xpMultiplier));
        }
        // The count is cleared even after a single kill, which pays nothing; the timer is only
        // stopped and is kept for the next kill.
        comboCount = 0;
        if (comboTimer != null) {
            comboTimer.stop();
        }
    }

    /**
     * Advances the combo window, ending the combo when it runs out, and shows the running count.
     */
    public static void draw(PolygonSpriteBatch batch) {
        if (comboTimer == null || comboCount == 0) {
            return;
        }
        // The timer advances only here, so the window runs only while draw is being called.
        if (comboTimer.advance(1)) {
            endCombo();
            return;
        }
        // A single kill shows nothing, and nothing is drawn while the font is not loaded.
        if (comboCount >= 2 && Game.gameFont != null) {
            String text = "COMBO x" + comboCount;
            Game.gameFont.drawString(text, batch, GameManager.screenHeight / 2f - Game.gameFont.getStringWidth(text) / 2f, 120);
        }
    }
}
