/*
 * Keeps game asset bundles, which are zip archives of map folders, available on the device. A
 * bundle is taken from a packaged or local zip, or the server is asked for its URL and MD5
 * checksum and it is downloaded with FileDownloader, checked and extracted into the local
 * "assets_bundles_extracted" folder. All state is static and shared between the render thread and
 * plain background threads: dictionaries of preloaded, preloading and foreground bundles, running
 * downloaders, and the view ids and views waiting on each bundle. restorePreloadedState must run
 * before anything touches these dictionaries; the query methods call it lazily when
 * preloadedBundles is null. ensureAssetLoaded maps an asset path to a bundle, registers the
 * pending view and starts the download, and a finished foreground download then switches to that
 * view on the render thread. A persisted use counter stamps each bundle on use, so evictOldBundles
 * can delete extracted folders that were not used recently.
 */
package com.taltavik.newgameproject;
import com.taltavik.ext_gamemanager.FileDownloader;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Every member is static, and restorePreloadedState replaces the dictionaries with new instances,
 * so callers should not keep references to them across a restore.
 */
public class AssetsBundleManager
{
    /**
     * Maps a bundle key (the path with '/' replaced by '_' and no ".zip") to its checksum. The
     * checksum is empty for bundles extracted from packaged or local zips. It is persisted as
     * "key,hash|key,hash" under "preloaded_assets_bundles".
     */
    public static DictionaryKeyValue<String, String> preloadedBundles;
    /**
     * Keys that are being extracted or downloaded. Values are always empty. An entry makes a later
     * preloadBundle call for the same key return without starting a second download.
     */
    public static DictionaryKeyValue<String, String> preloadingBundles;
    /**
     * Filled by preloadBundle when a bundle that is already preloading is asked for in the
     * foreground. downloadBundle reads it to decide whether to switch views after success and
     * whether to report a failure.
     */
    public static DictionaryKeyValue<String, String> foregroundBundles;
    /**
     * The FileDownloader running for each bundle key. preloadBundle uses it to move a download to
     * the foreground, and stopDownloads uses it to cancel.
     */
    public static DictionaryKeyValue<String, FileDownloader> downloaders;
    /**
     * Maps "<key>.zip" to the zip names of the mission bundles that follow it in missionMapPaths.
     * It is null until restorePreloadedState runs and empty until buildBundleGroups fills it.
     */
    public static DictionaryKeyValue<String, String[]> bundleDependencies;

    public static String appTitle = "SF 2";
    /**
     * The view id to switch to once a bundle finishes downloading. The first registration for a
     * bundle wins, and the entry is removed after a successful download.
     */
    public static DictionaryKeyValue<String, Integer> screenIds = new DictionaryKeyValue<>();
    /**
     * The view registered for a bundle. It is deallocated before the switch to the bundle's screen
     * id.
     */
    public static DictionaryKeyValue<String, GameView> bundleViews = new DictionaryKeyValue<>();
    /**
     * A use counter persisted under "CACHE_COUNTER". recordCacheEntry stamps bundles with it and
     * evictOldBundles compares stamps against it.
     */
    public static long cacheCounter;

    /**
     * Each entry is the path prefix of one bundle. Its key replaces '/' with '_', so
     * "maps/episode1/area01/mission06" becomes "maps_episode1_area01_mission06". The order
     * matters: buildBundleGroups treats later entries as dependencies of earlier ones, and
     * findBundleForPath returns the first match.
     */
    public static String[] missionMapPaths =
    {
            "maps/episode1/area01/mission06",
            "maps/episode1/area01/mission07",
            "maps/episode1/area01/mission08",
            "maps/episode1/area01/mission09",
            "maps/episode1/area01/mission10",
            "maps/episode1/area01/mission11",
            "maps/episode1/area01/mission12",
            "maps/episode1/area01/mission13",
            "maps/episode1/area01/mission14",
            "maps/episode1/area01/mission15",
            "maps/episode1/area01/mission16",
            "maps/episode1/area01/mission17",
            "maps/episode1/area01/mission18",
            "maps/episode1/area01/mission19",
            "maps/episode1/area01/mission20",
            "maps/episode1/area01/mission21",
            "maps/episode1/area01/mission22",
            "maps/episode1/area01/mission23",
            "maps/episode1/area01/mission24",
            "maps/episode1/area01/mission25",
            "maps/episode1/area01/mission26",
            "maps/episode1/area01/mission27",
            "maps/episode1/area01/mission28",
            "maps/episode1/area01/mission29",
            "maps/episode1/area01/mission30",
            "maps/episode1/area01/mission31",
            "maps/episode1/area01/mission32",
            "maps/episode1/area01/mission33",
            "maps/episode1/area01/mission34",
            "maps/episode1/area01/mission35",
            "maps/episode1/area01/mission36",
            "maps/episode1/area01/mission37",
            "maps/episode1/area01/mission38",
            "maps/episode1/area01/mission39",
            "maps/episode1/area01/mission40",
            "maps/episode1/area01/mission41",
            "maps/episode1/area01/mission42",
            "maps/episode1/area01/mission43",
            "maps/episode1/area01/mission44",
            "maps/episode1/area01/mission45",
            "maps/episode1/area01/mission46",
            "maps/episode1/area01/mission47",
            "maps/episode1/area01/mission48",
            "maps/episode1/area01/mission49",
            "maps/episode1/area01/mission50",
            "maps/episode1/area01/mission51",
            "maps/episode1/area01/mission52",
            "maps/episode1/area01/mission53",
            "maps/episode1/area01/mission54",
            "maps/episode1/area01/mission55",
            "maps/episode1/area01/mission56",
            "maps/episode1/area01/mission57",
            "maps/episode1/area01/mission58",
            "maps/episode1/area01/mission59",
            "maps/episode1/area01/mission60",
            "maps/episode1/area01/mission61",
            "maps/episode1/area01/mission62",
            "maps/episode1/area01/mission63",
            "maps/episode1/area01/mission64",
            "maps/episode1/area01/mission65",
            "maps/episode1/area01/mission66",
            "maps/episode1/area01/mission67",
            "maps/episode1/area01/mission68",
            "maps/episode1/area01/mission69",
            "maps/episode1/area01/mission70",
            "maps/episode1/area01/mission71",
            "maps/episode1/area01/mission72",
            "maps/episode1/area01/mission73",
            "maps/episode1/area01/mission74",
            "maps/episode1/area01/mission75",
            "maps/episode1/area01/mission76",
            "maps/episode1/area01/mission77",
            "maps/episode1/area01/mission78",
            "maps/episode1/area01/mission79",
            "maps/episode1/area01/mission80",
            "maps/episode1/area01/mission81",
            "maps/episode1/area01/mission82",
            "maps/episode1/area01/mission83",
            "maps/episode1/area01/mission84",
            "maps/episode1/area01/mission85",
            "maps/episode1/area01/mission86",
            "maps/episode1/area01/mission87",
            "maps/episode1/area01/mission88",
            "maps/episode1/area01/mission89",
            "maps/episode1/area01/mission90",
            "maps/episode1/area01/mission91",
            "maps/episode1/area01/mission92",
            "maps/episode1/area01/mission93",
            "maps/episode1/area01/mission94",
            "maps/episode1/area01/mission95",
            "maps/episode1/area01/mission96",
            "maps/episode1/area01/mission97",
            "maps/episode1/area01/mission98",
            "maps/episode1/area01/mission99",
            "maps/episode1/area01/mission100",
            "maps/episode1/area01/mission101",
            "maps/episode1/area01/mission102",
            "maps/episode1/area01/mission103",
            "maps/episode1/area01/mission104",
            "maps/episode1/area01/mission105",
            "maps/episode1/area01/mission106",
            "maps/episode1/area01/mission107",
            "maps/episode1/area01/mission108",
            "maps/episode1/area01/mission109",
            "maps/episode1/area01/mission110",
            "maps/episode1/area01/mission111",
            "maps/episode1/area01/mission112",
            "maps/episode1/area01/mission113",
            "maps/episode1/area01/mission114",
            "maps/episode1/area01/mission115",
            "maps/episode1/area01/mission116",
            "maps/episode1/area01/mission117",
            "maps/episode1/area01/mission118",
            "maps/episode1/area01/mission119",
            "maps/episode1/area01/mission120",
            "maps/episode1/area01/mission121",
            "maps/episode1/area01/mission122",
            "maps/episode1/area01/mission123",
            "maps/episode1/area01/mission124",
            "maps/episode1/area01/mission125",
            "maps/episode1/area01/mission126",
            "maps/episode1/area01/mission127",
            "maps/episode1/area01/mission128",
            "maps/episode1/area01/mission129",
            "maps/episode1/area01/mission130",
            "maps/episode1/area01/mission131",
            "maps/episode1/area01/mission132",
            "maps/episode1/area01/mission133",
            "maps/episode1/area01/mission134",
            "maps/episode1/area01/mission135",
            "maps/episode1/area01/mission136",
            "maps/episode1/area01/mission137",
            "maps/episode1/area01/mission138",
            "maps/episode1/area01/mission139",
            "maps/episode1/area01/mission140",
            "maps/episode1/area01/mission141",
            "maps/episode1/area01/mission142",
            "maps/episode1/area01/mission143",
            "maps/episode1/area01/mission144",
            "maps/episode1/area01/mission145",
            "maps/episode1/area01/mission146",
            "maps/episode1/area01/mission147",
            "maps/episode1/area01/mission148",
            "maps/episode1/area01/mission149",
            "maps/episode1/area01/mission150",
            "maps/episode1/area01/mission151",
            "maps/episode1/area01/mission152",
            "maps/episode1/area01/mission153",
            "maps/episode1/area01/mission154",
            "maps/episode1/area01/mission155",
            "maps/episode1/area01/mission156",
            "maps/episode1/area01/mission157",
            "maps/episode1/area01/mission158",
            "maps/episode1/area01/mission159",
            "maps/episode1/area01/mission160",
            "maps/episode1/area01/mission161",
            "maps/episode1/area01/mission162",
            "maps/episode1/area01/mission163",
            "maps/episode1/area01/mission164",
            "maps/episode1/area01/mission165",
            "maps/episode1/area01/mission166",
            "maps/episode1/area01/mission167",
            "maps/episode1/area01/mission168",
            "maps/episode1/area01/mission169",
            "maps/episode1/area01/mission170",
            "maps/episode1/area01/mission171",
            "maps/episode1/area01/mission172",
            "maps/episode1/area01/mission173",
            "maps/episode1/area01/mission174",
            "maps/episode1/area01/mission175",
            "maps/episode1/area01/mission176",
            "maps/episode1/area01/mission177",
            "maps/episode1/area01/mission178",
            "maps/episode1/area01/mission179",
            "maps/episode1/area01/mission180",
            "maps/episode1/area01/mission181",
            "maps/episode1/area01/mission182",
            "maps/episode1/area01/mission183",
            "maps/episode1/area01/mission184",
            "maps/episode1/area01/mission185",
            "maps/episode1/area01/mission186",
            "maps/episode1/area01/mission187",
            "maps/episode1/area01/mission188",
            "maps/episode1/area01/mission189",
            "maps/episode1/area01/mission190",
            "maps/episode1/area01/mission191",
            "maps/episode1/area01/mission192",
            "maps/episode1/area01/mission193",
            "maps/episode1/area01/mission194",
            "maps/episode1/area01/mission195",
            "maps/episode1/area01/mission196",
            "maps/episode1/area01/mission197",
            "maps/episode1/area01/mission198",
            "maps/episode1/area01/mission199",
            "maps/episode1/area01/mission200",
    };
    /**
     * The keys preloadAllBundles fetches in the background. A ".zip" suffix is optional because it
     * is stripped before use.
     */
    public static String[] defaultBundles={"maps_episode1_area01_mission06"};
    /**
     * Lets showDownloadFailure switch to its fallback view only once. The flag is reset by the
     * runnable that the switch posts, or by restorePreloadedState.
     */
    public static boolean menuPending=true;


    /**
     * Gives each mission bundle the next bundleGroupSize bundles as dependencies. missionMapPaths
     * has 195 entries, so index 0 (mission06) gets mission07 to mission16, and index 190
     * (mission196) gets only mission197 to mission200. It needs bundleDependencies to be allocated
     * by restorePreloadedState first, or the put throws a NullPointerException.
     */
    public static void buildBundleGroups() {
        for(int i=0;i<missionMapPaths.length;i++)
        {
            String key=missionMapPaths[i].replace("/","_");
            // The array size is the smaller of bundleGroupSize and the number of entries left. For
            // the last index it is 0, so mission200 gets an empty array.
            String [] dependancies=new String[(bundleGroupSize<=missionMapPaths.length-i-1? bundleGroupSize : missionMapPaths.length - i - 1)];
            for(int j=1;j<=bundleGroupSize;j++)
            {
                // Because the array is sized to the entries left, this break keeps j - 1 inside
                // the array.
                if(i+j>=missionMapPaths.length)
                    break;
                try {
                    dependancies[j - 1] = missionMapPaths[i + j].replace("/", "_") + ".zip";
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // The key carries ".zip", which matches the bundle + ".zip" lookups in
            // ensureAssetLoaded.
            bundleDependencies.put(key+".zip",dependancies);
        }
    }
    /**
     * Resets all runtime bundle state and reloads the use counter. It rebuilds preloadedBundles
     * from storage only when the extracted folder still exists.
     */
    public static void restorePreloadedState() {
        // Writes the stored counter, or "0", back to storage so the key exists after the first
        // run.
        Storage.save("CACHE_COUNTER",""+Storage.load("CACHE_COUNTER","0"));

        // A stored value that is not an integer throws NumberFormatException here, before any
        // dictionary is allocated.
        cacheCounter=Integer.parseInt(Storage.load("CACHE_COUNTER","0"));

        // Clears the shared cancel flag that stopDownloads and showDownloadFailure may have left
        // set, so new downloads are not aborted.
        FileDownloader.cancelled=false;
        menuPending=true;
        foregroundBundles = new DictionaryKeyValue<>();
        preloadedBundles = new DictionaryKeyValue<>();
        preloadingBundles = new DictionaryKeyValue<>();
        DictionaryKeyValue<String, GameView> bundleViews = new DictionaryKeyValue<>();
        downloaders = new DictionaryKeyValue<>();
        bundleDependencies = new DictionaryKeyValue<>();

        // Null means no bundle list was ever saved. In that case preloadedBundles stays empty and
        // every bundle is fetched again.
        String bundles = Storage.load("preloaded_assets_bundles", null);
        String originalBundle=Game.bundleName;
        // The stored list is trusted only if the extracted folder exists. If the folder was
        // deleted, the list is ignored.
        if (bundles != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String[] entries = Utility.splitString(bundles, "\\|");
            String bundle=null;int length=entries.length;
          String[] bundleNames = new String[length];
            if (entries.length > 0) {
                bundle = "";
                for (int i = 0; i < entries.length; i++) {
                    String[] temp = Utility.splitString(entries[i], ",");
                    // Entries without a comma are skipped and leave null in bundleNames. For
                    // "a,h1|b", only a is restored.
                    if (1 < temp.length) {
                        String hash = temp[1];
                        preloadedBundles.put(temp[0], hash);
                        bundleNames[i] = temp[0];
                        if (i != entries.length - 1)
                            bundle = bundle + temp[0] + ".zip|";
                        else
                            bundle = bundle + temp[0] + ".zip";
                    }
                }
            }

            // Drop preloaded bundles whose stored hash no longer matches the expected one
            if(originalBundle != null && !originalBundle.equalsIgnoreCase("Bundle Name not defined") && !originalBundle.equalsIgnoreCase("") && !originalBundle.equalsIgnoreCase("null")) {
                // Game.bundleName is a comma list of expected hashes, compared by position with
                // the stored entries. With stored "a,h1|b,h2" and bundleName "h1,x", a stays and b
                // is dropped. Entries past the end of the list are compared with "", so only those
                // with an empty stored hash stay.
                String[] bundlesNeeded = Utility.splitString(originalBundle, ",");
                for (int i = 0; i < bundleNames.length; i++) {
                    if (preloadedBundles.containsKey(bundleNames[i])) {
                        String newHashValue = "";
                        if (i < bundlesNeeded.length)
                            newHashValue = bundlesNeeded[i];
                        if (!preloadedBundles.get(bundleNames[i]).equals(newHashValue))
                            preloadedBundles.remove(bundleNames[i]);
                    }
                }
            }
        }
    }

    /**
     * Lazily restores state first. It matches only normalized keys, without ".zip" and with '_'
     * instead of '/'.
     */
    public static boolean isPreloaded(String bundleName) {
        if(preloadedBundles == null)
            restorePreloadedState();
        return preloadedBundles.containsKey(bundleName);
    }
    /**
     * Uses the same lazy restore, triggered by preloadedBundles being null, before it reads
     * preloadingBundles.
     */
    public static boolean isPreloading(String bundleName) {
        if(preloadedBundles == null)
            restorePreloadedState();
        return preloadingBundles.containsKey(bundleName);
    }



    /**
     * The number of following mission bundles that buildBundleGroups lists as dependencies of each
     * bundle. The static initializer sets it to 10.
     */
    public static int bundleGroupSize;

    static {
        new ArrayList<>();
        bundleGroupSize = 10;
    }

    /**
     * Records a finished bundle by posting to the libGDX render thread, so the entry appears in
     * preloadedBundles only when that runnable runs. The Thread object is never started; the
     * render thread just calls its run method. The whole map is rewritten to storage each time.
     */
    public static void addPreloadedBundle(final String bundleName,final String value)
    {
        Gdx.app.postRunnable(new Thread(new Runnable() {
            @Override
            public void run() {
                preloadedBundles.put(bundleName,value);
                Object[] keys=preloadedBundles.getKeys();
                String data="";
                Object[] values=preloadedBundles.getValues();
                // Serializes every entry as "key,hash|". For {a:"", b:"h"} this gives "a,|b,h|". A
                // missing value is written as an empty hash.
                int max=keys.length;
                for(int i=0;i<max;i++)
                {
                    String temp="";
                    if(i<values.length)
                        temp=values[i].toString();
                    data+=keys[i]+","+temp+"|";
                }
                // Drops the trailing '|'. The map is never empty here because an entry was just
                // put.
                Storage.save("preloaded_assets_bundles",data.substring(0,data.length()-1));
            }
        }));
    }


    /**
     * Returns true only when the bundle is already preloaded, or when it was just extracted from a
     * packaged or local zip. It returns false while the bundle is preloading, after starting an
     * async download, after a synchronous download (even one that succeeds), and on exceptions.
     */
    public static boolean preloadBundle(String bundle,boolean onBackground,boolean async)
    {
        if(preloadedBundles == null)
            restorePreloadedState();

        // Every ".zip" is removed and then '/' becomes '_'. "maps/episode1/area01/mission07.zip"
        // gives the bundle "maps/episode1/area01/mission07" and the key
        // "maps_episode1_area01_mission07".
        bundle=bundle.replace(".zip","");
        final String key=bundle.replace("/", "_");

        try
        {

            if(isPreloaded(key))
            {
                System.out.println("Asset Bundle already preloaded:"+key);
                return true;
            }
            // A request for a bundle that is already preloading never starts a second download. A
            // foreground request only promotes the existing one.
            if(preloadingBundles.containsKey(key))
            {
                if(!onBackground)
                {
                    // Requested in foreground: track it and move its running download to the foreground
                    foregroundBundles.put(bundle,bundle);
                    // The downloader may not be registered yet if the download thread has not
                    // reached downloaders.put. Then only the foregroundBundles entry marks the
                    // request.
                    FileDownloader downloader=downloaders.get(key);
                    if(downloader!=null)
                        downloader.setBackground(key,false);
                    System.out.println("Preloading on foregroud:"+key);
                }
                System.out.println("Asset Bundle already preloading:"+key);
                return false;
            }
            System.out.println("Preloading Asset bundle:"+key);
            // The key is marked before any file work, so concurrent calls see it at once. It is
            // removed on each successful extraction path, and downloadBundle removes it when it
            // ends.
            preloadingBundles.put(key,"");

                FileHandle file;
            // The packaged zip is tried first. A bundle extracted from it is recorded with an
            // empty hash. If extraction fails, the code falls through to the local zip and then to
            // a download.
            file=Gdx.files.internal("assets_bundles/" +bundle+".zip");
            if(file.exists())
            {
                System.out.println("Asset bundle found in internal storage: "+bundle);
                if(!isPreloaded(key))
                {
                    if(unzipBundle(file,Gdx.files.getLocalStoragePath()+ File.separator+"assets_bundles_extracted"+File.separator))
                    {
                        addPreloadedBundle(key,"");
                        preloadingBundles.remove(key);
                        return true;
                    }
                    else
                        System.out.println("Asset bundle unzip failed: "+bundle);
                }
            }
            // A local zip left by an earlier download. It is deleted after a successful
            // extraction, since the extracted files replace it.
            file=Gdx.files.local("assets_bundles/"+bundle+".zip");
            if(file.exists())
            {
                System.out.println("Asset bundle found in local storage: "+bundle);
                if(!isPreloaded(key))
                {
                    if (unzipBundle(file,Gdx.files.getLocalStoragePath()+ File.separator+"assets_bundles_extracted"+File.separator)){
                        addPreloadedBundle(key,"");
                        file.delete();
                        preloadingBundles.remove(key);
                        return true;
                    }

                }
                // Reached when extraction fails, and also when the key already shows as preloaded.
                // In both cases the zip is deleted, so a new download can write a fresh copy.
                System.out.println("Asset bundle unzip failed, deleting...: "+bundle);

                file.delete();
            }


                // Async mode returns false at once. The new thread downloads the bundle and then
                // clears the preloading mark.
                if(async)
                {
                    final boolean background=onBackground;
                    final String bundleName=bundle;
                     new Thread(new Runnable() {

                            @Override
                            public void run() {
                            downloadBundleOnThread(bundleName, key, background);
                            getPreloadingBundles().remove(key);
                        }
                        }).start();
                }
                else
                {
                    // The synchronous path blocks the caller for the whole download, up to three
                    // attempts with 3-second pauses between them.
                    downloadBundle(bundle,key,onBackground);
                }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns the live shared map, not a copy. The async download thread in preloadBundle removes
     * its key through this getter.
     */
    public static DictionaryKeyValue getPreloadingBundles()
    {
        return preloadingBundles;
    }
    public static DictionaryKeyValue getBundleViews()
    {
        return bundleViews;
    }
    /**
     * Delegates to stopDownloads, which cancels every registered downloader, not only the named
     * one.
     */
    public static void cancelDownloads(String bundle)
    {
        stopDownloads(bundle);
    }
    public static DictionaryKeyValue getDownloaders()
    {
        return downloaders;
    }
    /**
     * Records the view id and the view for a bundle. Existing entries are kept, so the first
     * registration wins. It then starts a foreground, asynchronous preload of the bundle.
     */
    public static void registerGameView(String bundle,int screenId,GameView view,boolean async)
    {
        if(screenId!=-1)
        {
            if(!screenIds.containsKey(bundle))
                screenIds.put(bundle,screenId);
        }
        if(view!=null)
        {
            if(!bundleViews.containsKey(bundle))
                bundleViews.put(bundle,view);
        }
        AssetsBundleManager.preloadIfNeeded(bundle,false,true);
    }
    /**
     * Extracts every entry of the zip under unzipDir. It returns false as soon as an entry
     * resolves outside that folder, or a folder cannot be created; files already written stay on
     * disk. Otherwise it returns true only if at least one file entry was written. A zip with only
     * directories gives false, and an IOException midway returns whatever was extracted up to that
     * point.
     */
    public static boolean unzipBundle(FileHandle zipFile, String unzipDir)
    {
        File d=new File(unzipDir);
        if(!d.exists())
            d.mkdirs();
        boolean extracted = false;
        byte[] buf = new byte[1024];
        ZipEntry entry;
        try {
            String baseCanonical = d.getCanonicalPath();
            // The trailing separator makes a base of "/data/ext" reject "/data/ext2/x", which a
            // plain prefix test would let through.
            String basePrefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
            ZipInputStream zin = new ZipInputStream(zipFile.read());
            entry = zin.getNextEntry();
            while (entry != null) {
                String name = entry.getName();
                // Backslash separators are turned into '/', so archives built on Windows still
                // produce nested folders.
                name = name.replace("\\", "/");
                File newFile = new File(unzipDir, name);
                String newCanonical = newFile.getCanonicalPath();
                if (!newCanonical.equals(baseCanonical) && !newCanonical.startsWith(basePrefix)) {
                    zin.close();
                    return false;
                }
                // Folder entries create their own folder, and file entries create their parent
                // folder. Either creation failing aborts the extraction.
                File dir = entry.isDirectory() ? newFile : newFile.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    return false;
                if (entry.isDirectory()) {
                    zin.closeEntry();
                    entry = zin.getNextEntry();
                    continue;
                }
                // Existing files at the target path are overwritten.
                FileOutputStream fileoutputstream = new FileOutputStream(newFile);
                int n;
                while ((n = zin.read(buf)) > 0)
                    fileoutputstream.write(buf, 0, n);
                fileoutputstream.close();
                extracted = true;
                zin.closeEntry();
                entry = zin.getNextEntry();
            }//while
            zin.closeEntry();
            zin.close();
            zipFile.read().close();
        }//try
        catch (IOException e) {
            e.printStackTrace();
        }
        return extracted;
    }



    /**
     * Only delegates. The caller, the async branch of preloadBundle, supplies the thread.
     */
    public static void downloadBundleOnThread(String bundle,String key,boolean onBackground)
    {
        downloadBundle(bundle,key,onBackground);
    }
    /**
     * Makes up to three attempts. Each attempt checks the network, asks the server for the
     * bundle's URL, checksum and size, downloads the zip, checks its MD5 and extracts it. Success
     * records the checksum and may switch views. A failed extraction or an exception ends the loop
     * at once. A null response or a bad checksum moves on to the next attempt after 3 seconds.
     */
    public static void downloadBundle(String bundle,String key,boolean onBackground)
    {
        final String bundleName=bundle;

        int tries=3;
        // Set once the downloaded bundle was unzipped or its unzip failure was already reported
        boolean handled=false;
        String comment="";
        while(true)
        {
            comment="";
            // handled and comment are reset each pass, so the final failure report sees only the
            // last attempt's result.
            handled=false;
            if(tries<=0)
                break;
            try {
                if (com.taltavik.riextensions.utilities.Utility.isNetworkAvailable()) {

                    // Non-desktop builds send the device parameters as a query string. Desktop
                    // sends a fixed string.
                    String args = (Gdx.app.getType() != Application.ApplicationType.Desktop)
                            ? com.taltavik.riextensions.utilities.Utility.buildQueryString(com.taltavik.riextensions.utilities.Utility.getDeviceParameters(false))
                            : "&packageName=com.example.app&appVersion=41";

                    // A null response skips the download and goes to the retry accounting below.
                    String serverResponse=PlatformService.sendRequest("https://assets.example/RemoteAssets/getAssetBundle.php", args+"&bundleName="+bundleName+".zip");
                    if(serverResponse!=null)
                    {

                        JsonReader reader = new JsonReader();
                        // JsonValue.getString and getLong throw when a field is missing. The outer
                        // catch then ends all attempts.
                        JsonValue json = reader.parse(serverResponse);
                        String fileUrl = json.getString("url");
                        String checkSum=json.getString("checksum");
                        long fileSize=json.getLong("filesize");
                        FileDownloader downloader=new FileDownloader(1);
                        // Foreground downloads get a different mode value on their downloader.
                        if(!onBackground)
                            downloader.mode = 3;
                        // Registered before the download starts, so preloadBundle can move it to
                        // the foreground and stopDownloads can cancel it meanwhile.
                        downloaders.put(key,downloader);
                        downloader.download(bundleName,fileUrl, Gdx.files.local("assets_bundles/"+bundleName+".zip"),fileSize,onBackground);

                        // The zip is read right after download returns. A cancelled or partial
                        // file fails the checksum test below.
                        FileHandle downloadedBundle=Gdx.files.local("assets_bundles/"+bundleName+".zip");
                        boolean bundleCorrect=false;
                        try
                        {
                            // computeChecksum returns "" on a read failure, which does not match a
                            // 32-character MD5 checksum.
                            bundleCorrect=computeChecksum(downloadedBundle).equals(checkSum);
                        }
                        catch(GdxRuntimeException ex)
                        {
                            ex.printStackTrace();
                            bundleCorrect=false;
                        }
                        // A bad file is deleted on a background thread. The code then falls
                        // through to the retry accounting.
                        if(!bundleCorrect)
                        {
                            System.out.println("Incorrect bundle checksum: "+computeChecksum(downloadedBundle)+" :"+bundleName);
                            deleteFileWithRetries(downloadedBundle);
                        }
                        else if(downloadedBundle.exists() && bundleCorrect)
                        {
                            System.out.println("Asset bundle found in remote storage: "+bundleName);
                            boolean unzipped=unzipBundle(downloadedBundle,Gdx.files.getLocalStoragePath()+"assets_bundles_extracted/");
                            if(unzipped)
                            {
                                // Storing the server checksum as the hash lets
                                // restorePreloadedState compare it later against Game.bundleName.
                                addPreloadedBundle(key, checkSum);
                                deleteFileWithRetries(downloadedBundle);
                                preloadingBundles.remove(key);

                                // With no view id registered, the bundle is done without a view
                                // switch. handled keeps the final block from reporting a failure.
                                if (screenIds.get(key) == null) {
                                    comment = "noViewToSet";
                                    handled = true;
                                    break;
                                }
                                final int viewId = screenIds.get(key);
                                // The switch happens only for a real id, and only when this was a
                                // foreground download or preloadBundle later promoted it to the
                                // foreground.
                                if (viewId != -1 && (!onBackground || foregroundBundles.containsKey(key))) {
                                    System.out.println("Setting gameView:" + viewId);

                                    PlatformService.prepareViewSwitch();

                                    // On the render thread: deallocate the bundle's view, cancel
                                    // every running download (cancelDownloads("") reaches all
                                    // downloaders), dispose the shared lists, then show the view.
                                    // Each step is guarded, so a failure still reaches
                                    // Game.setGameView.
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            GameView gameView = bundleViews.get(key);
                                            try {
                                                if (gameView != null) {
                                                    gameView.deallocate();

                                                }
                                                bundleViews.remove(key);
                                                cancelDownloads("");

                                                downloaders.remove(key);

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            try {
                                                ListsToDisposeLists.disposeAll();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            Game.setGameView(viewId);


                                        }

                                    });
                                }
                                // Runs whether or not a switch was posted. It clears the
                                // foreground mark and the screen id, so a later download of this
                                // key does not switch again.
                                try {
                                    foregroundBundles.remove(key);
                                    screenIds.remove(key);
                                    comment = "unzipSuccess";
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    comment = "";
                                }
                                handled = true;
                                break;

                            } else {
                                // Extraction failed: delete the zip and report reason 1 to
                                // foreground callers. There is no retry, because the loop breaks.
                                try {
                                    deleteFileWithRetries(downloadedBundle);
                                    preloadingBundles.remove(key);
                                    System.out.println("unzip failed.." + key + " is On bg " + onBackground);
                                    if (!onBackground)
                                        showDownloadFailure(key, 1, "");
                                    downloaders.remove(key);
                                    comment = "unzipFailed";
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    comment = "";
                                }
                                handled = true;
                                break;
                            }
                        }
                    }

                    // Reached after a null response or a bad checksum. With tries at 3, the loop
                    // sleeps and tries again. On the third attempt, with tries at 1, it reports
                    // reason 2 to foreground callers, with the server response in the details.
                    if (tries <= 1) {
                        System.out.println("Max tries over..but internet is connected" + key + " is On bg " + onBackground);
                        if (!onBackground)
                            showDownloadFailure(key, 2,"serverResponse_"+serverResponse);
                        comment = "triesOver";
                        break;
                    }


                } else if (tries <= 1) {
                    // On the last attempt with no network, it reports reason 3 to foreground
                    // callers and stops.
                    System.out.println("Max tries over..no internet" + key + " is On bg " + onBackground);
                    if (!onBackground)
                        showDownloadFailure(key, 3, "");
                    comment = "noInternet";
                    break;
                }

                // Printed after each failed attempt that still has tries left, whatever its text
                // says.
                System.out.println("Max tries over.." + key + " is On bg " + onBackground);
                tries--;
                if (tries > 0)
                    PlatformService.sleep(3000);
            } catch (Exception e) {
                // Any exception, including a missing JSON field or a failing request, ends all
                // attempts with an empty comment.
                e.printStackTrace();
                comment = "";
                break;
            }
        }
        // A bundle that was promoted to the foreground and did not end in a handled extraction
        // gets a reason 4 report. The report carries the last comment, such as "triesOver" or
        // "noInternet".
        if(foregroundBundles.containsKey(key) && !handled)
        {
            downloaders.remove(key);
            foregroundBundles.remove(key);
            showDownloadFailure(key,4,comment);
        }
        // The preloading mark is always cleared, so a later request can start a new download.
        preloadingBundles.remove(key);
    }
    /**
     * Returns the lowercase hex MD5 of the file, always 32 characters, or "" if any exception
     * occurs, for example when the file is missing.
     */
    public static String computeChecksum(FileHandle file) {
        try {
            byte[] buffer = new byte[16384];
            MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            InputStream is = file.read();
            int nRead;
            while ((nRead = is.read(buffer)) > 0) {
                md.update(buffer, 0, nRead);
            }
            byte[] byt = md.digest();

            // Signum 1 keeps the number positive. BigInteger drops leading zeros, so a digest
            // starting with byte 0x00 gives 30 hex characters before padding.
            BigInteger bigInt = new BigInteger(1, byt);
            String hash = bigInt.toString(16);
            // Zero pad to the full 32 hex chars.
            while (hash.length() < 32) {
                hash = "0" + hash;
            }
            is.close();
            return hash;
        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * The isPreloaded test uses the raw name. A name with ".zip" or slashes never matches, but
     * preloadBundle normalizes it and returns early if the bundle is already preloaded.
     */
    public static void preloadIfNeeded(String bundleName,boolean onBackground,boolean async) {
        if(!isPreloaded(bundleName)) {
            preloadBundle(bundleName, onBackground,async);
        }
    }
    /**
     * Reason codes from downloadBundle are 1 for a failed extraction, 2 for used-up attempts with
     * the network up, 3 for no network, and 4 for an unhandled foreground bundle. Every downloader
     * is cancelled first. While menuPending is set, the current view is torn down, view 505 is
     * shown with a message, and a "downloadFailed" analytics event is logged.
     */
    public static void showDownloadFailure(final String bundle,final int reason,final String details) {
        stopDownloads(bundle);
        if(menuPending)
        {
            menuPending=false;
            System.out.println("Setting gameView:Menu View");
            PlatformService.prepareViewSwitch();
            // If view 505 is already showing, the flag is restored and nothing else happens: no
            // message and no analytics event.
            if(GameManager.currentView != null && GameManager.currentView.viewId == 505)
            {
                menuPending=true;
                return ;
            }
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameView gameView = GameManager.currentView;
                    GameManager.currentView = null;
                    if (gameView != null)
                        gameView.deallocate();
                    ViewDownloader.setTimeScale(0.0f);

                    try {
                        ListsToDisposeLists.disposeAll();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Game.setGameView(505);
                    // menuPending is restored only once this runnable has run. Failures reported
                    // between the post and the run are dropped.
                    setMenuPending(true);

                    PlatformService.showMessage("No Internet Connection", "Please check your internet connection and try again later. ");
                    DictionaryKeyValue dict=new DictionaryKeyValue();
                    dict.put("reason",reason);
                    dict.put("bundle",bundle);
                    dict.put("details",details);
                    AnalyticsManager.logEvent("downloadFailed", dict, false);
                }

            });
        }
    }
    /**
     * Cancels every registered downloader whatever the argument is, then removes only the named
     * key. The other cancelled downloaders stay in the map. It does nothing before
     * restorePreloadedState has allocated the map.
     */
    public static void stopDownloads(String bundle)
    {
        if(downloaders!=null)
        {
            for(Object key:downloaders.getKeys())
            {
                FileDownloader downloader=downloaders.get((String) key);
                if(downloader!=null)
                    downloader.cancel(false);
            }
            downloaders.remove(bundle);
        }
    }
    /**
     * Returns the value just assigned.
     */
    public static boolean setMenuPending(boolean value)
    {
        return menuPending=value;
    }


    /**
     * Calls preloadBundle synchronously up to three times, 3 seconds apart, and stops on the first
     * true. If all three return false, tries ends at 0 and the failure is logged. Because
     * preloadBundle also returns false after a synchronous download and while another call is
     * preloading the same key, the loop can run all three times even if the download succeeded.
     */
    public static void preloadBundleWithRetries(String bundle, boolean onBackground) {
        if(!isBundlePreloaded(bundle)) {
            int tries = 3;
            while(true) {
                if (tries > 0 ) {
                    if(preloadBundle(bundle,onBackground,false))
                        break;
                }
                else
                    break;

                tries--;
                if (tries > 0)
                    PlatformService.sleep(3000);
            }
            if(tries==0)
                System.out.println("Assets bundle preloading failed: "+bundle);
        }
    }
    /**
     * Deletes each stored bundle's folder, then the whole extracted folder and the stored list.
     * The whole folder is deleted even when the list is missing or the per-bundle deletes failed.
     */
    public static void deleteAllBundles() {
        String bundles = Storage.load("preloaded_assets_bundles", null);
        if (bundles != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String[] bundleNames = bundles.split("\\|");
            for(int i = 0;i<bundleNames.length;i++) {
                String bundleWithHash = bundleNames[i];
                String[] bundleData = bundleWithHash.split(",");
                // Only the key before the comma is used. deleteBundle turns it back into a folder
                // path.
                String bundle = bundleData[0];
                try{
                    deleteBundle(bundle);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }//for
        }

        try{
            FileHandle cacheFolderFile=Gdx.files.local("assets_bundles_extracted");
            if(cacheFolderFile.exists())
                cacheFolderFile.deleteDirectory();
            Storage.remove("preloaded_assets_bundles");
            System.out.println("FILE>>>  Deleting ALL FILES...................................");

        }catch(Exception ex){
            System.out.println("FILE>>> ERROR.... Deleting ALL FILES...................................");
            ex.printStackTrace();
        }

    }
    /**
     * Does nothing until restorePreloadedState has created preloadedBundles. Building the
     * dependency groups here is what lets ensureAssetLoaded find any dependencies. The default
     * bundles are then preloaded one after another on a single background thread, each with
     * preloadBundleWithRetries.
     */
    public static void preloadAllBundles() {
        if(preloadedBundles==null)
            return;
        buildBundleGroups();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for(int i = 0;i<getDefaultBundles().length;i++) {
                        String bundle=getDefaultBundles()[i].replace(".zip","");
                        if(!isBundlePreloaded(bundle))
                            requestPreload(bundle,true);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }

            }
        }).start();

    }
    public static boolean isBundlePreloaded(String bundle) {
        return isPreloaded(bundle);
    }
    public static void recordBundleUse(String bundleName) {
        recordCacheEntry(bundleName);
    }
    public static String[] getDefaultBundles() {
        return defaultBundles;
    }
    public static void requestPreload(String bundleName,boolean onBackground) {
        preloadBundleWithRetries(bundleName,onBackground);
    }

    /**
     * On a new thread, maps the path to its bundle, stamps the bundle's use, and evicts bundles
     * unused for more than Game.bundleCacheLimit counter steps. Paths outside the mission list
     * return early. Any Throwable is only logged.
     */
    public static void prepareBundle(final String view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    String key=AssetsBundleManager.getBundleForPath(view);
                    if(key == null)
                        return;
                    AssetsBundleManager.recordBundleUse(key);
                    AssetsBundleManager.evictOldBundles(Game.bundleCacheLimit,key);
                }
                catch(Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Turns the key back into a folder by replacing every '_' with '/'.
     * "maps_episode1_area01_mission06" becomes "maps/episode1/area01/mission06". It tries the
     * delete up to three times, 5 ms apart. The map entry is removed and saved even if the folder
     * remains.
     */
    public static void deleteBundle(String bundle) {
        try {

            FileHandle cacheFolderFile = Gdx.files.local("assets_bundles_extracted/" + bundle.replace("_", "/"));
            int c = 0;
            while (cacheFolderFile.exists() && c < 3) {
                c++;
                PlatformService.sleep(5);
                System.out.println("Deleting: " + bundle);
                cacheFolderFile.deleteDirectory();
            }
            preloadedBundles.remove(bundle);
            savePreloadedBundles();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    // Stores the cache counter at which the bundle was last used
    public static void recordCacheEntry(String bundle) {
        String value=Storage.load("bundle_cache_counter","");
        String[] entries=value.split(",");

        boolean bundleCounterUpdated=false;
        boolean counterUpdated =true;
        for(int i=0;i<entries.length;i++)
        {
            // With an empty stored value, split gives one empty entry. It never equals a bundle
            // key, so index 1 is never read for it.
            if(entries[i].split("\\|")[0].equals(bundle)) {
                if (Integer.parseInt(entries[i].split("\\|")[1]) != getCacheCounter()-1){
                    entries[i] = bundle + "|" + getCacheCounter();
                    bundleCounterUpdated = true;
                    counterUpdated=true;
                    break;
                }
                else{
                    bundleCounterUpdated = true;
                    counterUpdated=false;
                    break;
                }
            }
        }
        String temp="";
        for(int i=0;i<entries.length;i++)
        {
            temp+=entries[i];
            if(i != entries.length-1)
                temp+=",";
        }
        if(!bundleCounterUpdated) {
            // The comma is skipped only when nothing was stored, so the first entry has no leading
            // separator.
            if (!value.equals(""))
                temp += ",";
            temp += bundle + "|" + getCacheCounter();
        }

        Storage.save("bundle_cache_counter",temp);
        if(counterUpdated)
            incrementCacheCounter();

    }

    /**
     * Deletes the bundles whose stamp is below counter - screenDepth and that isDependencyOf does
     * not report for view, then saves the remaining entries. With counter 10 and depth 3,
     * "a|6,b|8" loses a and keeps b. The bundle stamped just before by recordCacheEntry has a
     * stamp of counter - 1, so it survives any screenDepth of 1 or more.
     */
    public static void evictOldBundles(int screenDepth,  String view) {
        String value="";
        try{
            value=Storage.load("bundle_cache_counter","");
            if(!value.equals(""))
            {
                String[] entries=value.split(",");
                for(int i=0;i<entries.length;i++)
                {
                    if(Integer.parseInt(entries[i].split("\\|")[1]) < getCacheCounter()- screenDepth &&
                            !AssetsBundleManager.isDependencyOf(view,entries[i].split("\\|")[0])){
                        deleteBundle(entries[i].split("\\|")[0]);
                        // A null marks the entry to leave out when the string is rebuilt below.
                        entries[i]=null;
                    }
                }

                value="";
                for(int i=0;i<entries.length;i++)
                {
                    if(entries[i]!=null)
                    {
                        value+=entries[i];
                        if((entries.length-1)!=i)
                            value+=",";
                    }
                }


                Storage.save("bundle_cache_counter", value);
            }
        }

        catch(Exception ex)
        {
            ex.printStackTrace();

        }

    }


    /**
     * Deletes on a background thread, up to ten attempts with 3 seconds between failed ones. The
     * method returns at once, so callers cannot assume the file is gone when it returns.
     */
    public static void deleteFileWithRetries(final FileHandle file) {
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                int c=0;
                while(file.exists() && c<10) {
                    c++;
                    file.delete();
                    if(file.exists())
                        PlatformService.sleep(3000);
                }
                System.out.println("MAX TRIES = "+c+" "+file.file().getPath());
            }
        });

        thread.start();

    }
    /**
     * Looks up bundlePath exactly as given in bundleDependencies, whose keys end in ".zip", and
     * compares the entries with equals. A missing list or any exception gives false.
     */
    public static boolean isDependencyOf(String bundlePath, String bundle) {
        try {
            String[] deps = bundleDependencies.get(bundlePath);
            if(deps == null)
                return false;

            for (int i = 0; i < deps.length; i++) {
                if (deps[i].equals(bundle))
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static String getBundleForPath(String view) {
        return findBundleForPath(view);
    }

    /**
     * A packaged internal file wins. Otherwise the path is resolved under the local extracted
     * folder, and both branches of the bundle test return the same path.
     */
    public static FileHandle getAssetFile(String path)
    {
        if(preloadedBundles == null)
            restorePreloadedState();
        FileHandle file=Gdx.files.internal(path);
        if(file.exists())
            return file;
        String bundle=findBundleForPath(path);
        if(bundle==null)
        {
            return Gdx.files.local("assets_bundles_extracted/"+path);
        }
        else
            return Gdx.files.local("assets_bundles_extracted/"+path);
    }

    /**
     * Returns false when the asset is packaged or its bundle is preloaded, and true when the
     * caller has to wait. It also returns true for paths that map to no bundle, after a log line.
     * While the bundle is missing, it registers the pending view and starts the download.
     */
    public static boolean ensureAssetLoaded(String path)
    {
        if(preloadedBundles == null)
            restorePreloadedState();
        FileHandle file=Gdx.files.internal(path);
        if(file.exists())
            return false;
        String bundle=findBundleForPath(path);
        if(bundle==null)
        {
            System.out.println("This file is missing from bundles please add it"+path);

            return true;
        }
        else {
            // The key is turned back into a folder path. If a bundle recorded as preloaded has no
            // folder, its record is dropped and saved, so the bundle is downloaded again.
            file=Gdx.files.local("assets_bundles_extracted/"+bundle.replace("_","/").replace("Scene/","Scene_"));
            if (!file.exists()) {
                if (isPreloaded(bundle)) {

                    preloadedBundles.remove(bundle);
                    Object[] keys = preloadedBundles.getKeys();
                    String data = "";
                    Object[] values = preloadedBundles.getValues();
                    int max = keys.length;
                    for (int i = 0; i < max; i++) {
                        String temp = "";
                        if (i < values.length)
                            temp = values[i].toString();
                        data += keys[i] + "," + temp + "|";
                    }
                    // Unlike addPreloadedBundle, the map can be empty here after the removal, so
                    // the substring is guarded.
                    Storage.save("preloaded_assets_bundles", data.isEmpty() ? data : data.substring(0, data.length() - 1));
                }
            }

            if (!isPreloaded(bundle)) {
                // A pending view id is bound to this bundle through registerGameView, so a
                // finished foreground download switches to it. It is then cleared so later assets
                // do not register it again.
                int screenId=GameManager.pendingViewId;
                if(screenId != -1)
                {
                    registerGameView(bundle, screenId, GameManager.currentView, true);
                    GameManager.pendingViewId = -1;
                    GameView gameView = GameManager.currentView;
                    if (gameView != null) {
                        // A current view is replaced by view 999 only when its id is 500 and the
                        // gameplay screen id is 400. Any other current view is left running. The
                        // loading progress is carried over as the time scale.
                        if (gameView.viewId == 500 &&  ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.screenId == 400) {
                            ScreenLoading loadingScreen = (ScreenLoading) ViewGameplay.currentScreen;
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    GameView gameView = GameManager.currentView;
                                    GameManager.currentView = null;

                                    if (gameView != null) {
                                        gameView.deallocate();
                                    } else {
                                        System.out.println("WEW");
                                    }
                                    System.gc();
                                    Game.setGameView(999);

                                    ViewDownloader.setTimeScale(ScreenLoading.loadProgress);

                                }
                            });
                        }
                    } else {
                        // With no current view, Game.activeView is deallocated and the shared
                        // lists are disposed before view 999 is set.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {

                                GameView activeView = Game.activeView;
                                if (activeView != null) {
                                    activeView.deallocate();
                                }
                                try {
                                    ListsToDisposeLists.disposeAll();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                Game.setGameView(999);

                            }
                        });
                    }
                }
                else
                    registerGameView(bundle, -1,null, true);
                // The dependency zip names still carry ".zip". preloadBundle strips it and returns
                // early for bundles that are already preloaded or preloading. Dependencies start
                // only while the requested bundle itself is not in preloadingBundles.
                String[] deps = bundleDependencies.get(bundle + ".zip");
                if (deps != null) {
                    for (int i = 0; i < deps.length; i++)
                        if (!isPreloaded(deps[i]) && !isPreloading(bundle)) {
                            Debug.log("Is Preloaded "  + isPreloaded(bundle) +
                                    " Is Preloading" +  isPreloading(bundle));
                            AssetsBundleManager.preloadIfNeeded(deps[i], true, true);
                        }
                }
                // The bundle is not preloaded yet, so the caller has to wait.
                return true;
            } else {

                // The bundle is preloaded. Its following bundles are warmed in the background
                // under the same condition, and the caller can go ahead.
                String[] deps = bundleDependencies.get(bundle + ".zip");
                if (deps != null) {
                    for (int i = 0; i < deps.length; i++)
                        if (!isPreloaded(deps[i]) && !isPreloading(bundle)) {
                            Debug.log("Is Preloaded "  + isPreloaded(bundle) +
                                    " Is Preloading" +  isPreloading(bundle));
                            AssetsBundleManager.preloadIfNeeded(deps[i], true, true);
                        }
                }
            }
            return false;
        }
    }
    /**
     * Normalizes separators and trims one leading and one trailing '/'. Paths already inside the
     * extracted folder give null. Otherwise it returns the key of the first mission path contained
     * in the input. "maps/episode1/area01/mission07/level.tmx" gives
     * "maps_episode1_area01_mission07".
     */
    public static String findBundleForPath(String view) {
        view = view.replace('\\', '/');

        if (view.startsWith("/")) {
            view = view.substring(1);
        }
        if (view.endsWith("/")) {
            view = view.substring(0, view.length() - 1);
        }
        if (view.contains("assets_bundles_extracted")) {
            return null;
        }
        for (int i = 0; i < missionMapPaths.length; i++) {
            if (view.contains(missionMapPaths[i])) {
                int length = view.indexOf(missionMapPaths[i]) + missionMapPaths[i].length();

                // The match must end the string or be followed by a space or '/'. This keeps
                // "…mission10" from matching inside "…mission100/x", whose next character is '0',
                // so the loop goes on to the mission100 entry.
                if (length == view.length() || view.charAt(length) == (char) 32 || view.charAt(length) == (char) 47) {
                    // No listed path ends with '/', so only the second branch runs. The first
                    // would add the input's last segment to the key.
                    if (missionMapPaths[i].endsWith("/"))
                        return (missionMapPaths[i] + view.substring(view.lastIndexOf("/") + 1)).replace("/", "_");
                    else
                        return (missionMapPaths[i]).replace("/", "_");
                }
            }
        }

        return null;
    }


    /**
     * Writes "key,hash" pairs joined by '|' with no trailing separator, and "" for an empty map.
     * It needs preloadedBundles to have been allocated.
     */
    public static void savePreloadedBundles() {
        Object[] keys=preloadedBundles.getKeys();
        String data="";
        for(int i=0;i<keys.length;i++)
        {
            data += (String)keys[i] + "," + (String)preloadedBundles.get((String)keys[i]);
            if(i != keys.length-1)
                data += "|";
        }
        Storage.save("preloaded_assets_bundles", data);
    }

    public static long getCacheCounter() {
        return cacheCounter;
    }
    /**
     * Each increment is persisted at once, so stamps stay comparable after a restart.
     */
    public static void incrementCacheCounter() {
        cacheCounter++;
        Storage.save("CACHE_COUNTER", ""+cacheCounter);
    }
}
