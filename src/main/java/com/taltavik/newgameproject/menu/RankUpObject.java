/*
 * Decides once per object whether the player's rank has risen past the last rank the player has
 * seen, and if so builds the notice text from the new rank's items. The last seen rank lives in
 * both a static field and Storage. The constructor reads it from storage when needed. A tap saves
 * the new rank to both, so the banner shows only once. paint always draws the rank label and draws
 * the modal banner on top while the notice is pending.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

/**
 * The player's rank, and the rank-up notice: when the rank has grown since the player last saw
 * it, a banner names the new rank and the items it unlocked until the player taps it.
 */
public class RankUpObject {
    public static final String SHOWN_RANK_KEY = "rankUpShown";
    /**
     * The last rank the player has seen, read from storage on first use (-1 until then).
     */
    public static int shownRank = -1;

    public int newRank;
    public String unlockedText;

    public RankUpObject() {
        if (shownRank < 0) {
            // When nothing is stored, the default is the current rank, so the very first run shows
            // no banner.
            shownRank = Integer.parseInt(Storage.getString(SHOWN_RANK_KEY, "" + PlayerProfile.currentRank));
        }
        // Only a rise counts. Stored 3 with current 5 gives newRank 5, but only rank 5's items are
        // listed, not rank 4's.
        newRank = PlayerProfile.currentRank > shownRank ? PlayerProfile.currentRank : -1;
        if (newRank > 0) {
            String[] items = PlayerRankInfo.getItemsForRank(newRank);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < items.length; i++) {
                // Items that InformationCenter does not know are left out of the list.
                if (!InformationCenter.containsItem(items[i])) {
                    continue;
                }
                // Builds text such as "Unlocked: A, B": the prefix goes before the first title and
                // a comma before each later one. If no item is known, the text stays empty.
                text.append(text.length() == 0 ? "Unlocked: " : ", ").append(InformationCenter.getTitle(items[i]));
            }
            unlockedText = text.toString();
        }
    }

    public static void _initStatic() {
        // Back to -1, so the next RankUpObject reads the rank from storage again.
        shownRank = -1;
    }

    public boolean isShowingRankUp() {
        return newRank > 0;
    }

    /**
     * A tap while the banner shows dismisses it; returns whether the tap was taken.
     */
    public boolean onPointerReleased(int x, int y) {
        if (!isShowingRankUp()) {
            return false;
        }
        // Any tap counts, wherever it is. Updating the static field makes later objects in this
        // session see the rank as seen, and storing it does the same for later sessions.
        shownRank = newRank;
        Storage.putString(SHOWN_RANK_KEY, "" + newRank);
        newRank = -1;
        return true;
    }

    public void paint(PolygonSpriteBatch batch, float x, float y) {
        // The rank label is drawn whether or not the banner is showing.
        Game.gameFont.drawString("RANK " + PlayerProfile.currentRank, batch, x, y);
        if (!isShowingRankUp()) {
            return;
        }
        int w = GameManager.designWidth;
        int h = GameManager.screenHeight;
        // Dims the whole screen, then draws a panel 60% wide and 30% tall, centred horizontally.
        Bitmap.drawRect(batch, 0, 0, w, h, 0, 0, 0, 150);
        Bitmap.drawRect(batch, w * 0.2f, h * 0.35f, w * 0.6f, h * 0.3f, 30, 30, 60, 240);
        String title = "RANK UP!  RANK " + newRank;
        Game.gameFont.drawString(title, batch, w / 2.0f - Game.gameFont.getStringWidth(title) / 2.0f, h * 0.42f, 255, 200, 0, 255, 1);
        if (unlockedText.length() > 0) {
            // Drawn at scale 0.7, and the width is scaled to match, so the text stays centred.
            Game.gameFont.drawString(unlockedText, batch, w / 2.0f - Game.gameFont.getStringWidth(unlockedText) * 0.7f / 2, h * 0.52f, 255, 255, 255, 255, 0.7f);
        }
    }
}
