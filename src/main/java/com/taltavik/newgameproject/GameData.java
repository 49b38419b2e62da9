/*
 * Mirrors each plane and each booster card as a pair of static unlocked and equipped flags, plus
 * five booster counts, reached by number through switch-based getters and setters. load() reads
 * them from Storage, save() writes them back, and reset() restores the defaults in memory only.
 * Each of these ends by recomputing the bought and rewarded flags. resetLevelData() clears
 * ad-granted boosters and saves at once. All values are stored as strings and parsed again on
 * load.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * Planes (player skins) and boosters of the skin select view: which are unlocked, which one is
 * equipped, how many boosters of each type the next level gets, and their prices. Everything is
 * kept in storage, so choices survive a restart.
 * <p>
 * Booster cards 1..5 give one air strike, magnet, shield, laser or drone; cards 6..10 give two of
 * the same. A booster equipped from an unlocked card is "bought"; one equipped without unlocking
 * the card came from a rewarded ad and is "rewarded", good for the next level only.
 */
public class GameData {
    private static final int PLANE_COUNT = 13;
    private static final int BOOSTER_COUNT = 10;

    /**
     * One entry per plane and per booster card, matching PLANE_COUNT (13) and BOOSTER_COUNT (10).
     */
    public static int[] planePrices = {0, 500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 5500, 6000};
    public static int[] boosterPrices = {100, 100, 100, 150, 150, 180, 180, 180, 270, 270};

    /**
     * Only plane 1 starts unlocked and equipped, after reset() or on a first load with nothing
     * stored.
     */
    public static boolean plane1Unlocked, plane2Unlocked, plane3Unlocked, plane4Unlocked, plane5Unlocked,
            plane6Unlocked, plane7Unlocked, plane8Unlocked, plane9Unlocked, plane10Unlocked,
            plane11Unlocked, plane12Unlocked, plane13Unlocked;
    public static boolean plane1Equipped, plane2Equipped, plane3Equipped, plane4Equipped, plane5Equipped,
            plane6Equipped, plane7Equipped, plane8Equipped, plane9Equipped, plane10Equipped,
            plane11Equipped, plane12Equipped, plane13Equipped;

    public static boolean booster1Unlocked, booster2Unlocked, booster3Unlocked, booster4Unlocked, booster5Unlocked,
            booster6Unlocked, booster7Unlocked, booster8Unlocked, booster9Unlocked, booster10Unlocked;
    public static boolean booster1Equipped, booster2Equipped, booster3Equipped, booster4Equipped, booster5Equipped,
            booster6Equipped, booster7Equipped, booster8Equipped, booster9Equipped, booster10Equipped;

    // Boosters of each type that the next level starts with.
    public static int airStrikeCount, magnetCount, shieldCount, laserCount, droneCount;

    /**
     * These flags are derived and never stored. refreshBoosterFlags sets them from the equipped
     * and unlocked flags and the counts.
     */
    public static boolean airStrikeBought, magnetBought, shieldBought, laserBought, droneBought;
    public static boolean airStrikeRewarded, magnetRewarded, shieldRewarded, laserRewarded, droneRewarded;

    public static void reset() {
        for (int i = 1; i <= PLANE_COUNT; i++) {
            // Plane 1 alone is unlocked and equipped; every other plane is locked and unequipped.
            setPlane(i, i == 1, i == 1);
        }
        for (int i = 1; i <= BOOSTER_COUNT; i++) {
            setBooster(i, false, false);
        }
        // reset() writes nothing to Storage, so a following save() is needed for the reset to
        // survive a restart.
        airStrikeCount = magnetCount = shieldCount = laserCount = droneCount = 0;
        refreshBoosterFlags();
    }

    /**
     * The first plane is always unlocked. A plane unlocked through "Plane N_unlocked" (written by
     * the skin select view when a skin is granted) counts as unlocked too.
     */
    public static void load() {
        for (int i = 1; i <= PLANE_COUNT; i++) {
            // Either storage key counts. A skin granted only under "Plane N_unlocked" is picked up
            // here, and the next save() also writes it under GameData_planeNUnlocked.
            boolean unlocked = i == 1 || Boolean.parseBoolean(Storage.getString("Plane " + i + "_unlocked", "false"))
                    || Boolean.parseBoolean(Storage.getString("GameData_plane" + i + "Unlocked", "false"));
            // With nothing stored, plane 1 defaults to equipped and the rest to not equipped. A
            // stored value wins, so plane 1 can also load as unequipped.
            boolean equipped = Boolean.parseBoolean(Storage.getString("GameData_plane" + i + "Equipped", i == 1 ? "true" : "false"));
            setPlane(i, unlocked, equipped);
        }
        for (int i = 1; i <= BOOSTER_COUNT; i++) {
            setBooster(i, Boolean.parseBoolean(Storage.getString("GameData_booster" + i + "Unlocked", "false")),
                    Boolean.parseBoolean(Storage.getString("GameData_booster" + i + "Equipped", "false")));
        }
        // Integer.parseInt throws NumberFormatException on stored text that is not a whole number,
        // such as "2.5".
        airStrikeCount = Integer.parseInt(Storage.getString("GameData_airStrikeCount", "0"));
        magnetCount = Integer.parseInt(Storage.getString("GameData_magnetCount", "0"));
        shieldCount = Integer.parseInt(Storage.getString("GameData_shieldCount", "0"));
        laserCount = Integer.parseInt(Storage.getString("GameData_laserCount", "0"));
        droneCount = Integer.parseInt(Storage.getString("GameData_droneCount", "0"));
        refreshBoosterFlags();
    }

    public static void save() {
        for (int i = 1; i <= PLANE_COUNT; i++) {
            // Flags and counts are written as their string forms, such as "true" or "3", which
            // load() parses back.
            Storage.putString("GameData_plane" + i + "Unlocked", "" + isPlaneUnlocked(i));
            Storage.putString("GameData_plane" + i + "Equipped", "" + isPlaneEquipped(i));
        }
        for (int i = 1; i <= BOOSTER_COUNT; i++) {
            Storage.putString("GameData_booster" + i + "Unlocked", "" + isBoosterUnlocked(i));
            Storage.putString("GameData_booster" + i + "Equipped", "" + isBoosterEquipped(i));
        }
        Storage.putString("GameData_airStrikeCount", "" + airStrikeCount);
        Storage.putString("GameData_magnetCount", "" + magnetCount);
        Storage.putString("GameData_shieldCount", "" + shieldCount);
        Storage.putString("GameData_laserCount", "" + laserCount);
        Storage.putString("GameData_droneCount", "" + droneCount);
        // save() also refreshes the derived flags, so calling it after changing counts keeps them
        // current.
        refreshBoosterFlags();
    }

    /**
     * Called when a level starts, after the gameplay view took its booster counts: a booster
     * that came from a rewarded ad lasts for this level only, so its card is unequipped and its
     * count cleared for the next one.
     */
    public static void resetLevelData() {
        for (int i = 1; i <= BOOSTER_COUNT; i++) {
            // Equipped but not unlocked marks a rewarded booster. setBoosterCount clears the count
            // of that card's type: for card 6, (6 - 1) % 5 = 0, so airStrikeCount is set to 0.
            if (isBoosterEquipped(i) && !isBoosterUnlocked(i)) {
                setBooster(i, false, false);
                setBoosterCount(i, 0);
            }
        }
        // The result is saved at once, so a restart does not bring the ad booster back.
        save();
    }

    public static void onPlaneUnlocked(int plane) {
        // Numbers outside 1..13 are ignored. The plane keeps its equipped state, and the change
        // stays in memory until save().
        if (plane >= 1 && plane <= PLANE_COUNT) {
            setPlane(plane, true, isPlaneEquipped(plane));
        }
    }

    /**
     * Marks a one-time purchase, e.g. "PlayerSkin3Purchased", so it is not offered again.
     */
    public static void recordPurchase(String purchaseKey) {
        // Written straight to Storage under the given key, independently of save().
        Storage.putString(purchaseKey, "true");
    }

    private static void refreshBoosterFlags() {
        // A type counts as bought when its count is above zero and one of its two cards is
        // equipped and unlocked. airStrikeCount 2 with card 6 equipped and unlocked gives
        // airStrikeBought true.
        airStrikeBought = airStrikeCount > 0 && (booster1Equipped && booster1Unlocked || booster6Equipped && booster6Unlocked);
        magnetBought = magnetCount > 0 && (booster2Equipped && booster2Unlocked || booster7Equipped && booster7Unlocked);
        shieldBought = shieldCount > 0 && (booster3Equipped && booster3Unlocked || booster8Equipped && booster8Unlocked);
        laserBought = laserCount > 0 && (booster4Equipped && booster4Unlocked || booster9Equipped && booster9Unlocked);
        droneBought = droneCount > 0 && (booster5Equipped && booster5Unlocked || booster10Equipped && booster10Unlocked);

        // Rewarded uses the same test with the card not unlocked. Both flags of a type can be true
        // together when one of its cards is bought and the other rewarded.
        airStrikeRewarded = airStrikeCount > 0 && (booster1Equipped && !booster1Unlocked || booster6Equipped && !booster6Unlocked);
        magnetRewarded = magnetCount > 0 && (booster2Equipped && !booster2Unlocked || booster7Equipped && !booster7Unlocked);
        shieldRewarded = shieldCount > 0 && (booster3Equipped && !booster3Unlocked || booster8Equipped && !booster8Unlocked);
        laserRewarded = laserCount > 0 && (booster4Equipped && !booster4Unlocked || booster9Equipped && !booster9Unlocked);
        droneRewarded = droneCount > 0 && (booster5Equipped && !booster5Unlocked || booster10Equipped && !booster10Unlocked);
    }

    /**
     * Cards 1 and 6 are air strikes, 2 and 7 magnets, 3 and 8 shields, 4 and 9 lasers, 5 and 10
     * drones.
     */
    private static void setBoosterCount(int card, int count) {
        // (card - 1) % 5 folds the two cards of a type together: card 7 gives 6 % 5 = 1, the
        // magnet count. Cards 5 and 10 both give 4, which takes the default branch to droneCount.
        switch ((card - 1) % 5) {
            case 0:
                airStrikeCount = count;
                break;
            case 1:
                magnetCount = count;
                break;
            case 2:
                shieldCount = count;
                break;
            case 3:
                laserCount = count;
                break;
            default:
                droneCount = count;
                break;
        }
    }

    /**
     * Any number outside 1..12 falls to the default and reads plane 13.
     */
    private static boolean isPlaneUnlocked(int i) {
        switch (i) {
            case 1: return plane1Unlocked;
            case 2: return plane2Unlocked;
            case 3: return plane3Unlocked;
            case 4: return plane4Unlocked;
            case 5: return plane5Unlocked;
            case 6: return plane6Unlocked;
            case 7: return plane7Unlocked;
            case 8: return plane8Unlocked;
            case 9: return plane9Unlocked;
            case 10: return plane10Unlocked;
            case 11: return plane11Unlocked;
            case 12: return plane12Unlocked;
            default: return plane13Unlocked;
        }
    }

    private static boolean isPlaneEquipped(int i) {
        switch (i) {
            case 1: return plane1Equipped;
            case 2: return plane2Equipped;
            case 3: return plane3Equipped;
            case 4: return plane4Equipped;
            case 5: return plane5Equipped;
            case 6: return plane6Equipped;
            case 7: return plane7Equipped;
            case 8: return plane8Equipped;
            case 9: return plane9Equipped;
            case 10: return plane10Equipped;
            case 11: return plane11Equipped;
            case 12: return plane12Equipped;
            default: return plane13Equipped;
        }
    }

    /**
     * As in the getters, any number outside 1..12 writes plane 13, so callers must keep i within
     * 1..13.
     */
    private static void setPlane(int i, boolean unlocked, boolean equipped) {
        switch (i) {
            case 1: plane1Unlocked = unlocked; plane1Equipped = equipped; break;
            case 2: plane2Unlocked = unlocked; plane2Equipped = equipped; break;
            case 3: plane3Unlocked = unlocked; plane3Equipped = equipped; break;
            case 4: plane4Unlocked = unlocked; plane4Equipped = equipped; break;
            case 5: plane5Unlocked = unlocked; plane5Equipped = equipped; break;
            case 6: plane6Unlocked = unlocked; plane6Equipped = equipped; break;
            case 7: plane7Unlocked = unlocked; plane7Equipped = equipped; break;
            case 8: plane8Unlocked = unlocked; plane8Equipped = equipped; break;
            case 9: plane9Unlocked = unlocked; plane9Equipped = equipped; break;
            case 10: plane10Unlocked = unlocked; plane10Equipped = equipped; break;
            case 11: plane11Unlocked = unlocked; plane11Equipped = equipped; break;
            case 12: plane12Unlocked = unlocked; plane12Equipped = equipped; break;
            default: plane13Unlocked = unlocked; plane13Equipped = equipped; break;
        }
    }

    /**
     * Any number outside 1..9 reads card 10.
     */
    private static boolean isBoosterUnlocked(int i) {
        switch (i) {
            case 1: return booster1Unlocked;
            case 2: return booster2Unlocked;
            case 3: return booster3Unlocked;
            case 4: return booster4Unlocked;
            case 5: return booster5Unlocked;
            case 6: return booster6Unlocked;
            case 7: return booster7Unlocked;
            case 8: return booster8Unlocked;
            case 9: return booster9Unlocked;
            default: return booster10Unlocked;
        }
    }

    private static boolean isBoosterEquipped(int i) {
        switch (i) {
            case 1: return booster1Equipped;
            case 2: return booster2Equipped;
            case 3: return booster3Equipped;
            case 4: return booster4Equipped;
            case 5: return booster5Equipped;
            case 6: return booster6Equipped;
            case 7: return booster7Equipped;
            case 8: return booster8Equipped;
            case 9: return booster9Equipped;
            default: return booster10Equipped;
        }
    }

    /**
     * Any number outside 1..9 writes card 10, so callers must keep i within 1..10.
     */
    private static void setBooster(int i, boolean unlocked, boolean equipped) {
        switch (i) {
            case 1: booster1Unlocked = unlocked; booster1Equipped = equipped; break;
            case 2: booster2Unlocked = unlocked; booster2Equipped = equipped; break;
            case 3: booster3Unlocked = unlocked; booster3Equipped = equipped; break;
            case 4: booster4Unlocked = unlocked; booster4Equipped = equipped; break;
            case 5: booster5Unlocked = unlocked; booster5Equipped = equipped; break;
            case 6: booster6Unlocked = unlocked; booster6Equipped = equipped; break;
            case 7: booster7Unlocked = unlocked; booster7Equipped = equipped; break;
            case 8: booster8Unlocked = unlocked; booster8Equipped = equipped; break;
            case 9: booster9Unlocked = unlocked; booster9Equipped = equipped; break;
            default: booster10Unlocked = unlocked; booster10Equipped = equipped; break;
        }
    }
}
