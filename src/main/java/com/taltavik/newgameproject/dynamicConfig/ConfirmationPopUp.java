/*
 * Grants the rewards of a completed dynamic purchase. fullFillPurchase walks the purchased product
 * ids with their quantity strings, hands each to grantPurchase, and saves the bag pack once at the
 * end. If any skin was unlocked and a tabbed view is open, it switches to view 505. Skins, ad
 * removal, coins and bag-pack items are each matched by product id, and unrecognised ids grant
 * nothing.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ConfirmationPopUp {
    /**
     * Set by grantPurchase and read by fullFillPurchase to decide on the view switch; once set, it
     * stays true.
     */
    public static boolean skinUnlocked = false;

    public static void fullFillPurchase(DictionaryKeyValue<String, String> itemsPurchased, boolean forceShow, String str) {
        Object[] objArr = itemsPurchased.keys();
        String[] strArr = new String[objArr.length];
        for (int i = 0; i < objArr.length; i++) {
            strArr[i] = (String) objArr[i];
        }
        System.out.println("Dynamic Purchase fullFillPurchase ");
        for (String productId : strArr) {
            String productQuantity = itemsPurchased.get(productId);
            new PaymentInformation(1);
            grantPurchase(productId, productQuantity);
        }
        PlayerBagPack.save();
        if (skinUnlocked) {
            try {
                if (GameManager.currentView instanceof TabbedViewBase) {
                    Game.changeView(505);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void grantPurchase(String str, String str2) {
        if (str.startsWith("PlayerSkin")) {
            try {
                if (!skinUnlocked) {
                    skinUnlocked = true;
                }
                // The prefix is stripped ignoring case, and the rest must be an integer, so
                // "PlayerSkin3" becomes 3 and stores "Plane 3_unlocked". A non-numeric rest is
                // swallowed by the catch after skinUnlocked has already been set.
                int level = Integer.parseInt(str.toLowerCase().replace("PlayerSkin".toLowerCase(), ""));
                Storage.putString("Plane " + level + "_unlocked", "true");
                GameData.onPlaneUnlocked(level);
                GameData.save();
                return;
            } catch (Exception e) {
                return;
            }
        }
        // "remove_ads" must match exactly, while the ids below ignore case.
        if (str.equals("remove_ads")) {
            Game.removeAds();
            return;
        }
        if (str.equalsIgnoreCase("coins")) {
            // Quantities go through Integer.parseInt, so a non-numeric quantity throws out of this
            // method and out of fullFillPurchase before the bag pack is saved.
            PlayerWallet.addCurrency(Integer.parseInt(str2), 1);
            ScoreManager.trackCurrencySource("dynamicIAP", Integer.parseInt(str2), LevelInfo.getCurrentLevel().getId());
            return;
        }
        if (str.equalsIgnoreCase("airstrike")) {
            PlayerBagPack.addItem("airstrike", Integer.parseInt(str2));
            return;
        }
        if (str.equalsIgnoreCase("shield")) {
            PlayerBagPack.addItem("shield", Integer.parseInt(str2));
            return;
        }
        if (str.equalsIgnoreCase("laser")) {
            PlayerBagPack.addItem("laser", Integer.parseInt(str2));
            return;
        }
        if (str.equalsIgnoreCase("drone")) {
            PlayerBagPack.addItem("drone", Integer.parseInt(str2));
        } else if (str.equalsIgnoreCase("magnet")) {
            PlayerBagPack.addItem("magnet", Integer.parseInt(str2));
        }
    }
}
