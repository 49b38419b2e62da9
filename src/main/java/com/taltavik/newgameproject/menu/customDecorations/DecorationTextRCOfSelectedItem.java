/*
 * Each update asks the GUI data for the selected item's information and formats its price in
 * wallet currency 1, the same type currencyOf defaults to; with nothing selected the label is
 * empty. changeText runs only when the text changes.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.Information;

/**
 * The RC price of the selected item.
 */
public class DecorationTextRCOfSelectedItem extends DecorationText {
    public String shownText;

    public DecorationTextRCOfSelectedItem(EntityMapInfo info) {
        super(info);
    }

    public String getText() {
        Information info = GUIData.getSelectedInformation();
        return info == null ? "" : info.getPriceText(0, 1);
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
