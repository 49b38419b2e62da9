/*
 * Static ad coordinator. init parses the server config into per-spot waterfalls of
 * AdServerProperties; requestAd starts a download that walks a spot's waterfall network by network
 * with a per-network timeout; showAd applies the interval rules before displayAd puts the cached
 * ad on screen through the UI thread. The loadedAds map is the state all threads share: a spot
 * maps to an empty String while its download runs, to an Ad once ready, and is absent otherwise.
 * reset must create the maps and createExecutors the executors before init runs. Download threads
 * wait, polling, until init sets initialized.
 */
package com.taltavik.riextensions.admanager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager
{
    
    /**
     * Set by init even when waterfall parsing fails; download threads poll it once a second and
     * start no work until it is true.
     */
    public static boolean initialized;
    /**
     * Spot to state: an empty String marks a running download, an Ad marks a ready one, and a
     * missing key means neither. isAdCached and isAdDownloading tell the cases apart by type, and
     * banner entries stay after being shown.
     */
    public static DictionaryKeyValue loadedAds;//STORES ADS
    /**
     * Spot name to its AdServerProperties array, tried in array order; parseWaterfall replaces the
     * whole map when the config has an "ads" key.
     */
    public static DictionaryKeyValue waterfalls;//STORES Ad Waterfalls, Requesting Spots and AdNetworks
    /**
     * Network name to the Class that createAdInstance instantiates; it is handed to the ads
     * provider's registerAdTypes, and a network with no entry yields no ad.
     */
    public static DictionaryKeyValue adClasses;
    
    /**
     * Read by onExit: while true, every waterfall entry is reset for a new session on exit. The
     * value is also passed to registerAdTypes.
     */
    public static boolean cacheResetEnabled = true;
    public static String interstitialClickedEvent = "ri_interstitial_clicked";
    public static String rewardedClickedEvent = "ri_rewarded_clicked";
    /**
     * One chain shared by all spots whose name starts with "video"; parseWaterfall binds its
     * entries to an empty spot name.
     */
    public static AdServerProperties videoWaterfall[];
    
    //It regulates the time interval of showing interstitial ad
    public static int interstitialInterval = 60;//60 seconds
    /**
     * Game-side callbacks; most events are skipped while null, and resetShowState and
     * onAdDismissedState clear adState only when it is set.
     */
    public static AdManagerEvents listener;
    //Time interval of first interstitial ad after app opens
    public static int firstAdIntervalSec = 15;
    /**
     * Set by disableAdsForPurchaser and cleared by reset; while true, enableInterstitialAds does
     * nothing.
     */
    public static boolean adsPurchased;
    public static HashSet networkNames;
    /**
     * Copied from the remote config in init; when true, a failed cache while offline queues the
     * spot in retryQueue for the reconnect callback.
     */
    public static boolean cacheEnabled;
    /**
     * Bounded to four entries by init and drained by the reconnect callback. A fifth distinct spot
     * makes add throw, and cacheAd's catch turns that into a null result.
     */
    public static Queue retryQueue;
    public static ConnectivityManager connectivityManager;
    public static NetworkRequest networkRequest;
    public static ConnectivityManager.NetworkCallback networkCallback;
    /**
     * When true, downloadWithTimeout holds each network attempt until the ad on screen is
     * dismissed.
     */
    public static boolean waitForAdClose;
    /**
     * Spots asked to show while no ad was cached; when a download for such a spot finishes,
     * downloadAd drops the result and requests again.
     */
    public static ArrayList pendingSpots;
    /**
     * Set to showing by showAdOnUiThread for non-banner spots and back to notshowing by the
     * dismiss paths and onExit; showAd refuses to start while it is showing.
     */
    public static AdStates adState;
    /**
     * displayExecutor sends impression analytics and eventExecutor runs listener callbacks. In
     * one-at-a-time mode downloadExecutor does the waiting and marking, and singleExecutor runs
     * those downloads one after another. All four are null until createExecutors runs.
     */
    public static ExecutorService displayExecutor, eventExecutor, singleExecutor, downloadExecutor;
    /**
     * Epoch millis of the last interstitial or video end, or of a rewarded load; showAd measures
     * interstitialInterval from it.
     */
    public static long lastAdShownTime;
    /**
     * Type of the ad being shown. Only interstitialAd and video restart the interval clock, so
     * refusal paths set others before resetting.
     */
    public static AdType currentAdType;
    /** Spot of the ad last put on screen (banners excepted). */
    public static String showingSpot;
    /**
     * Blocks interstitial and native spots in showAd and non-video downloads in requestAd;
     * loadHardCodedWaterfall restores it from storage.
     */
    public static boolean interstitialDisabled;
    // --------------------------------------------------------------------------------------------
    
    public static void init()
    {
        try
        {
            // Created before the network callback is registered, because that callback's
            // onAvailable iterates this queue.
            retryQueue = new LinkedBlockingQueue(4);
            cacheEnabled = AppInitializeConfig.getInstance().isAdRetryOnReconnectEnabled();
            // Reconnect retries are wired up only when the remote config enables them.
            if (cacheEnabled) registerNetworkCallback2();
            EventLogger.log("RI_AdManagerInit");
            adState = AdStates.notshowing;
            // The provider is initialized first, then registerAdTypes gets adClasses, then parsing
            // runs, so createAdInstance can find classes once downloads begin.
            initExtensionManager();
            initExtensionWithConfig();
            try
            {
                parseWaterfall(ExtensionManager.serverFeedback);
                // Runs after parseWaterfall because it inspects the networkNames that parsing
                // collects.
                initUnityIfNeeded();
                initialized = true;
            }
            catch (Exception e)
            {
                // Marked initialized even when parsing fails, so download threads stuck polling
                // this flag are released and work with whatever waterfalls exist.
                initialized = true;
                Debug.printError("AdManager->init->thread", e);
                Utility.logException("AdManager->init->thread", e);
            }
        }
        catch (Exception e)
        {
            Debug.printError("AdManager->init", e);
            Utility.logException("AdManager->init", e);
        }
        EventLogger.log("RI_AdManagerInitCompleted");
    }
    
    // ========================--------- INIT and HELPER FUNCTIONS -----------================ //
    
    public static void initExtensionManager()
    {
        ExtensionManager.adsProvider.initializeAds();
    }
    
    /**
     * Creates executors
     */
    public static void createExecutors()
    {
        // Any previous executors are stopped with shutdownNow first, interrupting their running
        // tasks, so repeated calls do not leave old pools alive.
        shutdownExecutors();
        displayExecutor = Executors.newFixedThreadPool(3);
        eventExecutor = Executors.newFixedThreadPool(2);
        singleExecutor = Executors.newSingleThreadExecutor();
        downloadExecutor = Executors.newFixedThreadPool(3);
    }
    
    /**
     * Resets all caches
     */
    public static void reset()
    {
        // Drops every cache and flag. waterfalls stays empty until parseWaterfall or
        // loadHardCodedWaterfall fills it, and initialized false makes new downloads wait.
        initialized = false;
        adsPurchased = false;
        pendingSpots = new ArrayList();
        networkNames = new HashSet();
        waterfalls = new DictionaryKeyValue();
        loadedAds = new DictionaryKeyValue();
        adClasses = new DictionaryKeyValue();
    }
    
    /**
     * Loads the ads if hardcoded ads are used
     */
    public static void loadHardCodedWaterfall()
    {
        //<<loading config = hardcoded>>
        {
            // The disabled flag persisted by setInterstitialDisabled survives restarts; a missing
            // value reads as "false".
            String disableAdsSaved = Storage.read("DisableAdsRIExtension", "false");
            interstitialDisabled = Boolean.parseBoolean(disableAdsSaved);
            if (interstitialDisabled) Debug.log("InterstitialAds disabled");
            else Debug.log("InterstitialAds enabled");
            Debug.log(">>> Getting HardCoded waterFall");
            // Fixed interstitial spots with one network each: the first two use 120-second
            // timeouts, a cache count of 1 and unit ids looked up in idsDict. Unlike
            // parseWaterfall, these entries are not bound to a spot with forSpot.
            waterfalls.put("start", new AdServerProperties[]{new AdServerProperties("admob", 120, 1, (String) ExtensionManager.idsDict.get("admob_start"))});
            waterfalls.put("middle", new AdServerProperties[]{new AdServerProperties("admob", 120, 1, (String) ExtensionManager.idsDict.get("admob_middle"))});
            // The end spot's entry has a 300-second timeout, cache count 999 and the literal unit
            // id "NA", so createAdInstance does not reject it for a null id.
            waterfalls.put("end", new AdServerProperties[]{new AdServerProperties("serverside", 300, 999, "NA")});
            videoWaterfall = new AdServerProperties[]{new AdServerProperties("admobVideo", 120, 1, (String) ExtensionManager.idsDict.get("admobVideo_unitID"))};
        }
    }
    
    /**
     * Gets the Adserver properties for each Adnetwork
     *
     * @param object The Json config object got from extension
     * @throws JSONException If we are not able to parse the Json succefully
     */
    public static void parseWaterfall(JSONObject object) throws JSONException
    {
        // Pending spots and network names restart only for a non-null config object; otherwise the
        // previous sets are kept.
        if (object != null)
        {
            pendingSpots = new ArrayList();
            networkNames = new HashSet();
        }
        Debug.log(">>> Getting WaterFall from server");
        Log.d("AppsFlyerManager", "Getting WaterFall from server");
        {
            
            // A config with "ads" replaces every spot chain, so a spot missing from it loses its
            // waterfall; without the key the old chains stay.
            if (object.has("ads"))
            {
                waterfalls.clear();
                JSONArray jsonWaterfall = object.getJSONArray("ads");
                for (int i = 0; i < jsonWaterfall.length(); i++)
                {
                    JSONObject adObj = jsonWaterfall.getJSONObject(i);
                    String spot = adObj.getString("spot");
                    JSONArray adOrderArray = adObj.getJSONArray("order");
                    int waterfallOdersLen = adOrderArray.length();
                    AdServerProperties[] waterfallChain = new AdServerProperties[waterfallOdersLen];
                    
                    for (int j = 0; j < waterfallOdersLen; j++)
                    {
                        String adName = adOrderArray.getJSONObject(j).getString("name");
                        // Timeout arrives as a string of whole seconds, because
                        // downloadWithTimeout waits one second per unit. A non-numeric value
                        // throws and aborts the rest of the parse, and init catches it.
                        int timeout = Integer.parseInt(adOrderArray.getJSONObject(j).getString("timeout"));
                        // Default when maxCacheCount is absent. Example: an order entry
                        // {"name":"n","timeout":"10"} becomes timeout 10, count 999, a null unit
                        // id and reset-on-exit true.
                        int cacheCount = 999;
                        if (adOrderArray.getJSONObject(j).has("maxCacheCount")) {
                            cacheCount = Integer.parseInt(adOrderArray.getJSONObject(j).getString("maxCacheCount"));
                        }
                        
                        // A null unit id makes createAdInstance return no ad, so such a network is
                        // passed over during downloads.
                        String adunitId = null;
                        if (adOrderArray.getJSONObject(j).has("adUnitId")) {
                            adunitId = adOrderArray.getJSONObject(j).getString("adUnitId");
                        }
                        
                        // Parsed with Boolean.parseBoolean, so any string other than a
                        // case-insensitive "true" turns the reset off.
                        boolean resetCacheCountOnExit = true;
                        if(adOrderArray.getJSONObject(j).has("resetCacheCountOnExit")) {
                            resetCacheCountOnExit = Boolean.parseBoolean(adOrderArray.getJSONObject(j).getString("resetCacheCountOnExit"));
                        }
                        // forSpot binds the entry to its spot together with the reset-on-exit
                        // choice; chain order follows the "order" array.
                        waterfallChain[j] = new AdServerProperties(adName, timeout,cacheCount,adunitId).forSpot(spot,resetCacheCountOnExit);
                        networkNames.add(adName);
                    }
                    waterfalls.put(spot, waterfallChain);
                }
            }
            if (object.has("videoAds"))
            {
                // Video ads form a single chain that replaces videoWaterfall whole; it is bound to
                // an empty spot because every video spot shares it.
                JSONArray jsonWaterfall = object.getJSONArray("videoAds");
                videoWaterfall = new AdServerProperties[jsonWaterfall.length()];
                for (int j = 0; j < jsonWaterfall.length(); j++)
                {
                    String adName = jsonWaterfall.getJSONObject(j).getString("name");
                    int timeout = Integer.parseInt(jsonWaterfall.getJSONObject(j).getString("timeout"));
                    int cacheCount = 999;
                    
                    
                    if (jsonWaterfall.getJSONObject(j).has("maxCacheCount")) {
                        cacheCount = Integer.parseInt(jsonWaterfall.getJSONObject(j).getString("maxCacheCount"));
                    }
                    
                    String adUnitId = null;
                    if (jsonWaterfall.getJSONObject(j).has("adUnitId")) {
                        adUnitId = jsonWaterfall.getJSONObject(j).getString("adUnitId");
                    }
    
                    boolean resetCacheCountOnExit = true;
                    if (jsonWaterfall.getJSONObject(j).has("resetCacheCountOnExit")) {
                        resetCacheCountOnExit = Boolean.parseBoolean(jsonWaterfall.getJSONObject(j).getString("resetCacheCountOnExit"));
                    }
                    
                    networkNames.add(adName);
                    videoWaterfall[j] = new AdServerProperties(adName, timeout,cacheCount,adUnitId).forSpot("",resetCacheCountOnExit);
                    
                }
            }
        }
    }
    
    /**
     * Initializes unity ad if needed
     */
    public static void initUnityIfNeeded()
    {
        
        // Requires both the config switch and one of the two checked network names among those
        // collected by parseWaterfall.
        if (!AppInitializeConfig.getInstance().shouldInitUnity()) return;
        if (networkNames != null && (networkNames.contains("unity") || networkNames.contains("unityVideo")))
            ExtensionManager.adsProvider.initializeUnityAds();
    }
    
    public static void initExtensionWithConfig(){
        ExtensionManager.adsProvider.registerAdTypes(cacheResetEnabled,adClasses);
    }
    
    /**
     * Sets the reset cache status on exit
     */
    public static void setCacheResetOnExit(boolean enabled){
        try {
            ExtensionManager.adsProvider.registerAdTypes(enabled, adClasses);
            // Stored only after registerAdTypes returns normally, so a throwing provider leaves
            // the previous setting in place.
            cacheResetEnabled = enabled;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * ------------------------------------------------ AD DOWNLOAD AND SHOW FUNCTIONS -------------------------------------------------------------------------------
     */
    /**
     * Drops a cached ad for the spot and requests a new one, or marks the spot as pending if nothing is cached yet
     *
     * @param spot The spot requesting
     */
    public static void showWhenReady(String spot)
    {
        // Re-requesting right after removal works because requestAd's cache check now fails. A
        // spot added to pendingSpots is picked up by downloadAd when a download for it finishes.
        if (isAdCached(spot))
        {
            removeAd(spot);
            requestAd(spot);
        }else{
            pendingSpots.add(spot);
        }
    }
    
    /**
     * Downloads one ad at a time
     *
     * @param spot The spot requesting ads
     */
    public static void downloadOneAdAtATime(final String spot)
    {
        log("downloadOneAdAtATime " + spot);
        // Runs on downloadExecutor, whose threads only wait and mark; the network work is handed
        // to singleExecutor, so these downloads run strictly one after another.
        downloadExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                logDownloadMessage("downloadAdExecutorService start " + spot);
                
                if (!initialized)
                {
                    Debug.log("Admanager:" + spot + ": (waiting for init to finish)");
                }
                // Polls once a second until init finishes; this thread stays blocked for as long
                // as initialized is unset.
                while (!initialized)
                {
                    Utility.sleepMillis(1000);
                }
                
                // Checked again on the worker thread because the state may have changed since
                // requestAd looked, for example when an earlier request for the same spot was
                // queued first.
                if (isAdCached(spot))
                {
                    return;
                }
                
                if (isAdDownloading(spot))
                {
                    return;
                }
                
                
                if (spot.startsWith("video"))
                { //CACHING RULES FOR VIDEOS, only one video has to be loaded at a time.
                    // Example: a request for video2 while video1 is cached waits here until video1
                    // is shown and removed. A video1 request has already returned above if video1
                    // itself was cached or downloading.
                    while (isAdDownloading("video1") || isAdCached("video1") || isAdDownloading("video2") || isAdCached("video2"))
                    {
                        Utility.sleepMillis(1000);
                        
                    }
                }
                try
                {
                    // The empty-String marker is set before queueing, so later requests see
                    // isAdDownloading and return instead of queueing a duplicate.
                    getLoadedAds().put(spot, "");
                    getSingleExecutor().submit(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            logDownloadMessage("downloadAdSingleThreadExecutorService start " + spot);
                            downloadAdInternal(spot);
                            logDownloadMessage("downloadAdSingleThreadExecutorService end   " + spot);
                        }
                    });
                }
                catch (Exception e)
                {
                    // If queueing fails, for instance because the executor was shut down or is
                    // null, the marker is removed so the spot can be requested again.
                    if (getLoadedAds().get(spot) != null)
                    {
                        getLoadedAds().remove(spot);
                    }
                    Debug.printError("AdManager->downloadAd:" + spot, e);
                    Utility.logException("AdManager->downloadAd" + spot, e);
                }
                logDownloadMessage("downloadAdExecutorService end " + spot);
            }
        });
        
        
    }
    
    public static ExecutorService getSingleExecutor()
    {
        return singleExecutor;
    }
    
    public static void logDownloadMessage(String arg)
    {
        log(arg);
    }
    
    /**
     * Shows the downloaded ad for a spot.
     *
     * @param spot The spot requesting. Show the cached ad
     */
   
    public static void showAd(final String spot)
    {
        // A second show while one is on screen returns without firing any dismiss event.
        if (adState == AdStates.showing) return;
        try
        {
            // Spot type comes from substrings. Names containing start, middle or end are tested
            // first as interstitials, so a name like video_end is treated as an interstitial, not
            // a video.
            long currentTime = System.currentTimeMillis();
            //is Video Ad or interstitial?
            if (spot.contains("start") || spot.contains("middle") || spot.contains("end"))
            {
                // With interstitials disabled, the game still gets a dismiss callback so it can
                // carry on; adState is reset only when a listener exists.
                if (isInterstitialDisabled())
                {
                    if (listener != null) {
                        fireDismissEvent();
    
                        adState = AdStates.notshowing;
                    }
                    return;
                }
                currentAdType = AdType.interstitialAd;
    
                // Example: 10 s after ExtensionManager.initTime, 10 < 15 so the ad is refused. The
                // type is set to others first so that onAdDismissedState does not restart the
                // interval clock.
                if ((currentTime - ExtensionManager.initTime) / 1000 < firstAdIntervalSec) {
                    System.out.println("<<RI_EXTENSIONS>>  Returning from showAd: firstAdInterval" + firstAdIntervalSec + " current interval" + ((currentTime - ExtensionManager.initTime) / 1000));
                    currentAdType = AdType.others;
    
                    onAdDismissedState();
    
                    return;
                }
    
    
                // Whole seconds since the last interstitial or video ended. Example: 59.9 s
                // truncates to 59, which is below the default 60, so the show is refused with a
                // dismiss and onVideoSkipped.
                if ((currentTime - lastAdShownTime) / 1000 < getInterstitialInterval())
                {
                    currentAdType = AdType.others;
    
                    onAdDismissedState();
    
                    return;
                }
            }
            else if (spot.contains("video"))
            {
                currentAdType = AdType.video;
            }
            else
            {
    
                currentAdType = AdType.others;
            }
            
            // Still downloading
            if(loadedAds.get(spot) instanceof String){
    
                return;
            }
            if (loadedAds.get(spot) == null) return;
            
            // A cached native ad is only taken out of the cache here, not displayed; with
            // interstitials disabled it stays cached.
            if(spot.contains("nativeAd")){
                if (isInterstitialDisabled())
                {
                    return;
                }
                loadedAds.remove(spot);
                return;
            }
            
            showAdOnUiThread(spot);
            
        }
        catch (Exception e)
        {
            // Any failure goes through resetShowState so the game gets a dismiss and adState does
            // not stay at showing.
            resetShowState();
            Debug.printError("AdManager->showAd->thread:" + spot, e);
            Utility.logException("AdManager->showAd->thread:" + spot, e);
        }
    }
    
    public static void showAdOnUiThread(String spot)
    {
        // Banners neither block other shows nor become showingSpot, so isAdShowing ignores them.
        if (spot != null && !spot.contains("banner"))
        {
            adState = AdStates.showing;
            showingSpot = spot;
    
        }
        // On the main thread the ad is displayed directly; otherwise it is posted to the
        // activity's UI thread, which needs activityContext to be an Activity.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            displayAd(spot);
        }
        else
        {
            final String finalSpot = spot;
            ((Activity) ExtensionManager.activityContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showAdNow(finalSpot);
                }
            });
        }
    }
    
    public static void downloadAdInternal(String spot)
    {
        downloadAd(spot);
    }
    
    
    // --------------------------------------------------------------------------------------------
    
    public static void downloadAd(String spot)
    {
        try
        {
            Ad ad = null;
            if (spot.startsWith("video"))
            {
                // Copies only the references: the same AdServerProperties objects are updated, so
                // counts and flags changed during the download persist in videoWaterfall.
                AdServerProperties[] adWaterfall = new AdServerProperties[videoWaterfall.length];
                for(int i=0;i<adWaterfall.length;i++){
                    adWaterfall[i] = videoWaterfall[i];
                }
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                // The first pass honours cache counts; when it finds nothing, a second pass tries
                // the entries it skipped, ignoring the counts.
                ad = downloadFromWaterfall(spot, adWaterfall, true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                if (ad == null)
                {
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                    ad = downloadFromWaterfall(spot, adWaterfall, false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                }
            }
            else
            {
                // Shallow copy of the map, so the lookup is unaffected by a concurrent parse that
                // clears waterfalls; the chains are still the shared objects. A spot with no chain
                // yields null, which makes downloadFromWaterfall throw into the catch below.
                DictionaryKeyValue tempwaterfalls = new DictionaryKeyValue();
                tempwaterfalls.putAll(waterfalls);
    
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                ad = downloadFromWaterfall(spot, (AdServerProperties[]) tempwaterfalls.get(spot), true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                if (ad == null)
                {
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                    ad = downloadFromWaterfall(spot, (AdServerProperties[]) tempwaterfalls.get(spot), false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
    
                }
            }
            // The empty-String marker is replaced by the Ad on success and removed on failure, so
            // isAdDownloading turns false either way.
            if (ad != null)
            {
                loadedAds.put(spot, ad);
                if (listener != null) listener.onAdDownloadEvent(spot);
            }
            else
            {
                loadedAds.remove(spot);
                if (listener != null) listener.onAdDownloadFailed(spot);
                Debug.log("Admanager:" + spot + ": (download failed!!!)");
            }
            // A spot that was asked to show mid-download has its result dropped and a fresh
            // request started, matching showWhenReady's cached branch.
            if (pendingSpots.contains(spot))
            {
                pendingSpots.remove(spot);
                removeAd(spot);
                requestAd(spot);
            }
        }
        catch (Exception e)
        {
            // On an exception the marker is cleared and the pending entry dropped, leaving the
            // spot free to be requested again.
            if (loadedAds.get(spot) != null)
            {
                loadedAds.remove(spot);
            }
            if (pendingSpots.contains(spot))
            {
                pendingSpots.remove(spot);
            }
            Debug.printError("AdManager->downloadAd->thread:" + spot, e);
            Utility.logException("AdManager->downloadAd->thread:" + spot, e);
        }
    }
    
    /**
     * Disables the interstitial ads.
     * <p>
     * The change is saved to the device, so interstitial ads stay disabled for this user.
     */
    public static void disableInterstitialAds()
    {
        setInterstitialDisabled(true);
    }
    
    /**
     * Disables the interstitial ads, saving the setting to the device if asked to.
     *
     * @param save whether the disabled state is stored persistently
     */
    public static void setInterstitialDisabled(boolean save)
    {
        Debug.log(" Interstitial Ads disabled ");
        // With save false, the flag lasts only until loadHardCodedWaterfall reads storage again.
        if (save)
        {
            Storage.save("DisableAdsRIExtension", "true");
        }
        interstitialDisabled = true;
    }
    
    /**
     * Disables all ad content in the game.
     * THis is to be fired only if the user completely disables ads using premium user etc.
     */
    public static void disableAdsForPurchaser()
    {
        // Not written to storage; adsPurchased is what keeps enableInterstitialAds from undoing
        // this during the session.
        adsPurchased = true;
        interstitialDisabled = true;
        System.out.println("Interstitial Ads are disabled for purchaser");
    }
    
    /**
     * Enables the interstitial ads.
     * INTERSTITIAL ADS WONT GET ENABLED FOR USERS WHO ALREADY HAVE BEEN DISABLED ON MAKING IN APP PURCHASE i.e
     * adsPurchased is true.
     * <p>
     * The change is saved to the device, so interstitial ads stay enabled for this user.
     */
    public static void enableInterstitialAds()
    {
        if (adsPurchased) return;
        Debug.log(" Interstitial Ads enabled ");
        Storage.save("DisableAdsRIExtension", "false");  //->Dont Disable
        interstitialDisabled = false;
    }
    
    public static boolean isInterstitialDisabled()
    {
        return interstitialDisabled;
    }
    
    public static long getInterstitialInterval()
    {
        return interstitialInterval;
    }
    
    public static void setInterstitialInterval(int interval)
    {
        interstitialInterval = interval;
    }
    
    /**
     * Returns the spots in the loaded ads, skipping those whose cached ad uses a unit id of the spot's waterfall
     */
    public static ArrayList getLoadedSpots()
    {
        // Iterates a copy so downloads and shows on other threads can change loadedAds meanwhile.
        DictionaryKeyValue loadedAdsTemp = new DictionaryKeyValue();
        loadedAdsTemp.putAll(loadedAds);
        
        // This local list shadows the field name; the field itself is not read again below.
        ArrayList loadedAds = new ArrayList();
        Object[] keys = loadedAdsTemp.keys();
        for (int i = 0; i < keys.length; i++)
        {
            try{
                Object obj = loadedAdsTemp.get(keys[i]);
                // Only ready Ads are tested against the waterfall, and download markers are listed
                // as they are. Example: start holding an Ad whose unit id is in the start chain is
                // left out, while video1 marked "" is included.
                if(obj instanceof Ad) {
                    Ad ad = (Ad) obj;
                    if (isAdUnitInWaterfall((String) keys[i], ad.adUnitId)) {
                        continue;
                    }
                }
                if (!loadedAds.contains((String)keys[i])) {
                    loadedAds.add((String) keys[i]);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        
        return loadedAds;
    }
    
    /**
     * Checks if the ad spot has a unit id present in waterfall
     */
    public static boolean isAdUnitInWaterfall(String adSpot,String unitId){
        try {
            // Case-insensitive match on "video", unlike downloadAd's startsWith. A spot named
            // rewardedVideo is checked against videoWaterfall here, but downloads from waterfalls.
            if (adSpot.toLowerCase().contains("video")) {
                for(int i=0;i<videoWaterfall.length;i++){
                    if (videoWaterfall[i].adUnitId.equals(unitId)){
                        return true;
                    }
                }
            }else{
                AdServerProperties[] adProperties = (AdServerProperties[])waterfalls.get(adSpot);
                for(int i=0;i<adProperties.length;i++){
                    if (adProperties[i].adUnitId.equals(unitId)){
                        return true;
                    }
                }
            }
            
        } catch (Exception e) {
        }
        return false;
    }
    
    //-----------------------------TO REMOVE (VIA RESET)-----------------------------
    public static void removeAd(String spot)
    {
        loadedAds.remove(spot);
    }
    
    /**
     * Clears all caches
     */
    public static void clearAllCaches()
    {
        loadedAds.clear();
        waterfalls.clear();
        adClasses.clear();
        // Executors are shut only when the config asks. Afterwards createExecutors must run before
        // downloads, shows or dismiss events can submit work again.
        if (AppInitializeConfig.getInstance() != null && AppInitializeConfig.getInstance().shutdownExecutorsOnClear) shutdownExecutors();
    }
    
    /**
     * Requests interstitial Ad to be shown
     */
    public static void requestAd(String spot)
    {
        // Video spots are still downloaded when interstitials are disabled.
        if (!spot.startsWith("video") && isInterstitialDisabled())
        {
            Debug.log(" Interstitial Ads are disabled ");
            return;
        }
        // requesting to download ad. So check if download is already active or done.
        if (initialized)
        {
            if (isAdCached(spot))
            {
                return;
            }
            if (isAdDownloading(spot))
            {
                return;
            }
        }
        
        // The config picks the path: a new thread per request, or the shared executors that run
        // downloads one at a time.
        if (!AppInitializeConfig.getInstance().downloadOneAdAtATime)
        {
            try
            {
                downloadAdInThread(spot);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            
        }
        else
        {
            try
            {
                downloadOneAdAtATime(spot);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    // This is called to check if ad cached is completed or pending
    public static boolean isAdCached(String spot)
    {
        // checking if the spot key exists and a ready ad is cached in that
        return (loadedAds.get(spot) != null && loadedAds.get(spot) instanceof Ad);
    }
    
    // This is called to check if ad caching is currently in progress
    public static boolean isAdDownloading(String spot)
    {
        return (loadedAds.get(spot) != null && loadedAds.get(spot) instanceof String);
    }
    
    /**
     * Downloads the Ad for a spot from the given waterfall of ad servers.
     * This is used for Interstitial and video Ad Spots
     *
     * @param spot the spot
     * @param originalAdWaterfall the waterfall of Ads
     * @param  shouldConsiderCacheCount should consider the cache count
     * @return Downloaded ad for the spot
     */
    public static Ad downloadFromWaterfall(String spot, AdServerProperties[] originalAdWaterfall, boolean shouldConsiderCacheCount)
    {
        // Second pass: isUnfilled marks the entries the first pass tried without getting an ad,
        // and only the others are tried now.
        if (!shouldConsiderCacheCount)
        {
            // If no ad of the waterfall is left unmarked as unfilled, clear the marks and stop here
            boolean allUnfilledFlag = true;
            for(int i=0;i<originalAdWaterfall.length;i++){
                if(!originalAdWaterfall[i].isUnfilled){
                    allUnfilledFlag = false;
                    break;
                }
            }
            // Example: in a chain [A, B] where both failed in the first pass, both are unmarked
            // and no network is asked again.
            if (allUnfilledFlag)
            {
                for (int i = 0; i < originalAdWaterfall.length; i++)
                {
                    originalAdWaterfall[i].isUnfilled = false;
                }
                return null;
            }
        }
        else
        {
            // First pass: marks from an earlier run are cleared so every entry can be tried and
            // marked afresh.
            for (int i = 0; i < originalAdWaterfall.length; i++)
            {
                originalAdWaterfall[i].isUnfilled = false;
            }
        }
        
        // When every ad of the waterfall is ignored, restore their default cache counts
        boolean allIgnoredFlag = true;
        for(int i=0;i<originalAdWaterfall.length;i++){
          if(!originalAdWaterfall[i].isIgnored){
              allIgnoredFlag = false;
              break;
          }
        }
        // Runs in both passes before any entry is tried, so a fully exhausted chain is usable
        // again within the same download.
        if (allIgnoredFlag)
        {
            for (int i = 0; i < originalAdWaterfall.length; i++)
            {
                originalAdWaterfall[i].cacheCount = originalAdWaterfall[i].defaultCacheCount;
                originalAdWaterfall[i].onCacheCountReset();
                originalAdWaterfall[i].isIgnored = false;
                Debug.log("<<NewAd>> Resetting Default Cache count for " + originalAdWaterfall[i].name);
            }
        }
        
        for (int i = 0; i < originalAdWaterfall.length; i++)
        {
            // An entry whose count is spent becomes ignored from here on, until every entry of the
            // chain is ignored.
            if(originalAdWaterfall[i].cacheCount <=0){
                Debug.log("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
                originalAdWaterfall[i].isIgnored = true;
            }
            
            Debug.log("<<CachedCount>> Downloading ad for spot = "+spot + " Ad = " + originalAdWaterfall[i].name);
            Ad ad = null;
            // Ignored entries are skipped only in the first pass; the second pass tries them
            // anyway.
            if(originalAdWaterfall[i].isIgnored && shouldConsiderCacheCount){
                Debug.log("<<CachedCount>> Ad ignored = " + originalAdWaterfall[i].id + " for spot = "+spot);
            }
            else
            {
                if(originalAdWaterfall[i].isIgnored)
                    Debug.log("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = "+originalAdWaterfall[i].id);
                
                // In the second pass, entries marked unfilled by the first pass are not asked
                // again. Example: for [A ignored, B failed], the second pass asks A only.
                if(shouldConsiderCacheCount) {
                    ad = downloadWithTimeout(spot, originalAdWaterfall[i]);
                }
                else if (!originalAdWaterfall[i].isUnfilled)
                {
                    ad = downloadWithTimeout(spot, originalAdWaterfall[i]);
                    Debug.log("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored "+originalAdWaterfall[i].name);
                }
                
                // Only first-pass misses are marked, and the second pass reads these marks.
                // Timeouts and failures count alike because both return null.
                if (ad == null && shouldConsiderCacheCount)
                {
                    originalAdWaterfall[i].isUnfilled = true;
                    Debug.log("<<CachedCount>> No fill fo this ad setting isUnfilled as true for "+ originalAdWaterfall[i].name);
                }
            }
            
            Debug.log("<<NewAd>> Current Cache Counter for spot =  "+spot + " and ad  = "+originalAdWaterfall[i].name+ " = "+originalAdWaterfall[i].cacheCount);
            
            // Counts drop for every entry tried in the first pass, filled or not. Example: A with
            // count 2 that fills twice reaches 0, is ignored on the third download, and B is asked
            // instead.
            if(originalAdWaterfall[i].cacheCount>0 && shouldConsiderCacheCount){
                originalAdWaterfall[i].cacheCount -= 1;
                originalAdWaterfall[i].onCacheCountDecreased();
                Debug.log("<<NewAd>> Cache Counter After Decreasing for ad "+originalAdWaterfall[i].name+" "+originalAdWaterfall[i].cacheCount);
            }
            if (ad != null)
            {
                return ad;
            }
            // Once the app has exited, no further network in the chain is tried.
            if (ExtensionManager.exited)
            {
                Debug.log("App exited. Cancelling ad download for:" + spot);
                break;
            }
        }
        
        return null;
    }
    
    
    public static void markAdTimeout(long time, Ad ad)
    {
        try
        {
            
            long timeNow = System.currentTimeMillis();
            // Applies only when the network reported no reason of its own ("NA" code and message).
            // Example: started at 1000 ms and now 31500 ms gives a cache time of 30.5 s and reason
            // timeout.
            if (ad.getReasonCode().equals("NA") && ad.getReasonMessage().equals("NA"))
            {
                float timediff = (timeNow - time) / 1000F;
                ad.setCacheTimeInSec(timediff);
                ad.setFailureReason("timeout");
            }
        }
        catch (Exception e)
        {
        }
    }
    
    public static Ad downloadWithTimeout(final String spot, final AdServerProperties adServer)
    {
            // With waitForAdClose set, each network attempt waits in 2-second steps until no ad is
            // on screen.
            if (waitForAdClose)
            {
                while (adState == AdStates.showing)
                {
                    Utility.sleepMillis(2000);//Waiting for Current ad to finish showing
                }
            }
            // A one-element array lets the anonymous thread hand back its result; Wrapp carries
            // the ad and the completed and timedOut flags between the two threads.
            final Ad result[] = {null};
            final Wrapp wrapp = new Wrapp();
            //readiness thread
            Thread downloadThread = new Thread()
            {
                public void run()
                {
                    // A null from createAdForProperties still sets completed, so the wait below
                    // ends early with a null result.
                    wrapp.ad = createAdForProperties(adServer);
                    if (wrapp.ad != null)
                    {
                        result[0] = cacheAdForSpot(spot, adServer, wrapp);
                    }
                    wrapp.completed = true;

                }
            };
            
            downloadThread.start();
            // Waits up to timeout seconds in 1-second steps, stopping early on completion or app
            // exit. Example: timeout 10 waits at most about 10 s; timeout 0 skips the wait and
            // counts as a timeout unless the loader has already finished.
            for (int i = 0; i < adServer.timeout; i++)
            {
                Utility.sleepMillis(1000);
                
                if (wrapp.completed || ExtensionManager.exited)
                {
                    break;
                }
            }
            // The loader thread is not stopped. timedOut lets cacheAd record the timeout reason if
            // its cache call later fails, and the ad is cancelled if it was already created; a
            // later success is not used.
            if (!wrapp.completed)
            {
                wrapp.timedOut = true;
                Debug.log("Time out:" + adServer.name + ":" + spot);
            
                if (wrapp.ad != null) wrapp.ad.cancel();
                return null;
            }
            
            return result[0];
        
    }
    
    /**
     * Caches the ad
     * @param spot     the spot caching the ad
     * @param adServer the ad server to download from
     * @param wrapp    the wrapp object that holds the references of ad
     * @return {@link Ad} the downloaded ad
     */
    public static Ad cacheAdForSpot(final String spot, final AdServerProperties adServer, final Wrapp wrapp)
    {
        return cacheAd(spot, adServer, wrapp);
    }
    
    public static Ad cacheAd(String spot, AdServerProperties adServer, Wrapp wrapp)
    {
        // Start time for markAdTimeout's elapsed-seconds figure.
        long time = System.currentTimeMillis();
        String adUnitId = adServer.adUnitId;
        
        try
        {
            // With the isFireTv flag set, only the serverside network is attempted.
            if((ExtensionManager.isFireTv) && !adServer.name.equals("serverside")){
                return null;
            }
            
            Ad ad = wrapp.ad;
            // Network, unit id and timeout are stamped on the ad for the analytics events and for
            // isAdUnitInWaterfall checks.
            ad.adNetwork = adServer.name;
            ad.adUnitId = adUnitId;
            ad.loadTimeoutSeconds = adServer.timeout;
            Debug.log("Caching " + adServer.name + " ad with spot = " + spot);
            Debug.log("Caching " + adServer.name + " ad with ID = " + adUnitId);
            // For one network the spot sent to it carries a country suffix, so start becomes
            // start__<country>; displayAd adds the same suffix when showing. The suffixed name
            // also goes into the request events.
            if(adServer.name.contains("chartboost")) {
                spot = spot + "__" + ExtensionManager.country;
            }
            // Events are sent before the cache call; that call runs on downloadWithTimeout's
            // loader thread, which may outlive the timeout.
            sendAdRequestEvent(adServer.name, spot, adUnitId);
            try
            {
                EventLogger.log("RI_AdManager_cacheAd_"+adServer.name+"_spot_"+spot);
            }catch (Exception e) {
                e.printStackTrace();
            }
           
            // Asks the ad network implementation to cache the ad
           
            if (ad.cache(spot, adUnitId))
            {
                sendAdFilledEvent(ad, adServer.name, spot,adUnitId);
                Debug.log("Ad loaded : " + adServer.name + " : " + spot);
                return ad;
            }
            else
            {
                // A failure after the wait gave up gets the timeout reason, unless the network set
                // a reason of its own.
                if (wrapp.timedOut)
                {
                    markAdTimeout(time, ad);
                }
                sendAdRequestFailedEvent(ad, adServer.name, spot,adUnitId);
                Debug.log("Ad caching failed for:" + adServer.name);
                // Offline failures queue the spot once for the reconnect callback; failures while
                // online are not queued.
                if (cacheEnabled && !Utility.isNetworkConnected()) {
                if(!retryQueue.contains(spot))
                    {
                            retryQueue.add(spot);
                    }
                
                }
                return null;
            }
        }
        catch (Throwable e)
        {
            Debug.log("Ad caching failed with exception for:" + adServer.name);
            Debug.printError("adManager->downloadbyName", e);
            return null;
        }
    }
    
    public static void fireDismissEvent()
    {
        // Dismiss is delivered asynchronously on eventExecutor, and the listener is read when the
        // task runs; a null executor makes this throw to the caller.
        eventExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if (getListener() != null) getListener().onAdClosed();
            }
        });
    }
    
    public static boolean isGameMusicOff()
    {
        try
        {
            // The preference name comes from idsDict. Any stored value other than "true" means the
            // music is off and yields true; a missing entry or any exception yields false.
            if (ExtensionManager.idsDict.hasKey("gameMusicKey"))
            {
                String key = ExtensionManager.idsDict.get("gameMusicKey").toString();
                boolean result = Boolean.parseBoolean(Utility.getAppPrefs(true).getString(key, "true"));
                return !result;
            }
        }
        catch (Exception ignored)
        {
        }
        return false;
    }
    
    public static void muteAudio(Context context)
    {
        // Mutes the music stream only when the config asks and the game's own music is already
        // off.
        if (!AppInitializeConfig.getInstance().muteSoundOnAdShown) return;
        if (isGameMusicOff())
        {
            try
            {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
            catch (Exception ignored)
            {
            }
        }
    }
    
    public static void unmuteAudio(Context context)
    {
        // Same conditions as muteAudio, so a mute is undone only while they still hold.
        if (!AppInitializeConfig.getInstance().muteSoundOnAdShown) return;
        if (isGameMusicOff())
        {
            try
            {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
            catch (Exception ignored)
            {
            }
        }
    }
    
    public static Ad createAdForProperties(AdServerProperties adServer)
    {
            return createAdInstance(adServer);
    }
    
    /**
     * Creates an ad instance for the provided ad server properties
     * @param adServer {@link AdServerProperties} The ad properties
     * @return {@link Ad} created ad instance for the ad server
     */
    public static Ad createAdInstance(AdServerProperties adServer)
    {
        try
        {
            // Looks up the class by network name; an unknown name is logged and falls through to
            // null.
            Class adImpl = (Class) adClasses.get(adServer.name);
            if (adImpl == null)
            {
                Debug.log("Ad implementation class not found for: " + adServer.name);
            }
            else if (adServer.adUnitId == null)
            {
                Debug.log("AdUnitID not found for: " + adServer.name);
                return null;
            }
            else
            {
               // Needs an accessible no-argument constructor; instantiation errors are printed and
               // give null.
               return (Ad) adImpl.newInstance();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    
    // *************************************** Events ***************************************
    
    // on downloading ad
    public static void sendAdRequestEvent(String adName, String spot,String adUniId)
    {
        // Logged before each network's cache call, with connectivity flags taken at that moment;
        // the spot includes any country suffix.
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("NetworkName", adName);
        dict.put("spot", spot);
        dict.put("adUnitId",adUniId);
        dict.put("isInternetConnected", Utility.isNetworkConnected());
        dict.put("isWiFiConnected", Utility.isWifiConnected());
        AnalyticsManager.logEvent("ri_ad_request", dict, false);
    }
    
    // on successfully getting the ad
    public static void sendAdFilledEvent(Ad ad, String adName, String spot,String adUnitId)
    {
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("NetworkName", adName);
        dict.put("spot", spot);
        dict.put("isInternetConnected", Utility.isNetworkConnected());
        dict.put("isWiFiConnected", Utility.isWifiConnected());
        dict.put("adUnitId", adUnitId);
        dict.put("cacheTimeInSec", ad.getCacheTimeInSec());
        try
        {
            dict.put("mediationNetwork",ad.mediationNetwork);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        AnalyticsManager.logEvent("ri_ad_request_filled", dict, false);
    }
    
    // on failed to get ad
    public static void sendAdRequestFailedEvent(Ad ad, String adName, String spot,String adUnitId)
    {
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("NetworkName", adName);
        dict.put("spot", spot);
        dict.put("isInternetConnected", Utility.isNetworkConnected());
        dict.put("isWiFiConnected",Utility.isWifiConnected());
        // The reason fields come from the ad, after markAdTimeout may already have set timeout.
        dict.put("reason_code",ad.getReasonCode());
        dict.put("reason_message",ad.getReasonMessage());
        dict.put("adUnitId",adUnitId);
        
        try
        {
            dict.put("mediationNetwork",ad.mediationNetwork);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        AnalyticsManager.logEvent("ri_ad_request_failed", dict, false);
    }
    
    /**
     * Sends ad clicked event to analytics manager
     *
     * @param adName      The name of the Ad network
     * @param spot        the spot for ad
     * @param responseId  the responseId .Can be null
     * @param eventString the eventString identifier which could be<br><I>interstitialClickedEvent</I>or <I>rewardedClickedEvent</I>
     */
    public static void sendAdClickedEvent(String eventString, String adName, String spot, String adUnitId, String responseId)
    {
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("NetworkName", adName);
        dict.put("spot", spot);
        dict.put("adUnitId", adUnitId);
        
        try
        {
            // Any event string other than rewardedClickedEvent is labelled interstitial.
            if(eventString.equals(rewardedClickedEvent))
            {
                dict.put("ad_type","rewarded_video");
            }else{
                dict.put("ad_type","interstitial");
            }
        }catch (Exception e)
        {
        }
        
        if(responseId!=null) dict.put("responseId",responseId);
        AnalyticsManager.logEvent(eventString, dict, false);
    }
    
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public static void log(String str)
    {
        Debug.log("<<AdManager>> " + str);
    }
    
    //loads an empty webView and logs how long its creation took.
    public static void loadEmptyWebView() {
        Utility.logAndRunOnUiThread("RI_AdManager_loadEmptyWebView", new Runnable() {
            @Override
            public void run()
            {
                Activity activity = (Activity) ExtensionManager.activityContext;
                // The window ignores touches while the WebView is built and is made touchable
                // again afterwards; a creation error is caught so the flag still gets cleared.
                activity.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); //Not Touchable

                long time = System.currentTimeMillis();
                try {
                    WebView webView = new WebView(((Context) ExtensionManager.activityContext));
                    webView.loadUrl("");
                }catch (Exception e) {
                    e.printStackTrace();
                }
                long diffTime = System.currentTimeMillis() - time;
                Log.d("WebView", "WebView init diff: " + (diffTime));
                // The duration in milliseconds is part of the event name itself.
                EventLogger.log("WebViewLoadingTime_"+diffTime+"ms");

                activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); //Clears NotTouchable
            }
        });
    }
    
    public static void noOp()
    {
    }
    
    public static void requestDownload(String spot)
    {
        downloadOneAdAtATime(spot);
    }
    
    public static void showAdSafely(String spot)
    {
        showAdOnUiThread(spot);
    }
    
    /**
     * Does nothing, so displayAd's checker thread tests isReady right after show.
     */
    public static void checkAdState()
    {
        noOp();
    }
    
    public static void dismissCurrentAd()
    {
        fireDismissEvent();
    }
    
    public static void showAdNow(String spot)
    {
        displayAd(spot);
    }
    
    //handles ad show
    public static void displayAd(final String spot)
    {
        try
        {
            // A download marker here fails the cast, and the Throwable catch below then resets the
            // show state.
            final Ad ad = (Ad) loadedAds.get(spot);
            if (ad != null)
            {
                Debug.log("Show " + ad.getClass().getName() + " Ad: spot = " + spot);
                final String adNetworkName = loadedAds.get(spot).getClass().getSimpleName();
                
                // Banners stay cached for repeated display; any other ad is removed so it is shown
                // once.
                if (!spot.contains("bannerAd"))
                {
                    loadedAds.remove(spot);
                }
                
                Debug.log("SHOWING AD");
                
                Debug.log("Show Ad" + ad.getClass().getSimpleName());
                try
                {
                    // Impression analytics go to displayExecutor so the UI thread only does the
                    // show.
                    displayExecutor.submit(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                DictionaryKeyValue dict = new DictionaryKeyValue();
                                dict.put("NetworkName", adNetworkName);
                                dict.put("spot", spot);
                                dict.put("mediationNetwork",ad.mediationNetwork);
                                dict.put("adUnitId",ad.adUnitId);
                                dict.put("cacheTimeInSec",ad.getCacheTimeInSec());
                                
                                String responseId = ad.responseId;
                                if(responseId != null) dict.put("responseId",responseId);
                                
                                String spot1 = spot.toLowerCase();
                                // Video is tested first here, unlike in showAd, so a spot like
                                // video_end logs a rewarded impression; every spot also logs the
                                // generic impression.
                                if (spot1.contains("video"))
                                {
                                    dict.put("adType","rewarded_video");
                                    AnalyticsManager.logEvent("ri_rewarded_impression", dict, false);
                                }else if(spot1.contains("start") || spot1.contains("middle") || spot1.contains("end")){
                                    dict.put("adType","interstitial");
                                    AnalyticsManager.logEvent("ri_interstital_impression", dict, false);
                                }
                                AnalyticsManager.logEvent("ri_ad_impression", dict, false);
                            }
                            catch (Exception e)
                            {
                                Debug.log(adNetworkName + "AdShow event failed");
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            
                String spotWithCountry = spot;
                // Same suffix rule as cacheAd, detected here from the ad's class name rather than
                // from the network name.
                if(ad.getClass().getSimpleName().toLowerCase().contains("chartboost")) {
                    spotWithCountry = spot + "__" + ExtensionManager.country;
                    Debug.log("SPOT WITH COUNTRY CODE : "+ spotWithCountry);
                }
                ad.show(spotWithCountry);
               
                // A new thread checks the ad right after show. An ad reporting not ready is
                // cancelled and the show state is reset with type others, so the interval clock is
                // not restarted.
                new Thread() {
                    public void run() {
                        try{
                            checkAdState();
                            if(ad !=null && !ad.isReady()){
                                Debug.log(spot + ":" + " AD FAILED TO SHOW (Time out) !!!!!");
                                ad.cancel();
                                setAdType(AdType.others);
                                resetShowState();
                            }
                        }catch (Exception e)
                        {
                            Debug.printError("AdManager->ad.isShown:" + spot, e);
                            Utility.logException("AdManager->ad.isShown:" + spot, e);
                        }
                    }
                }.start();
            }
            else
            {
                // No ad for the spot: resetting still gives the game its dismiss.
                resetShowState();
            }
        }
        catch (Throwable e)
        {
            resetShowState();
            Debug.printError("AdManager->showAd:" + spot, e);
            Utility.logException("AdManager->showAd:" + spot, e);
        }
    }
    
    public static AdType setAdType(AdType type) {
        currentAdType = type;
        return currentAdType;
    }
    
    public static void resetShowState()
    {
        // Only interstitial and video ends restart the interval clock that showAd checks.
        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video)
        {
            lastAdShownTime = System.currentTimeMillis();
        }
        // Without a listener no dismiss is fired and adState stays as it was.
        if (listener != null)
        {
            fireDismissEvent();
            adState = AdStates.notshowing;
        }
        // Recording paused in onAdInteraction resumes here.
        RIGamePlayRecorder.resumeRecording();
    }
    
    public static void onAdDismissedState()
    {
        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video)
        {
            lastAdShownTime = System.currentTimeMillis();
        }
        if (listener != null)
        {
            fireDismissEvent();//makes the game listener response for dismiss
            // Unlike resetShowState, this also reports onVideoSkipped and leaves the gameplay
            // recorder untouched.
            listener.onVideoSkipped();
            adState = AdStates.notshowing;
        }
    }
    
    public static void notifyAdShown()
    {
        if (listener != null)
            listener.onAdShown();
    }
    
    public static void setListener(AdManagerEvents newListener)
    {
        listener = newListener;
    }
    
    /**
     * Shuts down the executors
     */
    public static void shutdownExecutors()
    {
        // shutdownNow interrupts running tasks. The fields are nulled, so the next createExecutors
        // builds fresh pools and submissions before that fail.
        if (displayExecutor != null)
        {
            if (!displayExecutor.isShutdown())
                displayExecutor.shutdownNow();
            displayExecutor = null;
        }
        
        if (eventExecutor != null)
        {
            if (!eventExecutor.isShutdown())
                eventExecutor.shutdownNow();
            
            eventExecutor = null;
        }
        
        if (singleExecutor != null)
        {
            if (!singleExecutor.isShutdown())
                singleExecutor.shutdownNow();
            singleExecutor = null;
        }
        if (downloadExecutor != null)
        {
            if (!downloadExecutor.isShutdown())
                downloadExecutor.shutdownNow();
            downloadExecutor = null;
        }
    }
    
    public static void notifyAdLoaded(Ad ad)
    {
        // For video the interval clock restarts; the listener's onRewardGranted then fires
        // asynchronously on eventExecutor.
        if (currentAdType == AdType.video)
        {
            lastAdShownTime = System.currentTimeMillis();
        }
        
        eventExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if (getListener() != null) getListener().onRewardGranted();
            }
        });
        
    }
    
    public static void downloadAdInThread(final String spot){
        new Thread()
        {
            public void run()
            {
                if (!initialized)
                {
                    Debug.log("Admanager:" + spot + ": (waiting for init to finish)");
                }
                while (!initialized)
                {
                    Utility.sleepMillis(1000);
                }
                
                // If the config switched to one-at-a-time mode after the request, the download is
                // handed to that path instead.
                if (AppInitializeConfig.getInstance().downloadOneAdAtATime)
                {
                    requestDownload(spot);
                    return;
                }
                
                if (isAdCached(spot))
                {
                    return;
                }
                if (isAdDownloading(spot))
                {
                    return;
                }
                
                if (spot.startsWith("video"))
                { //CACHING RULES FOR VIDEOS, only one video has to be loaded at a time.
                    while (isAdDownloading("video1") || isAdCached("video1") || isAdDownloading("video2") || isAdCached("video2"))
                    {
                        Utility.sleepMillis(1000);
                        
                    }
                    
                }
                
                
                try
                {
                    // Unlike the executor path, the download runs on this same thread, so several
                    // spots can download in parallel.
                    getLoadedAds().put(spot, "");
                    downloadAdInternal(spot);
                }
                catch (Exception e)
                {
                    if (getLoadedAds().get(spot) != null)
                    {
                        getLoadedAds().remove(spot);
                    }
                    Debug.printError("AdManager->downloadAd:" + spot, e);
                    Utility.logException("AdManager->downloadAd" + spot, e);
                }
            }
        }.start();
    }
    
    public static DictionaryKeyValue getLoadedAds()
    {
        return loadedAds;
    }
    
    public static AdManagerEvents getListener()
    {
        return listener;
    }
    
    public static void registerNetworkCallback2()
    {
        // Listens for internet-capable Wi-Fi or cellular networks.
        networkRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
        networkCallback = new ConnectivityManager.NetworkCallback()
        {
            @Override
            public void onAvailable(Network network)
            {
                super.onAvailable(network);
                try
                {
                    System.out.println("INTERNET>> CONNECTED " + getRetryQueue().size());
                    // Each reconnect retries the queued spots that are neither ready nor
                    // downloading, then empties the whole queue, skipped spots included.
                    Iterator iterator = getRetryQueue().iterator();
                    while (iterator.hasNext())
                    {
                        String spot = (String) iterator.next();
                        if (!isAdCached(spot) && ! isAdDownloading(spot))
                        {
                            System.out.println("INTERNET>> Retry "+spot.toString());
                            
                            AdManager.requestAd(spot);
                        }else {
                            System.out.println("INTERNET>> SKIPPED, Already Downloading " + spot.toString());
                        }
                    }
                    getRetryQueue().clear();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onLost(Network network)
            {
                super.onLost(network);
                System.out.println("INTERNET>> DISCONNECTED");
            }
        };
        // Registration happens on the UI thread; getSystemService(Class) needs API level 23 or
        // higher.
        Utility.runOnUiThread2(new Runnable()
        {
            @Override
            public void run()
            {
                AdManager.setConnectivityManager(((Context) ExtensionManager.activityContext).getSystemService(ConnectivityManager.class));
                AdManager.getConnectivityManager().registerNetworkCallback(AdManager.getNetworkRequest(), AdManager.getNetworkCallback());
            }
        });
    }
    
    public static ConnectivityManager.NetworkCallback getNetworkCallback()
    {
        return networkCallback;
    }
    
    public static Queue getRetryQueue()
    {
        return retryQueue;
    }
    
    public static ConnectivityManager getConnectivityManager()
    {
        return connectivityManager;
    }
    
    public static ConnectivityManager setConnectivityManager(ConnectivityManager cmanager)
    {
        connectivityManager = cmanager;
        return connectivityManager;
    }
    
    public static NetworkRequest getNetworkRequest() {
        return networkRequest;
    }
    
    public enum AdType
    {
        interstitialAd, video, others;
        
        public static AdType[] getAll()
        {
            return new AdType[]{interstitialAd, video, others};
        }
    }
    
    public enum AdStates
    
    {
        showing, notshowing;
        
        public static AdStates[] getAll()
        {
            return new AdStates[]{showing, notshowing};
        }
    }
    
    /**
     * On app exit the waterfall counts that are not kept across restarts start over (when cache
     * reset on exit is on), and no ad stays marked as showing.
     */
    public static void onExit()
    {
        // resetForNewSession is applied to every spot chain and to the video chain, skipping null
        // chains.
        if (cacheResetEnabled)
        {
            if (waterfalls != null)
            {
                Object[] spots = waterfalls.keys();
                for (int i = 0; i < spots.length; i++)
                {
                    AdServerProperties[] chain = (AdServerProperties[]) waterfalls.get(spots[i]);
                    for (int j = 0; chain != null && j < chain.length; j++) chain[j].resetForNewSession();
                }
            }
            for (int j = 0; videoWaterfall != null && j < videoWaterfall.length; j++) videoWaterfall[j].resetForNewSession();
        }
        adState = AdStates.notshowing;
    }

    public static void setAdState(AdStates state)
    {
        adState = state;
    }

    /** The player came back from a native ad's landing page: the ad is over. */
    public static void onReturnFromNativeAd()
    {
        resetShowState();
    }

    public static boolean isAdShowing()
    {
        return adState == AdStates.showing;
    }

    /** Whether the ad on screen is the one of this spot. */
    public static boolean isAdShowing(String spot)
    {
        // Banner shows never set showingSpot, so a banner spot reads false here.
        return adState == AdStates.showing && spot.equals(showingSpot);
    }

    /**
     * Aliases: loaded and available both mean a ready Ad, and loading means the download marker is
     * present.
     */
    public static boolean isAdLoaded(String spot) { return isAdCached(spot); }

    public static boolean isAdAvailable(String spot) { return isAdCached(spot); }

    public static boolean isAdLoading(String spot) { return isAdDownloading(spot); }

    /**
     * Both route to requestAd, so they obey its disabled-interstitial and duplicate checks.
     */
    public static void loadAd(String spot) { requestAd(spot); }

    public static void cacheAd(String spot) { requestAd(spot); }

    public static void onAdInteraction() {
        // The click goes to the listener, and the gameplay recorder stays paused until
        // resetShowState resumes it.
        if(listener!=null) listener.onAdClicked();
        RIGamePlayRecorder.pauseRecording();
    }
    
}
