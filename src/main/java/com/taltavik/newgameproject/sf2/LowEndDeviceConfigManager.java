/*
 * Decides whether the game runs in a reduced-memory mode and what scale each packed image gets.
 * initAssetLists must run first: it builds the two asset lists and puts the mode back to full
 * scale. loadLowEndConfig then checks the device's total RAM against the ranges in the
 * "lowEndConfigs" config. On the first match it turns the mode on, takes that entry's packer scale
 * and adds the entry's exclusions to the full-scale list. The query methods read this shared
 * static state and fall back to full scale whenever the mode is off.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.GameGDX;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages image packer scaling and asset classification for low-end devices
 * based on available RAM.
 */
public class LowEndDeviceConfigManager {
    /**
     * Names that isReducedAsset reports as reduced while the mode is on; getAssetScale does not
     * consult this list.
     */
    public static ArrayList reducedAssets;
    /**
     * Names that keep scale 1.0 even in low-end mode; filled in initAssetLists and extended from a
     * matching config's excludeList.
     */
    public static ArrayList fullScaleAssets;
    /**
     * Starts at 0.75, but initAssetLists sets it to 1.0 and a matching config replaces it.
     */
    public static float packerScale = 0.75f;
    public static boolean lowEndMode = false;

    //DEFAULT CONFIG
    public static void resetDefaults() {
    }

    /**
     * Replaces both lists rather than clearing them, so calling this again drops any exclusions
     * added by an earlier loadLowEndConfig.
     */
    public static void initAssetLists() {
        reducedAssets = new ArrayList<>();
        fullScaleAssets = new ArrayList<>();
        reducedAssets.add("baseRipple1");
        reducedAssets.add("baseRipple2");
        reducedAssets.add("beachIsland1");
        reducedAssets.add("beachIsland2");
        reducedAssets.add("beachIsland3");
        reducedAssets.add("island1");
        reducedAssets.add("island2");
        reducedAssets.add("island3");
        reducedAssets.add("island4");
        reducedAssets.add("islandCity1");
        reducedAssets.add("islandCity2");
        reducedAssets.add("islandCity3");
        reducedAssets.add("islandCity4");
        reducedAssets.add("lavaIsland1");
        reducedAssets.add("lavaIsland2");
        reducedAssets.add("lavaIsland3");
        reducedAssets.add("lavaIsland4");
        reducedAssets.add("lavaIsland5");
        reducedAssets.add("lavaIsland6");
        reducedAssets.add("lavaIsland7");
        reducedAssets.add("smokeLight");
        reducedAssets.add("smoke");
        reducedAssets.add("smokeFactory");
        reducedAssets.add("darkFactory1");
        reducedAssets.add("darkFactory2");
        reducedAssets.add("darkFactory3");
        reducedAssets.add("darkFactory4");
        reducedAssets.add("pedestal");


        fullScaleAssets.add("enemyShipBig");
        fullScaleAssets.add("shipBoss");
        // Full scale until a RAM range matches.
        lowEndMode      = false;
        packerScale     = 1.0f;
        resetDefaults();
    }

    public static void loadLowEndConfig() {
        try {
            // Any failure here, such as a missing config, bad JSON or an unparsable range, lands
            // in the catch below.
            JSONArray lowEndConfig = (new JSONObject(Game.readConfig("lowEndConfigs"))).getJSONArray("lowEndConfigs");

            for (int i = 0; i < lowEndConfig.length(); i++) {
                JSONObject config = lowEndConfig.getJSONObject(i);
                // Expects "min-max", so "2-4" gives the range 2 to 4.
                String[]   ramRange = config.getString("ramRange").split("-");

                DeviceRamKey configKey = new DeviceRamKey(Float.parseFloat(ramRange[0]), Float.parseFloat(ramRange[1]));

                if (configKey.matches(GameGDX.instance.platform.getTotalRam())) {
                    lowEndMode  = true;
                    packerScale = Float.parseFloat(config.getString("packerScale"));
                    if (config.has("excludeList"))
                        addFullScaleAssets(config.getJSONArray("excludeList"));

                    // Only the first matching entry is applied, so the order of entries decides
                    // between overlapping ranges.
                    break;
                }
            }
        } catch (Exception e) {
            // This also undoes a mode that was switched on earlier in the loop before the failure,
            // for example when the packerScale string is not a number.
            resetDefaults();
            lowEndMode  = false;
            packerScale = 1.0f;
        }
    }

    public static float getPackerScale() {
        return lowEndMode ? packerScale : 1.0f;
    }

    public static boolean isReducedAsset(String assetName) {
        return !lowEndMode ?  false : reducedAssets.contains(assetName);
    }

    public static boolean isFullScaleAsset(String assetName) {
        return !lowEndMode ? true : fullScaleAssets.contains(assetName);
    }

    /**
     * Example: with the mode on and packerScale 0.5, "shipBoss" gets 1.0, while "island1" or a
     * name in neither list gets 0.5.
     */
    public static float getAssetScale(String assetName) {
        return isFullScaleAsset(assetName) ? 1.0f : getPackerScale();
    }

    public static void addFullScaleAssets(JSONArray excludeList) {
        for (int i = 0; i < excludeList.length(); i++) {
            try {
                // Skips names already present. An entry that getString rejects is printed and
                // skipped without stopping the rest. A null list, meaning initAssetLists has not
                // run, throws out to loadLowEndConfig's catch.
                if (!fullScaleAssets.contains(excludeList.getString(i)))
                    fullScaleAssets.add(excludeList.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inclusive RAM interval, in the same units that the platform's getTotalRam returns.
     */
    public static class DeviceRamKey {
        public float minRam;
        public float maxRam;

        public DeviceRamKey(float minRam, float maxRam) {
            this.minRam = minRam;
            this.maxRam = maxRam;
        }

        public boolean matches(float deviceRam) {
            // -999 marks a range without a lower bound
            if (minRam == -999)
                return deviceRam <= maxRam;

            // Both ends are inclusive, so a device exactly on a boundary shared by two ranges
            // matches whichever is listed first.
            return deviceRam >= minRam && deviceRam <= maxRam;
        }
    }
}
