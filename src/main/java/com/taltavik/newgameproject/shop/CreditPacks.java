/*
 * Shop entry for currency packs. It marks them repeatable, and each purchase adds the loaded
 * amount to the wallet in the currency picked by category.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.player.PlayerWallet;

/**
 * Gold packs (category 2) and cash packs (category 3): each purchase puts the pack's amount in the
 * wallet, gold as premium currency and cash as regular currency. They can be bought any number of
 * times and are never owned.
 */
public class CreditPacks extends Information {

    public CreditPacks(String id, int category) {
        super(id, category);
    }

    @Override
    public void load(JsonValue json, int category, JsonValue itemInfo) {
        super.load(json, category, itemInfo);
        repeatable = true;
    }

    public int getCurrencyType() {
        // Category 2 maps to premium currency type 0; every other category, including 3, maps to
        // regular type 1.
        return category == 2 ? 0 : 1;
    }

    @Override
    public void onPurchased(int paymentType, int slot, int messageType) {
        // The payment type, slot and message type do not change what is given.
        PlayerWallet.addCurrency(amount, getCurrencyType());
    }
}
