/*
 * Shows the recharger's remaining-time text while it is recharging and nothing otherwise, reading
 * both again on each update.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.StaminaRecharger;

/**
 * The time left until the next stamina point; empty while stamina is full.
 */
public class DecorationTextStaminaCompletionTime extends DecorationText {
    public String shownText;

    public DecorationTextStaminaCompletionTime(EntityMapInfo info) {
        super(info);
    }

    public String getText() {
        return StaminaRecharger.isRecharging() ? StaminaRecharger.getRemainingTimeText() : "";
    }

    @Override
    public void update() {
        super.update();
        String text = getText();
        // shownText starts null, so the first update writes the text even when it is empty; after
        // that, only changes are written.
        if (!text.equals(shownText)) {
            shownText = text;
            changeText(text);
        }
    }
}
