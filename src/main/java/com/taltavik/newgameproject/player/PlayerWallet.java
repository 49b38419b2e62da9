/*
 * Holds static balances for currency type 0 (PC) and type 1 (RC), plus running spend totals, saved
 * to Storage as strings under PC, RC, SPEND_PC and SPEND_RC. Type 2 is priced in USD and counts as
 * always affordable outside premium builds. In premium builds, type 0 amounts are converted with
 * Cost.convert and treated as RC when adding, checking and spending. load must run after the
 * profile has loaded, otherwise the balances are zeroed.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Storage;

public class PlayerWallet {
    public static float spentRcTotal;
    public static float spentPcTotal;
    public static float rcBalance;
    public static float pcBalance;

    public static void reset(){

    }

    public static void clearBalances() {
        rcBalance = 0;
        pcBalance = 0;
    }

    public static void addCurrency(float amount, int currencyType) {
        // Type 0 amounts are cast to int before adding, so 2.7 PC adds 2; RC amounts keep their
        // fractions. Any other type is ignored.
        if (currencyType == 0) {
            // Premium builds convert PC amounts into RC
            if(Game.isPremium){
                rcBalance += (int) Cost.convert(amount);
                Storage.putString("RC", rcBalance + "");
            }else {
                pcBalance += (int) amount;
                Storage.putString("PC", pcBalance + "");
            }
        } else if (currencyType == 1) {
            rcBalance += amount;
            Storage.putString("RC", rcBalance + "");
        }
    }

    public static boolean canAfford(float cost, int currencyType) {
        // Conversion happens before the negative-cost check. In premium builds type 2 also becomes
        // RC, so a USD price is compared with the RC balance.
        if (Game.isPremium && currencyType == 0) {
            float rcCost = Cost.convert(cost);
            cost = rcCost;
            currencyType = 1;
        }

        if (Game.isPremium && currencyType == 2) {
            currencyType= 1;
        }

        // A negative cost is never affordable, for any currency.
        if (cost < 0) {
            return false;
        }

        if (currencyType == 0) {
            return cost <= pcBalance;
        } else if (currencyType == 1) {
            return cost <= rcBalance;
        } else if (currencyType == 2) {
            // Reached only outside premium builds, since premium ones have already turned type 2
            // into type 1.
            return true;
        }

        return false;
    }

    public static int getBalance(int currencyType) {
        // Any type other than 0 returns the RC balance, truncated; 12.9 gives 12.
        return (int) (currencyType == 0 ? pcBalance : rcBalance);
    }

    public static String getCurrencySymbol(int currencyType) {
        if (currencyType == 1) {
            return "`";
        } else if (currencyType == 2) {
            return "USD";
        } else if (currencyType == 0) {
            return "|";
        } else {
            return null;
        }
    }

    public static int parseCurrencyType(String str) {
        // Matching ignores case, and any other text, including "USD", maps to 2. A null string
        // throws.
        if (str.equalsIgnoreCase("RC")) {
            return 1;
        } else if (str.equalsIgnoreCase("PC")) {
            return 0;
        }

        return 2;
    }

    static public void load(){
        if(PlayerProfile.loaded) {
            // Float.parseFloat throws NumberFormatException if a stored value is not a number.
            pcBalance = Float.parseFloat(Storage.getString("PC", "0"));
            rcBalance = Float.parseFloat(Storage.getString("RC", "0"));
            spentPcTotal = Float.parseFloat(Storage.getString("SPEND_PC", "0"));
            spentRcTotal = Float.parseFloat(Storage.getString("SPEND_RC", "0"));
        }else{
            // Only the balances are zeroed; the spend totals keep their current values.
            zeroBalances();
        }
    }
    public static void spend(int cost, int currencyType){
        if(Game.isPremium && currencyType == 0){
            // The converted cost is truncated to an int before it is deducted.
            cost = (int)Cost.convert(cost);
            currencyType = 1;
        }
        if(currencyType == 1) {

            // spend does not check the balance itself; canAfford is the check, and the balance can
            // go below zero if it is skipped.
            rcBalance -= cost;
            spentRcTotal+=cost;
            Storage.putString("SPEND_RC", spentRcTotal + "");
            // RC spent while view 500 is current is also added to the score.
            if(GameManager.currentView != null && GameManager.currentView.viewId == 500){
                ScoreManager.addScore(cost);
            }

            // The offer is made when the total reaches 20000 and on every later RC spend, since
            // the total only grows here.
            if(spentRcTotal >= 20000){
                SidePacksManager.offerPack("EVENT_CASH_SUPPLY");
            }

            Storage.putString("RC", rcBalance + "");
        }else if(currencyType == 0){

            pcBalance -= cost;
            spentPcTotal+=cost;
            Storage.putString("SPEND_PC", spentPcTotal + "");
            Storage.putString("PC", pcBalance + "");
            // Same rule for PC at a total of 80. Here the balance is saved before the offer,
            // whereas for RC it is saved after.
            if(spentPcTotal >= 80){
                SidePacksManager.offerPack("EVENT_GOLD_SUPPLY");
            }
        }
    }
    public static void zeroBalances(){
        pcBalance=0;
        rcBalance=0;
    }
}
