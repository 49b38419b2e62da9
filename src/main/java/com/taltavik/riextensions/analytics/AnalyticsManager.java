/*
 * Sends analytics events from the game and from the extension's own services to an in-house agent,
 * Flurry, AppsFlyer, Firebase and Facebook app events. Most logging calls end in queueEvent, which
 * holds events in a name-keyed queue while initFailed is false and the queue has room. After that
 * it hands each event to a single-thread executor, whose task first flushes that queue and then
 * calls logEventNow. logEventNow normalizes the event name and parameters into one map per
 * provider and sends each provider its copy inside its own try. All state is static: reset creates
 * the executor and queue that queueEvent depends on, and initialize reads consentGiven and the ids
 * dictionary to set up the providers.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConsent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.analytics.InstallReferrerUtility;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.recordingAPI.ScreenRecorder;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.LinkedDictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {
    /**
     * Events held before the first flush, keyed by event name with their parameter dictionaries as
     * values; flushEventQueue sets it to null, and from then on queueEvent no longer queues until
     * reset makes a new one.
     */
    public static LinkedDictionaryKeyValue eventQueue;
    /**
     * Gates debugLog output and, together with the remote analytics-debug flag, the toast shown
     * for each event in logEventNow.
     */
    public static boolean loggingEnabled;
    /**
     * While false, queueEvent queues events; once true, every event goes through the executor. It
     * is set by queue overflow, by initialize's failure paths and at the end of initialize's
     * provider setup, and cleared only by reset.
     */
    public static boolean initFailed;
    /**
     * Single-thread executor created by reset, so events handed to it are sent one at a time in
     * the order they were submitted.
     */
    public static ExecutorService executor;
    /**
     * Read by initialize to turn Firebase collection on or off and to decide whether Flurry is
     * built, so it must be set before initialize runs; also sent as the "consent" parameter of the
     * session-start event.
     */
    public static boolean consentGiven;

    /**
     * Time of the last debug toast, used by logEventNow to space toasts 3 seconds apart;
     * initialize resets it to 0 so the first toast never waits.
     */
    public static long lastLogTimeMillis = 0;

    /**
     * Both stay null until initialize sets them up; logEventNow wraps the Firebase call in a try
     * and checks the Facebook logger for null.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    public static AppEventsLogger facebookLogger;

    /**
     * Storage key for the version name seen on the previous launch, which initialize compares with
     * the current one to detect an app update.
     */
    public static String appVersionNameKey = "last_detected_app_version_name";

    /** Set once initialize has run through: events then go out to the providers. */
    public static boolean initialized;

    /** Remote config: custom event name to "false" (not logged) or another name to log it under. */
    public static DictionaryKeyValue customEvents;
    /** Remote config: parameters added to every custom event. */
    public static DictionaryKeyValue finalParams;
    /** Remote config: event name to its Adjust event token, sent with the event. */
    public static DictionaryKeyValue adjustTokenAndEvents;
    /** Remote config: the events that go to Facebook app events (all when not set). */
    public static DictionaryKeyValue facebookEvents;

    /**
     * Filled by initialize from the remote config; compared with the event name after the "_ri"
     * suffix rule in logEventNow.
     */
    public static ArrayList<String> skippedEvents;
    /**
     * Read only by isAllowedEvent; filled by initialize from the same config.
     */
    public static ArrayList<String> allowedEvents;

    /**
     * Starts a Flurry session on the activity context; initialize calls it right after building
     * the Flurry agent, and any exception is printed and ignored.
     */
    public static void startSession() {
        Debug.log("Analytics Manager startSession");
        try {
            FlurryAgent.onStartSession((Context) ExtensionManager.activityContext);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Drops the two session parameters added by addSessionParams once a map reaches a provider's
     * limit. For example, with limit 10, a map of 8 caller parameters plus session_num and day_num
     * has size 10, so both are removed and 8 remain; with 7 caller parameters (size 9) they are
     * kept.
     */
    public static void removeSessionParams(Map<String, String> params, int jumlah) {
        if (params.size() >= jumlah) {

            params.remove("day_num");
            params.remove("session_num");

        }
    }

    /**
     * Sends the event at once on the calling thread, with no queueing.
     */
    public static void dispatchEvent(String event, DictionaryKeyValue paramDictionary, boolean foreGround, boolean addRIPrefix) {
        logEventNow(event, paramDictionary, foreGround, addRIPrefix);
    }


    public static void flushPendingEvents() {
        AnalyticsManager.flushEventQueue();
    }

    /**
     * Entry point used by the executor task built in queueEvent.
     */
    public static void dispatchQueuedEvent(String event, DictionaryKeyValue paramDictionary, boolean foreGround, boolean addRIPrefix) {
        dispatchEvent(event, paramDictionary, foreGround, addRIPrefix);

    }


    /**
     * Writes into the caller's dictionary, overwriting any session_num or day_num the caller had
     * set.
     */
    public static void addSessionParams(DictionaryKeyValue dictionary) {
        dictionary.put("session_num", "" + ExtensionManager.launchCount);
        dictionary.put("day_num", ExtensionManager.getDayNum());
    }

    public static void debugLog(String msg) {
        if (loggingEnabled) {
            System.out.println("AnalyticsManager>>" + " " + msg);
        }
    }

    public static void endSession() {
        Debug.log("Analytics Manager endSession");
        try {
            FlurryAgent.onEndSession((Context) ExtensionManager.activityContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lists are recreated on every call, so events skipped or allowed by an earlier config are
     * forgotten; any exception while reading the config leaves a list only partly filled.
     */
    public static void initialize() {
        skippedEvents = new ArrayList<String>();
        allowedEvents = new ArrayList<>();
        try {

            JSONArray skippedEventsJson = AppInitializeConfig.getInstance().skippedEventNames;

            if (skippedEvents != null) {
                for (int i = 0; i < skippedEventsJson.length(); i++) {
                    skippedEvents.add(skippedEventsJson.getString(i));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray allowedEventsJson = AppInitializeConfig.getInstance().allowedEventNames;
            if(allowedEventsJson != null){
                for (int i = 0; i < allowedEventsJson.length(); i++) {
                    allowedEvents.add(allowedEventsJson.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Debug.log("Analytics Manager init");
        lastLogTimeMillis = 0;
        // Without a Flurry key, initialize returns before any provider is set up, so initialized
        // stays false and events keep queueing, up to 50.
        String flurryKey = (String) ExtensionManager.idsDict.get("flurry_key");
        if (flurryKey == null) {
            Debug.log("flurry not found");
            return;
        }
        try {

            try {
                InitTracker.onModuleStart("FirebaseAnalytics.init");
                firebaseAnalytics = FirebaseAnalytics.getInstance((Context) ExtensionManager.activityContext);
                try {
                    // Firebase gets the same user id that Flurry is later given.
                    firebaseAnalytics.setUserId(Utility.getRiUuid());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Consent decides whether Firebase collects data, and InitTracker is told success
                // or disabled to match.
                if (consentGiven) {
                    firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                    InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.success);
                } else {
                    firebaseAnalytics.setAnalyticsCollectionEnabled(false);
                    InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.disabled);
                }
            } catch (Exception e) {
                try {
                    // If even reporting the failure throws, initialize stops here with initFailed
                    // set, and no other provider is set up.
                    InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.failed);
                }catch (Exception fe){
                    initFailed = true;
                    fe.printStackTrace();
                    return;
                }
            }

            try {
                try {
                    InitTracker.onModuleStart("FlurryAgent.init");
                    // Flurry is built and its session started only with consent; without consent
                    // the module is reported as disabled and FlurryAgent is never built.
                    if (consentGiven) {
                        Map<String, String> iabMap = new HashMap<>();
                        iabMap.put("IAB", "iabString");
                        new FlurryAgent.Builder()
                                .withLogEnabled(true)
                                .withConsent(new FlurryConsent(consentGiven, iabMap))
                                .withCaptureUncaughtExceptions(true)
                                .withContinueSessionMillis(10)
                                .withLogLevel(Log.VERBOSE)
                                .build((Context) ExtensionManager.activityContext, (String) ExtensionManager.idsDict.get("flurry_key"));
                        FlurryAgent.setUserId(Utility.getRiUuid());
                        startSession();
                        InitTracker.onModuleComplete("FlurryAgent.init", InitTracker.status.success);
                    } else {
                        InitTracker.onModuleComplete("FlurryAgent.init", InitTracker.status.disabled);
                    }
                } catch (Exception e) {
                    InitTracker.onModuleComplete("FlurryAgent.init", InitTracker.status.failed);
                }

                try {
                    InitTracker.onModuleStart("FacebookSdk.init");
                    // The Facebook app id comes from the app's string resources, so a missing
                    // resource ends up in the failed branch.
                    FacebookSdk.setApplicationId(((Context) ExtensionManager.activityContext).getString(R.string.facebook_app_id));
                    FacebookSdk.setAutoInitEnabled(true);
                    FacebookSdk.fullyInitialize();
                    facebookLogger = AppEventsLogger.newLogger((Context) ExtensionManager.activityContext);
                    InitTracker.onModuleComplete("FacebookSdk.init", InitTracker.status.success);
                } catch (Exception e) {
                    InitTracker.onModuleComplete("FacebookSdk.init", InitTracker.status.failed);
                }


                try {
                    RIAnalyticsAgent.initialize();
                } catch (Exception e) {

                }

                try {
                    AppsFlyerAnalytics.initialize();
                } catch (Exception e) {

                }

                try {
                    RemoteConfigManager.applyOnlineConfig();
                } catch (Exception e) {
                    System.out.println("Remote Config Provider not set..");
                    e.printStackTrace();
                }

                // From here on initFailed is true, so queueEvent stops queueing: each later event
                // goes through the executor, whose first task flushes whatever was queued before.
                initFailed = true;

            } catch (Exception e) {
                initFailed = true;
                e.printStackTrace();
                return;
            }


            try {
                String currentVersionName = Utility.getAppVersionName();
                // Worked cases: stored "1.2" with current "1.3" logs ri_app_update with
                // oldVersionName 1.2; no stored value and launchCount above 1 logs it with
                // "unknown"; no stored value on the first launch logs nothing.
                String lastDetectedVersionName = Storage.read(appVersionNameKey, null);
                if (lastDetectedVersionName != null && !lastDetectedVersionName.equals(currentVersionName)) {
                    DictionaryKeyValue dictionary = new DictionaryKeyValue();
                    dictionary.put("oldVersionName", lastDetectedVersionName);
                    dictionary.put("currentVersionName", currentVersionName);
                    logRiEvent("ri_app_update", dictionary, false);
                } else if (lastDetectedVersionName == null && ExtensionManager.launchCount > 1) {
                    DictionaryKeyValue dictionary = new DictionaryKeyValue();
                    dictionary.put("oldVersionName", "unknown");
                    dictionary.put("currentVersionName", currentVersionName);
                    logRiEvent("ri_app_update", dictionary, false);
                }
            } catch (Exception e) {

            }

            try {
                // Saving the current version afterwards makes the next launch compare against this
                // one, so each update is reported once.
                Storage.save(appVersionNameKey, Utility.getAppVersionName());
            } catch (Exception e) {

            }

            try {
                // These events go through logRiEvent and queueEvent and so travel through the
                // executor after any queued events.
                logSessionStart();
                DictionaryKeyValue dictionary = new DictionaryKeyValue();
                dictionary.put("version", Utility.getExtVersion());
                logRiEvent("ri_extension_version", dictionary, false);
            } catch (Exception e) {

            }
            // Reached only when the code above did not return early; reset is the only place that
            // clears the flag.
            initialized = true;

        } catch (Exception e) {
            initFailed = true;
            e.printStackTrace();
            return;
        }


    }

    /**
     * shutdownNow drops any tasks still waiting, so events handed to the old executor may never be
     * sent. The fresh queue with initFailed cleared makes events queue again until the next
     * initialize.
     */
    public static void reset() {
        loggingEnabled = false;
        try {
            AnalyticsManager.shutdownExecutor();
            RIAnalyticsAgent.reset();
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        executor = Executors.newSingleThreadExecutor();
        eventQueue = new LinkedDictionaryKeyValue();
        initFailed = false;
        initialized = false;
    }

    /**
     * Returns false when the list is null (the exception is caught) or does not hold the name.
     */
    public static boolean isAllowedEvent(String eventName){
        try{
            if(allowedEvents.contains(eventName)){
                return true;
            }
        }catch (Exception e){
        }
        return false;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * The queue is null once it has been flushed, and later calls then do nothing.
     */
    public static void flushEventQueue() {
        if (eventQueue != null && eventQueue.size() == 0) {
            return; // no events
        }
        try {
            Object eventsArray[] = eventQueue.keys();


            for (Object eventName : eventsArray) {

                DictionaryKeyValue dictionaryParams = (DictionaryKeyValue) eventQueue.get(eventName.toString());
                boolean isBackgroundEvent = false;
                // The background marker stored by queueEvent is removed here so it is not sent as
                // a parameter; its presence turns into foreGround false.
                if (dictionaryParams.containsKey("isBackgroundEvent")) {
                    isBackgroundEvent = true;
                    dictionaryParams.remove("isBackgroundEvent");
                }

                // Every flushed event is sent with addRIPrefix true, whatever the caller passed
                // when it was queued.
                dispatchEvent(eventName.toString(), (DictionaryKeyValue) eventQueue.get(eventName.toString()), !isBackgroundEvent, true);

            }

            eventQueue.clear();
            // Setting the queue to null, not just clearing it, is what stops queueEvent from
            // queueing again.
            eventQueue = null;


        } catch (Exception e) {

        }
    }

    /**
     * The foreGround argument is ignored; the current ExtensionManager.isInForeground value is
     * used instead.
     */
    public static void logGameEvent(final String eventName, final DictionaryKeyValue dictionary, @Deprecated boolean foreGround) {
        queueEvent(eventName, dictionary, ExtensionManager.isInForeground, true);
    }

    public static void queueEvent(final String eventName, final DictionaryKeyValue dictionary, final boolean foreGround, final boolean addRIPrefix) {
        try {
            // Until initialization has finished, events are held in the queue (at most 50)
            if (!initFailed) {
                // Events are keyed by name, so queuing the same name twice before a flush keeps
                // only the later parameters. From the 51st distinct event on, every call goes
                // through the executor, whose first task sends the queued events.
                if (eventQueue != null && eventQueue.size() < 50) {

                    // Only the dictionary is stored in the queue, so the background flag is kept
                    // inside it for flushEventQueue to read back.
                    if (!foreGround) {
                        dictionary.put("isBackgroundEvent", "true");

                    }
                    // Records the milliseconds since the agent's session start at queue time, so a
                    // later send keeps the original timing. For example, a session start of
                    // 1,000,000 and a queue time of 1,004,500 gives "4500". This writes into the
                    // caller's dictionary.
                    dictionary.put("eventOffset", (System.currentTimeMillis() - RIAnalyticsAgent.getSessionStartTime()) + "");
                    eventQueue.put(eventName, dictionary);
                    return;
                }
                // Overflow works like a failed initialization: queueing stops for good until
                // reset.
                initFailed = true;
            }


            // Because the executor has one thread, each task's flush and send finish before the
            // next event starts, which keeps events in order.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    AnalyticsManager.flushPendingEvents();
                    AnalyticsManager.dispatchQueuedEvent(eventName, dictionary, foreGround, addRIPrefix);
                }
            });
        } catch (Exception e) {

        }
    }

    public static void logEventNow(final String eventNameRaw, DictionaryKeyValue dictionary, boolean foreGround, boolean addRIPrefix) {
        debugLog("----start-----");
        String eventOffset = null;
        if (dictionary != null) {
            // The offset is removed so providers never see it as a parameter; only the agent gets
            // it, as a separate argument.
            eventOffset = (String) dictionary.getOrDefault("eventOffset", null);
            dictionary.remove("eventOffset");
        }
        Map<String, String> flurryMap = new HashMap<>();
        Map<String, String> appsFlyerMap = new HashMap<>();
        Map<String, String> dexRIMap = new HashMap<>();
        String eventName = eventNameRaw;
        try {

            if (addRIPrefix) {
                // Example: "level_up" becomes "level_up_ri", while "ri_session_start", "sv_win"
                // and "bonus_ri" stay as they are.
                if (!(eventName.startsWith("ri_") || eventName.startsWith("sv_") || eventName.endsWith("_ri"))) {
                    eventName += "_ri";
                }
            }

            // The skip list is checked against the suffixed name, so configured names need the
            // "_ri" form for affected events.
            if (skippedEvents != null && skippedEvents.contains(eventName)) {
                debugLog("skipping event: " + eventName);
                return;
            }


            debugLog("event: " + eventName);
            // The screen recorder gets the raw name, before any suffix.
            ScreenRecorder.onAnalyticsEvent(eventNameRaw);
            debugLog("eventOffset" + eventOffset);

            if (dictionary != null) {
                // Session parameters go into the caller's dictionary before the copies are made,
                // so every provider map receives them.
                addSessionParams(dictionary);
                Object keys[] = dictionary.keys();
                for (int k = 0; k < keys.length; k++) {
                    String key = keys[k].toString();
                    // Spaces and dots in keys become underscores, for example "Max Score.v2"
                    // becomes "Max_Score_v2"; values only have their spaces replaced.
                    if (key.contains(" ") || key.contains(".")) {
                        key = key.replaceAll(" ", "_").replace(".", "_");
                    }

                    String value = dictionary.get(keys[k]).toString();
                    if (value.contains(" ")) {
                        value = value.replaceAll(" ", "_");
                    }
                    flurryMap.put(key, value);
                    appsFlyerMap.put(key, value);
                    dexRIMap.put(key, value);

                    if (loggingEnabled) {
                        debugLog(key + " " + value);
                    }
                }


                // Flurry maps with 10 or more entries and AppsFlyer maps with 25 or more lose the
                // session parameters; the agent's map keeps them always.
                removeSessionParams(flurryMap, 10);
                removeSessionParams(appsFlyerMap, 25);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (loggingEnabled || AppInitializeConfig.getInstance().isAnalyticsDebugEnabled() ) {


                // Keep at least 3 seconds between debug messages
                long currentTime = System.currentTimeMillis();
                // Blocks the calling thread, usually the executor thread, in 1-second sleeps. For
                // example, with the last toast at 10,000 and now at 11,200, it sleeps twice, to
                // about 13,200, before showing the toast.
                while (currentTime - lastLogTimeMillis < 3000) {
                    Utility.sleep(1000);
                    currentTime = System.currentTimeMillis();
                }
                lastLogTimeMillis = System.currentTimeMillis();
                Utility.showToast("Logging Event: " + eventName + ", Params: " + flurryMap.toString(), 3000);
            }

            try {
                // The background marker is added only to the agent's map; the other providers are
                // not told.
                if (!foreGround) {
                    dexRIMap.put("isBackgroundEvent", "true");
                }
                // The Adjust token is looked up by the raw event name, not the suffixed one.
                if (adjustTokenAndEvents != null && adjustTokenAndEvents.get(eventNameRaw) != null) {
                    dexRIMap.put("adjust_token", adjustTokenAndEvents.get(eventNameRaw).toString());
                }
                RIAnalyticsAgent.logEvent(eventName, dexRIMap, eventOffset);
            } catch (Exception e) {

            }


            try {
                FlurryAgent.logEvent(eventName, flurryMap, false);
            } catch (Exception e) {

            }

            try {
                AppsFlyerAnalytics.logEvent(eventName, appsFlyerMap);
            } catch (Exception e) {

            }


            // The Firebase bundle is built from the AppsFlyer map, so Firebase receives the same
            // trimmed set of parameters, with every whitespace run in keys and values turned into
            // an underscore.
            Bundle fireBaseMap = new Bundle();

            try {
                Set<String> appsflyerKeys = appsFlyerMap.keySet();
                for (String k : appsflyerKeys) {
                    String v = appsFlyerMap.get(k);
                    fireBaseMap.putString(k.replaceAll("\\s+", "_"), v.replaceAll("\\s+", "_"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                firebaseAnalytics.logEvent(eventName, fireBaseMap);
            } catch (Exception e) {
                Debug.log("Error Logging FireBaseEvent");
                e.printStackTrace();
            }

            try {
                // Facebook gets the same bundle as Firebase; a null filter sends all events,
                // otherwise only those whose raw name is listed.
                if (facebookLogger != null && (facebookEvents == null || facebookEvents.containsKey(eventNameRaw))) {
                    facebookLogger.logEvent(eventName, fireBaseMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        debugLog("----end----");


    }

    /**
     * Passes addRIPrefix false, but it only takes effect if the event goes straight through the
     * executor; events that are queued get the suffix rule when they are flushed.
     */
    public static void logBackgroundEvent(String event, DictionaryKeyValue paramDictionary, @Deprecated boolean foreGround) {
        queueEvent(event, paramDictionary, ExtensionManager.isInForeground, false);
    }

    /**
     * Example: "purchase" becomes "ri_purchase"; the "ri_" prefix also keeps logEventNow from
     * adding "_ri".
     */
    public static void logRiEvent(final String eventName, final DictionaryKeyValue dictionary, @Deprecated boolean foreGround) {
        String riEventName = eventName.startsWith("ri_") ? eventName : ("ri_" + eventName);
        queueEvent(riEventName, dictionary, ExtensionManager.isInForeground, true);
    }

    /**
     * Nothing is sent when extraParams is null. With more than 10 parameters only a warning is
     * logged, and all of them are still passed to Flurry.
     */
    public static void logPaymentEvent(String currencyCodeRaw, String productChannelId, int quantity, double value,
                                       String currencyName, String transactionID, DictionaryKeyValue extraParams) {

        Debug.log("Analytics Manager log PaymentEvent - Overload: Explicit Parameters Flurry Analytics");
        Map<String, String> flurryParams = new HashMap<String, String>();
        if (extraParams != null) {
            Object keys[] = extraParams.keys();
            if (keys.length > 10) {
                Debug.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");

            }

            for (int i = 0; i < keys.length; i++) {
                flurryParams.put(keys[i].toString(), extraParams.get(keys[i]).toString());
                Debug.log(keys[i] + " --> " + extraParams.get(keys[i]));
            }
            try {
                FlurryAgent.logPayment(currencyCodeRaw, productChannelId, quantity, value, currencyName, transactionID, flurryParams);
            } catch (Exception e) {
                Debug.log("Error logging payment Event");
            }
        }
    }

    public static void logPermissionDenied(String permissionName) {
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("permissionName", permissionName);
            // The name already starts with "ri_", so logRiEvent leaves it unchanged.
            AnalyticsManager.logRiEvent("ri_permission_denied", dictionary, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logPermissionGranted(String permissionName) {
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("permissionName", permissionName);
            AnalyticsManager.logRiEvent("ri_permission_granted", dictionary, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logPermissionRequested(String permissionName) {
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("permissionName", permissionName);
            AnalyticsManager.logRiEvent("ri_permission_requested", dictionary, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each top-level key is an event and its object's entries are its parameters; for example
     * {"win":{"level":"3"}} logs sv_win with level=3. An event whose value is not an object
     * throws, which ends the loop for the events after it.
     */
    public static void logJsonEvents(JSONObject events){
        if(events != null){
            try{
                JSONArray eventNames = events.names();
                for(int i = 0; i < eventNames.length(); i++){
                    String eventName = eventNames.getString(i);
                    if(eventName != null && !eventName.isEmpty()){
                        DictionaryKeyValue dictionary = new DictionaryKeyValue();
                        JSONObject eventDictionary = events.getJSONObject(eventName);
                        // An event without parameters has no names (null) and is sent with none.
                        JSONArray keys = eventDictionary.names();
                        for(int j = 0; keys != null && j < keys.length(); j++){
                            String key = keys.getString(j);
                            if(key != null && !key.isEmpty()){
                                dictionary.put(key, eventDictionary.getString(key));
                            }
                        }
                       logSvEvent(eventName,dictionary,false);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public static void logSvEvent(final String eventName, final DictionaryKeyValue dictionary, @Deprecated boolean foreGround) {
        // The "sv_" prefix also exempts the name from the "_ri" suffix in logEventNow.
        String svEventName = eventName.startsWith("sv_") ? eventName : ("sv_" + eventName);
        queueEvent(svEventName, dictionary, ExtensionManager.isInForeground, true);
    }

    public static void logSessionStart() {
        DictionaryKeyValue dictionary = new DictionaryKeyValue();
        dictionary.put("osVersion", Build.VERSION.RELEASE);
        // Stored as a boolean; logEventNow turns each value into a string with toString.
        dictionary.put("consent", consentGiven);
        dictionary.put("campaign", InstallReferrerUtility.getInstance().getCampaign());
        AnalyticsManager.logRiEvent("ri_session_start", dictionary, false);
    }

    /** The services' events: queued until analytics is set up, then sent with the "_ri" rule. */
    public static void logEvent(String eventName, DictionaryKeyValue dictionary, boolean foreGround) {
        // A null dictionary is replaced because queueEvent and logEventNow write into it.
        logGameEvent(eventName, dictionary == null ? new DictionaryKeyValue() : dictionary, foreGround);
    }

    public static void sendEvent(String eventName, DictionaryKeyValue dictionary, boolean foreGround) {
        logEvent(eventName, dictionary, foreGround);
    }

    /**
     * The game's own events: the remote config may switch one off ("false") or rename it, and
     * adds its final parameters.
     */
    public static void logCustomEvent(String eventName, DictionaryKeyValue dictionary, boolean foreGround) {
        // Example: a rule of "false" drops the event, "boss_kill" renames it, and "true" or ""
        // keeps the original name. The event still gets the "_ri" suffix later through
        // logGameEvent.
        String name = eventName;
        if (customEvents != null && customEvents.get(eventName) != null) {
            String rule = customEvents.get(eventName).toString();
            if (rule.equalsIgnoreCase("false")) return;
            if (!rule.equalsIgnoreCase("true") && !rule.isEmpty()) name = rule;
        }
        DictionaryKeyValue params = dictionary == null ? new DictionaryKeyValue() : dictionary;
        // putAll lets the config's final parameters override any caller parameters with the same
        // key, and it writes into the caller's dictionary.
        if (finalParams != null) params.putAll(finalParams);
        logGameEvent(name, params, foreGround);
    }

    /**
     * These setters replace the stored reference; logCustomEvent and logEventNow read them on each
     * call, so changes apply to events sent afterwards.
     */
    public static void setCustomEvents(DictionaryKeyValue events) {
        customEvents = events;
    }

    public static void setFinalParams(DictionaryKeyValue params) {
        finalParams = params;
    }

    public static void setAdjustTokenAndEvents(DictionaryKeyValue tokens) {
        adjustTokenAndEvents = tokens;
    }

    public static void setFacebookEvents(DictionaryKeyValue events) {
        facebookEvents = events;
    }

    public static void setUserProperty(String name, String value) {
        try {
            // Ignored until initialize has created the Firebase instance.
            if (firebaseAnalytics != null) firebaseAnalytics.setUserProperty(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Each key of the JSON is a user property with its value. */
    public static void setUserProperties(JSONObject properties) {
        if (properties == null) return;
        JSONArray names = properties.names();
        // names() is null for an empty object, which ends the loop at once.
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.optString(i);
            setUserProperty(name, properties.optString(name));
        }
    }

    /** Firebase's id of this app instance, or "NA" before analytics is set up. */
    public static String getFirebasePseudoId() {
        if (firebaseAnalytics == null) return "NA";
        try {
            // Tasks.await blocks until Firebase answers and throws on the main thread, so a call
            // made from the main thread returns "NA".
            return com.google.android.gms.tasks.Tasks.await(firebaseAnalytics.getAppInstanceId());
        } catch (Exception e) {
            return "NA";
        }
    }

    /** Runs the task on the analytics thread, after the events logged before it. */
    public static void execute(Runnable task) {
        // The task is dropped without notice when there is no executor, that is, before reset or
        // after shutdownExecutor.
        if (executor != null) executor.execute(task);
    }

    public static void setConsentGiven(boolean consentGiven) {
        // Takes effect on the providers only at the next initialize.
        AnalyticsManager.consentGiven = consentGiven;
    }

    public static void setLoggingEnabled(boolean enableLogging) {
        AnalyticsManager.loggingEnabled = enableLogging;
    }

    public static void shutdownExecutor() {
        if (executor != null) {
            // shutdownNow interrupts the running task and discards waiting ones; with the executor
            // null, queueEvent's hand-offs fail inside its catch until reset creates a new one.
            executor.shutdownNow();
            executor = null;
        }

    }

}
