/*
 * Reads the data attribute once; each update builds the text for the selected item from its lock
 * state, required rank and price. The label changes only when that text differs, and an empty
 * label means nothing is selected.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * What it takes to get the selected item, by the data attribute: "unlockRankInfo" (the rank it unlocks at, while locked), "itemPriceAndUnlockRank" (price, and the rank while locked), "itemPriceAndPurchaseInfo" (price, or OWNED) or "itemSpeedBuild" (the RC to finish building it now).
 */
public class DecorationTextUnlockInfo extends DecorationText {
    public String shownText;
    public String data;

    public DecorationTextUnlockInfo(EntityMapInfo info) {
        super(info);
        data = (String) info.attributes.getOrDefault("data", "");
    }

    public String getText() {
        Information info = GUIData.getSelectedInformation();
        if (info == null) {
            return "";
        }
        String id = info.id;
        boolean locked = info.locked;
        // The required rank is cast to int, so any fraction is dropped before it is shown.
        String rank = "UNLOCKS AT RANK " + (int) info.requiredRank;
        String price = info.getPriceText(0, GUIButtonScrollable.currencyOf(id));
        // The keys are tested with contains in this order, so a data value holding several keys
        // uses the first one that matches.
        if (data.contains("unlockRankInfo")) {
            return locked ? rank : "";
        } else if (data.contains("itemPriceAndUnlockRank")) {
            return locked ? price + "  " + rank : price;
        } else if (data.contains("itemPriceAndPurchaseInfo")) {
            // An item whose level is above 0 counts as owned.
            return InformationCenter.getLevel(id) > 0 ? "OWNED" : price;
        }
        // Any data matching none of the keys, including an empty attribute, falls through to the
        // finish-now text.
        return "FINISH NOW: " + InformationCenter.getBuildTime(id, 0, 1);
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
