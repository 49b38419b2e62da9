/*
 * Shows READY when no recharge is running or its end time has passed on the platform clock, and
 * otherwise the remaining-time text from the crate builder. The label changes only when this text
 * does.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.platform.PlatformService;

/**
 * The time left until the next free rare crate, or READY.
 */
public class DecorationTextLootCrateRemainingTime extends DecorationText {
    public String shownText;

    public DecorationTextLootCrateRemainingTime(EntityMapInfo info) {
        super(info);
    }

    public String getText() {
        // Checking the end time here switches to READY as soon as the time runs out, even while
        // the recharge flag is still set.
        if (!RareLootCrateBuilder.rechargeActive || RareLootCrateBuilder.getRechargeEndTime() <= PlatformService.getTimeMillis()) {
            return "READY";
        }
        return RareLootCrateBuilder.getRemainingTime();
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
