/*
 * Keeps every shop item as an Information object in a static map keyed by item id. Most static
 * getters look the id up there and pass the call on to that object. initialize must run first: it
 * reads shop.json, builds the map and the per-category key lists in StoreConstants, updates item
 * state for each rank reached, and starts a background read of store product data. purchase checks
 * an item's availability code, builds a PaymentInformation carrying the shared instance and sends
 * it to PaymentManager. Payment results come back to onPaymentEvent, which grants the item or
 * finishes its build; reset clears the map, so initialize is needed again.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.IAPManager;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;

/**
 * Information center
 */
public class InformationCenter implements PaymentManagerListener {
    public static ArrayList items;
    public static ArrayList pendingItems;
    public static ArrayList cachedItems;
    public static ArrayList reservedItems;
    public static ArrayList archivedItems;
    public static ArrayList bundleItems;
    /**
     * The map every accessor reads, from item id to Information, with values cast on the way out.
     * It is null until initialize runs and again after reset, so any getter called outside that
     * window throws NullPointerException.
     */
    public static DictionaryKeyValue informationById;
    public static DictionaryKeyValue secondaryLookup;
    /**
     * refreshIapCache starts its reader thread only while this is false. The thread sets it back
     * to false when it ends, on success and on failure alike.
     */
    public static boolean refreshingIap = false;
    /**
     * Set by initialize and placed into each PaymentInformation that purchase and finishBuildNow
     * build. It is the object whose onPaymentEvent and handlePaymentSuccess this class implements.
     */
    public static InformationCenter instance;


    /////---------------------RETURN ITEM ATTRIBUTE-----------------------///////////



    /**
     * @param itemId is the unique identifier of the item.
     */
    public static Information getInformation(String itemId) {
        // Returns null for an id the shop doesn't hold. Many accessors below use the result
        // directly and throw NullPointerException on such ids. exists, isHidden, setItemValue and
        // isEnabledItem check for null first.
        return (Information) informationById.get(itemId);
    }

    public static int getCategory(String itemId) {
        return InformationCenter.getInformation(itemId).category;
    }

    /**
     * Returns the bonus percentage as a ratio, or 0 when the level has no bonus.
     */
    public static float getBonusRatio(String itemId, int currentLevel, float defaultValue, float maxValue) {
        // hasBonus decides per level. When it is true, getBonusPercent returns a percent, so a
        // result of 25 becomes 0.25.
        if (getInformation(itemId).hasBonus(currentLevel)) {
            return getInformation(itemId).getBonusPercent(maxValue, defaultValue) / 100f;
        }
        return 0;
    }

    public static int getMaxUpgrade(String itemId) {
        return InformationCenter.getInformation(itemId).maxUpgrade;
    }

    public static float getStatValue(int index, String itemId) {
        return ((Information) informationById.get(itemId)).getStatValue(index);
    }

    public static String getTitle(String itemId) {
        return ((Information) informationById.get(itemId)).title;
    }

    public static String getDescription(int index, String itemId) {
        return ((Information) informationById.get(itemId)).getDescription(index);
    }

    public static int getSlotCount(String itemId) {
        // A disabled item reports zero slots even though its slots array still has entries.
        return InformationCenter.getInformation(itemId).disabled ? 0 : InformationCenter.getInformation(itemId).slots.length;
    }

    public static String getPluralName(String itemId) {
        // Any id containing "life", such as "life" in the gadget list, gets "lives". Every other
        // id gets the item's name with an "s" added.
        if (itemId.contains("life")) {
            return "lives";
        } else {
            return ((Information) informationById.get(itemId)).name + "s";
        }
    }

    public static float getPrice(String itemId, int slot, int consumeType) {
        // The slot's price text for this consume type is parsed as a float, so text that isn't
        // numeric throws NumberFormatException.
        float price = Float.parseFloat(InformationCenter.getInformation(itemId).getPriceText(slot, consumeType));

        // The price compounds once per counted increase. With a base of 100, a multiplier of 0.1
        // and a count of 2, it becomes 110 and then 121. For consume type 2 both values are 0, so
        // the loop doesn't run and the base price is returned.
        for (int i = 0; i < getRewardCount(itemId, consumeType); i++) {
            price += (getPriceMultiplier(itemId, consumeType) * price);
        }

        return price;
    }

    public static float getPriceMultiplier(String itemId, int consumeType) {
        // Consume type 2 never gets a multiplier, and getRewardCount gives it a count of zero as
        // well.
        if (consumeType != 2) {
            return InformationCenter.getInformation(itemId).priceMultiplier;
        }
        return 0;
    }

    public static int getRewardCount(String itemId, int consumeType) {
        if (consumeType != 2) {
            return InformationCenter.getInformation(itemId).priceIncreaseCount;
        }
        return 0;
    }

    public static void resetPriceMultipliers() {
        // Clears both the multiplier and the count, so getPrice falls back to the base price until
        // setPriceMultiplier is called again.
        Iterator iterator = informationById.keyIterator();
        while (iterator.hasNext()) {
            Information info = (Information) informationById.get(iterator.next());
            info.priceMultiplier = 0.0F;
            info.priceIncreaseCount = 0;
        }
    }

    /**
     * Puts back the prices that rose with repeat purchases during a level.
     */
    public static void resetItemStats() {
        // Only the count goes to zero and each multiplier is kept. getPrice returns the base price
        // until counts rise again, then compounds with the old multiplier.
        Iterator iterator = informationById.keyIterator();
        while (iterator.hasNext()) {
            ((Information) informationById.get(iterator.next())).priceIncreaseCount = 0;
        }
    }

    public static void setPriceMultiplier(String itemId, float multiplier) {
        getInformation(itemId).priceMultiplier = multiplier;
    }

    public static String getImagePath(String itemId) {
        return InformationCenter.getInformation(itemId).imagePath;
    }

    public static int getBuildTime(String itemId, int slot, int consumeType) {
        // ItemBuilder's remaining time is turned into seconds, then minutes, scaled by the consume
        // type's multiplier and rounded up. For example, 90 seconds left with a multiplier of 2
        // gives 1.5 × 2 = 3. finishBuildNow uses this number as the price.
        float t = StoreConstants.getTimeCostMultiplier(consumeType);
        return (int) Math.ceil(Time.toSeconds(ItemBuilder.getRemainingTime(itemId, slot)) / 60f * t);
    }

    public static String getBuildTimeText(String itemId, int slot, int consumeType) {
        return Time.format(getInformation(itemId).getBuildTime(slot, true, consumeType));
    }

    /**
     * @return the status code telling whether and how the item can be purchased.
     */
    public static int getAvailability(String itemId, int slot, int consumeType, int currency) {
        // A null id or slot -999 returns status 14 before any lookup is made. isAvailableForLevel
        // also rejects slot -999.
        if (itemId == null || slot == -999) {
            return 14;
        }
        return InformationCenter.getInformation(itemId).getAvailability(slot, consumeType, currency);

    }

    ////--------------------------HELPER FUNCTIONS---------------------------///

    public static String findNthItemInCategory(float playerRank, int category, int n) {
        // Walks the map in its key iteration order, so which item counts as first follows that
        // order. foundInstances starts at 1: n = 1 gives the first enabled item of the category
        // whose requiredRank is at most playerRank, and n = 2 gives the second. The method returns
        // null when fewer than n items match.
        Iterator iterator2 = informationById.keyIterator();
        int foundInstances = 1;

        while (iterator2.hasNext()) {
            Information info = (Information) informationById.get(iterator2.next());
            if (info.category == category) {
                if (info.enabled) {
                    if (info.requiredRank <= playerRank) {
                        if (foundInstances == n) {
                            return info.id;
                        }
                        foundInstances++;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Find the first melee item
     */
    public static String findMeleeItem(float playerRank) {
        // Category 8 is the "melee" section in getCategoryId.
        return findNthItemInCategory(playerRank, 8, 1);
    }

    /**
     * Find the first pistol
     */
    public static String findPistolItem(float playerRank) {
        // Category 7 is the "pistols" section in getCategoryId.
        return findNthItemInCategory(playerRank, 7, 1);
    }

    /**
     * Find the first rifle
     */
    public static String findRifleItem(float playerRank) {
        // Category 1 is the "rifles" section in getCategoryId.
        return findNthItemInCategory(playerRank, 1, 1);
    }

    /**
     * Find the second rifle
     */
    public static String findSecondRifleItem(float playerRank) {
        // Same search as findRifleItem with n = 2, so it returns null when only one rifle
        // qualifies.
        return findNthItemInCategory(playerRank, 1, 2);
    }

    public static String getTimestamp(String itemID) {
        return Time.getCurrentTimeString();
    }

    public static int getCategoryId(JsonValue node) {
        // Maps a shop.json section name to a category number. The first eleven names are compared
        // whole and ignore case. The last four only test whether the name contains the text,
        // case-sensitively, so "DailyPacksCash2" still maps to 11. Any other name gives -999, and
        // createInformation then builds a plain Information.
        if (node.name.equalsIgnoreCase("pistols")) {
            return 7;
        } else if (node.name.equalsIgnoreCase("rifles")) {
            return 1;
        } else if (node.name.equalsIgnoreCase("Character")) {
            return 0;
        } else if (node.name.equalsIgnoreCase("melee")) {
            return 8;
        } else if (node.name.equalsIgnoreCase("Gadgets")) {
            return 9;
        } else if (node.name.equalsIgnoreCase("cashPacks")) {
            return 3;
        } else if (node.name.equalsIgnoreCase("goldPacks")) {
            return 2;
        } else if (node.name.equalsIgnoreCase("consumable")) {
            return 4;
        } else if (node.name.equalsIgnoreCase("Utilities")) {
            return 5;
        } else if (node.name.equalsIgnoreCase("comboPacks")) {
            return 6;
        } else if (node.name.equalsIgnoreCase("nonConsumables")) {
            return 10;
        } else if (node.name.contains("DailyPacksCash")) {
            return 11;
        } else if (node.name.contains("DailyPacksGold")) {
            return 12;
        } else if (node.name.contains("DailyDeals")) {
            return 13;
        } else if (node.name.contains("WeeklyDeals")) {
            return 14;
        } else {
            return -999;
        }
    }

    public static int getLevel(String itemId) {
        return InformationCenter.getInformation(itemId).level;
    }

    public static void setItemsLevel(String[] itemIds, int level) {
        for (int i = 0; i < itemIds.length; i++) {
            // Each id gets its own try, so an exception on one id doesn't stop the rest. Ids the
            // map doesn't hold are skipped by the null check.
            try {
                if (getInformation(itemIds[i]) != null) {
                    getInformation(itemIds[i]).level = level;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getFormattedValue(int index, String itemId, int amount) {
        return ((Information) informationById.get(itemId)).getFormattedValue(index, amount);
    }

    public static String getStatName(int index, String itemId) {
        return ((Information) informationById.get(itemId)).getStatName(index);
    }

    public static String getSummary(String itemId) {
        return ((Information) informationById.get(itemId)).getSummary();
    }

    public static String getCurrencySymbol(String itemId) {
        return getInformation(itemId).currencySymbol;
    }

    public static boolean isAvailableForLevel(String itemId, int slot) {
        // The id must be non-null and non-empty. Slots 100 and 101 pass whatever the disabled flag
        // and slot count say; these are the slots purchase uses for results 2 and 3. Any other
        // slot needs the item not to be disabled, must be below slots.length and must not be -999.
        // With three slots, slot 2 passes and slot 3 fails.
        return itemId != null && !itemId.equals("") && (slot == 100 || slot == 101
                || !InformationCenter.getInformation(itemId).disabled) && (((InformationCenter.getInformation(itemId).slots.length > slot) && slot != -999)
                || slot == 100 || slot == 101);
    }

    public static boolean containsItem(String itemId) {
        return informationById.containsKey(itemId);
    }

    /**
     * Check if an item is free to be opened/unlocked.
     */
    public static boolean isFree(String itemId, int slot) {
        // An item counts as free only when its price is zero under consume types 2, 1 and 0. An
        // unknown id throws from getPrice.
        return (getPrice(itemId, slot, 2) == 0)
                && (getPrice(itemId, slot, 1) == 0) &&
                (getPrice(itemId, slot, 0) == 0);
    }

    /**
     * @return if an item is not found, by default it returns true
     */
    public static boolean isHidden(String itemId) {
        // An unknown id counts as hidden, so callers can skip it without their own null check.
        if (InformationCenter.getInformation(itemId) == null) {
            return true;
        }
        return InformationCenter.getInformation(itemId).hidden;
    }

    public static void reset() {
        // Both lists get fresh empty instances while the map, lookup and instance become null.
        // Accessors fail until initialize runs again. The other lists and
        // StoreConstants.categoryItems are left untouched.
        items = new ArrayList();
        pendingItems = new ArrayList();
        informationById = null;
        secondaryLookup = null;
        instance = null;
    }

    public static boolean isUpgradeMaxed(String itemId) {
        // Gives the same answer as isUpgradeComplete.
        return InformationCenter.isUpgradeComplete(itemId);
    }

    /**
     * @param itemId A unique identifier of the product.
     * @return 0 when the identifier is null or empty.
     */
    public static int getUpgradeLevel(String itemId, int level) {
        if (itemId == null || itemId.equals("")) {
            return 0;
        } else {
            return InformationCenter.getInformation(itemId).getUpgradeLevel(level);
        }
    }

    public static boolean isRepeatable(String itemId) {
        return InformationCenter.getInformation(itemId).repeatable;
    }

    public static void addPurchaseRecord(String itemId, int slot) {
        // Records take the form id, "|", slot, for example "smg4|0". grantItem adds one and
        // completePurchase removes it. When getPurchaseRecords returns null, nothing is stored.
        ArrayList l = InformationCenter.getInformation(itemId).getPurchaseRecords();

        if (l != null) {
            l.add((itemId + "|" + slot));
        }
    }

    public static void removePurchaseRecord(String itemId, int slot) {
        ArrayList list = getInformation(itemId).getPurchaseRecords();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // records are stored as "itemId|slot"
            String[] parts = Utility.splitByRegex((String) list.get(i), "\\|");
            // Each record is split on "|", and its id and slot text are compared to the arguments
            // ignoring case.
            if (parts[0].equalsIgnoreCase(itemId) && parts[1].equalsIgnoreCase("" + slot)) {
                list.removeAt(i);
            }
        }
    }

    public static boolean exists(String id) {
        return InformationCenter.getInformation(id) != null;
    }


    ////--------------------------IAP BILLING LOGIC START---------------------------///

    public static void refreshIapCache() {
        if (!refreshingIap) {
            // Product reading runs on a new thread, so the caller isn't held up by the store
            // query. Each product is handled inside its own try, so one bad product doesn't stop
            // the others.
            Thread productReadThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        IAPProduct[] prods = IAP.getProducts(IAPManager.getIapIds());
                        for (int i = 0; prods != null && i < prods.length; i++) {
                            try {
                                Debug.print("READING PRODUCT:  " + prods[i]);
                                String imp = prods[i].getInfo();
                                // The product's info text is split on "@". Field 1 is the store
                                // id, field 3 the price text and field 4 the currency symbol. Text
                                // with fewer than five fields throws
                                // ArrayIndexOutOfBoundsException, which the per-product catch
                                // handles by skipping that product.
                                String[] m = Utility.splitByRegex(imp, "@");

                                String description = stripSuffix(m[0]);
                                String priceFiltered = m[2];
                                priceFiltered = extractPriceText(m[3]);
                                String currency = m[4];

                                // The store id is turned back into a shop key through
                                // IAPManager.storeIdToProduct.
                                String key = (String) IAPManager.storeIdToProduct.get(m[1]);
                                Information info = null;

                                try {
                                    // A product that comes with a receipt is restored unless the
                                    // item's upgrades are already complete. This has its own
                                    // catch, so a failed restore doesn't skip the caching that
                                    // follows.
                                    if (prods[i].receipt != null) {
                                        if (!InformationCenter.isUpgradeMaxed(key)) {
                                            info = InformationCenter.getInformation(key);
                                            info.restorePurchase();
                                        }
                                    }
                                } catch (Throwable e2) {
                                    e2.printStackTrace();
                                }

                                //cache the raw product info
                                Storage.putString("cachedInfo_" + key, imp);

                                // At this point the raw info text is already saved under
                                // "cachedInfo_" plus the key. Melee, pistols and rifles
                                // (categories 8, 7 and 1) keep their JSON prices. Every other item
                                // takes the store price into slot 2 of both prices and basePrices,
                                // along with the store's currency symbol.
                                if (InformationCenter.getInformation(key).category != 8 && InformationCenter.getInformation(key).category != 7 && InformationCenter.getInformation(key).category != 1) {
                                    InformationCenter.getInformation(key).prices.values[2] = Float.parseFloat(priceFiltered);
                                    InformationCenter.getInformation(key).basePrices.values[2] = Float.parseFloat(priceFiltered);
                                    InformationCenter.getInformation(key).currencySymbol = currency;
                                    // Debug mode replaces the store's currency symbol with "$".
                                    if (Game.debugMode) {
                                        InformationCenter.getInformation(key).currencySymbol = "$";
                                    }
                                }

                                com.taltavik.debug.Debug.log("Product description added : " + key);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        // A null product array logs nothing, yet the flag below is still cleared.
                        if (prods != null) {
                            Debug.print("IAP=> **IAP** Iap Caching successful  " + prods.length + "   ");
                        }
                        refreshingIap = false;
                    } catch (Exception e) {
                        refreshingIap = false;
                        Debug.print("IAP=> *-*- Error While refreshing IAP cache");
                        e.printStackTrace();
                    }
                }
            });

            productReadThread.start();
        }
    }

    public static String stripSuffix(String s) {
        // Cuts at the first "(" and keeps any space before it, so "Gold Pack (x)" becomes "Gold
        // Pack ". Text without "(" is returned unchanged.
        return s.contains("(") ? s.substring(0, s.indexOf("(")) : s;
    }

    /**
     * Keeps the numeric part of a store price text, without thousands separators; a comma before
     * one or two final digits is the decimal mark ("1.299,99" gives "1299.99").
     */
    public static String extractPriceText(String s) {
        // first is the first digit from the left and last is the last digit from the right; with
        // no digits the whole text is kept. Tracing "$1,299.00": the span is "1,299.00", which
        // doesn't match the comma pattern. trimTrailingZeros then gives "1,299", and removing the
        // comma gives "1299".
        int last = s.length() - 1;
        int first = 0;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                first = i;
                break;
            }
        }
        for (int i = s.length() - 1; i > 0; i--) {
            if (Character.isDigit(s.charAt(i))) {
                last = i;
                break;
            }
        }
        String digits = s.substring(first, last + 1);
        // String.matches must match the whole text, so the comma has to be followed by exactly one
        // or two digits at the end. "1,299" has three, so its comma counts as a thousands
        // separator and is removed by the final replace.
        if (digits.matches(".*,\\d{1,2}")) {
            digits = digits.replace(".", "").replace(',', '.');
        }
        return "" + trimTrailingZeros(digits).replace(",", "");
    }

    public static String trimTrailingZeros(String s) {
        // Text without a dot is returned as is. Otherwise the scan runs from the end back to the
        // dot and stops at the first digit that isn't zero, keeping it: "12.50" gives "12.5". When
        // only zeros follow the dot, the dot goes too: "12.00" gives "12".
        int indexOf = s.indexOf(".");
        if (indexOf < 0) {
            return s;
        }
        for (int i = s.length() - 1; i > indexOf; i--) {
            if (s.charAt(i) != '0') {
                i++;
                return s.substring(0, i);
            }
        }
        return s.substring(0, indexOf);
    }

    ////--------------------------IAP BILLING LOGIC ENDS---------------------------///


    public static boolean isDisabled(String itemId) {
        return InformationCenter.getInformation(itemId).disabled;
    }

    public static int getOwnedCount(String itemId) {
        return InformationCenter.getInformation(itemId).getOwnedCount();
    }

    public static boolean isPurchased(String itemId) {
        // containsItem is tested first, so an unknown id gives false rather than an exception.
        return containsItem(itemId) && getOwnedCount(itemId) > 0;
    }

    /**
     * Sets how many of the item the player has; an id the shop doesn't hold is skipped.
     */
    public static void setItemValue(String itemId, int count) {
        Information info = getInformation(itemId);
        if (info != null) {
            // The count is set first and updateState runs next, so whatever saveProgress stores
            // follows the new count.
            info.owned = count;
            info.updateState();
            info.saveProgress();
        }
    }

    /**
     * The stat's value at the item's first level, as text.
     */
    public static String getLocalizedText(int index, String itemId) {
        // A level of 3 passes an amount of -2. Levels 0 and 1 both pass 0.
        return getFormattedValue(index, itemId, -Math.max(0, getLevel(itemId) - 1));
    }

    /**
     * The item a level names under its key, when the shop holds it and it is enabled; otherwise
     * null, and the level keeps its own default.
     */
    public static String getEnabledItem(String itemKey) {
        // A null key returns null before any map lookup.
        return itemKey != null && isEnabledItem(itemKey) ? itemKey : null;
    }

    public static String getFirstItem(String itemKey) {
        // getFirstItem through getFourthItem all give the same result as getEnabledItem for the
        // key they are passed.
        return getEnabledItem(itemKey);
    }

    public static String getSecondItem(String itemKey) {
        return getEnabledItem(itemKey);
    }

    public static String getThirdItem(String itemKey) {
        return getEnabledItem(itemKey);
    }

    public static String getFourthItem(String itemKey) {
        return getEnabledItem(itemKey);
    }

    /**
     * Returns the item's availability status.
     *
     * @param key is the item's identifier.
     * @return whether the item exists and is enabled.
     */
    public static boolean isEnabledItem(String key) {

        // An unknown key gives false here instead of throwing.
        if (informationById.get(key) == null) {
            return false;
        }

        return ((Information) informationById.get(key)).enabled;

    }

    public static boolean tryUpgrade(String itemId, int slot) {
        // upgrade is called only when canUpgrade allows it, and its own result is returned.
        if (InformationCenter.getInformation(itemId).canUpgrade(slot)) {
            return InformationCenter.getInformation(itemId).upgrade(slot);
        } else {
            return false;
        }
    }

    public static boolean isNew(String itemId) {
        return ((Information) informationById.get(itemId)).newItem;
    }

    public static boolean isCreditPackType(int consumeType) {
        // grantItem passes its message type here rather than its consume type.
        return consumeType == 3 || consumeType == 1 || consumeType == 2;
    }

    public static void completePurchase(String itemId, int slot, int consumeType, int purchaseMessage) {
        // The item handles the purchase first. Then the matching "id|slot" record is removed, and
        // the buttons are refreshed only while a PolygonMap instance exists.
        InformationCenter.getInformation(itemId).onPurchased(consumeType, slot, purchaseMessage);
        InformationCenter.removePurchaseRecord(itemId, slot);
        if (PolygonMap.getInstance() != null) {
            InformationCenter.refreshScrollingButtons();
        }
    }

    public static void refreshScrollingButtons() {
        GameView view = GameManager.currentView;
        // Nothing happens unless the current view is a GUIGameView that has a scrolling button
        // manager.
        if (view instanceof GUIGameView) {
            ScrollingButtonManager manager = ((GUIGameView) view).scrollingButtonManager;
            if (manager != null) {
                manager.refresh();
            }
        }
    }

    /**
     * @return returns if the item is completely upgraded.
     */
    public static boolean isUpgradeComplete(String itemId) {
        return InformationCenter.getInformation(itemId).isUpgradeComplete();
    }

    public static void initialize() {
        instance = new InformationCenter();

        // The map and lists are rebuilt from scratch on each call, so items loaded by an earlier
        // initialize are dropped.
        JsonValue obj = new JsonReader().parse(Gdx.files.internal("jsonFiles/shop.json"));
        informationById = new DictionaryKeyValue();
        items = new ArrayList();
        pendingItems = new ArrayList();

        StoreConstants.categoryItems = new DictionaryKeyValue();
        // The gadget key list is fixed here and doesn't come from the JSON sections.
        StoreConstants.categoryItems.put("GadgetsInShop", new String[]{"adrenaline", "airstrike", "doubleDamage", "doubleCash", "doubleJump", "life"});

        loadItemsFromJson(obj, true);

        //load other store from India if needed
        if (!Game.debugMode && Game.isIndia) {
            // Outside debug mode with the regional flag set, a second file is loaded. Its items
            // replace same-named entries and are marked regional, and the category key lists are
            // left as shop.json set them.
            JsonValue jsonReader = new JsonReader().parse(Gdx.files.internal("jsonFiles/shopIndia.json"));
            loadItemsFromJson(jsonReader, false);
        }

        // Points at the same key array as category "10", the nonConsumables section, and is null
        // when shop.json has no such section.
        StoreConstants.categoryItems.put("specialItemScreen", StoreConstants.categoryItems.get("10"));

        // Rank data has to be loaded before the rank loop below asks it for items.
        PlayerRankInfo.load();

        //ranks & items
        for (int rank = 0; rank < PlayerProfile.currentRank; rank++) {
            // Ranks here count from 1, so with currentRank 3 the items for ranks 1, 2 and 3 get
            // their state updated.
            refreshItems(PlayerRankInfo.getItemsForRank(rank + 1));
        }

        updateAllInfo();


        //refresh iap cache
        if (!Game.iapDisabled) {
            refreshIapCache();
        }
    }

    /**
     * Runs once the profile, and with it the player's rank, has loaded: the items of every rank
     * reached are unlocked and every item's state is worked out again.
     */
    public static void refreshAllRanks() {
        // Runs the same rank loop that initialize does, then the same level-0 state pass.
        refreshRankItems();
        updateAllInfo();
    }

    public static void refreshRankItems() {
        for (int rank = 0; rank < PlayerProfile.currentRank; rank++) {
            refreshItems(PlayerRankInfo.getItemsForRank(rank + 1));
        }
    }

    /**
     * Updates the state of every item that is still at level 0.
     */
    public static void updateAllInfo() {
        for (int i = 0; i < informationById.size(); i++) {
            Iterator iterator = informationById.keyIterator();
            while (iterator.hasNext()) {
                Information info = (Information) informationById.get(iterator.next());
                // Items moved off level 0, for example by setItemsLevel, are left alone by this
                // pass.
                if (info.level == 0) {
                    info.updateState();
                }
            }
        }
    }

    ////--------------------------------INFORMATION FACTORY START-------------------------------///

    public static void hideDailyPacks(ScrollingButtonManager sc) {
        ArrayList<Entity> fc = sc.buttonContainer.childrenList;

        // Removes from the container's children every button whose item is a purchased daily pack,
        // and marks it hidden. The i-- after a removal makes the loop look again at the child that
        // has moved into index i.
        for (int i = 0; i < fc.size(); i++) {
            GUIButtonScrollable obj = (GUIButtonScrollable) fc.get(i);
            if (InformationCenter.getInformation(obj.itemId) instanceof DailyPackInformation) {
                DailyPackInformation dpi = (DailyPackInformation) InformationCenter.getInformation(obj.productId);
                if (dpi.purchased) {
                    fc.remove(obj);
                    obj.hide = true;
                    i--;
                }
            }
        }
    }

    public static String[] getPurchasedDailyPacks() {
        // Joins the key lists of categories "11" and "12", the DailyPacksCash and DailyPacksGold
        // sections. Each entry is cast to DailyPackInformation, and only purchased packs are kept.
        String[] packIds = Utility.concatArrays((String[]) StoreConstants.categoryItems.get("11"), (String[]) StoreConstants.categoryItems.get("12"));
        ArrayList list = new ArrayList();
        for (int i = 0; i < packIds.length; i++) {
            if (((DailyPackInformation) getInformation(packIds[i])).purchased) {
                list.add(packIds[i]);
            }
        }
        return (String[]) list.toArray();
    }

    public static String getDailyPackStatus(String itemID) {
        return ((DailyPackInformation) getInformation(itemID)).getStatus();
    }

    public static String getComboPackDescription(String itemID) {
        return ((ComboPack) getInformation(itemID)).description;
    }

    public static boolean isAvailableNow(String itemID) {
        // An unknown id gives false.
        if (InformationCenter.containsItem(itemID)) {
            return InformationCenter.getInformation(itemID).isAvailableNow();
        }
        return false;
    }

    public static int purchase(String itemID, int slot, int consumeType, int currencyType) {
        // While in-app purchases are disabled, a consume type 2 purchase is treated as consume
        // type 1.
        if (Game.iapDisabled && consumeType == 2) {
            consumeType = 1;
        }

        // The availability status picks the branch. Status 1 pays with the caller's slot and
        // payment type 1, status 2 uses slot 100 with type 0, and status 3 uses slot 101 with type
        // 2. Status 4 plays sound 152 and shows the not-enough-currency dialog with the price.
        // Statuses 11 and 5 show messages, and any other status does nothing. The status is
        // returned in every case.
        int ret = InformationCenter.getAvailability(itemID, slot, consumeType, currencyType);
        PaymentInformation p = new PaymentInformation(currencyType);

        switch (ret) {
            case 1:
                float price = getPrice(itemID, slot, consumeType);
                p.set(itemID, slot, 1, consumeType, instance, price);
                PaymentManager.process(p);
                break;
            case 2:
                price = getPrice(itemID, slot, consumeType);
                p.set(itemID, 100, 0, consumeType, instance, price);
                PaymentManager.process(p);
                break;
            case 3:
                price = getPrice(itemID, slot, consumeType);
                p.set(itemID, 101, 2, consumeType, instance, price);
                PaymentManager.process(p);
                break;
            case 4:
                SoundManager.playSoundLooped(152, false);
                ShopManagerV2.showNotEnoughCurrency(consumeType, getPrice(itemID, slot, consumeType));
                break;
            case 11:
                PlatformService.showMessage("Unlock Failed", "ONLY PLAYER RANK CAN UNLOCK IT");
                break;
            case 5:
                PlatformService.showMessage("UPGRADE FULL", "Upgrade is FULL");
                break;
        }

        return ret;
    }

    public static void finishBuildNow(String itemID, int slot, int consumeType, int currencyType) {
        // Only status 9 allows finishing a build early. The price comes from getBuildTime, the
        // remaining minutes scaled by the consume type's multiplier and rounded up.
        if (getAvailability(itemID, slot, consumeType, currencyType) == 9) {
            float price = getBuildTime(itemID, slot, consumeType);
            PaymentInformation p = new PaymentInformation(currencyType);
            p.set(itemID, slot, 4, consumeType, instance, price);
            PaymentManager.process(p);
        } else {
            PlatformService.showMessage("Not in building state", "not in building queue");
        }
    }

    public static void resetDailyPack(String itemID) {
        // The cast throws ClassCastException when the item isn't a daily pack.
        DailyPackInformation daily = (DailyPackInformation) InformationCenter.getInformation(itemID);
        daily.reset();
    }

    public static boolean isSpecialOffer(String itemID) {
        // Returns false for every id.
        return false;
    }

    public static void unlockItem(String itemID) {
        Information info = InformationCenter.getInformation(itemID);

        if (itemID != null) {
            // unlock comes before updateState, so the recomputed state already sees the item as
            // unlocked.
            info.unlock();
            info.updateState();
            // smg4 is equipped right after unlocking
            if (info.id.equals("smg4")) {
                GunSlotAndEquip.equip(itemID, 0, true);
                info.equip();
            }
        }
    }

    public static void equipItem(String itemID) {
        // Only items that can be equipped are changed. Event 8001 goes to the map when one exists.
        if (getInformation(itemID).canEquip()) {
            getInformation(itemID).equip();
            if (PolygonMap.getInstance() != null) {
                PolygonMap.getInstance().onEvent(8001);
            }
        }
    }

    public static void unequipItem(String itemID) {
        // A null id returns at once. Otherwise this mirrors equipItem, sending the same event 8001
        // after unequipping.
        if (itemID == null) {
            return;
        }
        if (getInformation(itemID).canEquip()) {
            getInformation(itemID).unequip();
            if (PolygonMap.getInstance() != null) {
                PolygonMap.getInstance().onEvent(8001);
            }
        }
    }

/////////---------------------------INFORMATION FACTORY END-----------------------------//////////////////

    /**
     * Load shop items information
     */
    public static void loadItemsFromJson(JsonValue json, boolean saveToList) {

        // Each top-level child of the JSON is a category section, and each child of a section
        // becomes an item keyed by its name. An entry with a key already in the map replaces the
        // old one. With saveToList true, the section's keys are stored under its category number
        // as text: a "pistols" section goes under "7". A later section with the same category
        // replaces an earlier one's key array.
        for (int i = 0; i < json.size; i++) {
            String[] shopkeys = new String[json.get(i).size];

            for (int j = 0; j < json.get(i).size; j++) {
                shopkeys[j] = json.get(i).get(j).name;
                informationById.put(json.get(i).get(j).name, createInformation(shopkeys[j], json.get(json.get(i).name).get(j)));
                if (!saveToList) {
                    Information info = (Information) informationById.get(json.get(i).get(j).name);
                    info.regional = true;
                }
            }

            if (saveToList) {
                StoreConstants.categoryItems.put("" + getCategoryId(json.get(i)), shopkeys);
            }
        }
    }

    public static Information createInformation(String itemId, JsonValue jsonValue) {
        Information i = null;
        // The category comes from the item node's parent section name. Categories 6, 13 and 14
        // share ComboPack, 11 and 12 share DailyPackInformation, and the weapon categories share
        // GunAndMeleeItems. libGDX's get returns null when the node has no "ItemInfo" child, and
        // that null is what load then receives.
        int category = getCategoryId(jsonValue.parent);
        if (category == 3 || category == 2) {
            i = new CreditPacks(itemId, category);
        } else if (category == 4) {
            i = new ConsumableItems(itemId, category);
        } else if (category == 5) {
            i = new UtilitiesItems(itemId, category);
        } else if (category == 6 || category == 13 || category == 14) {
            i = new ComboPack(itemId, category, jsonValue);
        } else if (category == 7 || category == 1 || category == 8) {
            i = new GunAndMeleeItems(itemId, category);
        } else if (category == 0) {
            i = new CharacterItems(itemId, category);
        } else if (category == 9) {
            i = new Gadgets(itemId, category);
        } else if (category == 10) {
            i = new NonConsumables(itemId, category);
        } else if (category == 11 || category == 12) {
            i = new DailyPackInformation(itemId, category, jsonValue);
        } else {
            i = new Information(itemId, category);
        }
        i.load(jsonValue, i.category, jsonValue.get("ItemInfo"));
        return i;
    }

    public static void applyItemReward(String id, int num) {
        Information val = (Information) getInformation(id);
        // When called from handlePaymentSuccess, num is the payment's slot.
        val.finishBuild(num);
    }

    public static void refreshItems(final String[] keys) {

        try {
            // One try wraps the whole loop, so an exception stops the keys that remain; a null
            // keys array is caught the same way. Keys the map doesn't hold are skipped.
            for (int i = 0; i < keys.length; i++) {
                Information info = (Information) informationById.get(keys[i]);
                if (info != null) {
                    info.updateState();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handlePaymentSuccess(PaymentInformation info) {
        // Payments with consume type 2 also call Game.unlockAchievement before the item is
        // handled.
        if (info.consumeType == 2) {
            Game.unlockAchievement("YOUR_ACHIEVEMENT_ID");
        }
        // Payment types 0, 1 and 2 call grantItem with that same number as the method. Type 4
        // finishes a build, and any other type does nothing.
        switch (info.paymentType) {
            case 0:
                grantItem(info.itemId, info.slot, 0, info.consumeType, info.messageType);
                break;
            case 1:
                grantItem(info.itemId, info.slot, 1, info.consumeType, info.messageType);
                break;
            case 2:
                grantItem(info.itemId, info.slot, 2, info.consumeType, info.messageType);
                break;
            case 4:
                applyItemReward(info.itemId, info.slot);
                break;
        }
    }

    public static void grantItem(String itemId, int slot, int method, int consumeType, int msgType) {
        // The record is added before the build starts, and completePurchase removes it later.
        // Build time is zero when the message type is 1, 2 or 3; otherwise it is the item's build
        // time for this slot and consume type.
        addPurchaseRecord(itemId, slot);
        long buildTime = isCreditPackType(msgType) ? 0 : InformationCenter.getInformation(itemId).getBuildTime(slot, true, consumeType);
        ItemBuilder.startBuild(itemId, slot, method, buildTime, msgType);

        // Event 8000 goes to the map when one exists. Sound 153 plays only for message types that
        // aren't credit-pack types.
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().onEvent(8000);
        }

        if (!isCreditPackType(msgType)) {
            SoundManager.playSoundLooped(153, false);
        }
    }

    @Override
    public void onPaymentEvent(PaymentInformation pi, int msg) {

        Debug.print("On Payment event: " + msg);

        // With ignoreEmptyReceipts set, a consume type 2 payment with no receipt is dropped before
        // anything else runs, including the timestamp below.
        if (Game.ignoreEmptyReceipts && pi.getReceipt() == null && pi.consumeType == 2) {
            return;
        }

        if (pi.consumeType == 2) {
            // Each consume type 2 payment stores the current time in milliseconds under
            // "IAP_PURCHASED_TIME_LAST".
            Storage.putString("IAP_PURCHASED_TIME_LAST", "" + PlatformService.getCurrentTimeMillis());
        }

        // isUpgradeComplete is checked before handlePaymentSuccess grants anything, so it reflects
        // the item's state before this payment. Message 101 consumes the receipt only for consume
        // type 2; message 103 does so for any consume type that has a receipt. Both then hand the
        // payment on. Message 105 only logs, and other messages are ignored.
        switch (msg) {
            case 101:
                if (isUpgradeComplete(pi.itemId) && pi.consumeType == 2) {
                    if (pi.getReceipt() != null) {
                        IAP.consume(pi.getReceipt());
                    }
                }

                handlePaymentSuccess(pi);
                break;
            case 103:
                if (isUpgradeComplete(pi.itemId) && pi.getReceipt() != null) {
                    IAP.consume(pi.getReceipt());
                }

                handlePaymentSuccess(pi);
                break;
            case 105:
                Debug.print("IAP response failed for " + pi.itemId);
                break;
        }

    }


}
