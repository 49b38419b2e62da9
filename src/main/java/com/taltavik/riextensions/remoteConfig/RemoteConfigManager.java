/*
 * Keeps the app's remote configuration in static state and pushes its values into ads, analytics,
 * purchases, notifications, asset bundles and the recorder. processConfig is the central path: it
 * builds a fresh map from local defaults, lets the provider overlay the given JSON, swaps it into
 * configValues, applies every known setting, checks asset bundles and then tells the listener.
 * Server, cached and refetched responses enter through applyOnlineConfig, applyCachedConfig and
 * applyUpdate. init must run first because it creates the provider that processConfig calls. Once
 * any config has been applied, later cached or offline responses are ignored.
 */
package com.taltavik.riextensions.remoteConfig;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.noStubMethod;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.RunTimePermissionManagerForNotifiation;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;
import com.taltavik.riextensions.remoteConfig.providers.RIRemoteConfigProvider;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.XMLParser;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RemoteConfigManager {

    /**
     * Callback for finished config passes; notifyListener waits until this is set.
     */
    public static RemoteConfigListener listener;
    /**
     * Current key-to-value map; processConfig replaces it whole rather than editing it in place.
     */
    public static DictionaryKeyValue configValues;
    public static boolean initialized;
    public static boolean enabled;
    /**
     * Created in init; processConfig calls it, so processing before init fails on a null provider.
     */
    public static RemoteConfigProviderAbstract provider;
    /**
     * Set by markStartTime; applyUpdate subtracts it to report how long a config took to arrive.
     */
    public static long startTime;
    /**
     * Holds "loading" until the first successful pass, then text such as "online 350ms".
     */
    public static String stateName = "loading";
    /**
     * Set only for refetched configs, whose asset checks are skipped; init resets it to null.
     */
    public static JSONObject lastJson;

    @noStubMethod
    public enum RemoteConfigState {offline,online,cached,refetched,NO_STUB,loading}

    /**
     * Resets flags and rebuilds the map from local defaults only. It leaves listener, startTime
     * and stateName untouched.
     */
    public static void init(){
        lastJson = null;
        enabled = false;
        initialized = false;
        provider = new RIRemoteConfigProvider();
        configValues = new DictionaryKeyValue();
        loadDefaults(configValues);
    }

    public static boolean isInitialized(){
        return initialized;
    }

    public static void markStartTime(){
        startTime = System.currentTimeMillis();
    }

    /**
     * Uses the server response held by ExtensionManager. Unlike applyUpdate it is not synchronized
     * and does not update stateName.
     */
    public static void applyOnlineConfig(){
        processConfig(ExtensionManager.serverFeedback, RemoteConfigState.online);
        RemoteConfigManager.initialized = true;
    }

    /**
     * Synchronized on the class, so two updates cannot interleave their map rebuilds. Example:
     * startTime 1000 and a finish time of 1350 give state "online 350ms". The state text is set
     * only when processConfig actually ran.
     */
    public static synchronized void applyUpdate(JSONObject json, RemoteConfigState state) {
        if(processConfig(json,state)) {
            RemoteConfigManager.setState(state + " " + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    /**
     * The startTime parameter hides the field, so elapsed time is measured from the caller's
     * value. A null cached response is tagged offline, and processConfig then applies defaults
     * alone.
     */
    public static synchronized void applyCachedConfig(long startTime) {
        RemoteConfigState state = ExtensionManager.cachedResponse == null ? RemoteConfigState.offline : RemoteConfigState.cached;
        if(processConfig(ExtensionManager.cachedResponse, state)) {
            RemoteConfigManager.setState(state + " " + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    /**
     * The result depends on the platform. Desktop reads key/value entries from an XML file.
     * Otherwise, built-in feature defaults are written first and the Android XML resource is laid
     * on top, so a resource entry with the same key replaces the built-in one. Any outer failure
     * is swallowed, which leaves the map holding whatever was added so far.
     */
    public static void loadDefaults(DictionaryKeyValue map) {
        try {
            if(PlatformService.isDesktop())
            {
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // With DOCTYPE declarations disallowed, a defaults file that contains one fails to
                // parse and no desktop defaults are loaded.
                documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                // Looks for res/xml/remote_config_defaults.xml beside the directory that contains
                // "assets" in the path Gdx.files.getLocalStoragePath() returns. If "assets" is absent, lastIndexOf gives
                // -1, substring throws, and no defaults are loaded.
                File file = new File(Gdx.files.getLocalStoragePath().substring(0,Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets"))+ File.separator + "res"+ File.separator + "xml"+File.separator + "remote_config_defaults.xml" );
                Document doc = documentBuilder.parse(file);
                Element   docElement = doc.getDocumentElement();
                Element entry = (Element)docElement.getElementsByTagName("entry").item(44);
                Element element = null;
                if (entry != null) {
                    NodeList valueNode = entry.getElementsByTagName("value");
                    element = (Element) valueNode.item(0);
                    String text = element.getTextContent();
                }

                // Each entry contributes its first key and first value element. An entry missing
                // either one throws, which ends the loop, but earlier entries stay in the map.
                NodeList n = doc.getDocumentElement().getElementsByTagName("entry");

                for (int ii = 0; ii < n.getLength(); ii++) {
                    element = (Element) n.item(ii);
                    NodeList valueNode1 = element.getElementsByTagName("key");
                    Element element1 = (Element) valueNode1.item(0);
                    String text1 = element1.getTextContent();

                    NodeList valueNode2 = element.getElementsByTagName("value");
                    Element element2 = (Element) valueNode2.item(0);
                    String text2 = element2.getTextContent();

                    map.put(text1, text2);
                }
            }
            else
            {
                try
                {
                    // Caught separately so a failure here still lets the resource defaults load
                    // below.
                    loadDefaultConfig(map);
                }
                catch ( Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    Map<String, String> configDefaults = XMLParser.parse((Context) ExtensionManager.activityContext, R.xml.remote_config_defaults);
                    for (Map.Entry<String, String> entry : configDefaults.entrySet()) {
                        map.put(entry.getKey(), entry.getValue());
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        } catch (Exception ee) {
        }
    }

    public static void loadDefaultConfig(DictionaryKeyValue map)
    {
        try
        {
            // A JSON string rather than an object; applySettings parses its "enabled" field, so
            // with no override enabled becomes true.
            map.put(ExtensionConstants.FEATURE_CONFIG, "{\n    \"enabled\": \"true\",\n    \"remove_ads_sku\": \"NA\",\n    \"show_after_level\": \"2\",\n    \"maxOfflineLevelCount\": \"15\",\n    \"OfflineLevelCountIncrementPerOnlinePlayedLevel\": \"2\"\n  }");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false only when a cached or offline response arrives after some config was already
     * applied. For example, after an online pass a late cached response changes nothing. A
     * refetched response always reprocesses.
     */
    public static boolean processConfig(JSONObject json, RemoteConfigState state) {
        if(initialized && (state == RemoteConfigState.cached || state == RemoteConfigState.offline)) return false;
        initialized = true;
        // Built fresh each pass, so keys that vanished from the new JSON fall back to defaults
        // rather than keeping stale server values.
        DictionaryKeyValue map = new DictionaryKeyValue();
        loadDefaults(map);
        provider.applyConfig(json, map);
        // Swapped only after the map is fully built, so lookups made during the build still read
        // the previous map.
        configValues = map;
        // Runs against the new map, since every setting is read back through getConfigOrDefault.
        applySettings();

        // Refetched configs skip the bundle checksum check and keep their JSON in lastJson
        // instead.
        if(state != RemoteConfigState.refetched)
        {
            initRemoteAssets(json);
        }
        else
        {
            lastJson = json;
        }

        // Can block here until a listener is registered.
        notifyListener(state);
        return true;
    }

    /**
     * Nothing happens on the native platform. Elsewhere it waits for the game layer to start, then
     * hands the "remote_asset" checksums, or null when the key is absent, to the bundle check.
     */
    public static void initRemoteAssets(JSONObject json){

        if(PlatformService.isNativePlatform()) return;
        try

        {
            long sleepTime  =0;
            // Polls in 10 ms steps with no time limit. sleepTime counts requested sleep, not
            // measured time, so three loops report 30.
            while(!ExtensionGDX.isStarted())
            {
                sleepTime = sleepTime + 10;
                Utility.sleepMillis(10);
            }

            System.out.println("Total Sleep for Remote Asset init "+sleepTime);



        }
        catch ( Exception ee)
        {
            ee.printStackTrace();
        }

        try {
            AssetsBundleManager.BundlesMetaData metaData =  AssetsBundleManager.getBundlesMetaData();

            if(json!=null && json.has("remote_asset")) {
                JSONObject metaJSON = json.getJSONObject("remote_asset");
                AssetsBundleManager.verifyBundleChecksums(metaData.bundleNames, metaJSON, false);
            }
            else
                AssetsBundleManager.verifyBundleChecksums(metaData.bundleNames, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each setting sits in its own try block, so a malformed value skips only that setting. A key
     * counts as present only if its value is non-empty, because getConfigOrDefault treats "" as
     * missing.
     */
    public static void applySettings() {

        //load custom events
        try{
            if(getConfigOrDefault(ExtensionConstants.CUSTOM_EVENTS, null)!=null) {
                String customEvents = getConfigOrDefault(ExtensionConstants.CUSTOM_EVENTS, null);
                JSONObject customEventsJson = new JSONObject(customEvents);
                AnalyticsManager.setCustomEvents(jsonToMap(customEventsJson));
            }
        }catch (Exception e){}

        //setFinalParam
        try{
            if(getConfigOrDefault(ExtensionConstants.FINAL_PARAMS, null)!=null) {
                String finalParams = getConfigOrDefault(ExtensionConstants.FINAL_PARAMS, null);
                JSONObject finalParamsJson = new JSONObject(finalParams);
                AnalyticsManager.setFinalParams(jsonToMap(finalParamsJson));
            }
        }catch (Exception e){}


        // Warning flag for Multiple parallel sub
        try{
            if(getConfigOrDefault("showMultiSubWarning", null)!=null) {
                // Boolean.parseBoolean ignores case, so "TRUE" gives true and any other text gives
                // false.
                IAP.showMultiSubWarning = Boolean.parseBoolean(getConfigOrDefault("showMultiSubWarning", "false"));
            }
        }catch (Exception e){}

         //Real User Loading Button Pos
        try{
            if(getConfigOrDefault("realUserLoadingButtonPos", null)!=null) {
                // "120,340" places the button at 120,340. A single number throws on values[1], and
                // " 340" with a space fails parseInt; either way the exception is caught and the
                // position stays unchanged.
                String [] values=getConfigOrDefault("realUserLoadingButtonPos","0,0").split(",");
                RealUserLoadingGUI.setButtonPosition(Integer.parseInt(values[0]),Integer.parseInt(values[1]));
            }
        }catch (Exception e){}

        //setAdjustTokenAndEvents
        try{
            if(getConfigOrDefault(ExtensionConstants.ADJUST_TOKEN_AND_EVENTS, null)!=null) {
                String adjustTokenAndEvents = getConfigOrDefault(ExtensionConstants.ADJUST_TOKEN_AND_EVENTS, null);
                JSONObject adjustTokenAndEvents_Json = new JSONObject(adjustTokenAndEvents);
                AnalyticsManager.setAdjustTokenAndEvents(jsonToMap(adjustTokenAndEvents_Json));
            }
        }catch (Exception e){}

        //setFacebookEvents
        try{
            if(getConfigOrDefault(ExtensionConstants.FACEBOOK_EVENTS, null)!=null) {
                String facebookEvents = getConfigOrDefault(ExtensionConstants.FACEBOOK_EVENTS, null);
                JSONObject facebookEvents_Json = new JSONObject(facebookEvents);
                AnalyticsManager.setFacebookEvents(jsonToMap(facebookEvents_Json));
            }
        }catch (Exception e){}

        //enabled
        try{
            if(getConfigOrDefault(ExtensionConstants.FEATURE_CONFIG, null)!=null) {
                String is_enabled = getConfigOrDefault(ExtensionConstants.FEATURE_CONFIG, null);
                JSONObject is_enabled_Json = new JSONObject(is_enabled);
                // A feature JSON with no "enabled" field throws in getString, and enabled keeps
                // its previous value.
                enabled = Boolean.parseBoolean(is_enabled_Json.getString("enabled"));
            }
        }catch (Exception e){}


        //Show a Toast for Events
        try{
            if(getConfigOrDefault("show_event_log_toast", null)!=null) {
                boolean showEventToast = false;
                try{
                    showEventToast = Boolean.parseBoolean(getConfigOrDefault("show_event_log_toast", "false"));
                }catch (Exception e){}
                AnalyticsManager.setLoggingEnabled(showEventToast);
            }
        }catch (Exception e){}

        //ClearAll
        try{
            // Only the key's presence is checked, so any non-empty value, even "false", clears the
            // stored prefs.
            if(getConfigOrDefault("clear_all", null)!=null) {
                clearAllConfigData(false);
            }
        }catch (Exception e){
            e.printStackTrace();
            Debug.printStackTrace("Clear All Data");
        }

        //store
        try{
            // clear_all is handled first, so the entries stored here from the same config are kept.
            if(getConfigOrDefault("store_data", null)!=null) {
                String storeData = getConfigOrDefault("store_data", null);
                JSONObject storeDataJson = new JSONObject(storeData);
                DictionaryKeyValue storeDataMap = jsonToMap(storeDataJson);
                if (storeDataMap != null) {
                    for (Object key : storeDataMap.keys()) {
                        logDebug("|---- Key: " + key + ", Value: " + storeDataMap.get(key));
                        if(storeDataMap.containsKey(key.toString()))
                            storeConfigData((String) key, (String) storeDataMap.get(key));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Debug.printStackTrace("Store Data");
        }

        //clear
        try{
            // Only the keys are used; their values are ignored. Because this runs after
            // store_data, a key named in both is stored and then removed.
            if(getConfigOrDefault("clear_data", null)!=null) {
                String clearData = getConfigOrDefault("clear_data", null);
                JSONObject clearDataJson = new JSONObject(clearData);
                DictionaryKeyValue clearInfoMap = jsonToMap(clearDataJson);
                if (clearInfoMap != null) {
                    for (Object key : clearInfoMap.keys()) {
                        logDebug("|---- Key: " + key + ", Value: " + clearInfoMap.get(key));
                        if(clearInfoMap.containsKey(key.toString()))
                            removeConfigData((String) key);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Debug.printStackTrace("Clear Data");
        }

        try{
            if(getConfigOrDefault("adInterval", null)!=null) {
                // A non-numeric value such as "abc" throws in parseInt and leaves the current
                // interval in place.
                AdManager.setInterstitialInterval(Integer.parseInt(getConfigOrDefault("adInterval", "60")));
            }
        }catch (Exception e){
            e.printStackTrace();
            Debug.printStackTrace("Failed to set Ad Interval..");
        }

        //log data
        try{
            if(getConfigOrDefault("log_data", null)!=null) {
                String trackingInfo = getConfigOrDefault("log_data", "{}");
                JSONObject trackingInfoJson = new JSONObject(trackingInfo);
                AnalyticsManager.logJsonEvents(trackingInfoJson);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        //user property
        try{
            if(getConfigOrDefault("user_property", null)!=null) {
                String userPropertyInfo = getConfigOrDefault("user_property", "{}");
                JSONObject userPropertyJson = new JSONObject(userPropertyInfo);
                AnalyticsManager.setUserProperties(userPropertyJson);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        //DELETE_OLD_LEVELS_BUFFER
        try{
            if(getConfigOrDefault("DELETE_OLD_LEVELS_BUFFER", null)!=null) {
                AssetsBundleManager.deleteOldLevelsBuffer = Integer.parseInt(getConfigOrDefault("DELETE_OLD_LEVELS_BUFFER", "10"));

            }
        }catch (Exception e){
            e.printStackTrace();
            Debug.printStackTrace("Failed to set Ad Interval..");
        }
        //CHAINING_LEVELS
        try{
            if(getConfigOrDefault("CHAINING_LEVELS", null)!=null) {
                AssetsBundleManager.setChainingLevels(Integer.parseInt(getConfigOrDefault("CHAINING_LEVELS", "10")));
            }
        }catch (Exception e){
            e.printStackTrace();
            Debug.printStackTrace("Failed to set Ad Interval..");
        }
        //PRELOAD_BUNDLES_COUNT
        try{
            if(getConfigOrDefault("checksum_changed_preload_count", null)!=null) {
                // Saved as raw text without parsing, so a bad number is only found by whatever
                // reads it later.
                Storage.save("checksum_changed_preload_count", getConfigOrDefault("checksum_changed_preload_count", "3"));
            }
        }catch (Exception e){
            e.printStackTrace();
            Debug.printStackTrace("Failed to set Ad Interval..");
        }

        //firstAdInterval
        try
        {
            if(getConfigOrDefault("perSessionFirstAdTime", null)!=null)
            {
                AdManager.firstAdIntervalSec = Integer.parseInt(getConfigOrDefault("perSessionFirstAdTime", "0"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.printStackTrace("Failed to set perSessionFirstAdTime..");
        }

        //waitForAdClose
        try
        {
            if(getConfigOrDefault("sleepDownloadAdWhileShowing", null)!=null)
            {
                AdManager.waitForAdClose =  Boolean.parseBoolean(getConfigOrDefault("sleepDownloadAdWhileShowing", "false"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Debug.printStackTrace("Failed to set perSessionFirstAdTime..");
        }


        //Schedule Notifications
        try{
            if(getConfigOrDefault("notificationConfig", null)!=null) {
                NotificationManager.scheduleFromConfig(getConfigOrDefault("notificationConfig", ""));
            }
        }catch (Exception e){
            e.printStackTrace();
            Debug.printStackTrace("Failed to schedule Notifications from remote config..");
        }

        try {
           // This needs the exact lowercase string "true", unlike the parseBoolean checks above,
           // plus Android 13 or later, plus no pending rationale for the permission. Throwable is
           // caught, so errors as well as exceptions stay contained.
           if(getConfigOrDefault("showAutoNotificationPermission", "false").equals("true") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU  && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) ExtensionManager.activityContext, Manifest.permission.POST_NOTIFICATIONS))
           {
                NotificationManager.requestNotificationPermission();
           }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        //Notification permission condition
        try{

            // Called on every pass. It receives null when the key is missing or empty, which
            // replaces any earlier condition.
            RunTimePermissionManagerForNotifiation.setCondition( getConfigOrDefault("conditionForNotificationPermission", null));

        }catch (Exception e){
            e.printStackTrace();
        }

        //recorder not applicable on native platform
        if(!PlatformService.isNativePlatform())
        {
            try {
                // A missing key yields "", on which the JSONObject constructor throws, so neither
                // the recorder nor the end card is set up.
                String recorderConfig = getConfigString("ri_recorder_config");

                boolean addEndCard = RecorderConfig.load(new JSONObject(recorderConfig));

                RIGamePlayRecorder.init();

                if (addEndCard) {
                    // The end card is prepared on a separate thread, and the completion callback
                    // is posted back to the libGDX render thread through postRunnable.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RIGamePlayRecorder.prepareEndCard();
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    RIGamePlayRecorder.onEndCardPrepared();
                                }
                            });
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Every value is read with getString, so numbers and booleans become their string forms:
     * {"a":5} gives "a" mapped to "5". An empty object has null names and yields an empty map. Any
     * failure returns null, which callers must check.
     */
    public static DictionaryKeyValue jsonToMap(JSONObject json) {
        try {
            DictionaryKeyValue map = new DictionaryKeyValue();
            JSONArray names = json.names();
            if(null != names){
                for(int i=0;i<names.length();i++){
                    String key = names.getString(i);
                    map.put(key,json.getString(key));
                }
            }
            return map;
        } catch (Exception ee) {
        }
        return null;
    }

    /**
     * An empty stored value counts as missing: with "adInterval" set to "", the call returns def.
     * A null map also returns def.
     */
    public static String getConfigOrDefault(String key, String def) {
        if(configValues != null && configValues.containsKey(key) && !configValues.get(key).toString().equalsIgnoreCase("")) {
            return configValues.get(key).toString();
        }
        return def;
    }

    /**
     * Same lookup as getConfigOrDefault, with "" as the fallback.
     */
    public static String getConfigString(String key) {
        if(configValues != null && configValues.containsKey(key) && !configValues.get(key).toString().equalsIgnoreCase("")) {
            return configValues.get(key).toString();
        }
        return "";
    }

    /**
     * Returns a new map, so callers can change it without touching configValues.
     */
    public static DictionaryKeyValue copyConfig() {
        DictionaryKeyValue copy = new DictionaryKeyValue();
        copy.putAll(configValues);
        return copy;
    }

    /**
     * Returns an empty set until the provider reports ready. Keys come from configValues, which
     * holds defaults as well as remote values. A non-String key throws on the cast, and the set
     * keeps only the matches found before it.
     */
    public static Set getKeysWithPrefix(String prefix) {
        Set<String> res = new HashSet<>();
        if(provider != null && provider.isReady())
        try {
            Object[] keys = configValues.keys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                if (key.startsWith(prefix)) {
                    res.add(key);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return res;
    }

    public static void setListener(RemoteConfigListener l) {
        listener = l;
    }

    /**
     * Sleeps in 100 ms steps for as long as listener is null. When reached through the
     * synchronized methods, the class lock is held while waiting. setListener is not synchronized,
     * so it can still register a listener.
     */
    public static void notifyListener (RemoteConfigState state) {
        try{
            while(listener == null){
                try{
                    Thread.sleep(100);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            //Events
            try {
                DictionaryKeyValue params = new DictionaryKeyValue();
                // The analytics event is logged before the listener runs, so it is recorded even
                // if the callback throws.
                params.put("configState", state);
                AnalyticsManager.logEvent("remote_config_callback", params, false);
            }catch(Exception e){
                e.printStackTrace();
            }

            listener.onRemoteConfigChanged(state);
        } catch (Exception e) {

        }
    }

    public static void logDebug(String message){
        Debug.printStackTrace("<<RemoteConfig>> "+message);
    }

    public static void storeConfigData(String key, String value) {
        logDebug("Storing Config Data - Key: " + key + ", Value: " + value);
        // Entries live in the "_remote_config_" preference group, the same group that
        // removeConfigData and clearAllConfigData act on.
        Utility.saveStringToPrefs("_remote_config_", key, value);
    }

    public static void removeConfigData(String key) {
        logDebug("removeConfigDataFromStorage");
        Utility.removeSharedPref("_remote_config_", key);
    }

    /**
     * The flag picks between clearing and deleting the preference group and only clearing it;
     * applySettings passes false.
     */
    public static void clearAllConfigData(boolean isWorkerThreadCall) {
        logDebug("removeAllConfigDataFromStorage");
        if(isWorkerThreadCall)
            Utility.clearAndDeletePrefs("_remote_config_");
        else
            Utility.clearSharedPrefs("_remote_config_");
    }

    /**
     * Free text; the processing paths write "<state> <elapsed>ms" here.
     */
    public static void setState(String str) {stateName = str;}

    /** A config value ("" when missing). */
    public static String getString(String key) { return getConfigString(key); }

    /** Whether a config (server, cached or offline defaults) has been applied. */
    public static boolean isFetched() { return isInitialized(); }

    /**
     * Returns "loading" until a processing pass succeeds or setState is called directly.
     */
    public static String getState() {return stateName;}
}
