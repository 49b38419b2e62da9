package com.taltavik.riextensions.admanager.promoanims;

import android.content.Context;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.PromoAdEventListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Class that manages the webViews and communication between the webViews and the AdManager(Ad Flow)
public class PromoAnimationManager implements PromoAdEventListener {
    //Promotion Index varaibles
    public static int activeSpotIndex;                      //-1 means none of the spots are active, ie no promotion currently
    /**
     * Holds -1 when the game reports no spot; compared with activeSpotIndex to detect a spot
     * change.
     */
    public static int spotIndex;                            //index of the spot currently reported by the game
    public static boolean forceVisible;
    /**
     * Screen pixels per game unit, computed in reset(); used to map spot coordinates to the web
     * view.
     */
    public static float scaleX, scaleY;
    public static String promoDir;

    public enum PromoWebViewAction { LEFT_PRESSED, RIGHT_PRESSED, CLICKED }     // What webView Action has happened(used in callbacks)

    public static PromoSpot activeSpot;
    public static boolean enabled = true;
    public static PromoAnimationManager instance;

    public static PromoSpot[] spots;
    public static PromoAdEventListener listener;

    public GUIObject promoButton;


    //LOGGING SYSTEM
    /** Native ads loaded for the promo spots, newest last. */
    public static java.util.ArrayList<NativeAd> nativeAds = new java.util.ArrayList<>();

    /** A native ad finished loading; the data carries it under "AdClass". */
    public static void onNativeAdReady(DictionaryKeyValue data) {
        Object ad = data.get("AdClass");
        if (ad instanceof NativeAd) {
            synchronized (nativeAds) {
                nativeAds.add((NativeAd) ad);
            }
            log("native ad ready: " + ad.getClass().getSimpleName());
        }
    }

    public static String getStoragePath(String name) {
        return getDirectory(name);
    }

    /**
     * Shows a page in the promo web view for the spot; a native ad page is shown the same way as a
     * promo page.
     */
    public static void showWebView(boolean nativeAdPage, String spotName, String url, PromoAdEventListener listener) {
        log("showWebView " + spotName + (nativeAdPage ? " (native ad) " : " ") + url);
        showPromo(spotName, url, listener);
    }

    public static void log(String message) {
        Debug.log("PromoAnimationManager.java >>> " + message);
    }
    //--------------------------- PROMOACTION SEGMENT ----------------------------//
    //Applies the promo action JSON to assign various properties to the spots
    public static void loadSpots(JSONObject promoAction) throws JSONException {
        // Every call rebuilds all spots as empty, so spots missing from the JSON end up with
        // hasPromo false.
        JSONArray spotJSONArray = promoAction.getJSONArray("spots");
        spots = new PromoSpot[]{
                new PromoSpot("menu", 0, 0),
                new PromoSpot("level_select", 0, 0),
                new PromoSpot("character_select", 0, 0),
                new PromoSpot("level_loading", 0, 0),
                new PromoSpot("level_pause", 0, 0),
                new PromoSpot("level_complete", 0, 0),
                new PromoSpot("level_over", 0, 0),
                new PromoSpot("help", 0, 0),
                new PromoSpot("credits", 0, 0),
                new PromoSpot("gameplay", 0, 0),
                new PromoSpot("shop", 0, 0),
                new PromoSpot("save_me", 0, 0)
        };

        // A malformed entry throws inside the try and only that entry is skipped.
        for (int idx = 0; idx < spotJSONArray.length(); idx++) {

            try {
                JSONObject spotJSONObject = spotJSONArray.getJSONObject(idx);

                int height = 0;
                int width = 0;
                int x;
                int y;

                String spotName = spotJSONObject.getString("name");
                int rotation;


                DictionaryKeyValue<String,String> extension= new DictionaryKeyValue<>();
                if (spotJSONObject.has("echoExtensions"))
                {
                    // Expected as "key:value,key:value"; a pair without a colon throws and that
                    // spot is skipped.
                    String modulesStr = spotJSONObject.getString("echoExtensions");
                    if (!(modulesStr.equalsIgnoreCase("null")))
                    {
                        String[] extensionsKeyValue = modulesStr.split(",");
                        for (String s : extensionsKeyValue) {
                            String[] keyValue = s.split(":");
                            extension.put(keyValue[0].trim(), keyValue[1].trim());
                        }
                    }
                }


                String promoUrl = null;
                if (spotJSONObject.has("promo_url")) {
                    promoUrl =  spotJSONObject.getString("promo_url");
                }

                String type = null;
                if (spotJSONObject.has("type"))
                {
                    type = spotJSONObject.getString("type");
                }



                if (spotJSONObject.has("adDimensions")) {
                    String adDimensions = spotJSONObject.getString("adDimensions");
                    // Empty or "null" leaves width and height at 0, which also gives a zero-size
                    // promo button.
                    if (adDimensions.equalsIgnoreCase("") || adDimensions.equalsIgnoreCase("null")) {
                    } else {
                        // "320,50" gives width 320 and height 50.
                        width = Integer.parseInt(adDimensions.split(",")[0]);
                        height = Integer.parseInt(adDimensions.split(",")[1]);
                    }
                }

                String fileId;
                JSONArray filesJSONObject;

                // A missing file_id, or the literal "null", falls back to "promoAnim".
                if (spotJSONObject.has("file_id") && !spotJSONObject.getString("file_id").equalsIgnoreCase("null")) {
                    fileId = spotJSONObject.getString("file_id");
                } else {
                    fileId = "promoAnim";
                }

                // A spot's own "files" array wins over the promo action's shared list.
                if (spotJSONObject.has("files"))
                    filesJSONObject = spotJSONObject.getJSONArray("files");
                else
                    filesJSONObject = promoAction.getJSONArray("files");

                // position, rotation and scale are required; a missing key throws and that spot is
                // skipped.
                String position = spotJSONObject.getString("position");

                x = Integer.parseInt(position.split(",")[0]);
                y = Integer.parseInt(position.split(",")[1]);

                rotation = Integer.parseInt(spotJSONObject.getString("rotation"));

                String scaleStr = spotJSONObject.getString("scale");

                // The local scaleX and scaleY hide the static fields and are only used for
                // logging.
                float scaleX = Float.parseFloat(scaleStr.split(",")[0]);
                float scaleY = Float.parseFloat(scaleStr.split(",")[1]);

                log("Spot to be loaded (" + spotName + "," + x + ", " + y + ", " + rotation + ", " + scaleX + ", " + scaleY + ")");
                for (int i = 0; i < spots.length; i++) {

                    PromoSpot spot = spots[i];
                    if (spot.name.equals(spotName)) {

                        spot.fileId = fileId;
                        // A failed file load returns from the whole method, so later spot entries
                        // are never loaded.
                        if(!(spot.loadFiles( filesJSONObject, type,extension)))
                        {
                            return;
                        }

                        spot.extensions = extension;
                        spot.width = width;
                        spot.height = height;
                        spot.x = x;
                        spot.y = y;
                        spot.promoUrl = promoUrl;
                        spot.adType = PromoSpot.AdType.TRANSPARENT_WEB_VIEW;
                        // Set only after everything else is assigned; updatePromoState relies on
                        // this flag to show a promo.
                        spot.hasPromo = true;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //-------------------------- END PROMOACTION SEGMENT ---------------------------//

    //Returns the path of the app's private directory with the given name
    public static String getDirectory(String str) {
        // getDir creates the directory if it is absent.
        return ((Context) ExtensionManager.activityContext).getDir(str, Context.MODE_PRIVATE).getPath();
    }
    //Finds the correct spot, from the spots array, given a name
    public static PromoSpot findSpot(String sceneName) {
        // Before loadSpots has run there are no spots.
        for (int i = 0; spots != null && i < spots.length; i++) {
            if (spots[i].name.equals(sceneName))
                return spots[i];
        }
        return null;
    }

    //Performs a webview click
    public static void closeWebView() {

        // Web view calls must run on the UI thread.
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                try {

                    if (PromoAdView.instance != null)
                        PromoAdView.instance.triggerClick();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //Resets the promo for a new Promo Action
    public static void reset() {
        // Re-enabling makes initialize() wait again until registerPromoAction clears the flag.
        setEnabled(true);
        spots = null;
        activeSpot = null;
        activeSpotIndex = -1;
        spotIndex = -1;
        try {
            // The divisors come from ExtensionGDX.getClientVersion/getClientState; any failure
            // leaves the old scales in place.
            scaleX = (float) Utility.getScreenWidth() / ExtensionGDX.getClientVersion();
            scaleY = (float) Utility.getScreenHeight() / ExtensionGDX.getClientState();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // The listener is a fresh manager instance, and the static instance field is updated with
        // it.
        setListener(instance = new PromoAnimationManager());
        PromoAdView.ensureInstance();

    }
    //Right now only can load transparent web views
    public static void showPromo(final String spotName, final String promoUrl, final PromoAdEventListener listener) {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                // Set on the UI thread, so this replaces any listener chosen before the runnable
                // runs.
                setListener(listener);
                //Ensure that the webview instance has been constructed successfully, in any case
                if (PromoAdView.instance != null) {
                    PromoAdView.instance.loadAd(spotName, promoUrl);

                    //Notify that the loading has been done, for this particular spec
                    if (PromoAnimationManager.listener != null) {
                        // This is the onPromoLoaded that sizes the view and creates the promo
                        // button for the active spot.
                        PromoAnimationManager.listener.onPromoLoaded(promoUrl);
                    }

                }
            }
        });
    }

    public static void closeActiveWebView() {

        if (activeSpot == null) {
            return;
        }

        // Only these two ad types are backed by the web view, so other types have nothing to
        // close.
        if (activeSpot.adType == PromoSpot.AdType.TRANSPARENT_WEB_VIEW || activeSpot.adType == PromoSpot.AdType.SCROLLABLE) {

            closeWebView();
        }
    }
    //Changes the currently active spot index
    public static void selectSpot(int index) {
        if (spots == null) {
            activeSpot = null;
            return;
        }

        // An out-of-range index clears activeSpot but is still stored in activeSpotIndex.
        if (index >= 0 && index < spots.length) {

            activeSpot = spots[index];
        } else {
            activeSpot = null;
        }

        activeSpotIndex = index;
    }

    //Waits while the promo is enabled (10 secs at max), then loads the stored promo action or registers it
    public static void initialize() {

        try {
            // Polls every 500 ms, 20 checks at most (10000 / 500), and stops early once enabled
            // turns false.
            int timer = 10000;

            //Wait 10secs at max while the promo is enabled
            while (enabled && timer > 0) {

                timer -= 500;
                Utility.sleepMillis(500);
            }

            // Missing and stored "null" are treated alike, since "null" is the default.
            if (Utility.getStringPref("promo_action_json", "null").equals("null")) {
                log("PROMO_ACTION_JSON is null");
                return;
            }

            JSONObject promoAction = new JSONObject(Utility.getStringPref("promo_action_json", null));

            JSONObject notification = new JSONObject(PushMessageManager.getStoredNotification());
            // Stops here when checkLaunchCount reports an expired launch count for the stored
            // notification.
            if (PushMessageManager.checkLaunchCount(notification, "notification", false)) {
                log("launch count is expired");
                return;
            }
            promoDir = getDirectory("promoAnim");

            //Load the spots if the promo action is already registered
            if (promoAction.has("promo_action_isregistered")) {
                // On this launch the spots load only when an earlier run already marked the action
                // registered.
                loadSpots(promoAction);
            }

            // registerPromoAction puts the flag into the same object, so one pass normally ends
            // the loop; if put fails the loop keeps repeating.
            while (!promoAction.has("promo_action_isregistered")) {
                log("Promo action not registered");
                //Register the Promo Action, if not already loaded --- prevents reloading again and again
                registerPromoAction(promoAction);
                Utility.sleepMillis(50);
            }

        } catch (Exception ex) {
            log("Some exception occured while initializing");
            ex.printStackTrace();
        }

    }

    public static void registerPromoAction(JSONObject promoAction) {
        //Given data should be set to default first
        clearPromoData();
        log("Registering promoAction " + promoAction);
        try {
            promoAction.put("promo_action_isregistered", "true");
            Utility.saveExtensionString("promo_action_json", promoAction.toString());
            // Releases the wait loop in initialize().
            enabled = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refreshPromo() {
        // With interstitials disabled the promo view is dismissed and no state is updated.
        if (AdManager.isInterstitialDisabled()) {
            if (PromoAdView.instance != null) {
                PromoAdView.instance.dismiss();
            }
            return;
        }
        try {
            updatePromoState();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void resetIndices() {
        activeSpotIndex = -1;
        spotIndex = -1;
    }

    public static void setListener(PromoAdEventListener l) {
        listener = l;
    }

    public static void setWebViewPosition(final float x, final float y) {

        Utility.runOnUiThread2(new Runnable() {

            @Override
            public void run() {

                try {
                    if (PromoAdView.instance != null) {
                        PromoAdView.instance.resize(x, y);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    //Removes the promo_action_json preference and also deletes the promoAnim directory
    public static void clearPromoData() {
        try {
            Utility.deleteRecursive(new File(getDirectory("promoAnim")));
            Utility.removeExtensionPref("promo_action_json");
            activeSpotIndex = -1;
            spotIndex = -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Updates the position of the webview
    public static void updateWebViewPosition(final float x, final float y) {
        Utility.runOnUiThread2(new Runnable() {

            @Override
            public void run() {
                if (PromoAdView.instance != null) {
                    PromoAdView.instance.setPosition(x, y);
                }
            }
        });
    }
    //WEB VIEW INTER-COMMUNICATING

    @Override
    public void onWebViewAction(PromoWebViewAction inter, Object params) {
    }

    public final boolean shouldShowPromo() {
        // The promo is hidden while this holds: either the game has paused promos or forceVisible
        // is set.
        return ExtensionGDX.client.isPromoPaused() || forceVisible;
    }

    //Called after the promo has been loaded into the web view
    @Override
    public void onPromoLoaded(String url) {
        // Ignores loads for a URL other than the active spot's, such as a late callback after a
        // spot change.
        if (url == null || activeSpot == null || !url.equalsIgnoreCase(activeSpot.promoUrl))
            return;
        setWebViewPosition(activeSpot.width * scaleX, activeSpot.height * scaleY);
        // The button is placed at the spot's centre, x + width/2, y + height/2, in game units,
        // while the web view size uses scaled pixels.
        promoButton = GUIObject.createButton(1000, (int) ((activeSpot.x + (activeSpot.width / 2f))), (int) ((activeSpot.y + (activeSpot.height / 2f))), activeSpot.width, activeSpot.height);
        promoButton.active = true;
    }

    public void updatePromoState() {
        // Skipped while the game is paused, so the web view keeps its state until play resumes.
        if (PlatformService.isReady() || ExtensionGDX.client.getCurrentScreen() != null) {
            if (ExtensionGDX.isPaused()) {
                return;
            }
            try {

                spotIndex = ExtensionGDX.client.getCurrentSpotIndex();

                //If none of the spot is active, set the webview as dismissed
                if (spotIndex == -1) {
                    // Storing -1 lets a later return to the same spot count as a change and reload
                    // it. Only the web view of a spot just left is dismissed: one that a view opened
                    // itself (the support page) stays.
                    if (activeSpotIndex != -1 && PromoAdView.instance != null)
                        PromoAdView.instance.dismiss();
                    activeSpotIndex = spotIndex;

                    return;
                }

                //if the spot index has changed, or a spot is triggered, select it and load the webView
                if (spotIndex != activeSpotIndex) {
                    //Remove the previous spot, if opened
                    if (PromoAdView.instance != null)
                        PromoAdView.instance.dismiss();

                    selectSpot(spotIndex);

                    if (spotIndex == -1 || activeSpot == null) {
                        return;
                    }


                    try {
                        //Only show the promo if the spot has been loaded
                        if (activeSpot.hasPromo) {

                            showPromo(activeSpot.name, activeSpot.promoUrl, this); //Load the web view,
                        } else {
                            // Resets to -1, so the same spot is selected again next frame and
                            // dismissed again each time.
                            activeSpotIndex = -1;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (activeSpot != null && activeSpot.hasPromo) {
                    if (shouldShowPromo()) {
                        if (PromoAdView.instance != null)
                            PromoAdView.instance.hide();
                    } else {
                        if (PromoAdView.instance != null) {
                            PromoAdView.instance.show();
                        }
                    }

                    // Position is resent every frame, in screen pixels through the scales from
                    // reset().
                    updateWebViewPosition(activeSpot.x * scaleX, activeSpot.y * scaleY);
                }

                // Keeps activeSpotIndex at -1 when selection failed, so a valid spot is still
                // counted as new.
                if (activeSpot == null) {
                    activeSpotIndex = -1;
                }
            } catch (Exception e) {

            }
        }
    }
}
