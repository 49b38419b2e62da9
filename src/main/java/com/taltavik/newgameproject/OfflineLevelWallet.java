/*
 * Keeps a persisted count of levels that may be played offline, stored as a string under one
 * Storage key. Levels played online add a configured amount up to a maximum, and offline levels
 * take one away. Both changes are skipped while the wallet is disabled or the current level is
 * below the configured threshold. Remote config JSON sets whether the wallet is enabled, the cap,
 * the increment, the threshold and an ads SKU. A valid config is also written to Storage.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineLevelWallet {

    public static int maxOfflineLevelCount;
    public static int incrementPerOnlineLevel;
    public static int offlineLevelCount;
    public static boolean isEnabled;


    public static String removeAdsSku = "";
    public static int showAfterLevel = 2;

    public static int getOfflineLevelCount()
    {
        return offlineLevelCount;
    }

    public static void incrementOfflineLevelCount()
    {
        if(!isEnabled) return;
        // With showAfterLevel 2, levels 0 and 1 add nothing.
        if(LevelInfo.getCurrentLevel().getLevelNumber() < showAfterLevel) return;

        // Any count of -1 or lower restarts from 0 before adding.
        if(offlineLevelCount <= -1)
            offlineLevelCount = 0;

        offlineLevelCount +=incrementPerOnlineLevel;
        // With a maximum of 5, an increment of 2 and a count of 4, the sum is 6 and is capped to
        // 5.
        if(offlineLevelCount>= maxOfflineLevelCount)offlineLevelCount= maxOfflineLevelCount;
        Storage.putString("numberOfOfflineLevelsInWallet",""+offlineLevelCount);
        System.out.println("offlineLevels: " + offlineLevelCount);
    }
    /**
     * A level cleared while online earns its offline levels.
     */
    public static void sync()
    {
        incrementOfflineLevelCount();
    }
    public static void disableWallet()
    {
        isEnabled = false;
    }
    public static void decrementOfflineLevelCount()
    {
        if(!isEnabled) return;
        // This check uses <=, so at the threshold level itself nothing is taken away, while
        // increment still adds there.
        if(LevelInfo.getCurrentLevel().getLevelNumber() <=showAfterLevel) return;

        offlineLevelCount--;
        // Tracing the clamp: a count of 0 becomes -1 and stays -1, while a count of -1 becomes -2
        // and is reset to 0.
        if(offlineLevelCount<-1)      offlineLevelCount = 0;
        Storage.putString("numberOfOfflineLevelsInWallet",""+offlineLevelCount);
        System.out.println("offlineLevels: " + offlineLevelCount);
    }
    public static void parseRemoteConfig(String jsonResponse) throws JSONException
    {
        JSONObject config = new JSONObject(jsonResponse);
        // Every value arrives as a string. A missing "enabled" key makes getString throw
        // JSONException, and only "true" in any letter case enables the wallet. The keys checked
        // with has() keep their previous values when absent.
        isEnabled = Boolean.parseBoolean(config.getString("enabled"));
        if(config.has("maxOfflineLevelCount"))
            maxOfflineLevelCount = Integer.parseInt(config.getString("maxOfflineLevelCount"));
        if(config.has("OfflineLevelCountIncrementPerOnlinePlayedLevel"))
            incrementPerOnlineLevel =  Integer.parseInt(config.getString("OfflineLevelCountIncrementPerOnlinePlayedLevel"));

        if(config.has("remove_ads_sku"))
            removeAdsSku =  config.getString("remove_ads_sku");
        if(config.has("show_after_level"))
            showAfterLevel =  Integer.parseInt(config.getString("show_after_level"));
    }
    public static void loadOfflineLevelCount()
    {
        // A missing key reads as "0"; a stored value that is not a number makes parseInt throw.
        offlineLevelCount = Integer.parseInt(Storage.getString("numberOfOfflineLevelsInWallet","0"));
    }
    public static void fetchRemoteConfig(boolean isStartupConfigs) {
        try {
            // The config is parsed before it is stored, so JSON that fails to parse throws into
            // the catch below and is never written to Storage.
            if(RemoteConfigManager.getConfigOrDefault(ExtensionConstants.remoteConfigKey, null)!= null && !RemoteConfigManager.getConfigOrDefault(ExtensionConstants.remoteConfigKey, null).equalsIgnoreCase(""))
            {
                parseRemoteConfig(RemoteConfigManager.getConfigOrDefault(ExtensionConstants.remoteConfigKey, null));
                Storage.putString(ExtensionConstants.remoteConfigKey, RemoteConfigManager.getConfigOrDefault(ExtensionConstants.remoteConfigKey, null));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
