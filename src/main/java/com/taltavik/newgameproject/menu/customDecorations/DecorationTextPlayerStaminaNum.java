/*
 * Reads stamina and its maximum from the player profile on every update and changes the label only
 * when the joined text, such as "4/10", differs from the last one shown.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * The player's stamina out of the maximum, e.g. "3/5".
 */
public class DecorationTextPlayerStaminaNum extends DecorationText {
    public String shownText;

    public DecorationTextPlayerStaminaNum(EntityMapInfo info) {
        super(info);
    }

    public String getText() {
        return PlayerProfile.stamina + "/" + PlayerProfile.maxStamina;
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
