/*
 * Static state shared by the menu views: the current item selection, a cache of item icons keyed
 * by item name, and helpers for currency icons, map decoration data and stored conditions. The
 * icon cache owns its bitmaps. getItemIcon creates and stores one per name, releaseItem disposes
 * and removes it, and reset drops the whole map. Conditions read Storage on every call, so their
 * results follow whatever other code last wrote under those keys.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Shared data of the menu GUI: the item the player has selected in a list (read by the gun try),
 * the item icons the lists show, the currency icons, and the show/hide conditions that map
 * decorations carry.
 */
public class GUIData {
    public static String selectedItemName;
    public static DictionaryKeyValue itemIcons = new DictionaryKeyValue();

    /**
     * A condition is a saved key, true when storage holds it ("tutorialDone"), or key=value, true
     * when the saved value equals value ("controlScheme=3"). A leading '!' negates it. The context
     * names what the condition is evaluated for and only appears in the report of a bad condition.
     */
    public static boolean evaluateCondition(Object context, String condition) {
        // A null condition is false even when negation was intended, because it returns before any
        // '!' is read.
        if (condition == null) {
            return false;
        }
        String c = condition.trim();
        boolean negate = c.startsWith("!");
        if (negate) {
            // Trimming again after the '!' lets "! tutorialDone" work like "!tutorialDone".
            c = c.substring(1).trim();
        }
        // A bare "!" or a blank string ends here as false; it is not negated to true.
        if (c.length() == 0) {
            Debug.print("GUIData: empty condition \"" + condition + "\" for " + context);
            return false;
        }
        boolean result;
        // Only the first '=' splits, so in "a=b=c" the key is "a" and the expected value is "b=c";
        // a key absent from storage never equals the value.
        int eq = c.indexOf('=');
        if (eq >= 0) {
            String key = c.substring(0, eq).trim();
            String value = c.substring(eq + 1).trim();
            result = value.equals(Storage.getString(key, null));
        } else {
            result = Storage.getString(c, null) != null;
        }
        // The result is an exclusive or: "!tutorialDone" with tutorialDone stored gives true !=
        // true, which is false.
        return negate != result;
    }

    /**
     * Price icon for a currency: "USD", "RC", "PC" or "time".
     */
    public static Bitmap getCurrencyIcon(String currency) {
        // Every call builds a new Bitmap; CurrencyConvertorObject keeps the result in its own
        // array.
        return new Bitmap("Images/GUI/currency/" + currency + ".png");
    }

    /**
     * The part of a map decoration's "data" attribute after the first ':', e.g. "title" for
     * "itemInfo:title", or null when there is none.
     */
    public static String getDataParameter(EntityMapInfo info) {
        // A missing data attribute reads as empty and yields null; text after the first colon
        // keeps any later colons, so "a:b:c" gives "b:c".
        String data = (String) info.attributes.getOrDefault("data", "");
        int colon = data.indexOf(':');
        return colon < 0 ? null : data.substring(colon + 1).trim();
    }

    /**
     * The selected item, when it is a shop item.
     */
    public static Information getSelectedInformation() {
        // Names that are not shop items give null rather than an error, so callers must handle a
        // selection that is not in the shop.
        if (selectedItemName == null || !InformationCenter.containsItem(selectedItemName)) {
            return null;
        }
        return InformationCenter.getInformation(selectedItemName);
    }

    public static String getSelectedItemName() {
        return selectedItemName;
    }

    public static void selectItem(String itemName) {
        selectedItemName = itemName;
    }

    /**
     * The icon of a shop item, loaded once from the item's image path and kept until the item is
     * released.
     */
    public static Bitmap getItemIcon(String itemName, String imagePath) {
        // The key is the name alone: a later call with another imagePath for the same name still
        // returns the first bitmap.
        Bitmap icon = (Bitmap) itemIcons.get(itemName);
        if (icon == null) {
            icon = new Bitmap(imagePath);
            itemIcons.put(itemName, icon);
        }
        return icon;
    }

    /**
     * Frees what the GUI holds for the item: its icon and, if it is the selected one, the
     * selection.
     */
    public static void releaseItem(String itemName) {
        if (itemName == null) {
            return;
        }
        Bitmap icon = (Bitmap) itemIcons.get(itemName);
        if (icon != null) {
            icon.dispose();
            itemIcons.remove(itemName);
        }
        // Calling equals on itemName, which is non-null here, lets a null selection compare
        // without a check.
        if (itemName.equals(selectedItemName)) {
            selectedItemName = null;
        }
    }

    public static void reset() {
        selectedItemName = null;
        itemIcons = new DictionaryKeyValue();
    }
}
