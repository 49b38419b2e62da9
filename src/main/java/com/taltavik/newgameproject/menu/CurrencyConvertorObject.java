/*
 * Holds a price amount and the currency it is shown in, and draws it as the currency icon followed
 * by the amount text. On premium builds the constructor converts PC amounts to RC. getWidth and
 * paint share one layout: scaled icon width, an 8-unit gap, then the scaled text. Callers can
 * therefore measure a price before drawing it. Icons are cached in the shared static array until
 * _initStatic drops it.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.platform.Bitmap;

/**
 * A price as the player will pay it: premium builds charge PC prices in RC (the way PlayerWallet
 * converts them), so such a price is shown converted, with the icon of the currency charged.
 */
public class CurrencyConvertorObject {
    /**
     * Currency icons by wallet currency type (0 PC, 1 RC, 2 USD), loaded on first use.
     */
    public static Bitmap[] icons;

    public float amount;
    public int currencyType;

    public CurrencyConvertorObject(float amount, int currencyType) {
        // Conversion happens once here, so currencyType read later is already the charged currency
        // and is never 0 on premium builds.
        if (Game.isPremium && currencyType == 0) {
            this.amount = Cost.convert(amount);
            this.currencyType = 1;
        } else {
            this.amount = amount;
            this.currencyType = currencyType;
        }
    }

    public static void _initStatic() {
        icons = null;
    }

    /**
     * currencyType must be 0 to 2; any value but 0 or 1 loads the USD icon, and values past the
     * array length throw.
     */
    public static Bitmap getIcon(int currencyType) {
        if (icons == null) {
            icons = new Bitmap[3];
        }
        if (icons[currencyType] == null) {
            icons[currencyType] = GUIData.getCurrencyIcon(currencyType == 0 ? "PC" : (currencyType == 1 ? "RC" : "USD"));
        }
        return icons[currencyType];
    }

    /**
     * USD keeps two decimals, so 4.5 shows as "4.50"; other currencies truncate toward zero, so
     * 12.9 shows as "12".
     */
    public String getAmountText() {
        if (currencyType == 2) {
            return String.format("%.2f", amount);
        }
        return "" + (int) amount;
    }

    /**
     * Width of the icon and amount at the given text scale.
     */
    public float getWidth(float scale) {
        return getIcon(currencyType).getWidth() * scale + 8 + Game.gameFont.getStringWidth(getAmountText()) * scale;
    }

    /**
     * Draws the icon and then the amount, starting at x and centred on y.
     */
    public void paint(PolygonSpriteBatch batch, float x, float y, float scale) {
        Bitmap icon = getIcon(currencyType);
        // The icon is placed half its scaled height before y, which centres it on y; the text is
        // offset by half the scaled line height in the same way.
        Bitmap.drawBitmapRotated(batch, icon, x, y - icon.getHeight() * scale / 2, 0, 0, 0, scale, scale);
        Game.gameFont.drawString(getAmountText(), batch, x + icon.getWidth() * scale + 8, y - Game.gameFont.getLineHeight() * scale / 2, 255, 255, 255, 255, scale);
    }
}
