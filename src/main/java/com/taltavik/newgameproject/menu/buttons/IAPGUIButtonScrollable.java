/*
 * A scrollable shop row for items sold through the store. The constructor gives the base row the
 * store's product id for the item and currency type 2. draw adds a currency icon left of the equip
 * button. The icon is kept in a static cache shared by all rows, which _initStatic clears.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.IAPManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * A row for an item sold for real money: it is sold under its store product id and its price is
 * shown with the currency icon. The purchase goes through the store (currency type 2).
 */
public class IAPGUIButtonScrollable extends GUIButtonScrollable {
    /**
     * Icons shared by all store rows, loaded by the first row that draws.
     */
    public static DictionaryKeyValue cachedResources;

    public IAPGUIButtonScrollable(String itemId, float width, float height) {
        // The item id is turned into its store product id before the base row is built.
        super(itemId, storeProductId(itemId), 2, width, height);
    }

    public static void _initStatic() {
        // Clearing the cache makes the next draw load the icon again.
        cachedResources = null;
    }

    public static String storeProductId(String itemId) {
        Object id = IAPManager.productIds == null ? null : IAPManager.productIds.get(itemId);
        // Falls back to the item id itself when there is no product table or no entry for the
        // item.
        return id == null ? itemId : (String) id;
    }

    public static Bitmap getCurrencyIcon() {
        if (cachedResources == null) {
            cachedResources = new DictionaryKeyValue();
        }
        Bitmap icon = (Bitmap) cachedResources.get("USD");
        if (icon == null) {
            icon = GUIData.getCurrencyIcon("USD");
            cachedResources.put("USD", icon);
        }
        return icon;
    }

    @Override
    public void draw(PolygonSpriteBatch batch, float x, float y) {
        super.draw(batch, x, y);
        Bitmap icon = getCurrencyIcon();
        // The icon sits 10 pixels left of the equip button and is vertically centred on the row.
        float iconX = equipButton.left - icon.getWidth() - 10;
        Bitmap.drawBitmapAt(batch, icon, iconX, y - icon.getHeight() / 2.0f);
    }
}
