/*
 * Tracks which downloadable asset bundles are extracted into local storage and makes missing ones
 * available. It maps resource paths to bundle names, then extracts zipped bundles from internal or
 * local storage or fetches them from a server with an MD5 check, and it saves its records as
 * preference strings. All state is static and shared: preloadedBundles maps a name to its
 * checksum, preloadingBundles marks work in progress, and the access, delete and history lists
 * drive later cleanup and background preloading. A request flows from ensureAssetAvailable through
 * registerPendingView to preloadBundle, then to unzip or downloadBundleFromServer, and
 * finishPreload records the result on the libGDX main thread. initialize has to run first; most
 * entry points call it lazily through isInitialized.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.FileDownloader;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Timer;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueConcurrent;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class works as one process-wide registry; work runs on the caller
 * thread, on new threads, on three single-thread executors and on the libGDX main thread through
 * Gdx.app.postRunnable.
 */
public class AssetsBundleManager {


    /**
     * Replaced on each initialize after shutdownNow on the old ones. bundleDeleteExecutor runs
     * deleteBundleFiles after finishPreload, dependencyExecutor runs preloadDependencies queued by
     * ensureAssetAvailable, and fileDeleteExecutor runs deleteFileWithRetries; being
     * single-threaded, each runs its tasks one at a time in submit order.
     */
    public static ExecutorService bundleDeleteExecutor, dependencyExecutor, fileDeleteExecutor;
    /**
     * Keyed by underscored bundle name; registerPendingView keeps the first view id registered for
     * a bundle, and downloadBundleFromServer reads and removes it after a successful unzip.
     */
    public static DictionaryKeyValueTyped<String,Integer> pendingViewTypes = new DictionaryKeyValueTyped<String,Integer>(); //Game view to open once a bundle is ready
    /**
     * An entry is deallocated and removed on the main thread when the download of its bundle
     * switches the view.
     */
    public static DictionaryKeyValueTyped<String,GameViewInterface> pendingViews = new DictionaryKeyValueTyped<String,GameViewInterface>(); //Game views waiting for a bundle
    /**
     * Stored as name,checksum pairs joined by |, for example A,abc|B,def; initialize parses it
     * back, and writeChecksums, persistChecksumPairs and removeAndPersist rewrite it.
     */
    public static String preloadedBundlesKey = "preloaded_assets_bundles"; //bundles List with checksums
    /**
     * Comma-separated bundle names; bundles in this list are skipped by the first pass of
     * preloadOfflineBundles.
     */
    public static String preloadHistoryKey = "background_preloaded_bundles_history"; //Pref key of the preload history

    /**
     * Holds Runnables created by PreloadTask; the head entry is the one running, and the next one
     * is started when the head removes itself.
     */
    public static ArrayList preloadQueue = new ArrayList(); //Queue of pending preload tasks
    /**
     * Any value other than -1 is handed to the next ensureAssetAvailable call that finds its
     * bundle missing, which then sets it to -1.
     */
    public static int pendingViewId; //On which screen we trigger
    public static String serverChecksumsJson;
    public static String statusMessage = "";
    /**
     * Set false by initialize and true once verifyChecksums finishes or has nothing to compare;
     * the preloadOfflineBundles thread polls until it is true.
     */
    public static boolean checksumsChecked = true;
    /**
     * Created once by ensureNetClient with a pool of 6 threads.
     */
    public static NetJavaImpl net;
    /**
     * Bundle name to checksum for every bundle counted as present; isPreloaded is a key lookup
     * here. Extraction from a zip found in storage stores an empty checksum, a download stores the
     * server checksum, and initialize seeds the shipped defaults. The field is null after reset,
     * which makes isInitialized false.
     */
    public static DictionaryKeyValueConcurrent<String,String> preloadedBundles; //Stores preloaded bundles with checksums as values
    /**
     * Bundle names in access order, most recent last; recordAccess moves a name to the end, and
     * preloadOfflineBundles walks the list from the end.
     */
    public static ArrayList accessBuffer; //Access Buffer
    /**
     * Bundles queued for later deletion, persisted as delete_buffer; a successful preload takes
     * its bundle out again.
     */
    public static  ArrayList deleteBuffer; //Delete Buffer
    /**
     * Bundles preloaded at least once; addToPreloadHistory only accepts names listed in
     * allBundles.
     */
    public static  ArrayList preloadHistory; //Stores bundles already preloaded
    /**
     * markPreloading puts a name here before extraction or download starts, and finishPreload or a
     * failure path removes it; while it is present, further preloadBundle calls for it return
     * false.
     */
    public static DictionaryKeyValueTyped<String, String> preloadingBundles; //When a bundle is being preload put it here
    /**
     * Bundles a foreground caller asked for while a background preload of them was already
     * running; such a bundle still switches the view or reports a failure when its download ends.
     */
    public static DictionaryKeyValueTyped<String, String> foregroundBundles; //Bundles requested on the foreground while preloading
    /**
     * Active FileDownloader per underscored bundle name, kept so cancelDownloads can deactivate
     * them.
     */
    public static DictionaryKeyValueTyped<String, FileDownloader> downloaders; //Downloaders downloading in bg
    /**
     * Maps name.zip to the name.zip entries of the bundles that follow it in buildDependencyMap's
     * ordering.
     */
    public static DictionaryKeyValueTyped<String, String[]> dependencyMap;
    /**
     * Checksums from default_assets_bundles_list.txt; a stored checksum equal to its default marks
     * a shipped bundle whose record is kept even when its extracted files are gone.
     */
    public static DictionaryKeyValueTyped<String, String> defaultChecksums; //DefaultChecksums
    /**
     * Lets recordAccess skip the preference write when the same bundle is accessed again in a row.
     */
    public static String lastAccessedBundle; //Last bundle recorded in the access buffer
    public static boolean initialized = false;
    public static String[] assetBundleNames; //Ordered Assets names
    public static String[] sceneBundleNames; //Ordered Scene Names
    public static String[] allBundles; //All Assets Bundles
    public static String[] otherBundles;

    /**
     * Persisted as CACHE_COUNTER; updateCacheCounter stamps bundles with it, and trimBundleCache
     * deletes bundles whose stamp falls too far behind.
     */
    public static long cacheCounter;
    public static boolean canShowDownloadError = true; //Cleared while a download error popup is pending
    /**
     * How many following bundles in the ordered list become dependencies of each bundle;
     * setMaxBatchSize and setChainingLevels change it.
     */
    public static int dependencyCount = 10; //Number of dependencies of each bundle

    /**
     * Extra names checked by toBundleName after the asset and scene names.
     */
    public static ArrayList extraBundleNames = new ArrayList();


    /**
     * Drops the bundle's record and rewrites the whole preference from the remaining map. It pairs
     * the i-th key with the i-th value and uses an empty value when the value array is shorter.
     * Example: {A=x, B=y, C=z} with C removed is written as A,x|B,y.
     */
    public static void removeAndPersist(String bundleName){
        removeChecksum(bundleName);

        Object[] keys = preloadedBundles.keys();
        Object[] values = preloadedBundles.values();

        String toStore = "";
        for (int i=0;i<keys.length;i++) {
            String val;
            if (i < values.length) {
                val = values[i].toString();
            }else val = "";
            toStore += keys[i] + "," + val +"|";
        }
        // An empty map is written as an empty value, because substring with an end index of -1
        // would throw.
        if (toStore.length() == 0) writePref(preloadedBundlesKey, "");
        else
            writePref(preloadedBundlesKey, toStore.substring(0, toStore.length() - 1));
    }
    public static long getCacheCounter(){
        return cacheCounter;
    }
    public static boolean ready;
    /**
     * Receives the underscored name after each successful extraction, and again once a download
     * started by preloadBundle with fromNormalLoad returns, whatever its outcome.
     */
    public static AssetBundleManagerListner listener;

    /**
     * Result of getBundlesMetaData: the preloaded names, plus the same names as one string, each
     * with .zip and joined by |.
     */
    public static class BundlesMetaData{
        public String[] bundleNames;
        public String bundleList;

        public BundlesMetaData(String[] bundleNames,String bundleList){
            this.bundleNames = bundleNames;
            this.bundleList = bundleList;
        }
    }

    public static boolean isReady(){
        return ready;
    }

    /**
     * Picks the file to read for a resource path. A preloaded bundle whose stored checksum differs
     * from its default, or whose comparison throws, is served from assets_bundles_extracted when
     * that file exists. Otherwise the internal copy wins, and when neither exists the local
     * extracted handle is returned anyway, so the result is never null.
     */
    public static FileHandle resolveBundleFile(String path) {
        if (!isInitialized()) initialize();
        String bundle = toBundleName(path);
        if (bundle != null && isPreloaded(bundle)) {
            try {
                if (!preloadedBundles.get(bundle).equals(defaultChecksums.get(bundle))) {
                    FileHandle extracted = Gdx.files.local("assets_bundles_extracted/" + path);
                    if (extracted.exists()) return extracted;
                }
            } catch (Exception e) {
                FileHandle extracted = Gdx.files.local("assets_bundles_extracted/" + path);
                if (extracted.exists()) return extracted;
            }
        }
        FileHandle internal = Gdx.files.internal(path);
        if (internal.exists()) return internal;
        return Gdx.files.local("assets_bundles_extracted/" + path);
    }

    /**
     * Same as ensureAssetAvailable without a details map: true means the asset cannot be read yet.
     */
    public static boolean ensureAssetBundled(String path) {
        return ensureAssetAvailable(path, null);
    }

    /**
     * Extracts every entry under targetPath and creates directories as needed. Returns true only
     * after at least one file entry was written, so an archive holding only directories returns
     * false. An entry that resolves outside targetPath, or a directory that cannot be created,
     * stops extraction with false; an IOException is printed and the result so far is returned.
     */
    public static boolean unzip(FileHandle in, String targetPath) {
        File targetDir = new File(targetPath);
        if (!targetDir.exists()) targetDir.mkdirs();
        byte[] buffer = new byte[1024];
        boolean yesExtracted = false;
        try {
            String targetCanonical = targetDir.getCanonicalPath();
            ZipInputStream zipStream = new ZipInputStream(in.read());
            ZipEntry nextEntry = zipStream.getNextEntry();
            while (nextEntry != null) {
                // Backslashes become slashes so entries written with Windows separators turn into
                // nested directories rather than one long file name.
                File newFile = new File(targetPath, nextEntry.getName().replace("\\", "/"));
                String entryCanonical = newFile.getCanonicalPath();
                // The separator suffix keeps a sibling directory from passing the prefix test:
                // with target /data/ext, an entry resolving to /data/extra/f starts with /data/ext
                // but not with /data/ext/, so extraction stops.
                if (!entryCanonical.equals(targetCanonical) && !entryCanonical.startsWith(targetCanonical + File.separator)) {
                    zipStream.close();
                    return false;
                }
                // For a directory entry, the entry itself is the directory to create; for a file,
                // it is the parent.
                File parentFile = nextEntry.isDirectory() ? newFile : newFile.getParentFile();
                if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                    return false;
                }
                if (nextEntry.isDirectory()) {
                    zipStream.closeEntry();
                    nextEntry = zipStream.getNextEntry();
                    continue;
                }
                FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                while (true) {
                    int count = zipStream.read(buffer);
                    // read returns -1 at the end of the current entry, which ends the copy loop.
                    if (count <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, count);
                }
                fileOutputStream.close();
                yesExtracted = true;
                zipStream.closeEntry();
                nextEntry = zipStream.getNextEntry();
            }
            zipStream.closeEntry();
            zipStream.close();
            in.read().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return yesExtracted;
    }

    /**
     * Returns true when the asset cannot be read yet and false when it can be read now. It cannot
     * be read yet when its bundle is being fetched, or when the path maps to no bundle and is
     * missing. A path present in internal storage always returns false.
     */
    public static boolean ensureAssetAvailable(String path, HashMap details) {
        if (!isInitialized()) initialize();
        FileHandle internal = Gdx.files.internal(path);

        String bundleName = toBundleName(path);
        if (bundleName != null && !internal.exists()) {
            // Only bundled paths missing from internal storage count as accesses; this feeds the
            // access order used by preloadOfflineBundles.
            recordAccess(bundleName);
            // Rebuilds the extracted directory from the bundle name: underscores become slashes,
            // except after Scene. Example: Levels_Forest gives Levels/Forest, while Scene_Town
            // becomes Scene/Town and then Scene_Town again.
            FileHandle target = Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/").replace("Scene/", "Scene_"));
            // The record says the bundle is present but its files are gone. The record is dropped
            // so the bundle is fetched again, unless the bundle has a default checksum equal to
            // the stored one.
            if (!target.exists() && isPreloaded(bundleName)) {
                if (!defaultChecksums.containsKey(bundleName)) {
                    removeAndPersist(bundleName);
                } else {
                    try {
                        if (!preloadedBundles.get(bundleName).equals(defaultChecksums.get(bundleName))) {
                            removeAndPersist(bundleName);
                        }
                    } catch (Exception e) {
                        removeAndPersist(bundleName);
                    }
                }
            }
            if (!isPreloaded(bundleName)) {
                // The view request is consumed here, so only the first missing bundle after
                // pendingViewId is set receives the view switch.
                if (pendingViewId != -1) {
                    registerPendingView(bundleName, pendingViewId, ExtensionGDX.client.getCurrentView(), true);
                    pendingViewId = -1;
                    ExtensionGDX.client.onBundleMissing();
                } else {
                    registerPendingView(bundleName, -1, null, true);
                }

                // Dependencies are queued after the bundle itself was started. preloadDependencies
                // starts them only if the bundle is no longer in preloadingBundles when the queued
                // task runs.
                dependencyExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        onBundlePreloaded(bundleName);
                    }
                });
                // true tells the caller to wait; the view registered above is opened when the
                // download completes.
                return true;
            } else {
                // The bundle is already present, so the asset is usable now and only the following
                // bundles are queued.
                dependencyExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        onBundlePreloaded(bundleName);
                    }
                });
            }
            return false;
        } else {
            // The path maps to no bundle and is not shipped either; details gets fileNotFound so
            // the caller can tell this case from a pending download.
            if (!internal.exists()) {
                if (Debug.debugMode)
                    System.out.println("[ABM-E] This file is missing from bundles please add it: " + path);
                if (details != null) details.put("fileNotFound", "true");
                return true;
            }
        }
        return false;
    }

    public static void verifyBundleChecksums(String[] bundles, JSONObject checksums, boolean waitForCompletion) {
        verifyChecksums(bundles, checksums, waitForCompletion);
    }

    /**
     * Compares stored checksums with the server's and drops the record of every bundle that
     * differs, so isPreloaded turns false and the bundle is fetched again; extracted files stay in
     * place. The JSON may map name.zip to an object with a checksum field or directly to a string.
     * Bundles without a record, or with no entry on the server, are skipped. With
     * waitForCompletion the caller spins every 16 ms until the posted work is done, so the caller
     * has to be a thread other than the one that runs posted runnables.
     */
    public static void verifyChecksums(final String[] bundles, final JSONObject checksums, boolean waitForCompletion) {
        try {
            if (checksums != null) {
                serverChecksumsJson = checksums.toString();
                if (bundles.length > 0) {
                    // A one-element array so the anonymous runnable can report completion to the
                    // waiting caller.
                    final boolean[] done = {false};
                    // The map is read and changed on the main thread, the same thread that runs
                    // finishPreload's bookkeeping.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (int i = 0; i < bundles.length; i++) {
                                    if (!preloadedBundles.containsKey(bundles[i])) continue;
                                    String storedChecksum = preloadedBundles.get(bundles[i]);
                                    String checksum;
                                    try {
                                        checksum = checksums.getJSONObject(bundles[i] + ".zip").getString("checksum");
                                    } catch (Exception e) {
                                        try {
                                            checksum = checksums.getString(bundles[i] + ".zip");
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            continue;
                                        }
                                    }
                                    boolean yesMissingOnServer = false;
                                    try {
                                        // Bundles shipped with default checksums are kept when the server does not know them
                                        yesMissingOnServer = getDefaultChecksums().containsKey(bundles[i]) && checksum.toLowerCase().contains("bundle not found");
                                    } catch (Exception e) {
                                    }
                                    if (yesMissingOnServer) continue;
                                    // Example: stored abc and server abd remove the record; stored
                                    // abc and server abc keep it.
                                    if (!preloadedBundles.get(bundles[i]).equals(checksum)) {
                                        removeBundle(bundles[i]);
                                    }
                                }
                                // After the comparisons the pref is rewritten without the removed
                                // bundles, and every bundle still recorded is added to the
                                // history.
                                persistChecksumPairs();
                                saveHistoryBuffer();
                                checksumsChecked = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            done[0] = true;
                        }
                    });
                    if (waitForCompletion) {
                        while (!done[0]) {
                            PlatformService.sleep(16);
                        }
                    }
                } else {
                    // Nothing to compare, so preloadOfflineBundles may start at once.
                    checksumsChecked = true;
                }
            } else {
                checksumsChecked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the underscored bundle name for a resource path, or null when no configured name
     * matches. Asset names are tried first, then scene names, then extra names; a match counts
     * only if the name is followed by the end of the path, a space or a slash. A name ending in a
     * slash yields that name plus the last path segment. Example: with Audio/Music,
     * \Audio\Music\track.ogg normalizes to Audio/Music/track.ogg and returns Audio_Music, while
     * Audio/Musicals/x is skipped because the next character is a.
     */
    public static String toBundleName(String resourcePath) {
        String path = resourcePath.replace('\\', '/');
        if (path.startsWith("/")) path = path.substring(1);
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        // Paths already under assets_bundles_extracted are results of resolution, not bundle
        // requests.
        if (path.contains("assets_bundles_extracted")) return null;
        for (int i = 0; i < assetBundleNames.length; i++) {
            if (path.contains(assetBundleNames[i])) {
                int endIndex = path.indexOf(assetBundleNames[i]) + assetBundleNames[i].length();
                if (endIndex != path.length() && path.charAt(endIndex) != ' ' && path.charAt(endIndex) != '/')
                    continue;
                return assetBundleNames[i].endsWith("/") ? (assetBundleNames[i] + (path.substring(path.lastIndexOf("/") + 1))).replace("/", "_") : assetBundleNames[i].replace("/", "_");
            }
        }
        for (int ind = 0; ind < sceneBundleNames.length; ind++) {
            if ((path).contains(sceneBundleNames[ind])) {
                int endIndex = (path).indexOf(sceneBundleNames[ind]) + sceneBundleNames[ind].length();
                if (endIndex != path.length() && (path).charAt(endIndex) != ' ' && path.charAt(endIndex) != '/')
                    continue;
                return sceneBundleNames[ind].endsWith("/") ? (sceneBundleNames[ind] + (path.substring(path.lastIndexOf("/") + 1))).replace("/", "_") : sceneBundleNames[ind].replace("/", "_");
            }
        }

        for (int ind = 0; ind < extraBundleNames.size(); ind++) {
            String name = (String) AssetsBundleManager.extraBundleNames.get(ind);
            if (path.contains(name)) {
                int endIndex = path.indexOf(name) + name.length();
                if (endIndex != path.length() && path.charAt(endIndex) != ' '
                        && path.charAt(endIndex) != '/') continue;
                return (name.endsWith("/") ? name + (path.substring(path.lastIndexOf("/") + 1)) : name).replace("/", "_");
            }
        }
        return null;
    }



    /**
     * Null until initialize creates the map.
     */
    public static String[] getDependencies(String bundle) {
        if (dependencyMap == null) return null;
        return dependencyMap.get(bundle);
    }






    public static void setDependencies(String bundle, String[] bundleDependencies) {
        if (dependencyMap == null) return;
        dependencyMap.put(bundle, bundleDependencies);
    }

    /**
     * Streams the file through MD5 in 16 KB reads and returns 32 lowercase hex digits, or an empty
     * string on any error.
     */
    public static String computeMd5(FileHandle bundleZip) {
        try {
            byte[] buffer = new byte[16384];
            MessageDigest md = MessageDigest.getInstance("MD5");

            InputStream is = bundleZip.read();


            int count;
            while ((count = is.read(buffer)) > 0) {
                md.update(buffer, 0, count);
            }

            byte[] dataBytes = md.digest();

            String algo10 = new BigInteger(1, dataBytes).toString(16);
            // BigInteger drops leading zeros, so a digest starting with byte 0x0a prints 31 digits
            // and is padded to start with 0a.
            while (algo10.length() < 32) {
                algo10 = "0" + algo10;
            }
            is.close();
            return algo10;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";


    }

    public static String getPackageName() {
        return Utility.getPackageName2();
    }

    /**
     * Example: records A and B give the names [A, B] and the list A.zip|B.zip, with no trailing
     * separator.
     */
    public static BundlesMetaData getBundlesMetaData() {
        Object[] keyObjs = preloadedBundles.keys();
        String bundleList = "";
        String[] Bundles = new String[keyObjs.length];
        for (int i = 0; i < keyObjs.length; i++) {
            if (i != keyObjs.length - 1) bundleList += keyObjs[i] + ".zip|";
            else bundleList += keyObjs[i] + ".zip";
            Bundles[i] = (String) keyObjs[i];
        }

        return new BundlesMetaData(Bundles, bundleList);
    }

    /**
     * Deactivates every registered downloader, not just the given one, then removes only the given
     * bundle's entry. cancelDownload("") therefore stops all downloads and removes nothing.
     */
    public static void cancelDownloads(String bundle) {
        if (downloaders != null) {
            for (Object key : downloaders.keys()) {
                FileDownloader downloader = downloaders.get((String) key);
                if (downloader != null) downloader.setActive(false);
            }
            downloaders.remove(bundle);
        }

    }

    /**
     * Persisted at once, so the counter survives a restart between increments.
     */
    public static void incrementCacheCounter() {
        cacheCounter++;
        AssetsBundleManager.writePref("CACHE_COUNTER", cacheCounter + "");
    }

    /**
     * Builds all state from the client and the preferences. Bundle names are read first because
     * toBundleName and the history filter depend on them, and cloud preferences are migrated
     * before any read. Collections and executors are then replaced. Shipped defaults are seeded,
     * persisted pairs override them, and the merged map is written back; initialized is set last.
     */
    public static void initialize() {
        ensureNetClient();
        // Cleared until verifyChecksums runs, which holds back preloadOfflineBundles.
        checksumsChecked = false;
        defaultChecksums = new DictionaryKeyValueTyped<>();


        assetBundleNames = ExtensionGDX.client.getAssetBundleNames();
        sceneBundleNames = ExtensionGDX.client.getSceneBundleNames();
        allBundles = ExtensionGDX.client.getAllBundleNames();
        otherBundles = ExtensionGDX.client.getOtherBundleNames();
        // On devices, values still held in the cloud-backed store move into the non-cloud store
        // that readPref and writePref use.
        if (!PlatformService.isDesktop()) {
            migrateCloudPref("CACHE_COUNTER", "0");
            migrateCloudPref(preloadedBundlesKey, null);
            migrateCloudPref("delete_buffer", "");
            migrateCloudPref("access_buffer", "");
            migrateCloudPref("bundle_cache_counter", "");
            migrateCloudPref(preloadHistoryKey, "");
        }

        cacheCounter = Integer.parseInt(readPref("CACHE_COUNTER", "0"));
        // reset sets FileDownloader.stopped; clearing it lets downloads run again after
        // re-initialization.
        FileDownloader.stopped = false;
        canShowDownloadError = true;
        preloadQueue = new ArrayList();
        foregroundBundles = new DictionaryKeyValueTyped<>();
        preloadedBundles = new DictionaryKeyValueConcurrent<>();
        preloadingBundles = new DictionaryKeyValueTyped<>();

        downloaders = new DictionaryKeyValueTyped<>();
        dependencyMap = new DictionaryKeyValueTyped<>();
        preloadHistory = new ArrayList<>();
        try {
            // shutdownNow interrupts tasks from a previous initialization that are still running.
            if (bundleDeleteExecutor != null && !bundleDeleteExecutor.isShutdown()) bundleDeleteExecutor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();

        }
        bundleDeleteExecutor = Executors.newSingleThreadExecutor();
        if (dependencyExecutor != null) {
            try {
                dependencyExecutor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dependencyExecutor = Executors.newSingleThreadExecutor();
        if (fileDeleteExecutor != null) fileDeleteExecutor.shutdownNow();
        fileDeleteExecutor = Executors.newSingleThreadExecutor();

        // Defaults are loaded only when scene bundles exist, and each default counts as preloaded
        // with its default checksum until a persisted pair replaces it.
        if (sceneBundleNames != null && sceneBundleNames.length > 0) {
            DictionaryKeyValue dMap = LoadResources.loadKeyValues("default_assets_bundles_list.txt");
            Object[] keys = dMap.keys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                if (!isPreloaded(key)) {
                    defaultChecksums.put(key, (String) dMap.get(key));
                    storeChecksum(key, (String) dMap.get(key));
                }
            }
        }
        // Persisted pairs override the defaults. Example: default Scene_A,d1 and stored Scene_A,u2
        // leave u2; that differs from d1, so resolveBundleFile prefers the extracted copy.
        String pref = readPref(preloadedBundlesKey, null);
        if (pref != null) {
            // Without the extracted directory the stored pairs are ignored, so no record claims a
            // bundle whose files are absent.
            if (Gdx.files.local("assets_bundles_extracted").exists()) {
                String[] bundleList = com.taltavik.gamemanager.Utility.splitByRegex(pref, "\\|");
                if (bundleList.length > 0) {
                    for (int i = 0; i < bundleList.length; i++) {
                        String[] nameChecksum = com.taltavik.gamemanager.Utility.splitByRegex(bundleList[i], ",");
                        // Entries without a checksum part are skipped.
                        if (1 < nameChecksum.length) {
                            String checkSum = nameChecksum[1];
                            storeChecksum(nameChecksum[0], checkSum);
                        }
                    }
                }
            }
        }


        // The buffers load after allBundles is set, since loading the history filters against it.
        loadDeleteBuffer();
        loadAccessBuffer();
        loadPreloadHistory();
        // Writes the merged defaults and stored pairs back as one string.
        writeChecksums();
        initialized = true;


    }

    /**
     * Kept across reset and initialize; only created when absent.
     */
    public static void ensureNetClient() {
        if (net == null) {
            net = new NetJavaImpl(6);
        }
    }

    /**
     * Stops downloads and drops the checksum map; with both initialized and preloadedBundles
     * cleared, isInitialized turns false and the next lazy caller runs initialize again.
     */
    public static void reset() {
        FileDownloader.stopped = true;
        serverChecksumsJson = null;
        preloadedBundles = null;
        checksumsChecked = false;
        initialized = false;
    }


    /**
     * A map left from an earlier initialize also counts, so the lazy checks do not rebuild state
     * that reset did not clear.
     */
    public static boolean isInitialized() {
        return initialized || preloadedBundles != null;
    }

    public static DictionaryKeyValueTyped<String, String> getDefaultChecksums() {
        return defaultChecksums;
    }

    /**
     * Initializes lazily, so the first query may run initialize with all its file and preference
     * reads.
     */
    public static boolean isPreloaded(String bundle) {
        if (!isInitialized()) initialize();
        return preloadedBundles.containsKey(bundle);
    }

    /**
     * Removes only the in-memory record; extracted files stay, and nothing is persisted until a
     * later write.
     */
    public static void removeBundle(String bundle) {
        removeChecksum(bundle);
    }

    public static boolean isPreloading(String bundle) {
        if (!isInitialized()) initialize();
        return preloadingBundles.containsKey(bundle);
    }

    public static DictionaryKeyValueTyped<String, FileDownloader> getDownloaders() {
        return downloaders;
    }

    public static void rebuildDependencyMap() {
        buildDependencyMap(null);
    }

    public static boolean setCanShowDownloadError(boolean b) {
        canShowDownloadError = b;
        return b;
    }

    public static void setMaxBatchSize(int size) {
        dependencyCount = size;
    }

    /**
     * How many following bundles are chained to each bundle as its dependencies.
     */
    public static void setChainingLevels(int levels) {
        setMaxBatchSize(levels);
    }

    /**
     * Orders scene names before asset names and maps each name.zip to the name.zip of the next
     * dependencyCount names. Example: with S1, A1, A2 and a count of 10, S1.zip gets [A1.zip,
     * A2.zip], A1.zip gets [A2.zip] and A2.zip an empty array. Keys containing bundleToExclude are
     * left out but still appear as dependencies of others. dependencyMap must exist, so initialize
     * has to run first.
     */
    public static void buildDependencyMap(String bundleToExclude) {
        String[] AllAssets = new String[assetBundleNames.length + sceneBundleNames.length];
        java.util.ArrayList list = new java.util.ArrayList();
        list.addAll(Arrays.asList(sceneBundleNames));
        list.addAll(Arrays.asList(assetBundleNames));
        list.toArray(AllAssets);
        for (int i = 0; i < AllAssets.length; i++) {
            String key = AllAssets[i].replace("/", "_");
            int batchSize = dependencyCount;
            // Clipping to the names left keeps the array free of empty slots: with five names,
            // index 3 gets one dependency.
            if (AllAssets.length - i - 1 <= dependencyCount) batchSize = AllAssets.length - i - 1;
            String[] dependencies = new String[batchSize];
            for (int dep = 1; dep <= dependencyCount; dep++) {
                if (i + dep >= AllAssets.length) break;
                try {
                    // intern makes equal names share one String instance.
                    dependencies[dep - 1] = ((AllAssets[i + dep].replace("/", "_")) + ".zip").intern();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bundleToExclude == null || !key.contains(bundleToExclude))
                dependencyMap.put((key + ".zip").intern(), dependencies);
        }


    }

    public static String[] getAllBundles() {
        return allBundles;

    }

    /**
     * All bookkeeping runs on the main thread in this order: the bundle leaves the delete buffer,
     * the history is saved, the checksum is stored, the in-progress mark is cleared and the pref
     * is written. Because the history is saved before the checksum is stored, it records the
     * bundles preloaded before this one.
     */
    public static void finishPreload(String bundleName, String ChecksumToStore) {

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                unmarkForDeletion(bundleName);
                saveHistoryBuffer();
                putChecksum(bundleName, ChecksumToStore);
                clearPreloading(bundleName);

                try {
                    // When the finished bundle carries its default checksum, its extracted files
                    // are removed on the delete executor while its record stays.
                    if (getDefaultChecksums().containsKey(bundleName)&& ChecksumToStore.equals(getDefaultChecksums().get(bundleName))) getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            deleteBundleFiles(bundleName);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveChecksums();


            }
        });


    }


    /**
     * Only bundles never recorded in the history are preloaded in the first pass of
     * preloadOfflineBundles.
     */
    public static boolean shouldRetryPreload(String bundleName) {
        return isNotInHistory(bundleName);
    }


    /**
     * Moves the bundle to the end of the access order and persists it. Example: [a, b, c] with a
     * accessed becomes [b, c, a], saved as b,c,a after brackets and spaces are stripped.
     */
    public static void recordAccess(String bundleName) {
        if (!bundleName.equals(lastAccessedBundle)) {
            accessBuffer.remove(bundleName);
            accessBuffer.add(bundleName);
            AssetsBundleManager.writePref("access_buffer", (accessBuffer.toString().replace("[", "").replace("]", "").replace(" ", "")));
        }
        lastAccessedBundle = bundleName;
    }


    public static ArrayList getDeleteBuffer() {
        return deleteBuffer;
    }

    public static void notifyListener(String bundle) {
        if (listener != null) {
            listener.onBundleLoaded(bundle);
        }
    }

    public static ArrayList getAccessBuffer() {
        return accessBuffer;
    }

    /**
     * Returns true only when the bundle is already present, or when a zip in internal or local
     * storage was extracted now. It returns false when a download started or is already running,
     * or on error. Example: Levels/Forest.zip gives bundle Levels/Forest, used for file paths and
     * the server, and bundleName Levels_Forest, used as the key.
     */
    public static boolean preloadBundle(String bundleFile, boolean yesFromBackgroundThread, boolean fromNormalLoad) {
        if (!isInitialized()) initialize();
        final String bundle = bundleFile.replace(".zip", "");
        final String bundleName = bundle.replace("/", "_");
        try {

            if (isPreloaded(bundleName)) {
                if (Debug.debugMode)
                    System.out.println("[ABM-E] Asset Bundle already preloaded:" + bundleName);

                return true;
            }
            // A foreground request for a bundle already being preloaded in the background moves
            // its downloader to the foreground and records the request, so the view switch or
            // error still happens when that download ends.
            if (preloadingBundles.containsKey(bundleName)) {
                if (!yesFromBackgroundThread) {
                    foregroundBundles.put(bundle, bundle);
                    FileDownloader temp = downloaders.get(bundleName);
                    if (temp != null) temp.setBackground(bundleName, false);

                    if (Debug.debugMode)
                        System.out.println("[ABM-E] Preloading on foregroud:" + bundleName);
                }
                if (Debug.debugMode)
                    System.out.println("[ABM-E] Asset Bundle already preloading:" + bundleName);
                return false;
            }
            if (Debug.debugMode)
                System.out.println("[ABM-E] Preloading Asset bundle:" + bundleName);
            // Marked before any extraction, so concurrent callers see the bundle as in progress.
            markPreloading(bundleName, "");

            FileHandle handle;
            handle = Gdx.files.internal("assets_bundles/" + bundle + ".zip");
            if (handle.exists()) {
                if (Debug.debugMode)
                    System.out.println("[ABM-E] Asset bundle found in internal storage: " + bundle);

                // The bundle was just marked only as preloading, so this check fails only if
                // another thread finished it in the meantime.
                if (!isPreloaded(bundleName)) {
                    // A failed internal unzip falls through to the local zip and then to a
                    // download.
                    if (unzip(handle, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        finishPreload(bundleName, "");
                        notifyListener(bundleName);
                        return true;
                    } else if (Debug.debugMode)
                        System.out.println("[ABM-E] Asset bundle unzip failed: " + bundle);

                }
            }


            // A zip left in local storage is used once. It is deleted after extraction, after a
            // failed extraction, and also when another thread has recorded the bundle in the
            // meantime.
            handle = Gdx.files.local("assets_bundles/" + bundle + ".zip");
            if (handle.exists()) {
                if (Debug.debugMode)
                    System.out.println("[ABM-E] Asset bundle found in local storage: " + bundle);

                if (!isPreloaded(bundleName)) {
                    if (unzip(handle, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        finishPreload(bundleName, "");
                        notifyListener(bundleName);
                        handle.delete();
                        return true;
                    }

                }
                if (Debug.debugMode)
                    System.out.println("[ABM-E] Asset bundle unzip failed, deleting...: " + bundle);
                handle.delete();
            }
            // With fromNormalLoad the download runs on a new thread, and the listener is notified
            // when it returns, whatever the outcome. Otherwise the download, with its retries and
            // pauses, blocks the calling thread.
            if (fromNormalLoad) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadBundle(bundle, bundleName, yesFromBackgroundThread);
                        onDownloadComplete(bundleName);
                    }
                }).start();
            } else {
                downloadBundleFromServer(bundle, bundleName, yesFromBackgroundThread);

            }
            // A started download reports false even when it succeeded; preloadWithRetries sees the
            // result on its next attempt.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void unmarkForDeletion(String bundleName) {
        removeFromDeleteBuffer(bundleName);
    }

    /**
     * The first view id or view registered for a bundle is kept. The preload then runs as a
     * foreground request with fromNormalLoad, so any needed download starts on a new thread.
     */
    public static void registerPendingView(String bundleName, int viewType, GameViewInterface gameView, boolean yesLoadFromNormalThread) {
        if (viewType != -1 && !AssetsBundleManager.pendingViewTypes.containsKey(bundleName))
            AssetsBundleManager.pendingViewTypes.put(bundleName, viewType);
        if (gameView != null && !AssetsBundleManager.pendingViews.containsKey(bundleName))
            pendingViews.put(bundleName, gameView);
        preloadIfAbsent(bundleName, false, true);
    }

    public static void putChecksum(String bundleName, String checksumToStore) {
        storeChecksum(bundleName, checksumToStore);
    }

    /**
     * Queues each chained bundle for a background preload, but only while the parent is not in
     * preloadingBundles at the moment of the check.
     */
    public static void preloadDependencies(String bundle) {
        String[] ArrayS = dependencyMap.get(bundle + ".zip");
        if (ArrayS != null) {
            for (String dep : ArrayS) {
                if (!isPreloaded(dep) && !isPreloading(bundle)) {
                   Debug.log("[ABM-E]  Is Preloaded "+isPreloaded(bundle)+" Is Preloading"+isPreloading(bundle));
                    preloadIfAbsent(dep, true, false);

                }
            }
        }
    }

    public static void clearPreloading(String bundleName) {
        removePreloading(bundleName);
    }


    /**
     * Makes up to three attempts, 3 s apart, to fetch bundleName.zip. A request returns url,
     * checksum and filesize as JSON, FileDownloader writes the zip to local assets_bundles, and
     * the file's MD5 must equal the checksum before it is extracted. On success finishPreload
     * records the bundle and any registered view is opened. Foreground callers see an error when
     * the last attempt fails or an exception occurs; background ones only have their in-progress
     * mark cleared.
     */
    public static void downloadBundleFromServer(final String bundleName, final String finalBundleName, final boolean yesFromBackgroundThread) {
        // Attempts left; each unfinished pass decrements it after a 3 s pause.
        int i1 = 3;

        String errMsg;
        boolean yesHandled;
        while (true) {
            yesHandled = false;
            errMsg = "";
            if (i1 <= 0) break;
            try {
                // Desktop builds skip the connectivity check.
                if (PlatformService.isDesktop() || Utility.isNetworkConnected()) {
                    String data = "&packageName=" + getPackageName();
                    // On devices the shared post parameters replace the string built above,
                    // including the packageName part.
                    if (!PlatformService.isDesktop()) {
                        data = Utility.buildQueryString(Utility.buildPostParams(true));
                    } else {
                        data += "&appVersion=" + Utility.getAppVersionName();
                        HashMap parameters = ExtensionGDX.client.getBundleRequestParameters();
                        if (parameters != null) {
                            for (Map.Entry entry : (Set<Map.Entry>) parameters.entrySet()) {
                                data += "&" + (String) entry.getKey() + "=" + (String) entry.getValue();
                            }
                        }
                    }

                    data += "&bundleName=" + bundleName + ".zip";
                    // Timeout in milliseconds from remote config, passed to the blocking post
                    // request.
                    int timeout = AppInitializeConfig.getInstance().getServerTimeout();

                    if (Debug.debugMode)
                        System.out.println("[ABM-E] " + bundleName + " :: Contacting Server: " + "https://bundles.example/RemoteAssets" + "/getAssetBundle.php");
                    if (Debug.debugMode)
                        System.out.println("[ABM-E] Waiting For Server Response.. timeout is " + timeout + "ms");

                    long startTime = PlatformService.currentTimeMillis();
                    String temp = PlatformService.postRequest("https://bundles.example/RemoteAssets" + "/getAssetBundle.php", data, timeout);
                    if (Debug.debugMode)
                        System.out.println("[ABM-E] " + bundleName + " server Response timeTaken: " + (PlatformService.currentTimeMillis() - startTime));
                    if (temp != null) {
                        if (Debug.debugMode) System.out.println("[ABM-E] RESPONSE: " + temp);
                        JsonReader jsonReader = new JsonReader();
                        JsonValue json = jsonReader.parse(temp);
                        String downloadUrl = json.getString("url");
                        String checksum = json.getString("checksum");
                        long filesize = json.getLong("filesize");

                        // Foreground requests give the downloader priority 3.
                        FileDownloader task = new FileDownloader(1);
                        if (!yesFromBackgroundThread)
                            task.priority = 3;
                        // Registered before downloading, so cancelDownloads can deactivate it
                        // while it runs.
                        AssetsBundleManager.getDownloaders().put(finalBundleName, task);
                        task.download(bundleName, downloadUrl, Gdx.files.local("assets_bundles/" + bundleName + ".zip"), filesize, yesFromBackgroundThread);
                        FileHandle assetBundle = Gdx.files.local("assets_bundles/" + bundleName + ".zip");
                        boolean yesCorrectChecksum = true;

                        try {
                            String localCs = computeMd5(assetBundle);
                            if (!localCs.equals(checksum)) yesCorrectChecksum = false;
                        } catch (GdxRuntimeException e) {
                            yesCorrectChecksum = false;
                            e.printStackTrace();
                        }
                        // A mismatch, or an error reading the file, deletes the zip and keeps the
                        // loop running, so the next attempt downloads it again.
                        if (!yesCorrectChecksum) {
                            if (Debug.debugMode)
                                System.out.println("[ABM-E] Incorrect bundle checksum: " + computeMd5(assetBundle) + " :" + bundleName);
                            deleteFileWithRetries(assetBundle);
                            removePreloading(finalBundleName);
                        } else if (assetBundle.exists()) {
                            if (Debug.debugMode)
                                System.out.println("[ABM-E] Asset bundle found in remote storage: " + bundleName);
                            if (unzip(assetBundle, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {
                                finishPreload(finalBundleName, checksum);
                                notifyListener(finalBundleName);
                                deleteFileWithRetries(assetBundle);
                                // No view is waiting, as with a background preload, so the loop
                                // ends here.
                                if (AssetsBundleManager.pendingViewTypes.get(finalBundleName) == null) {
                                    errMsg = "noViewToSet";
                                    foregroundBundles.remove(finalBundleName);
                                    yesHandled = true;
                                    break;
                                }
                                int gameView = AssetsBundleManager.pendingViewTypes.get(finalBundleName);
                                // The view is switched for a foreground request, or for a
                                // background one that a foreground caller joined.
                                if (gameView != -1 && (!yesFromBackgroundThread || foregroundBundles.containsKey(finalBundleName))) {
                                    if (Debug.debugMode) System.out.println("[ABM-E] Setting gameView:" + gameView);
                                    ExtensionGDX.client.prepareViewChange();
                                    // On the main thread the old pending view is released, all
                                    // downloads are deactivated, and then the waiting view is
                                    // shown.
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            GameViewInterface oldPendingView = getPendingViews().get(finalBundleName);
                                            try {
                                                if (oldPendingView != null) oldPendingView.deallocate();
                                                getPendingViews().remove(finalBundleName);
                                                cancelDownload("");
                                                AssetsBundleManager.getDownloaders().remove(finalBundleName);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ExtensionGDX.client.setGameView(gameView);
                                        }
                                    });
                                }
                                // Both entries are cleared whether or not the view switched, so a
                                // later request starts clean.
                                foregroundBundles.remove(finalBundleName);
                                AssetsBundleManager.pendingViewTypes.remove(finalBundleName);
                                errMsg = "unzipSuccess";
                            } else {

                                // A zip that passed the checksum but failed to extract is deleted,
                                // and only a foreground caller sees the error.
                                deleteFileWithRetries(assetBundle);
                                removePreloading(finalBundleName);
                                if (Debug.debugMode)
                                    System.out.println("[ABM-E] unzip failed.." + finalBundleName + " is On bg " + yesFromBackgroundThread);
                                if (!yesFromBackgroundThread)
                                    handleDownloadFailure(finalBundleName, 1, "");
                                downloaders.remove(finalBundleName);
                                errMsg = "unzipFailed";
                            }
                            yesHandled = true;
                            break;
                        }
                    }
                    // The last attempt ended without success although the network was up; the
                    // server response goes into the failure details.
                    if (i1 <= 1) {
                        if (Debug.debugMode)
                            System.out.println("[ABM-E] Max tries over..but internet is connected" + finalBundleName + " is On bg " + yesFromBackgroundThread);
                        if (!yesFromBackgroundThread) {
                            handleDownloadFailure(finalBundleName, 2, "serverResponse_" + temp);
                        }
                        removePreloading(finalBundleName);
                        errMsg = "triesOver";
                        break;
                    }
                } else {
                    if (i1 <= 1) {
                        if (Debug.debugMode)
                            System.out.println("[ABM-E] Max tries over..no internet" + finalBundleName + " is On bg " + yesFromBackgroundThread + " TID " + Thread.currentThread().getId());
                        if (!yesFromBackgroundThread) {
                            handleDownloadFailure(finalBundleName, 3, "");
                        }
                        removePreloading(finalBundleName);
                        errMsg = "noInternet";
                        break;
                    }
                }
                if (Debug.debugMode)
                    System.out.println("[ABM-E] Current Try " + i1 + " over.." + finalBundleName + " is On bg " + yesFromBackgroundThread + " TID " + Thread.currentThread().getId());

                i1--;
                PlatformService.sleep(3000);
            } catch (Exception e) {
                removePreloading(finalBundleName);
                if (!yesFromBackgroundThread) {
                    handleDownloadFailure(finalBundleName, 4, "");

                    yesHandled = true;
                }
                e.printStackTrace();
                errMsg = "exception";
                break;
            }
        }
        // A foreground caller joined a background download that did not end with a handled result,
        // so the failure is reported now with the last errMsg.
        if (foregroundBundles.containsKey(finalBundleName) && !yesHandled) {
            downloaders.remove(finalBundleName);
            foregroundBundles.remove(finalBundleName);

            handleDownloadFailure(finalBundleName, 4, errMsg);
        }
    }


    /**
     * Deactivates every downloader and shows at most one error popup; canShowDownloadError stays
     * false until showDownloadError turns it back on.
     */
    public static void handleDownloadFailure(final String bundleName, final int reason, final String details) {
        cancelDownloads(bundleName);
        if (canShowDownloadError) {
            canShowDownloadError = false; //Show only one popup at a time just ignore other failed bundles
            showDownloadError(bundleName, reason, details);
        }
    }

    /**
     * Tries up to 10 deletes, one every 3 s, for files that may still be held open. The first
     * attempt comes at once, so a retry's new download to the same path is not deleted later.
     */
    public static void deleteFileWithRetries(final FileHandle file) {
        fileDeleteExecutor.submit(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                // A pause follows an attempt only when the file still exists, so a file gone after
                // the first delete costs no wait.
                while (file.exists()) {
                    if (i >= 10) break;
                    i++;
                    file.delete();
                    if (file.exists()) PlatformService.sleep(3000);
                }
                if (Debug.debugMode)
                    System.out.println("[ABM-E] MAX TRIES = " + i + " " + file.file().getPath());

            }
        });

    }


    /**
     * Switches to the menu view, shows a dialog and logs a downloadFailed event with the reason,
     * bundle and details. The reasons come from the callers: 1 is a failed unzip, 2 is attempts
     * used up with a connection, 3 is no connection, and 4 is an exception or a failure reported
     * after the loop. If the menu is already showing, no dialog appears and popups are only
     * re-enabled.
     */
    public static void showDownloadError(final String bundle, final int reason, final String details) {
        if (Debug.debugMode)
            System.out.println("[ABM-E] Setting gameView:Menu View");
        ExtensionGDX.client.prepareViewChange();

        GameViewInterface gmv = ExtensionGDX.client.getCurrentView();
        int viewType = ExtensionGDX.client.getMenuViewId();
        if (gmv == null || gmv.getViewId() != viewType) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ExtensionGDX.client.showMenuView();
                    setCanShowDownloadError(true);
                    // Only the details value exception picks the error dialog; every other value
                    // shows the connection message.
                    if (details.equals("exception"))
                        ExtensionGDX.client.showDialog("Error", "You seem to have encountered an error, please contact us at support@studio.example", true, new DialogBoxButtonInfo("Ok"));
                    else
                        ExtensionGDX.client.showDialog("No Internet Connection", "Please check your internet connection and try again later. ", true, new DialogBoxButtonInfo("Ok"));
                    DictionaryKeyValue<String, Object> map = new DictionaryKeyValue<>();
                    map.put("reason", reason);
                    map.put("bundle", bundle);
                    map.put("details", details);
                    AnalyticsManager.logEvent("downloadFailed", map, false);
                }
            });
        } else {
            setCanShowDownloadError(true);
        }
    }


    /**
     * Returns at once when not initialized. Otherwise it starts a thread that polls every 100 ms
     * until initialization, checksum verification and the remote config fetch are done. The thread
     * then preloads every bundle missing from the history, each with up to three tries. Bundles
     * that are in the history, accessed, not queued for deletion and no longer recorded, such as
     * those whose record verifyChecksums dropped, are collected for a limited second pass.
     */
    public static void preloadOfflineBundles() {
        if (!AssetsBundleManager.isInitialized()) return;
        AssetsBundleManager.buildDependencyMap(null);
        Thread rthTaskss = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList failedTasks = new ArrayList();
                try {
                    while (!checksumsChecked || !isInitialized() ||!RemoteConfigManager.isFetched()) {
                        Utility.sleepMillis(100);
                    }
                    ArrayList checkSumAlteredBundles = new ArrayList<String>();
                    for (int i = 0; i < AssetsBundleManager.getAllBundles().length; i++) {
                        String bundleName = AssetsBundleManager.getAllBundles()[i].replace(".zip", "");
                        if (shouldRetryPreload(bundleName)) {
                            if (!preloadBundleWithRetries(bundleName, true)) failedTasks.add(bundleName);
                        } else if (!getDeleteBuffer().contains(bundleName) && getAccessBuffer().contains(bundleName) && !isPreloaded(bundleName)) {
                            checkSumAlteredBundles.add(bundleName);
                        }
                    }

                    if (checkSumAlteredBundles.count() != 0) {
                        int max;
                        try {
                            max = Integer.parseInt(Storage.get("checksum_changed_preload_count", "3"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            max = 3;
                        }
                        int loaded = 0;
                        // The walk counts every position it visits, matched or not, so max limits
                        // how many of the most recent accesses are examined. Example: with access
                        // order [a, b, c, d], only a collected and max 3, the walk visits d, c and
                        // b, and a is not reloaded.
                        int size = getAccessBuffer().size() - 1;
                        while (size >= 0 && loaded < max) {
                            String bundle = (String) AssetsBundleManager.getAccessBuffer().get(size);
                            if (checkSumAlteredBundles.contains((String) AssetsBundleManager.getAccessBuffer().get(size))) {
                                if (!preloadBundleWithRetries(bundle, true)) failedTasks.add(bundle);
                            }
                            loaded++;
                            size--;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failed bundles are retried from the head of the list, one each time the timer
                // reports elapsed, while tries remain. The loop polls without sleeping, and a head
                // that keeps failing holds back the rest.
                if (failedTasks.size() > 0) {
                    final Timer time = new Timer(1.0f);
                    time.startSafely();
                    int maxTries = 9999;
                    try {
                        // Stays 9999 when the remote value is absent or not an integer.
                        maxTries = Integer.parseInt(RemoteConfigManager.getString("max_offline_preload_tries"));
                    } catch (Exception r) {

                    }

                    while (failedTasks.size() > 0 && maxTries > 0) {
                        if (time.hasElapsed()) {
                            maxTries--;
                            String s = (String) failedTasks.get(0);
                            if (preloadBundleWithRetries(s, true)) {
                                failedTasks.remove(s);
                            }
                        }
                    }
                }

            }
        });
        rthTaskss.start();

    }

    public static DictionaryKeyValueTyped<String, GameViewInterface> getPendingViews() {
        return pendingViews;
    }

    public static void updateBundleCache(String bundleName) {
        updateBundleCacheFor(bundleName, null);
    }

    /**
     * Maps the path to a bundle, stamps it in the cache record, then deletes bundles whose stamps
     * are more than deleteOldLevelsBuffer behind. With yesExtraBundle, the bundle takes that other
     * bundle's stamp instead of the current counter.
     */
    public static void updateBundleCacheFor(String bundle, String yesExtraBundle) {

        bundle = toBundleName(bundle);
        if (bundle == null) return;
        String bundleCache = updateCacheCounter(bundle, yesExtraBundle);
        trimBundleCache(deleteOldLevelsBuffer, bundle, bundleCache);
    }

    /**
     * Deletes the extracted directory with up to three attempts, 5 ms apart. It then drops the
     * record unless its checksum equals the default, and on the main thread persists the pairs and
     * queues the bundle for deletion. Every underscore in the name becomes a slash here, so
     * Scene_Town maps to Scene/Town.
     */
    public static void deleteBundleFiles(final String bundleName) {
        try {
            long b = System.currentTimeMillis();


            FileHandle rootDir = Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/"));
            int i = 0;

            while (rootDir.exists()) {
                if (i >= 3) break;
                i++;
                PlatformService.sleep(5);
                if (Debug.debugMode)
                    System.out.println("[ABM-E] Deleting: " + bundleName);
                rootDir.deleteDirectory();
            }
            long a = System.currentTimeMillis();

            if (Debug.debugMode)
                System.out.println("[ABM-E] Deletion: Took " + (a - b) + " For Bundle " + bundleName);


            try {
                // A missing default makes equals return false and a missing record makes it throw;
                // either way the record is removed.
                if (!preloadedBundles.get(bundleName).equals(defaultChecksums.get(bundleName)))
                    removeChecksum(bundleName);
            } catch (Exception e) {
                removeChecksum(bundleName);
            }
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    AssetsBundleManager.persistChecksumPairs();
                    scheduleDeletion(bundleName);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * bundleCache holds name|stamp entries joined by commas. An entry whose stamp is below
     * getCacheCounter() - max has its files deleted on this thread, unless it is a dependency of
     * newBundle, and is left out of the saved string. Example: with counter 25 and max 10, A|14 is
     * deleted and B|15 is kept.
     */
    public static void trimBundleCache(int max, String newBundle, String bundleCache) {
        String newCache = "";

        try {
            if (!bundleCache.equals("")) {
                String[] caches = bundleCache.split(",");

                for (int i = 0; i < caches.length; i++) {
                    if (Integer.parseInt(caches[i].split("\\|")[1]) < getCacheCounter() - max && !isDependencyOf(newBundle, caches[i].split("\\|")[0])) {
                        deleteBundleFiles(caches[i].split("\\|")[0]);
                        caches[i] = null;
                    }
                }
                for (int i = 0; i < caches.length; i++) {
                    if (caches[i] != null) {
                        newCache += caches[i];
                        if (caches.length - 1 != i) newCache += ",";
                    }
                }
                if (Debug.debugMode)
                    System.out.println("[ABM-E] Savimg1:: " + newCache);

                AssetsBundleManager.writePref("bundle_cache_counter", newCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds .zip to both names because dependencyMap keys and entries carry it; returns true when
     * bundleToCheck is among the bundles chained after newBundle.
     */
    public static boolean isDependencyOf(String newBundle, String bundleToCheck) {
        try {
            if (!newBundle.endsWith(".zip")) newBundle += ".zip";
            if (!bundleToCheck.endsWith(".zip")) bundleToCheck += ".zip";
            String[] dependencies = AssetsBundleManager.dependencyMap.get(newBundle);
            if (dependencies == null) return false;
            for (int i = 0; i < dependencies.length; i++) {
                if (dependencies[i].equals(bundleToCheck)) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Tries up to three times, 3 s apart, with any download running on this thread. A successful
     * download still returns false from preloadBundle, so the next attempt normally returns true
     * once finishPreload has stored the checksum. Returns false when the bundle was already
     * present on entry.
     */
    public static boolean preloadWithRetries(String bundleName, boolean yesLoadFromNormalThread) {
        if (!isPreloaded(bundleName)) {

            int maxTries = 3;
            while (maxTries > 0) {
                if (preloadBundle(bundleName, yesLoadFromNormalThread, false)) return true;
                maxTries--;
                if (maxTries > 0) PlatformService.sleep(3000);
            }
            if (Debug.debugMode)
                if (Debug.debugMode)
                    System.out.println("[ABM-E] Assets bundle preloading failed: " + bundleName + " TID " + Thread.currentThread().getId());
        }
        return false;
    }

    public static void saveHistoryBuffer() {
        persistHistory();
    }

    /**
     * The flags pass through under other names: yesLoadFromNormalThread becomes
     * yesFromBackgroundThread, and yesToPreload becomes fromNormalLoad.
     */
    public static void preloadIfAbsent(String bundleName, boolean yesLoadFromNormalThread, boolean yesToPreload) {
        if (!isPreloaded(bundleName)) preloadBundle(bundleName, yesLoadFromNormalThread, yesToPreload);
    }

    public static void saveChecksums() {
        writeChecksums();
    }

    /**
     * Rebuilds the list from the comma-separated pref, with spaces removed and duplicates dropped
     * in first-seen order.
     */
    public static void loadAccessBuffer() {
        try {
            accessBuffer = new ArrayList();
            String b = AssetsBundleManager.readPref("access_buffer", "");
            if (b != null) {
                String[] list = b.replace(" ", "").split(",");
                for (int i = 0; i < list.length; i++) if (!accessBuffer.contains(list[i])) accessBuffer.add(list[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean preloadBundleWithRetries(String bundleName, boolean yesLoadFromNormalThread) {
        return preloadWithRetries(bundleName, yesLoadFromNormalThread);
    }

    /**
     * Desktop uses the extension's preferences and devices use the named non-cloud store, matching
     * writePref.
     */
    public static String readPref(String key, String defaultVal) {
        return PlatformService.isDesktop() ? ExtensionGDX.getPref(key, defaultVal) : Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", key, defaultVal);
    }


    public static void scheduleDeletion(String bundleName) {
        queueDeleteIfBundled(bundleName);
    }

    /**
     * Same parsing as loadAccessBuffer, for the delete_buffer pref.
     */
    public static void loadDeleteBuffer() {
        try {
            deleteBuffer = new ArrayList();
            String b = AssetsBundleManager.readPref("delete_buffer", "");
            if (b != null) {
                String[] list = b.replace(" ", "").split(",");
                for (int i = 0; i < list.length; i++) if (!deleteBuffer.contains(list[i])) deleteBuffer.add(list[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onBundlePreloaded(String bundleName) {
        preloadDependencies(bundleName);
    }

    /**
     * addToPreloadHistory drops entries not listed in allBundles.
     */
    public static void loadPreloadHistory() {
        try {
            String b = AssetsBundleManager.readPref(preloadHistoryKey, "");
            if (b != null) {
                String[] list = b.replace(" ", "").split(",");
                for (int i = 0; i < list.length; i++) addToPreloadHistory(list[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void downloadBundle(String bundle, String bundleName, boolean yesFromBackgroundThread) {
        downloadBundleFromServer(bundle, bundleName, yesFromBackgroundThread);
    }


    /**
     * Persists the list after each removal, in the comma format the loader parses.
     */
    public static void removeFromDeleteBuffer(String bundleName) {
        try {
            deleteBuffer.remove(bundleName);
            AssetsBundleManager.writePref("delete_buffer", (deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", "")));

        } catch (Exception r) {
            r.printStackTrace();
        }
    }

    public static void onDownloadComplete(String bundleName) {
        notifyListener(bundleName);
    }

    public static boolean isNotInHistory(String bundle) {

        return !preloadHistory.contains(bundle);
    }

    public static ExecutorService getExecutor() {
        return bundleDeleteExecutor;
    }


    /**
     * In-memory only; callers write the pref separately.
     */
    public static void removeChecksum(String bundleName) {
        preloadedBundles.remove(bundleName);
    }

    public static void removePreloading(String bundleName) {
        AssetsBundleManager.preloadingBundles.remove(bundleName);
    }

    public static void cancelDownload(String bundle) {
        cancelDownloads(bundle);
    }


    /**
     * The level of this bundle is done, so its bundle joins the ones deleted later.
     */
    public static void markBundleComplete(String bundleName) {
        queueDeleteIfBundled(bundleName);
    }

    /**
     * Queues only names listed in allBundles, each at most once, and persists the list after each
     * addition.
     */
    public static void queueDeleteIfBundled(String bundleName) {
        try {
            boolean yesCorrectBundle = Arrays.asList(allBundles).contains(bundleName);
            if (yesCorrectBundle && !deleteBuffer.contains(bundleName)) {
                deleteBuffer.add(bundleName);
                AssetsBundleManager.writePref("delete_buffer", (deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", "")));
            }
        } catch (Exception r) {
            r.printStackTrace();
        }
    }


    /**
     * Serializes the map as name,checksum pairs joined by |, pairing keys and values by index; an
     * empty map is written as an empty value.
     */
    public static void writeChecksums() {
        Object[] keyObjs = preloadedBundles.keys();
        Object[] valueObjs = preloadedBundles.values();

        String stored = "";
        for (int i = 0; i < keyObjs.length; i++) {
            String val;
            if (i < valueObjs.length) {
                val = valueObjs[i].toString();
            }else val = "";
            stored += keyObjs[i] + "," + val +"|";
        }

        if (stored.length() == 0) writePref(preloadedBundlesKey, "");
        else writePref(preloadedBundlesKey, stored.substring(0, stored.length() - 1));
    }

    /**
     * Appends the comma-separated names that are not configured yet, dropping repeats and keeping
     * their order. Example: configured [A, B] and param B,C,C give [A, B, C]. When nothing is new,
     * the array is left as it was.
     */
    public static void registerAssetNames(String param) {
        String[] newAssets = param.split(",");
        ArrayList newAssetList = new ArrayList();
        DictionaryKeyValue existingAssetMap = new DictionaryKeyValue();

        for (int i = 0; i < assetBundleNames.length; i++) {
            existingAssetMap.put(assetBundleNames[i], assetBundleNames[i]);
        }
        DictionaryKeyValueTyped newAssetMap = new DictionaryKeyValueTyped();
        for (int i = 0; i < newAssets.length; i++) {
            String asset = newAssets[i];
            if (existingAssetMap.get(asset) != null) continue;
            if (newAssetMap.containsKey(asset)) continue;
            newAssetMap.put(asset, 1);
            newAssetList.add(asset);
        }
        ArrayList finalAssets = new ArrayList();
        finalAssets.addArray(assetBundleNames);
        if (newAssetList.count() > 0) {
            finalAssets.addAllFrom(newAssetList);
            assetBundleNames = (String[]) finalAssets.toArray();
        }
    }

   /**
    * How many counter steps a bundle's stamp may trail the current counter before trimBundleCache
    * deletes its files.
    */
   public static int deleteOldLevelsBuffer=10;

    /**
     * Reads the bundle_cache_counter record and returns it with the bundle's entry updated or
     * appended; the caller saves it. Without yesExtraBundle, an entry stamped counter - 1 is left
     * as is and the counter does not move; otherwise the entry gets the counter, which is then
     * incremented. Example: counter 7 and A|6,B|3: B becomes B|7 and the counter 8, A stays and
     * the counter stays 7, and a new C is appended as C|7. With yesExtraBundle the stamp comes
     * from that bundle's entry and the counter never changes.
     */
    public static String updateCacheCounter(String bundle, String yesExtraBundle) {
        String cacheBundle = AssetsBundleManager.readPref("bundle_cache_counter", "");
        String[] cacheArray = cacheBundle.split(",");
        long iGetCacheCounter = getCacheCounter();

        if (yesExtraBundle != null) {
            for (int i = 0; i < cacheArray.length; i++) {
                if (yesExtraBundle.equals(cacheArray[i].split("\\|")[0])) {
                    iGetCacheCounter = Integer.parseInt(cacheArray[i].split("\\|")[1]);
                    break;
                }
            }
        }
        boolean yesExists = false;
        boolean yesNewBundle = true;
        for (int i = 0; i < cacheArray.length; i++) {
            if (cacheArray[i].split("\\|")[0].equals(bundle)) {
                yesExists = true;
                if (yesExtraBundle == null) {
                    if (Integer.parseInt(cacheArray[i].split("\\|")[1]) == getCacheCounter() - 1) {
                        yesNewBundle = false;
                        break;
                    } else {
                        yesNewBundle = true;
                        cacheArray[i] = bundle + "|" + getCacheCounter();
                        break;
                    }
                } else {
                    cacheArray[i] = bundle + "|" + iGetCacheCounter;
                }
            }
        }
        String newCache = "";
        for (int i = 0; i < cacheArray.length; i++) {
            newCache += cacheArray[i];
            if (i != cacheArray.length - 1) newCache += ",";
        }
        // A bundle with no entry is appended, with a comma before it only when the stored record
        // was non-empty.
        if (!yesExists) {
            if (!cacheBundle.equals("")) newCache += ",";
            if (yesExtraBundle == null) newCache += bundle + "|" + getCacheCounter();
            else newCache += bundle + "|" + iGetCacheCounter;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (yesNewBundle && yesExtraBundle == null) {
            incrementCacheCounter();
        }
        return newCache;
    }


    public static void storeChecksum(String bundleName, String checkSum) {
        preloadedBundles.put(bundleName, checkSum);
    }

    public static void writePref(String key, String value) {
        if (PlatformService.isDesktop()) {
            ExtensionGDX.savePref(key, value);
        } else {
            Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", key, value);
        }
    }


    /**
     * In-memory only; persistHistory writes the list.
     */
    public static void addToPreloadHistory(String bundleName) {
        try {
            boolean yesCorrectBundle = Arrays.asList(allBundles).contains(bundleName);
            if (!preloadHistory.contains(bundleName) && yesCorrectBundle) {
                preloadHistory.add(bundleName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds every recorded bundle to the history and writes it. Entries are only ever added here,
     * so a bundle once preloaded stays in the history after its record is dropped.
     */
    public static void persistHistory() {
        Object[] keyObjs = preloadedBundles.keys();
        for (int i = 0; i < keyObjs.length; i++) {
            addToPreloadHistory((String) keyObjs[i]);
        }
        writePref(preloadHistoryKey, (preloadHistory.toString().replace("[", "").replace("]", "").replace(" ", "")));
    }


    /**
     * The value is stored, but only key presence is checked elsewhere.
     */
    public static void markPreloading(String bundle, String s) {
        preloadingBundles.put(bundle, s);
    }

    /**
     * Same name,checksum|... format as writeChecksums, but each value is fetched by its key.
     */
    public static void persistChecksumPairs() {
        Object[] keys = preloadedBundles.keys();
        String bundlesString = "";
        for (int i = 0; i < keys.length; i++) {
            bundlesString += ((String) keys[i]) + "," + preloadedBundles.get((String) keys[i]);
            if (i != keys.length - 1) bundlesString += "|";
        }
        writePref(preloadedBundlesKey, bundlesString);
    }

    /**
     * Moves a value from the cloud-backed preferences into the non-cloud store and removes the
     * original, unless it is absent or equal to defaultValueIfExists. Example: with default 0, a
     * CACHE_COUNTER of 12 is moved and a value of 0 is left where it is.
     */
    public static void migrateCloudPref(String key, String defaultValueIfExists) {
        String valueFromPUC = ExtensionGDX.getPref(key, defaultValueIfExists);
        if (valueFromPUC != null && !valueFromPUC.equals(defaultValueIfExists)) {//getting the value from pref under cloud if value exist then copy it in non_cloud pref
            Utility.saveStringToPrefs("com.taltavik.non_cloud_prefs", key, valueFromPUC);
            ExtensionGDX.removePref(key);
        }
    }

}
