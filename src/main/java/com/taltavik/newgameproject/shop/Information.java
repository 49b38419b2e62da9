/*
 * Holds one shop item's data and the player's progress with it, and answers the shop's questions
 * about it: what a purchase on a given slot costs, how long it takes, what it brings, and whether
 * it can be made now. load fills the data from the item's json and its ItemInfo, then reads the
 * saved progress, so it must run before any query. locked stays false until updateState has run.
 * getAvailability, onPurchased, give and upgrade form the purchase path: they read and move level
 * and owned, and each change is written back through saveProgress. Subclasses change repeatable
 * after load or extend give.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * One shop item as InformationCenter keeps it by id: its texts, its price in the three currencies
 * (see Cost), its levels and stats, and the player's progress with it, which is kept in storage
 * under "shop_" and the id (the level through SkillsTracker).
 * <p>
 * level is 0 until the item is bought; an item with a level table ("slots") then goes up one
 * level with each purchase on the next slot (slot i buys level i + 1), up to maxUpgrade. Slot
 * 100 is the item itself and 101 a refill of a stock item (a repeatable one without levels,
 * holding at most maxUpgrade). The availability codes are the ones InformationCenter.purchase
 * acts on: 1 next level, 2 the item, 3 refill, 4 not enough currency, 5 nothing more to buy,
 * 9 being built, 11 locked until a higher rank, 14 not for sale.
 * <p>
 * An item's json, a child of its category in jsonFiles/shop.json, reads: "title", "image",
 * "currency" (what the item is priced in: "RC", "PC" or a store currency; "RC" by default),
 * "price" [pc, rc, real], "basePrice" (the price before a discount; the price by default),
 * "requiredRank", "maxUpgrade", "amount" (how many one purchase gives, 1 by default),
 * "buildTime" (seconds), "priceMultiplier" (the rise of the price with each repeat purchase),
 * "enabled", "disabled", "hidden", "repeatable", and an "ItemInfo" object with "slots"
 * [{"price", "buildTime"}], one per level, and "stats" [{"name", "value", "step",
 * "description"}], where step is what each level above the first adds.
 */
public class Information {
    public static final int SLOT_ITEM = 100;
    public static final int SLOT_REFILL = 101;

    public String id;
    public String name;
    public String title;
    public String imagePath;
    public int category;
    public String currencySymbol;
    public Cost prices;
    public Cost basePrices;
    public float priceMultiplier;
    /**
     * Counts repeat purchases of a repeatable item; only onPurchased with payment type 0 raises
     * it.
     */
    public int priceIncreaseCount;
    public float requiredRank;
    public int maxUpgrade;
    public int amount = 1;
    /**
     * Milliseconds, because load multiplies the json's seconds by 1000.
     */
    public long buildTime;
    /**
     * An item is for sale only while enabled is true and disabled is false; either one alone makes
     * getAvailability return 14.
     */
    public boolean enabled = true;
    public boolean disabled;
    public boolean hidden;
    public boolean repeatable;
    public boolean regional;
    /**
     * Set by unlock for an item not yet bought, and cleared by give.
     */
    public boolean newItem;
    /**
     * unlocked is the saved override, while locked is worked out from it and the rank in
     * updateState.
     */
    public boolean unlocked;
    public boolean locked;
    /**
     * 0 means not bought; for an item with slots, level n means slots 0 to n - 1 have been bought.
     */
    public int level;
    public int owned;
    /**
     * These arrays stay empty until load reads an ItemInfo, so an item without one has no levels
     * and no stats; the four stat arrays always have the same length.
     */
    public Cost[] slots = new Cost[0];
    public long[] slotBuildTimes = new long[0];
    public String[] statNames = new String[0];
    public float[] statValues = new float[0];
    public float[] statSteps = new float[0];
    public String[] descriptions = new String[0];
    /**
     * "itemId|slot" for each purchase still being built.
     */
    public ArrayList purchaseRecords = new ArrayList();

    public Information(String id, int category) {
        this.id = id;
        this.name = id;
        this.title = id;
        this.category = category;
    }

    public void load(JsonValue json, int category, JsonValue itemInfo) {
        this.category = category;
        title = json.getString("title", id);
        imagePath = json.getString("image", "");
        currencySymbol = json.getString("currency", "RC");
        prices = new Cost(json.get("price"));
        // Without a "basePrice", the base price is built from the price itself, so no discount
        // shows.
        basePrices = json.has("basePrice") ? new Cost(json.get("basePrice")) : new Cost(prices);
        requiredRank = json.getFloat("requiredRank", 0);
        amount = json.getInt("amount", 1);
        // Seconds in the json become milliseconds in memory: "buildTime": 30 gives 30000.
        buildTime = json.getLong("buildTime", 0) * 1000;
        priceMultiplier = json.getFloat("priceMultiplier", 0);
        enabled = json.getBoolean("enabled", true);
        disabled = json.getBoolean("disabled", false);
        hidden = json.getBoolean("hidden", false);
        repeatable = json.getBoolean("repeatable", false);

        if (itemInfo != null) {
            JsonValue levels = itemInfo.get("slots");
            int levelCount = levels == null ? 0 : levels.size;
            slots = new Cost[levelCount];
            slotBuildTimes = new long[levelCount];
            for (int i = 0; i < levelCount; i++) {
                slots[i] = new Cost(levels.get(i).get("price"));
                // Each level's build time is turned into milliseconds in the same way as the
                // item's own.
                slotBuildTimes[i] = levels.get(i).getLong("buildTime", 0) * 1000;
            }
            JsonValue stats = itemInfo.get("stats");
            int statCount = stats == null ? 0 : stats.size;
            statNames = new String[statCount];
            statValues = new float[statCount];
            statSteps = new float[statCount];
            descriptions = new String[statCount];
            for (int i = 0; i < statCount; i++) {
                JsonValue stat = stats.get(i);
                statNames[i] = stat.getString("name", "");
                statValues[i] = stat.getFloat("value", 0);
                statSteps[i] = stat.getFloat("step", 0);
                descriptions[i] = stat.getString("description", "");
            }
        }
        // Read after the slots so that the default is the number of levels: three slots and no
        // "maxUpgrade" give 3. A stock item has no slots, so without "maxUpgrade" it gets 0, which
        // turns off its cap in give and isAvailableNow.
        maxUpgrade = json.getInt("maxUpgrade", slots.length);
        // Progress is read last, once the item's data has been filled in.
        loadProgress();
    }

    public String storageKey(String part) {
        // e.g. id "smg4" and part "owned" give "shop_smg4_owned".
        return "shop_" + id + "_" + part;
    }

    /**
     * Reads the count owned and the unlock; the level is SkillsTracker's.
     */
    public void loadProgress() {
        // Missing keys read as nothing owned and not unlocked; a stored count that is not a number
        // makes parseInt throw.
        owned = Integer.parseInt(Storage.getString(storageKey("owned"), "0"));
        unlocked = Boolean.parseBoolean(Storage.getString(storageKey("unlocked"), "false"));
    }

    public void saveProgress() {
        Storage.putString(storageKey("owned"), "" + owned);
        Storage.putString(storageKey("unlocked"), "" + unlocked);
        SkillsTracker.save(this);
    }

    /**
     * Works out whether the item is still locked by rank.
     */
    public void updateState() {
        // An unlock always overrides the rank: with requiredRank 5 at rank 3, the item stays
        // locked until unlock() or rank 5.
        locked = !unlocked && PlayerProfile.currentRank < requiredRank;
    }

    /**
     * Makes the item buyable whatever the player's rank; it shows as new until it is bought.
     */
    public void unlock() {
        unlocked = true;
        // An item that has already been bought does not show as new when it is unlocked.
        newItem = level == 0;
        saveProgress();
    }

    public int getOwnedCount() {
        return owned;
    }

    public ArrayList getPurchaseRecords() {
        return purchaseRecords;
    }

    public boolean isBuilding(int slot) {
        // The text matches ItemBuilder's Build.key format, so it must be given the same slot
        // number the build was started with.
        return purchaseRecords.contains(id + "|" + slot);
    }

    /**
     * A repeatable item without levels, holding a stock of at most maxUpgrade.
     */
    public boolean isStockItem() {
        return repeatable && slots.length == 0;
    }

    /**
     * The price of the purchase on the slot: its level's price, or the item's own.
     */
    public String getPriceText(int slot, int consumeType) {
        // A slot outside the level table, such as SLOT_ITEM or SLOT_REFILL, is priced at the
        // item's own price; consumeType indexes the Cost values.
        float price = slot >= 0 && slot < slots.length ? slots[slot].values[consumeType] : prices.values[consumeType];
        return InformationCenter.trimTrailingZeros("" + price);
    }

    /**
     * The checks run in a fixed order, so an earlier reason wins: not for sale, then being built,
     * then locked, then the slot's own case. With three slots, maxUpgrade 3 and level 1, slot 0
     * gives 5, slot 1 gives 1 or 4, and slot 2 gives 14 because the level before it is missing.
     */
    public int getAvailability(int slot, int consumeType, int messageType) {
        if (disabled || !enabled) {
            return 14;
        }
        if (isBuilding(slot)) {
            return 9;
        }
        if (locked) {
            return 11;
        }
        // A refill is offered only for a stock item below its cap.
        if (slot == SLOT_REFILL) {
            if (!isStockItem()) {
                return 14;
            }
            if (isAvailableNow()) {
                return 5;
            }
            return canPay(slot, consumeType) ? 3 : 4;
        }
        // An item without levels is always handled as the item itself, whatever slot is asked. A
        // one-time item that has been bought gives 5, while a repeatable one stays buyable until
        // its stock is full.
        if (slot == SLOT_ITEM || slots.length == 0) {
            if (isAvailableNow() || (level > 0 && !repeatable)) {
                return 5;
            }
            return canPay(SLOT_ITEM, consumeType) ? 2 : 4;
        }
        // Levels already bought, and levels above the cap, count as finished even when the table
        // has more slots.
        if (slot < level || slot >= maxUpgrade) {
            return 5;
        }
        // A slot that skips a level, or one the table lacks (possible only when maxUpgrade is
        // larger than the table), is not for sale.
        if (slot > level || slot >= slots.length) {
            return 14;
        }
        return canPay(slot, consumeType) ? 1 : 4;
    }

    public boolean canPay(int slot, int consumeType) {
        // The price comes from InformationCenter.getPrice rather than the slot table, so what that
        // price includes also decides whether the player can afford it.
        return PlayerWallet.canAfford(InformationCenter.getPrice(id, slot, consumeType), consumeType);
    }

    /**
     * Applies a finished purchase: 0 buys the item (or one more of a repeatable one), 1 the level
     * of the slot, 2 a refill of the stock.
     */
    public void onPurchased(int paymentType, int slot, int messageType) {
        // Any other payment type, such as 4, changes nothing here.
        switch (paymentType) {
            case 0:
                if (repeatable) {
                    priceIncreaseCount++;
                }
                give(amount);
                break;
            case 1:
                // The max keeps the level from dropping when an older slot is delivered late, and
                // owned becomes at least 1 so the item counts as held.
                level = Math.max(level, slot + 1);
                owned = Math.max(owned, 1);
                saveProgress();
                break;
            case 2:
                give(amount);
                break;
        }
    }

    /**
     * Adds to the count owned (for a stock item up to maxUpgrade); the item is then at least at
     * its first level.
     */
    public void give(int count) {
        owned += count;
        // e.g. a stock item with maxUpgrade 3 that holds 2 and is given 2 ends up with 3; the
        // extra unit is lost.
        if (isStockItem() && maxUpgrade > 0) {
            owned = Math.min(owned, maxUpgrade);
        }
        // Even a stock item reports level 1 once anything has been given, which is what canEquip
        // checks.
        level = Math.max(level, 1);
        newItem = false;
        saveProgress();
    }

    /**
     * A store purchase found waiting (paid but not yet delivered) is delivered as a purchase of
     * the item.
     */
    public void applyPurchase() {
        // This goes through case 0, so a repeatable item also counts a repeat purchase and gets
        // amount units.
        onPurchased(0, SLOT_ITEM, 0);
    }

    /**
     * The store still holds a receipt for the item: it is owned again, without giving its
     * contents a second time.
     */
    public void restorePurchase() {
        // Only an item never bought gets one unit, so restoring twice gives nothing extra.
        if (level == 0) {
            give(1);
        }
    }

    /**
     * The slot is the next level of an item already bought.
     */
    public boolean canUpgrade(int slot) {
        return level > 0 && slot == level && slot < slots.length && slot < maxUpgrade;
    }

    /**
     * Raises the item to the slot's level without a payment, as a reward does.
     */
    public boolean upgrade(int slot) {
        if (!canUpgrade(slot)) {
            return false;
        }
        // Unlike onPurchased, this leaves owned alone; canUpgrade already requires the item to
        // have been bought.
        level = slot + 1;
        saveProgress();
        return true;
    }

    /**
     * The level a purchase on the slot brings the item to; the item's level for a slot outside
     * its levels.
     */
    public int getUpgradeLevel(int slot) {
        // e.g. slot 2 gives level 3, while SLOT_ITEM and SLOT_REFILL give the current level.
        return slot >= 0 && slot < slots.length ? slot + 1 : level;
    }

    /**
     * Nothing to build up any more: every level bought, a one-time item bought, or an item bought
     * again and again, whose every purchase is used as it comes (so the store may take a store
     * purchase of it back as used).
     */
    public boolean isUpgradeComplete() {
        if (slots.length > 0) {
            // The top level is the lower of maxUpgrade and the table size: five slots with
            // maxUpgrade 3 are complete at level 3.
            return level >= Math.min(maxUpgrade, slots.length);
        }
        return repeatable || level > 0;
    }

    /**
     * A stock item the player already holds as many of as allowed.
     */
    public boolean isAvailableNow() {
        return isStockItem() && maxUpgrade > 0 && owned >= maxUpgrade;
    }

    /**
     * The build time of the purchase on the slot, in milliseconds, or what is left of it when it
     * is already being built and remaining is set. Store purchases are never built over time.
     */
    public long getBuildTime(int slot, boolean remaining, int consumeType) {
        // Only when the remaining time is asked for does a build in progress answer from
        // ItemBuilder, which gives 0 once the time is up.
        if (remaining && isBuilding(slot)) {
            return ItemBuilder.getRemainingTime(id, slot);
        }
        // consumeType 2 is a payment in real money.
        if (consumeType == 2) {
            return 0;
        }
        // As with the price, a slot outside the table uses the item's own build time.
        return slot >= 0 && slot < slotBuildTimes.length ? slotBuildTimes[slot] : buildTime;
    }

    public void finishBuild(int slot) {
        ItemBuilder.finishBuild(id, slot);
    }

    /**
     * The stat at the item's level.
     */
    public float getStatValue(int index) {
        if (index < 0 || index >= statValues.length) {
            return 0;
        }
        // Level 1 and below, including an item not yet bought, use the base value; value 10 with
        // step 2 at level 3 gives 14.
        return statValues[index] + statSteps[index] * Math.max(0, level - 1);
    }

    public String getStatName(int index) {
        return index >= 0 && index < statNames.length ? statNames[index] : "";
    }

    public String getDescription(int index) {
        return index >= 0 && index < descriptions.length ? descriptions[index] : "";
    }

    /**
     * The stat, as text, as it would be the given number of levels above the item's level.
     */
    public String getFormattedValue(int index, int levels) {
        if (index < 0 || index >= statValues.length) {
            return "0";
        }
        // With levels 1 this previews the next level: value 10, step 2 and level 3 give 16.
        float value = statValues[index] + statSteps[index] * Math.max(0, level - 1 + levels);
        return InformationCenter.trimTrailingZeros("" + value);
    }

    public String getSummary() {
        // The result reads as the title, a colon, then each stat's name and value separated by
        // commas.
        StringBuilder summary = new StringBuilder(title);
        for (int i = 0; i < statNames.length; i++) {
            summary.append(i == 0 ? ": " : ", ").append(statNames[i]).append(' ').append(getFormattedValue(i, 0));
        }
        return summary.toString();
    }

    /**
     * Levels from the first to the highest give a bonus.
     */
    public boolean hasBonus(int itemLevel) {
        return itemLevel > 0 && itemLevel <= maxUpgrade;
    }

    /**
     * Grows from defaultValue at the first level to maxValue at the highest.
     */
    public float getBonusPercent(float maxValue, float defaultValue) {
        // With at most one level, buying the item gives the full bonus at once.
        if (maxUpgrade <= 1) {
            return level > 0 ? maxValue : defaultValue;
        }
        // e.g. maxUpgrade 5 at level 3 gives progress 2 / 4 = 0.5, so a default of 10 and a max of
        // 30 give 20. Level 0 gives the default, and the min stops the result at maxValue.
        float progress = Math.max(0, level - 1) / (float) (maxUpgrade - 1);
        return defaultValue + (maxValue - defaultValue) * Math.min(1, progress);
    }

    /**
     * Characters, guns, melee weapons and gadgets go in the loadout.
     */
    public boolean isEquippable() {
        return category == 0 || category == 1 || category == 7 || category == 8 || category == 9;
    }

    /**
     * An item bought that can go in the loadout; it may already be there.
     */
    public boolean canEquip() {
        return level > 0 && isEquippable();
    }

    /**
     * In the loadout now: the profile's character, a gun in a primary slot, the secondary weapon
     * or the tertiary gadget.
     */
    public boolean isEquipped() {
        switch (category) {
            case 0:
                return id.equals(PlayerProfile.getCharacterName());
            case 1:
            case 7:
                // Rifles and pistols share the two primary slots, so a match in either slot
                // counts.
                return isItem(GunSlotAndEquip.getPrimaryGun(0)) || isItem(GunSlotAndEquip.getPrimaryGun(1));
            case 8:
                return isItem(GunSlotAndEquip.getSecondaryGun(0));
            case 9:
                return id.equals(GunSlotAndEquip.getTertiaryItemName());
            default:
                return false;
        }
    }

    public boolean isItem(Information other) {
        // Ids are compared, not objects, so two entries with the same id match.
        return other != null && id.equals(other.id);
    }

    /**
     * Puts the item in its loadout slot: the character in the profile, a gun in the first primary
     * slot, a melee weapon in the secondary slot, a gadget in the tertiary slot.
     */
    public void equip() {
        // An item that cannot be equipped leaves the loadout as it is.
        if (category == 0) {
            PlayerProfile.equipSkin(id);
        } else if (category == 1 || category == 7) {
            GunSlotAndEquip.equip(id, 0, true);
        } else if (category == 8) {
            GunSlotAndEquip.equip(id, 0, false);
        } else if (category == 9) {
            GunSlotAndEquip.equip(id, 1, false);
        }
    }

    /**
     * Takes the item out of the loadout, putting the default back in its slot. A character is only
     * ever replaced by another.
     */
    public void unequip() {
        // An item that is not in the loadout leaves it unchanged.
        if (!isEquipped() || category == 0) {
            return;
        }
        // Which reset runs depends only on whether the item is a gadget; any weapon goes through
        // resetGunSlots, whichever slot it was in.
        if (category == 9) {
            GunSlotAndEquip.resetEquipped();
        } else {
            GunSlotAndEquip.resetGunSlots();
        }
    }
}
