/*
 * Shows the owned count over the maximum upgrade for the selected item, so 3 of 8 shows as "3/8";
 * with no selected information the label is empty. The label changes only when the text differs.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * The parts of the selected weapon the player owns out of those it takes to complete it.
 */
public class DecorationTextWeaponParts extends DecorationText {
    public String shownText;

    public DecorationTextWeaponParts(EntityMapInfo info) {
        super(info);
    }

    public String getText() {
        String id = GUIData.getSelectedItemName();
        if (GUIData.getSelectedInformation() == null) {
            return "";
        }
        return InformationCenter.getOwnedCount(id) + "/" + InformationCenter.getMaxUpgrade(id);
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
