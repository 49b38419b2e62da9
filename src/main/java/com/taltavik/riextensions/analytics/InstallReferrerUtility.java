/*
 * Finds where an install came from and logs it as a "campaign_referrer" analytics event. launch
 * builds the executor and starts a thread that connects to the Play install referrer service and,
 * when enabled, configures Kochava. Each service callback queues its work on one single-thread
 * executor. That work saves a campaign string under the "campaignReferrer" storage key, then calls
 * logCampaignReferrer, which parses it into utm fields. The static retriesLeft and referrerHandled
 * values decide whether a disconnect reconnects or logs.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class InstallReferrerUtility {

    /**
     * launch and init clear this, so the next getInstance builds a fresh object, whose constructor
     * resets the static retry state.
     */
    public static InstallReferrerUtility instance;

    public InstallReferrerClient referrerClient;

    /**
     * Every listener callback queues its work here, so referrer reads, retries and logging run one
     * at a time in submit order; it stays null until launch runs.
     */
    public static ExecutorService executor;

    /**
     * logCampaignReferrer changes this only when Kochava is off or already has attribution;
     * getReferrerUrl falls back to it.
     */
    public String referrerSource = "NA";

    /**
     * Shared by all instances: one reconnect after a disconnect, after which a disconnect logs
     * instead.
     */
    public static int retriesLeft = 1; //Number of retries set to 1
    /**
     * Set once a setup-finished callback has logged, whatever its response code, so a later
     * disconnect does not log a second time.
     */
    public static boolean referrerHandled;

    public InstallReferrerUtility() {
        retriesLeft = 1;
        referrerHandled = false;
    }

    public static void launch() {

        try {

            instance = null;
            // Created before the thread starts, so it exists before any callback calls
            // getExecutor.
            executor = Executors.newSingleThreadExecutor();
            // launch returns at once; the connection and the Kochava setup finish on this thread
            // and on the executor.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Log.e("CampaignReceiver", "Init on non ui thread...,Is on main thread " + Utility.isMainThread());
                    startSetup(InstallReferrerUtility.getInstance());
                    Log.e("CampaignReceiver", "Request Complete...,Is on main thread " + Utility.isMainThread());

                }
            });
            thread.start();
        }catch (Exception e){
            e.printStackTrace();
        }
        
    }


    public static InstallReferrerUtility getInstance() {
        if (instance == null) {
            instance = new InstallReferrerUtility();
        }
        return instance;
    }

    public final void initialize() {
        // Needs ExtensionManager.activityContext to be set, since it is cast to Context here.
        referrerClient = InstallReferrerClient.newBuilder((Context) ExtensionManager.activityContext).build();

        // Connect to the Play install referrer service, then configure Kochava if it is enabled
        startConnection();

            try {
                // Kochava is configured only when isKochavaEnabled passes; its attribution
                // callback is the second source of the stored campaign string.
                if (isKochavaEnabled()) {
                    Tracker.configure(new Tracker.Configuration((Context) ExtensionManager.activityContext)
                            .setAppGuid(((Context) ExtensionManager.activityContext).getString(R.string.kochava_app_guid))
                            .setAttributionUpdateListener(new AttributionUpdateListener() {

                                @Override
                                public void onAttributionUpdated(@NonNull String attribution) {
                                    try {
                                        // Parsing is queued on the shared executor, so it runs in
                                        // order with the Play referrer callbacks.
                                        getExecutor().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    JSONObject obj = new JSONObject(attribution);
                                                    String attributionStatus = obj.optString("attribution", "");
                                                    // Any value but the literal "false", including a
                                                    // missing key read as "", counts as attributed.
                                                    if (!"false".equals(attributionStatus)) {
                                                        String campaignName = obj.optString("campaign");
                                                        String campaignId = obj.optString("campaign_id");
                                                        String networkId = obj.optString("network_id");
                                                        if (!campaignName.isEmpty()) {
                                                            // For campaign "summer", id "12" and network "7"
                                                            // this saves
                                                            // "campaign=summer,campaign_id=12,network_id=7";
                                                            // with no campaign name nothing is saved.
                                                            String campaignReferrer = "campaign=" + campaignName;
                                                            if (!campaignId.isEmpty()) {
                                                                campaignReferrer += ",campaign_id=" + campaignId;
                                                            }
                                                            if (!networkId.isEmpty()) {
                                                                campaignReferrer += ",network_id=" + networkId;
                                                            }
                                                            Storage.save("campaignReferrer", campaignReferrer);
                                                        }

                                                    }
                                                    // Runs even when nothing was saved, so it may use a
                                                    // referrer stored earlier.
                                                    logReferrer(InstallReferrerUtility.this);
                                                }catch (Exception e){
                                                }
                                            }
                                        });

                                    }catch (Exception e){
                                    }
                                }
                            }));
                }
            } catch (Exception e) {
            }

    }

    public final void startConnection() {
        try{
            referrerClient.startConnection(createStateListener());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A non-null AppsFlyer referrer always wins; otherwise referrerSource, which is "NA" until
     * logCampaignReferrer sets it.
     */
    public String getReferrerUrl() {
        if(AppsFlyerManager.getInstance().getReferrer()!=null)
            return AppsFlyerManager.getInstance().getReferrer();
        else
            return referrerSource;
    }

    public final void logCampaignReferrer() {
        try {

        String campaignReferrer = Storage.read("campaignReferrer", null);
        DictionaryKeyValue parameters = new DictionaryKeyValue();
        // A known URL is stored and sent whole, with no utm fields parsed from it.
        if (getReferrerUrl() != null && !getReferrerUrl().equalsIgnoreCase("NA")) {
            Storage.save("campaignReferrer", getReferrerUrl());
            parameters.put("referrerUrl", getReferrerUrl());

        } else if (campaignReferrer != null && !campaignReferrer.isEmpty()) {
            /* Split by '&' or by comma */
            String[] data;
            // Any '&' means a query string such as "utm_source=a&utm_campaign=b"; otherwise the
            // comma form built from Kochava attribution is assumed.
            if (campaignReferrer.contains("&")) {
                data = campaignReferrer.split("&");
            } else {
                data = campaignReferrer.split(",");
            }
            if (data.length > 0) {
                for (String details : data) {
                    String temp[] = details.split("=");
                    // Pieces without exactly one '=' are skipped, such as "flag" or "a=b=c".
                    if (temp.length == 2) {
                        String key = temp[0];
                        String value = temp[1];
                        if (key != null && value != null) {
                            // Play and Kochava keys share targets: network_id feeds utm_source,
                            // campaign feeds utm_campaign, campaign_id feeds utm_term, and a later
                            // piece overwrites an earlier one with the same target.
                            switch (key) {
                                case "utm_source":
                                case "network_id":
                                    parameters.put("utm_source", value);
                                    break;
                                case "utm_campaign":
                                case "campaign":
                                    parameters.put("utm_campaign", value);
                                    break;
                                case "campaign_id":
                                case "utm_term":
                                    parameters.put("utm_term", value);
                                    break;
                            }
                        }
                    }
                }

                // While Kochava is enabled but has no attribution yet, referrerSource stays
                // unchanged and no event is sent below.
                if (!isKochavaEnabled() || hasKochavaAttribution()) {
                    referrerSource = campaignReferrer;
                }
                parameters.put("referrerUrl", campaignReferrer);
            }
        } else {
            // With no URL and no stored referrer, every field becomes "others" and referrerUrl
            // becomes the string "null".
            parameters.put("utm_source", "others");
            parameters.put("utm_campaign", "others");
            parameters.put("utm_medium", "others");
            parameters.put("utm_term", "others");
            parameters.put("referrerUrl", "null");
            if (!isKochavaEnabled() || hasKochavaAttribution()) {
                referrerSource = "others";
            }
        }

        // Sent only when Kochava is off or has attribution; otherwise a later logReferrer call
        // from the attribution listener gets another chance.
        if (!isKochavaEnabled()||hasKochavaAttribution()) {
            Log.e("CampaignReceiver","Campaign_Referrer_Logged");
            AnalyticsManager.logEvent("campaign_referrer" , parameters,false);
        }
    }catch (Exception e){
            e.printStackTrace();
        }
    }


    public final InstallReferrerStateListener createStateListener() {
        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {
                try {
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // On any other response code the referrer is not read, but the
                                // connection is still ended and the event logged.
                                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                    try {

                                        Log.e("CampaignReceiver", "Is on main thread " + Utility.isMainThread());
                                        readPlayReferrer(InstallReferrerUtility.this);
                                    } catch (Exception ignore) {
                                        ignore.printStackTrace();
                                    }
                                }
                                // Disconnect
                                getReferrerClient(InstallReferrerUtility.this).endConnection();
                                // Runs after checkPlayReferrer may have stored the Play referrer,
                                // so logCampaignReferrer can use it.
                                logReferrer(InstallReferrerUtility.this);
                                // Marks the referrer logged so the disconnect path does not log
                                // again.
                                setReferrerHandled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                try {
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                Log.e("CampaignReceiver", "Is on main thread..disconneced" + Utility.isMainThread());
                                getReferrerClient(InstallReferrerUtility.this).endConnection();
                                // With retriesLeft at 1, the first disconnect reconnects once; a
                                // second one logs, unless a setup callback already did.
                                if (getRetriesLeft() > 0) {
                                    decrementRetries();
                                    retryConnection(InstallReferrerUtility.this);
                                } else if (!isReferrerHandled()) {
                                    logReferrer(InstallReferrerUtility.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
    }

    public final void checkPlayReferrer(){
        try {

            // Reached only from the OK setup path.
            String playReferrer = referrerClient.getInstallReferrer().getInstallReferrer();
            if (playReferrer != null) {
                String utilityReferrer = Storage.read("campaignReferrer", null);
                if(utilityReferrer!=null&&!utilityReferrer.isEmpty()){
                    // A referrer already stored, such as one from Kochava attribution, is never
                    // overwritten here; a mismatch is only logged.
                    if(playReferrer.equalsIgnoreCase(utilityReferrer)){
                        Log.e("CampaignReceiver"," Both Utilities successful");
                    }else{
                        Log.e("CampaignReceiver"," Utility 1 : "+utilityReferrer);
                        Log.e("CampaignReceiver"," Utility 2 : "+playReferrer);
                    }
                }else{
                    // Stores the Play referrer only when nothing was stored before.
                    Storage.save("campaignReferrer" , playReferrer);
                    Log.e("CampaignReceiver","Utility 1 failed but playReferrer succeeded with campaign_data "+playReferrer);
                }
            }
        }catch (Exception ignore){
            ignore.printStackTrace();
        }
    }
    public static void startSetup(InstallReferrerUtility instance) {
        instance.initialize();
    }
    public static void logReferrer(InstallReferrerUtility instance) {
        instance.logCampaignReferrer();
    }
    public static ExecutorService getExecutor() {
        return executor;
    }
    public static void readPlayReferrer(InstallReferrerUtility instance) {
        instance.checkPlayReferrer();
    }
    public static InstallReferrerClient getReferrerClient(InstallReferrerUtility instance) {
        return instance.referrerClient;
    }
    public static boolean isReferrerHandled() {
        return referrerHandled;
    }
    public static boolean setReferrerHandled(boolean handled) {
        return referrerHandled = handled;
    }
    public static int getRetriesLeft() {
        return retriesLeft;
    }
    public static int decrementRetries() {
        // Returns the value before the decrement: with 1 left this returns 1 and leaves 0.
        return retriesLeft--;
    }
    public static void retryConnection(InstallReferrerUtility instance) {
        instance.startConnection();
    }

    /**
     * The campaign the install came from (the utm_campaign or campaign of the stored referrer),
     * or "NA".
     */
    public String getCampaign() {
        String referrer = Storage.read("campaignReferrer", null);
        if (referrer == null || referrer.isEmpty()) return "NA";
        // Splits on '&' and ',' at once, so both stored forms work; the first matching key wins,
        // so "utm_source=x&utm_campaign=y" gives "y".
        for (String part : referrer.split("[&,]")) {
            String[] kv = part.split("=");
            if (kv.length == 2 && (kv[0].equals("utm_campaign") || kv[0].equals("campaign"))) return kv[1];
        }
        return "NA";
    }

    /** Forgets the referrer state of an earlier session. */
    public static void init() {
        // Same reset as launch and the constructor, without starting a new setup.
        instance = null;
        retriesLeft = 1;
        referrerHandled = false;
    }

    public boolean hasKochavaAttribution() {
        // An empty attribution string counts as no attribution.
        return !Tracker.getAttribution().isEmpty();
    }

    public boolean isKochavaEnabled() {
        boolean enableKochava=false;
        try {

            // A kochava_app_guid of "default", in any case, turns Kochava off before the remote
            // config is read.
            if(((Context) ExtensionManager.activityContext).getString(R.string.kochava_app_guid).equalsIgnoreCase("default")){

            Log.d("CampaignReceiver", "Kochava No dev key ");
            return false;
            }
            JSONObject jsonObj = AppInitializeConfig.getInstance().getConfig();

                // Without an enableKochava entry Kochava stays off, and any exception, such as a
                // missing context, also gives false.
                if (jsonObj != null && jsonObj.has("enableKochava") && !jsonObj.isNull("enableKochava")) {
                    Log.d("CampaignReceiver", "Enable Kochava ");
                    enableKochava = jsonObj.getBoolean("enableKochava");
                    Log.d("CampaignReceiver.TAG", "Flag status " + enableKochava);
                }

        }catch (Exception e){
            enableKochava = false;
            Log.d("CampaignReceiver", "isEnabled Exception ");
        }
        return enableKochava;
    }
}
