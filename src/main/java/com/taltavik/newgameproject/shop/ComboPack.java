/*
 * Reads a pack's description and contents in the constructor and keeps ids and counts in parallel
 * arrays. On purchase, each content is given: cash and gold go to the wallet, other known ids go
 * to their Information through give(), and unknown ids are skipped. Every purchase also raises
 * priceIncreaseCount.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.player.PlayerWallet;

/**
 * A pack of several things sold together (combo packs, daily and weekly deals): its json's
 * "contents" object names each item id with the count it gives, "cash" and "gold" giving
 * currency, and "description" is the text shown for the pack. Packs can be bought again.
 */
public class ComboPack extends Information {
    public String description;
    public String[] contentIds;
    public int[] contentCounts;

    public ComboPack(String id, int category, JsonValue json) {
        super(id, category);
        description = json.getString("description", "");
        JsonValue contents = json.get("contents");
        // A pack without contents gets empty arrays, so a purchase gives nothing but is still
        // counted.
        int count = contents == null ? 0 : contents.size;
        contentIds = new String[count];
        contentCounts = new int[count];
        for (int i = 0; i < count; i++) {
            // Each entry's key is the id and its value is the count; for example {"cash": 500}
            // gives id cash with count 500.
            contentIds[i] = contents.get(i).name;
            contentCounts[i] = contents.get(i).asInt();
        }
    }

    @Override
    public void load(JsonValue json, int category, JsonValue itemInfo) {
        super.load(json, category, itemInfo);
        repeatable = true;
    }

    @Override
    public void onPurchased(int paymentType, int slot, int messageType) {
        for (int i = 0; i < contentIds.length; i++) {
            if (contentIds[i].equals("cash")) {
                // Currency type 1 is regular currency and 0 is premium, matching Cost's indexes.
                PlayerWallet.addCurrency(contentCounts[i], 1);
            } else if (contentIds[i].equals("gold")) {
                PlayerWallet.addCurrency(contentCounts[i], 0);
            } else if (InformationCenter.exists(contentIds[i])) {
                InformationCenter.getInformation(contentIds[i]).give(contentCounts[i]);
            }
        }
        // Raised once per purchase, whatever the pack held.
        priceIncreaseCount++;
    }
}
