/*
 * Maps the recharger's state to one of two fixed words on each update. Comparing with shownText
 * limits changeText to the moments when stamina starts or stops recharging.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.StaminaRecharger;

/**
 * Whether stamina is full or recharging.
 */
public class DecorationTextStaminaStatus extends DecorationText {
    public String shownText;

    public DecorationTextStaminaStatus(EntityMapInfo info) {
        super(info);
    }

    public String getText() {
        return StaminaRecharger.isRecharging() ? "RECHARGING" : "FULL";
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
