/*
 * Keeps the banner spot configuration and the list of banners on screen, all in static fields
 * shared by the banner implementations. loadSpotsWhenReady waits on a background thread for the
 * server's JSON feedback and passes it to parseBannerSpots. That method turns each entry of
 * bannerAds.bannerSpots into a BannerAdSpot, stored under a key from "bannerAd0" to "bannerAd9"
 * chosen by the spot's screen name. Banners read their spot by that key when caching and register
 * themselves through addActiveBanner when shown. positionBanner moves a banner to the spot for
 * currentIndex.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.BannerAd;
import com.taltavik.riextensions.admanager.BannerAdSpot;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdManager {

    /**
     * Number of one-second waits for server feedback before giving up without parsing.
     */
    public static int retryCount = 10;

    /**
     * Maps spot keys such as "bannerAd0" to BannerAdSpot objects; filled only by parseBannerSpots.
     */
    public static DictionaryKeyValue spots = new DictionaryKeyValue();

    /**
     * Each banner appears at most once, as kept by addActiveBanner.
     */
    public static ArrayList<BannerAd> activeBanners = new ArrayList<BannerAd>();
    /**
     * Screen index read by positionBanner; it must match a parsed spot.
     */
    public static int currentIndex;
    public static boolean loadFailed;

    /**
     * Waits up to getRetryCount() seconds, 10 by default, for the server feedback before parsing
     * the banner spots (off the calling thread).
     */
    public static void loadSpotsWhenReady() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A local copy, so the shared count is left unchanged for later calls.
                    int retryCount = BannerAdManager.getRetryCount();
                    while (ExtensionManager.serverFeedback == null && retryCount > 0) {
                        retryCount--;
                        Utility.sleep(1000);
                    }
                    // If the feedback is still missing after all the waits, no spots are loaded.
                    if (ExtensionManager.serverFeedback != null) {
                        BannerAdManager.loadFromJson(ExtensionManager.serverFeedback);
                    }
                } catch (Exception e) {
                    BannerAdManager.loadFailed = false;
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void loadFromJson(JSONObject json) {
        parseBannerSpots(json);
    }
    /**
     * Returns the live list itself, so changes made through it affect the shared state.
     */
    public static ArrayList getActiveBanners() {
        return activeBanners;
    }

    public static  void addActiveBanner(BannerAd banner) {
        if (!activeBanners.contains(banner)) {
            activeBanners.add(banner);
        }
    }

    public static void parseBannerSpots(JSONObject json) {
        try {
            // A missing bannerAds object or bannerSpots array, or a malformed entry, throws
            // JSONException. It is printed, and spots stored before it are kept. A non-numeric
            // size or position throws NumberFormatException out of this method.
            JSONArray spotsArray = json.getJSONObject("bannerAds").getJSONArray("bannerSpots");
            for (int i = 0; i < spotsArray.length(); i++) {
                JSONObject spotJson = spotsArray.getJSONObject(i);
                // A missing name maps to no index below.
                String spotName = spotJson.has("name") ? spotJson.getString("name") : "";
                String size = "";
                // -1 means no width or height was given.
                int width = -1;
                int height = -1;
                if (spotJson.has("size")) {
                    size = spotJson.getString("size");
                    if (size.contains("adaptive")) {
                        // "adaptive,<width>" gives the adaptive banner a fixed width
                        if (size.contains(",")) {
                            // "adaptive,360" gives width 360 and size "adaptive"; plain "adaptive"
                            // keeps width -1.
                            width = Integer.parseInt(size.trim().split(",")[1]);
                            size = "adaptive";
                        }
                    } else if (size.contains(",")) {
                        // "<width>,<height>" is a custom banner size
                        String[] split = size.trim().split(",");
                        // "320,50" gives width 320, height 50 and an empty size, which
                        // AdmobBannerAd treats as a custom size.
                        width = Integer.parseInt(split[0]);
                        height = Integer.parseInt(split[1]);
                        size = "";
                    }
                }
                int x = 0;
                int y = 0;
                if (spotJson.has("position")) {
                    // Positions are scaled from the base width to the screen width
                    String[] position = spotJson.getString("position").trim().split(",");
                    // Multiply before dividing so a fractional ratio is not truncated to a whole
                    // number.
                    x = Integer.parseInt(position[0]) * Utility.getScreenWidth() / Utility.getGameScreenWidth();
                    // y also uses the width ratio, so both axes share one scale. For example,
                    // position "100,20" with screen width 1920 and game width 960 gives x 200 and
                    // y 40.
                    y = Integer.parseInt(position[1]) * Utility.getScreenWidth() / Utility.getGameScreenWidth();
                }
                // Each known screen name maps to an index from 0 to 9; any other name stays -1.
                int spotIndex = -1;
                switch (spotName) {
                    case "credits":
                        spotIndex = 8;
                        break;
                    case "gameplay":
                        spotIndex = 9;
                        break;
                    case "level_loading":
                        spotIndex = 3;
                        break;
                    case "help":
                        spotIndex = 7;
                        break;
                    case "level_over":
                        spotIndex = 6;
                        break;
                    case "level_pause":
                        spotIndex = 4;
                        break;
                    case "menu":
                        spotIndex = 0;
                        break;
                    case "character_select":
                        spotIndex = 2;
                        break;
                    case "level_complete":
                        spotIndex = 5;
                        break;
                    case "level_select":
                        spotIndex = 1;
                        break;
                }
                // Index -1 leaves the key empty, so a spot with an unknown name is stored under
                // the empty key.
                String spotKey = "";
                switch (spotIndex) {
                    case 0:
                        spotKey = "bannerAd0";
                        break;
                    case 1:
                        spotKey = "bannerAd1";
                        break;
                    case 2:
                        spotKey = "bannerAd2";
                        break;
                    case 3:
                        spotKey = "bannerAd3";
                        break;
                    case 4:
                        spotKey = "bannerAd4";
                        break;
                    case 5:
                        spotKey = "bannerAd5";
                        break;
                    case 6:
                        spotKey = "bannerAd6";
                        break;
                    case 7:
                        spotKey = "bannerAd7";
                        break;
                    case 8:
                        spotKey = "bannerAd8";
                        break;
                    case 9:
                        spotKey = "bannerAd9";
                        break;
                    default:
                        break;
                }
                // width and height stay -1 when the size did not give them.
                spots.put(spotKey, new BannerAdSpot(spotKey, size, spotName, x, y, width, height));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a parsed spot for currentIndex; without one, spot is null and the call fails.
     */
    public static void positionBanner(BannerAd banner) {
        BannerAdSpot spot = (BannerAdSpot) spots.get("bannerAd" + currentIndex);
        banner.setBannerPosition(spot.x,spot.y);
    }

}
