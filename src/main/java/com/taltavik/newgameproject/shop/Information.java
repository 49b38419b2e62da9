package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * One shop item as InformationCenter keeps it by id: its texts, its price in the three currencies
 * (see Cost), its upgrade slots and stats, and the player's progress with it (lock state, count
 * owned, upgrade level of each slot), which is kept in storage under "shop_" and the id (the
 * upgrade levels through SkillsTracker).
 * <p>
 * Slots: 0 and up are upgrade slots, each raising the stat of the same index; 100 is the item
 * itself and 101 a refill of a stock item. The availability codes are the ones
 * InformationCenter.purchase acts on: 1 upgrade, 2 buy, 3 refill, 4 not enough currency, 5 full,
 * 9 building, 11 locked by rank, 14 not for sale.
 * <p>
 * An item's json, a child of its category in jsonFiles/shop.json, reads: "title", "image",
 * "price" [pc, rc, real], "basePrice" (the price before a discount, the price by default),
 * "requiredRank", "maxUpgrade" (the highest upgrade level of a slot, or the most a stock item
 * holds), "amount" (how many one purchase gives, 1 by default), "buildTime" (seconds),
 * "priceMultiplier" (the rise of the price on each repeat purchase), "enabled", "disabled",
 * "hidden", "repeatable", and an "ItemInfo" object with "slots" (the number of upgrade slots),
 * "stats" [{"name", "value", "step", "description"}] and "upgrades" [{"price", "buildTime"}],
 * one entry per upgrade level.
 */
public class Information {
    public static final int LOCKED = 0;
    public static final int UNLOCKED = 1;
    public static final int OWNED = 2;
    public static final int SLOT_ITEM = 100;
    public static final int SLOT_REFILL = 101;

    public String id;
    public String name;
    public String title;
    public String imagePath;
    public int category;
    public String currencySymbol = "$";
    public Cost prices;
    public Cost basePrices;
    public float priceMultiplier;
    public int priceIncreaseCount;
    public float requiredRank;
    public int maxUpgrade;
    public int amount = 1;
    public long buildTime;
    public boolean enabled = true;
    public boolean disabled;
    public boolean hidden;
    public boolean repeatable;
    public boolean regional;
    public boolean newItem;
    /**
     * LOCKED, UNLOCKED or OWNED; set by updateState.
     */
    public int level;
    public boolean unlocked;
    public int owned;
    public int[] slots = new int[0];
    public String[] statNames = new String[0];
    public float[] statValues = new float[0];
    public float[] statSteps = new float[0];
    public String[] descriptions = new String[0];
    public Cost[] upgradePrices = new Cost[0];
    public long[] upgradeBuildTimes = new long[0];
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
        prices = new Cost(json.get("price"));
        basePrices = json.has("basePrice") ? new Cost(json.get("basePrice")) : new Cost(prices);
        requiredRank = json.getFloat("requiredRank", 0);
        maxUpgrade = json.getInt("maxUpgrade", 0);
        amount = json.getInt("amount", 1);
        buildTime = json.getLong("buildTime", 0) * 1000;
        priceMultiplier = json.getFloat("priceMultiplier", 0);
        enabled = json.getBoolean("enabled", true);
        disabled = json.getBoolean("disabled", false);
        hidden = json.getBoolean("hidden", false);
        repeatable = json.getBoolean("repeatable", false);

        if (itemInfo != null) {
            slots = new int[itemInfo.getInt("slots", 0)];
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
            JsonValue upgrades = itemInfo.get("upgrades");
            int upgradeCount = upgrades == null ? 0 : upgrades.size;
            upgradePrices = new Cost[upgradeCount];
            upgradeBuildTimes = new long[upgradeCount];
            for (int i = 0; i < upgradeCount; i++) {
                upgradePrices[i] = new Cost(upgrades.get(i).get("price"));
                upgradeBuildTimes[i] = upgrades.get(i).getLong("buildTime", 0) * 1000;
            }
        }
        loadProgress();
    }

    public String storageKey(String part) {
        return "shop_" + id + "_" + part;
    }

    /**
     * Reads the count owned and the unlock; the upgrade levels are SkillsTracker's.
     */
    public void loadProgress() {
        owned = Integer.parseInt(Storage.getString(storageKey("owned"), "0"));
        unlocked = Boolean.parseBoolean(Storage.getString(storageKey("unlocked"), "false"));
    }

    public void saveProgress() {
        Storage.putString(storageKey("owned"), "" + owned);
        Storage.putString(storageKey("unlocked"), "" + unlocked);
        SkillsTracker.save(this);
    }

    /**
     * Works out the lock state from ownership, an unlock and the player's rank.
     */
    public void updateState() {
        if (owned > 0) {
            level = OWNED;
            newItem = false;
        } else if (unlocked || PlayerProfile.currentRank >= requiredRank) {
            level = UNLOCKED;
        } else {
            level = LOCKED;
        }
    }

    /**
     * Makes the item buyable whatever the player's rank; it shows as new until it is bought.
     */
    public void unlock() {
        unlocked = true;
        newItem = true;
        saveProgress();
    }

    public int getOwnedCount() {
        return owned;
    }

    public ArrayList getPurchaseRecords() {
        return purchaseRecords;
    }

    public boolean isBuilding(int slot) {
        return purchaseRecords.contains(id + "|" + slot);
    }

    /**
     * The price of the next purchase on the slot: the item's own price for slots 100 and 101, the
     * price of the next upgrade level otherwise (the item's price when it has no upgrade table).
     */
    public String getPriceText(int slot, int consumeType) {
        float price = prices.values[consumeType];
        if (slot != SLOT_ITEM && slot != SLOT_REFILL && upgradePrices.length > 0) {
            int next = Math.min(getUpgradeLevel(slot), upgradePrices.length - 1);
            price = upgradePrices[next].values[consumeType];
        }
        return InformationCenter.trimTrailingZeros("" + price);
    }

    public int getAvailability(int slot, int consumeType, int messageType) {
        if (disabled || !enabled) {
            return 14;
        }
        if (isBuilding(slot)) {
            return 9;
        }
        if (slot == SLOT_ITEM) {
            if (level == LOCKED) {
                return 11;
            }
            if ((level == OWNED && !repeatable) || isAvailableNow()) {
                return 5;
            }
            return canPay(slot, consumeType) ? 2 : 4;
        }
        if (slot == SLOT_REFILL) {
            if (level != OWNED) {
                return 14;
            }
            if (isAvailableNow()) {
                return 5;
            }
            return canPay(slot, consumeType) ? 3 : 4;
        }
        if (slot < 0 || slot >= slots.length || level != OWNED) {
            return 14;
        }
        if (!canUpgrade(slot)) {
            return 5;
        }
        return canPay(slot, consumeType) ? 1 : 4;
    }

    public boolean canPay(int slot, int consumeType) {
        return PlayerWallet.canAfford(InformationCenter.getPrice(id, slot, consumeType), consumeType);
    }

    /**
     * Applies a finished purchase: 0 buys the item (or one more of a repeatable one), 1 raises
     * the upgrade slot, 2 refills the stock.
     */
    public void onPurchased(int paymentType, int slot, int messageType) {
        switch (paymentType) {
            case 0:
                if (repeatable) {
                    priceIncreaseCount++;
                }
                give(amount);
                break;
            case 1:
                upgrade(slot);
                break;
            case 2:
                give(amount);
                break;
        }
    }

    /**
     * Adds to the count owned, up to maxUpgrade for a stock item (one without upgrade slots).
     */
    public void give(int count) {
        owned += count;
        if (maxUpgrade > 0 && slots.length == 0) {
            owned = Math.min(owned, maxUpgrade);
        }
        updateState();
        saveProgress();
    }

    /**
     * A store purchase found waiting (paid but not yet delivered) is delivered as a purchase of
     * the item.
     */
    public void applyPurchase() {
        onPurchased(0, SLOT_ITEM, 0);
    }

    /**
     * The store still holds a receipt for the item: it is owned again, without giving its
     * contents a second time.
     */
    public void restorePurchase() {
        if (owned == 0) {
            give(1);
        }
    }

    public boolean canUpgrade(int slot) {
        return level == OWNED && slot >= 0 && slot < slots.length && slots[slot] < maxUpgrade;
    }

    public boolean upgrade(int slot) {
        if (!canUpgrade(slot)) {
            return false;
        }
        slots[slot]++;
        saveProgress();
        return true;
    }

    public int getUpgradeLevel(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : 0;
    }

    /**
     * Owned, not bought again and again, and every slot at its highest level.
     */
    public boolean isUpgradeComplete() {
        if (level != OWNED || repeatable) {
            return false;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] < maxUpgrade) {
                return false;
            }
        }
        return true;
    }

    /**
     * A stock item the player already holds as many of as allowed.
     */
    public boolean isAvailableNow() {
        return maxUpgrade > 0 && slots.length == 0 && owned >= maxUpgrade;
    }

    /**
     * The build time of the next purchase on the slot, in milliseconds, or what is left of it
     * when that purchase is already being built and remaining is set. Store purchases are never
     * built over time.
     */
    public long getBuildTime(int slot, boolean remaining, int consumeType) {
        if (remaining && isBuilding(slot)) {
            return ItemBuilder.getRemainingTime(id, slot);
        }
        if (consumeType == 2) {
            return 0;
        }
        if (slot != SLOT_ITEM && slot != SLOT_REFILL && upgradeBuildTimes.length > 0) {
            return upgradeBuildTimes[Math.min(getUpgradeLevel(slot), upgradeBuildTimes.length - 1)];
        }
        return buildTime;
    }

    public void finishBuild(int slot) {
        ItemBuilder.finishBuild(id, slot);
    }

    public float getStatValue(int index) {
        if (index < 0 || index >= statValues.length) {
            return 0;
        }
        return statValues[index] + statSteps[index] * getUpgradeLevel(index);
    }

    public String getStatName(int index) {
        return index >= 0 && index < statNames.length ? statNames[index] : "";
    }

    public String getDescription(int index) {
        return index >= 0 && index < descriptions.length ? descriptions[index] : "";
    }

    /**
     * The stat as it would be after the given number of further upgrades of its slot, as text.
     */
    public String getFormattedValue(int index, int upgrades) {
        if (index < 0 || index >= statValues.length) {
            return "0";
        }
        float value = statValues[index] + statSteps[index] * (getUpgradeLevel(index) + upgrades);
        return InformationCenter.trimTrailingZeros("" + value);
    }

    public String getSummary() {
        StringBuilder summary = new StringBuilder(title);
        for (int i = 0; i < statNames.length; i++) {
            summary.append(i == 0 ? ": " : ", ").append(statNames[i]).append(' ').append(getFormattedValue(i, 0));
        }
        return summary.toString();
    }

    /**
     * Upgrades give a bonus from the first level to the highest.
     */
    public boolean hasBonus(int upgradeLevel) {
        return upgradeLevel > 0 && upgradeLevel <= maxUpgrade;
    }

    /**
     * Grows from defaultValue with no upgrade to maxValue with every slot at its highest level.
     */
    public float getBonusPercent(float maxValue, float defaultValue) {
        if (slots.length == 0 || maxUpgrade <= 0) {
            return defaultValue;
        }
        int total = 0;
        for (int i = 0; i < slots.length; i++) {
            total += slots[i];
        }
        float progress = total / (float) (slots.length * maxUpgrade);
        return defaultValue + (maxValue - defaultValue) * progress;
    }

    /**
     * Guns, melee weapons and gadgets owned by the player can be put in the loadout.
     */
    public boolean canEquip() {
        return level == OWNED && (category == 1 || category == 7 || category == 8 || category == 9);
    }

    /**
     * Puts the item in its loadout slot: a gun in the first primary slot, a melee weapon in the
     * secondary slot, a gadget in the tertiary slot.
     */
    public void equip() {
        if (category == 1 || category == 7) {
            GunSlotAndEquip.equip(id, 0, true);
        } else if (category == 8) {
            GunSlotAndEquip.equip(id, 0, false);
        } else if (category == 9) {
            GunSlotAndEquip.equip(id, 1, false);
        }
    }

    /**
     * Takes the item out of the loadout, putting the default one back in its slot.
     */
    public void unequip() {
        if (category == 9) {
            if (id.equals(GunSlotAndEquip.getTertiaryItemName())) {
                GunSlotAndEquip.resetEquipped();
            }
        } else {
            GunSlotAndEquip.resetGunSlots();
        }
    }
}
