/*
 * A shop tab button whose selection lives in one static index shared by every tab, so choosing one
 * tab deselects all the others without any tab holding a reference to the rest. A click stores the
 * tab's index, and both drawing and isSelected compare against it on every frame. getItemIds
 * collects the ids for the tab's categories from the store's category map, for whatever code fills
 * the item list.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * A tab over an item list: a label for one or more shop categories (the category keys of
 * StoreConstants.categoryItems). The chosen tab is kept while the game runs.
 */
public class ShopCategoriesButton extends GUIButtonAbstract {
    /**
     * Shared by all tabs and starts on the tab whose index is 0.
     */
    public static int selectedIndex = 0;

    public int index;
    public String label;
    public int[] categories;

    public ShopCategoriesButton(int index, String label, int[] categories, float x, float y, float width, float height) {
        super(index, label, x, y, width, height);
        this.index = index;
        this.label = label;
        this.categories = categories;
    }

    /**
     * Puts the selection back on the first tab, since the static field otherwise keeps its value
     * across screens.
     */
    public static void _initStatic() {
        selectedIndex = 0;
    }

    public boolean isSelected() {
        return selectedIndex == index;
    }

    /**
     * The item ids of the tab's categories, in category order.
     */
    public ArrayList getItemIds() {
        ArrayList ids = new ArrayList();
        // Before the store map exists, the result is an empty list rather than a failure.
        if (StoreConstants.categoryItems == null) {
            return ids;
        }
        for (int i = 0; i < categories.length; i++) {
            // The map is keyed by the category number as a string, so category 3 is looked up as
            // "3"; categories missing from the map are skipped.
            String[] items = (String[]) StoreConstants.categoryItems.get("" + categories[i]);
            if (items != null) {
                ids.addAll(items);
            }
        }
        return ids;
    }

    @Override
    public void onClick() {
        // A click on the tab that is already selected does nothing, and plays no sound.
        if (!isSelected()) {
            Game.playClickSound();
            selectedIndex = index;
        }
    }

    @Override
    public void draw(PolygonSpriteBatch batch, float x, float y) {
        // The selected tab draws lightest (140), a pressed tab in the middle (90) and the rest
        // darkest (50), all at alpha 220.
        int shade = isSelected() ? 140 : (pressed ? 90 : 50);
        Bitmap.drawRect(batch, x - width / 2, y - height / 2, width, height, shade, shade, shade, 220);
        // Centres the label on the tab: half its width to the left and half a line height down
        // from the centre point.
        Game.gameFont.drawString(label, batch, x - Game.gameFont.getStringWidth(label) / 2.0f, y - Game.gameFont.getLineHeight() / 2.0f);
    }
}
