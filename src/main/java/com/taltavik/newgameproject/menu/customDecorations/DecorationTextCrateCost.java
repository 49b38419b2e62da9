/*
 * Looks up the crate for the view on screen in the view's initial settings and shows that crate's
 * price in its own currency. Each update rebuilds the text, but changeText runs only when it
 * differs from shownText.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.shop.InformationCenter;

/**
 * The price of the crate the crate view offers (the crate named by the view's initial settings).
 */
public class DecorationTextCrateCost extends DecorationText {
    public String shownText;

    public DecorationTextCrateCost(EntityMapInfo info) {
        super(info);
    }

    /**
     * The crate item of the current view, e.g. "rareCrate" for view 527.
     */
    public static String getCrateId() {
        // Before any view exists there is no crate, and getText then returns an empty string.
        if (GameManager.currentView == null) {
            return null;
        }
        return (String) Constants.GUI_VIEW_INITIAL_SETTINGS.get(GameManager.currentView.viewId);
    }

    public String getText() {
        String crate = getCrateId();
        if (crate == null || !InformationCenter.containsItem(crate)) {
            return "";
        }
        // The currency comes from currencyOf, so a crate without a currency symbol is priced in
        // type 1.
        return InformationCenter.getInformation(crate).getPriceText(0, GUIButtonScrollable.currencyOf(crate));
    }

    @Override
    public void update() {
        super.update();
        String text = getText();
        // shownText starts null, so the first update always sets the text, even when it is empty.
        if (!text.equals(shownText)) {
            shownText = text;
            changeText(text);
        }
    }
}
