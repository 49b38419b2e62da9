/*
 * Extends ComboPack with a once-a-day flag. loadProgress sets purchased when the stored day equals
 * today's date. A purchase gives the contents through ComboPack and then stores today, and reset
 * clears both. The dates are compared as exact strings, so any other stored day counts as not
 * purchased.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * A daily pack of cash (category 11) or gold (category 12): a pack that can be bought once a day.
 * The day of the last purchase is kept in storage.
 */
public class DailyPackInformation extends ComboPack {
    public boolean purchased;

    public DailyPackInformation(String id, int category, JsonValue json) {
        super(id, category, json);
    }

    @Override
    public void loadProgress() {
        super.loadProgress();
        purchased = Storage.getString(storageKey("day"), "").equals(PlatformService.getTodayDate());
    }

    @Override
    public void onPurchased(int paymentType, int slot, int messageType) {
        // The contents are given first, and only then are the flag and the day stored.
        super.onPurchased(paymentType, slot, messageType);
        purchased = true;
        Storage.putString(storageKey("day"), PlatformService.getTodayDate());
    }

    /**
     * Bought today: nothing more to buy until tomorrow.
     */
    @Override
    public boolean isAvailableNow() {
        return purchased;
    }

    public String getStatus() {
        return purchased ? "PURCHASED" : "AVAILABLE";
    }

    /**
     * Makes the pack buyable again, as on a new day.
     */
    public void reset() {
        purchased = false;
        // Removing the key means the next loadProgress also reads the pack as not purchased.
        Storage.remove(storageKey("day"));
    }
}
