/*
 * Loads dynamic IAP and sub-pack configuration and hands it to DynamicIAPManager. It also tracks
 * which game spot the player is in. loadConfig picks the IAP source from a test file, a
 * config-only server request, or the "iap_pack" params of the given JSON. It then processes the
 * packs and stores their "save_data" entries. Subclasses register through addManager and are told
 * about spot changes that getSpotName detects, on a background thread. All shared state is static,
 * and reset returns it to a clean start.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicConfigManager {

    public enum iapOnlyRequestStates{
        pending, finished;

        /**
         * Returns a new array on every call, so callers may modify it freely.
         */
        public static iapOnlyRequestStates[] allStates(){
            iapOnlyRequestStates[] all = {pending, finished};
            return all;
        }
    }

    /**
     * When true, loadConfig replaces the sub pack with the contents of "sub_iap_test.json".
     */
    public static boolean useSubIapTestFile;
    /**
     * Filled lazily by getSubDynamicIapDir on first use.
     */
    public String subDynamicIapDir;

    public DictionaryKeyValue productParams;

    public interface DynamicConfigListener {
        void onIapPackReceived(JSONObject iapPacks);
        /** The player asked to buy the product; true when the listener handles the purchase itself. */
        boolean onPurchaseRequested(DynamicIAPProduct product, IAPPurchase purchase);
        /** The product is new or changed (fromFirebase: it came from remote config, not the packs). */
        void onProductUpdated(DynamicIAPProduct product, boolean fromFirebase);
        void onProductFailed(DynamicIAPProduct product, String errorMessage);
        void onProductRemoved(DynamicIAPProduct product);
    }

    /**
     * Gets packs from both notifyIapPack and requestIapPacks; the general listener below is served
     * only by notifyIapPack.
     */
    public static IAPPackListener iapPackListener;

    public static DynamicConfigListener listener;

    /**
     * Every registered manager is notified on each detected spot change; reset replaces the list
     * with an empty one.
     */
    public static ArrayList<DynamicConfigManager> managers = new ArrayList<>();
    /**
     * -1 means no spot is known, so the first call to getSpotName with any valid spot counts as a
     * change.
     */
    public static int currentSpot = -1;

    public static JSONObject iapPackJson;
    public static JSONObject subPackJson;

    public static String currentSpotName = "";

    public static boolean spotChanged = false;
    /**
     * Set to pending when requestIapPacks starts and back to finished on every exit path of its
     * worker; reset also sets it to finished.
     */
    public static iapOnlyRequestStates iapOnlyRequestState;

    /**
     * When true, loadConfig reads its IAP packs from "iap_test.json" instead of the server or the
     * passed JSON.
     */
    public static boolean useIapTestFile = false;

    public abstract void onSpotChanged(String spotName);

    public static IAPPackListener getIapPackListener() {
        return iapPackListener;
    }

    public static ArrayList<DynamicConfigManager> getManagers() {
        return managers;
    }

    public static void addManager(DynamicConfigManager manager) {
        managers.add(manager);
    }

    private static void logMessage(String message){
        Debug.log("<<DynamicConfigManager>> "+message);
    }

    public String getSubDynamicIapDir() {
        if(subDynamicIapDir == null){
            subDynamicIapDir = getDirPath("subdynamiciap");
        }

        return subDynamicIapDir;
    }

    public static String getDirPath(String directory) {
        if (PlatformService.isDesktop()) {
            // On desktop the path is cut at the last "\assets" and the directory placed under
            // extensionAssetDir. For example, "C:\game\assets\" becomes
            // "C:\game\extensionAssetDir\subdynamiciap". A path without "\assets" makes substring
            // throw.
            String path = Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf("\\assets"));
            path += "\\extensionAssetDir\\" + directory;
            return path;
        } else {

            // On Android the app-private directory is obtained from the activity context, which
            // getDir creates if it does not exist.
            String path = ((Context) ExtensionManager.activityContext).getDir(directory, Context.MODE_PRIVATE).getPath();
            return path;
        }
    }

    public static void reset(){
        // Clears the spot, packs, general listener and managers. iapPackListener, the test-file
        // flags and currentSpotName are left as they are.
        currentSpot = -1;
        iapPackJson = null;
        subPackJson = null;
        listener = null;

        managers = new ArrayList<>();

        iapOnlyRequestState = iapOnlyRequestStates.finished;
    }

    /**
     * Asks the server for the IAP packs only (with extra request params) and hands them to the
     * iap pack listener; the request state is pending until the answer is handled.
     */
    public static void requestIapPacks(final DictionaryKeyValue params) {
        // Set before the thread starts, so callers polling the state see pending at once.
        iapOnlyRequestState = iapOnlyRequestStates.pending;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Send Request to backend
                    DictionaryKeyValue query = Utility.buildPostParams(true);

                    // Caller parameters are added to the standard POST parameters before the
                    // request flag.
                    if (params != null)
                        query.putAll(params);

                    query.put("IAPPackOnlyRequest", "true");

                    String getIapPackFeedback = Utility.requestServerString("https://api.example/BackendManager/BackendManager.php", Utility.buildQueryString(query), "POST");
                    Debug.log("IAPOnly Server Response " + getIapPackFeedback);

                    JSONObject serverFeedback = null;
                    try {
                        serverFeedback = new JSONObject(getIapPackFeedback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (DynamicConfigManager.getIapPackListener() != null)
                        DynamicConfigManager.getIapPackListener().onIapPackReceived(serverFeedback != null ? serverFeedback.getJSONObject("iap_pack") : serverFeedback);

                    DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.finished;
                } catch (Exception e) {
                    // Any failure still marks the request finished, so waiting callers are not
                    // left in pending.
                    DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.finished;
                }
            }
        }).start();
    }

    public static void setListener(DynamicConfigListener listener) {
        DynamicConfigManager.listener = listener;
    }

    public static void processConfig(JSONObject json){
        loadConfig(json);
    }

    public static void notifyIapPack(){
        //Pass the iap packs to the IAP Pack Listener

        JSONObject serverFeedback = ExtensionManager.serverFeedback;
        // With no server feedback, only the pack listener hears about it, and it receives null;
        // the general listener is not called.
        if(serverFeedback== null){
            if(iapPackListener != null)
                iapPackListener.onIapPackReceived(null);
            return;
        }

        if(serverFeedback.has("iap_pack")){
            // Each listener is called in its own try block, so an exception in one does not stop
            // the other; without "iap_pack" neither is called.
            try {
                if(listener != null)
                    listener.onIapPackReceived(ExtensionManager.serverFeedback.getJSONObject("iap_pack"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(iapPackListener != null)
                    iapPackListener.onIapPackReceived(ExtensionManager.serverFeedback.getJSONObject("iap_pack"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //returns current Spot Name after checking the spot
    public static String getSpotName(final int currentSpot){
        String name = "";
        // Spots 0 to 11 have fixed names, and any other number is named by
        // PlatformService.getCustomSpotName.
        switch (currentSpot){
            case 0: name = "menu";
                break;
            case 1: name = "level_select";
                break;
            case 2: name = "character_select";
                break;
            case 3: name = "level_loading";
                break;
            case 4: name = "level_pause";
                break;
            case 5: name = "level_complete";
                break;
            case 6: name = "level_over";
                break;
            case 7: name = "help";
                break;
            case 8: name = "credits";
                break;
            case 9: name = "gameplay";
                break;
            case 10: name = "shop";
                break;
            case 11: name = "save_me";
                break;
            default: name = PlatformService.getCustomSpotName(currentSpot);

                if(name == null){
                    // An unknown custom spot resets the current spot to -1. The comparison below
                    // then sees a change, so managers are notified with a null name.
                    DynamicConfigManager.currentSpot = -1;
                }
        }

        //Set the spot and inform the dynamic config managers
        DynamicConfigManager.currentSpotName = name;

        // The spot is stored only when at least one manager exists. For example, from -1, calling
        // with 3 sets it to 3 and notifies with "level_loading"; calling with 3 again notifies no
        // one.
        if(DynamicConfigManager.currentSpot != currentSpot && !getManagers().isEmpty()){
            logMessage("onSpotChanged");
            DynamicConfigManager.currentSpot = currentSpot;

            final String finalName = name;
            // Managers are notified off the calling thread, so getSpotName returns without waiting
            // for onSpotChanged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(DynamicConfigManager manager: getManagers()){
                        manager.onSpotChanged(finalName);
                    }
                }
            }).start();
        }


        return name;
    }


    public static void loadConfig(JSONObject json){
        try {
            InitTracker.onModuleStart("DynamicConfig.Process");
            try {
                JSONObject serverFeedback = null;

                // The test file takes priority over every other source; if it fails to parse, the
                // null feedback throws and the rest of this block is skipped.
                if(useIapTestFile){
                    String jsonStr = Utility.readTextFile(true, "iap_test.json");
                    try{
                        serverFeedback = new JSONObject(jsonStr);
                    }catch (JSONException e){ e.printStackTrace(); }

                    iapPackJson = serverFeedback.getJSONObject("iap");
                }

                if(serverFeedback == null) {
                    // The config-only server request ignores the "iap_pack" of the passed JSON;
                    // its packs come only from the response's "iap" key.
                    if (AppInitializeConfig.getInstance().dynamicConfigOnlyRequest) {
                        DictionaryKeyValue body = Utility.buildPostParams(true);
                        body.put("DynamicConfigOnlyRequest", "true");
                        String getDynamicFeedback = Utility.requestServerString("https://api.example/BackendManager/BackendManager.php", Utility.buildQueryString(body), "POST");
                        Debug.log("getDynamicFeedback Server Response " + getDynamicFeedback);

                        serverFeedback = new JSONObject(getDynamicFeedback);

                        if (serverFeedback.has("iap"))
                            iapPackJson = serverFeedback.getJSONObject("iap");
                    } else if (json != null && json.has("iap_pack")) {
                        iapPackJson = json.getJSONObject("iap_pack").getJSONObject("params");
                    }
                }

                // The sub pack always comes from the passed JSON, whichever source supplied the
                // IAP packs.
                if(json != null){
                    if(json.has("sub_pack"))
                        subPackJson = json.getJSONObject("sub_pack").getJSONObject("params");
                }
            } catch (Exception e) {
                try{
                    Debug.log("getDynamicFeedback Server Response exception");
                    e.printStackTrace();
                }catch (Exception ex){ex.printStackTrace();}
            }

            try{
                if(useSubIapTestFile){
                    String jsonStr = Utility.readTextFile(true, "sub_iap_test.json");
                    try{
                        subPackJson = new JSONObject(jsonStr);
                    }catch (JSONException e){ e.printStackTrace(); }
                }

                try {
                    // Runs even when the block above failed, using whatever pack values are
                    // currently held, possibly null or values from an earlier load.
                    DynamicIAPManager.processPacks(iapPackJson, subPackJson);
                    saveDataFromConfig();
                    InitTracker.onModuleComplete("DynamicConfig.Process", InitTracker.status.success);
                } catch (Exception e) {
                    InitTracker.onModuleComplete("DynamicConfig.Process", InitTracker.status.failed);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveDataFromConfig(){
        //Store every entry of save_data as an extension string
        try {
            // Only the IAP packs' "save_data" object is read here; the sub pack is not.
            if(iapPackJson != null && iapPackJson.has("save_data")){
                JSONObject saveData = iapPackJson.getJSONObject("save_data");
                Iterator<String> keys = saveData.keys();

                // Each entry is saved under its own key; an exception on one entry ends the loop,
                // so later entries are not saved.
                while (keys.hasNext()){
                    String key = keys.next();
                    if(saveData.getString(key) != null){
                        Utility.saveExtensionString(key, saveData.getString(key));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
