/*
 * Shows itself every frame while the equipped gadget count is exactly zero; its static count is
 * also what LowGadgetIndicator reads.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * Warning that the equipped gadget has run out: shown while none is left.
 */
public class VeryLowIndicator extends DecorationImage {

    public VeryLowIndicator(EntityMapInfo info) {
        super(info);
    }

    public static int getGadgetCount() {
        String gadget = GunSlotAndEquip.getTertiaryItemName();
        if (gadget == null || !InformationCenter.containsItem(gadget)) {
            // -1 marks no gadget equipped, or one InformationCenter does not know. It is never 0,
            // so neither indicator shows for it.
            return -1;
        }
        return InformationCenter.getOwnedCount(gadget);
    }

    @Override
    public void update() {
        super.update();
        visible = getGadgetCount() == 0;
    }
}
