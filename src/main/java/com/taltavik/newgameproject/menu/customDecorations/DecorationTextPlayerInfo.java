/*
 * Chooses which player value to show once, from the data parameter; each update turns it into text
 * and changes the label only when that text differs from the one last shown. Currencies are read
 * from the wallet by type: 0 for PC and 1 for RC.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;

/**
 * A value of the player, named after "playerInfo:" in the data attribute: "rank" (the default), "level", "stamina", "RC", "PC" or "lives".
 */
public class DecorationTextPlayerInfo extends DecorationText {
    public String shownText;
    public String field;

    public DecorationTextPlayerInfo(EntityMapInfo info) {
        super(info);
        String parameter = GUIData.getDataParameter(info);
        // With no parameter, the rank is shown.
        field = parameter == null ? "rank" : parameter;
    }

    public String getText() {
        switch (field) {
            case "level":
                return "" + PlayerProfile.playerLevel;
            case "stamina":
                // Current stamina over the maximum, so 7 of 10 shows as "7/10".
                return PlayerProfile.stamina + "/" + PlayerProfile.maxStamina;
            case "RC":
                return "" + PlayerWallet.getBalance(1);
            case "PC":
                return "" + PlayerWallet.getBalance(0);
            case "lives":
                return "" + PlayerProfile.getLives();
            // Any unknown field also falls back to the rank.
            default:
                return "" + PlayerProfile.currentRank;
        }
    }

    @Override
    public void update() {
        super.update();
        String text = getText();
        if (!text.equals(shownText)) {
            shownText = text;
            changeText(text);
        }
    }
}
