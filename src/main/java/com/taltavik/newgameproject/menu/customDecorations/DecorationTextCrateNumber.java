/*
 * Counts the crates of the kind the current crate view offers, reusing the crate lookup of
 * DecorationTextCrateCost. The two crate kinds named here read the player's own counters. Any
 * other crate known to the information center uses its owned count, and an unknown or missing
 * crate shows 0.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * How many crates of the crate view's kind the player has.
 */
public class DecorationTextCrateNumber extends DecorationText {
    public String shownText;

    public DecorationTextCrateNumber(EntityMapInfo info) {
        super(info);
    }

    public String getText() {
        String crate = DecorationTextCrateCost.getCrateId();
        // Calling equals on the literal keeps a null crate from throwing before the null check
        // below.
        if ("rareCrate".equals(crate)) {
            return "" + PlayerProfile.getRareCrateCount();
        }
        if ("commonCrate".equals(crate)) {
            return "" + PlayerProfile.getCommonCrateCount();
        }
        if (crate == null || !InformationCenter.containsItem(crate)) {
            return "0";
        }
        return "" + InformationCenter.getOwnedCount(crate);
    }

    @Override
    public void update() {
        super.update();
        String text = getText();
        // The label changes only when the count text does; the first update always writes it
        // because shownText starts null.
        if (!text.equals(shownText)) {
            shownText = text;
            changeText(text);
        }
    }
}
