/*
 * Holds the placement and content of one promo slot; it is created with a name and position, and
 * loadFiles fills in the rest. loadFiles maps the server's type string to AdType and takes the
 * animation name from the extension map. It then downloads each listed file into
 * PromoAnimationManager.promoDir, reusing any file already on disk. Files ending in .atlas, .json
 * or .skel set the atlas, json or binary path and the skeleton type.
 */
package com.taltavik.riextensions.admanager.promoanims;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One screen where a cross-promotion may show (menu, level_select, ...), as the promo action of
 * the server describes it: what kind of promo it is, where it sits and how big it is, the page or
 * skeleton it shows, and the files it needs, which loadFiles downloads into the promo directory.
 */
public class PromoSpot {

    /**
     * PROMO_ANIM is the initial value and the fallback for any type string that is not recognised.
     */
    public enum AdType {
        PROMO_ANIM, WEB_VIEW, TRANSPARENT_WEB_VIEW, SCROLLABLE
    }

    public enum SkeletonType {
        JSON, BINARY
    }

    public final String name;
    public int x;
    public int y;
    public int width;
    public int height;
    public int rotation;
    public float scale = 1;
    public float scaleX = 1;
    public float scaleY = 1;

    public AdType adType = AdType.PROMO_ANIM;
    public boolean hasPromo;
    public boolean isActive;

    public String fileId;
    public String promoUrl;
    /** The page a web-view promo shows, and the native ad page it alternates with. */
    public String url;
    public String nativeAdUrl;
    public boolean isNativeAdRotationTime;
    public float webViewWidth;
    public float webViewHeight;

    /** The promo skeleton: its files, the animation it plays and the bones it is placed at. */
    public String path;
    public String animationName;
    public String atlasPath;
    public String jsonPath;
    public String binaryPath;
    public SkeletonType skeletonType;
    public String boneName;
    public String secondaryBoneName;
    public String clickRegion;

    /** Keys the promo page reports back with its events. */
    public DictionaryKeyValue<String, String> extensions;
    /** Version of each downloaded file, by file name. */
    public DictionaryKeyValue<String, String> adsVersions = new DictionaryKeyValue<>();

    public PromoSpot(String name, int x, int y) {
        this.name = name;
        this.x = x;
        this.y = y;
    }

    /**
     * Downloads the files of this spot ({"name", "url", optional "version"} entries) into the
     * promo directory, skipping a file already there in its version. A versioned file is kept as
     * "spot_file.version", the name the promo web view looks for. The type names what the spot
     * shows ("transparent_web_view", "web_view", "scrollable", or a promo animation); a skeleton's
     * atlas, json or skel file becomes its skeleton path. False when a download fails.
     */
    public boolean loadFiles(JSONArray files, String type, DictionaryKeyValue extension) {
        // A null type leaves adType as it was, so a reload without a type keeps the earlier kind.
        if (type != null) {
            if (type.equalsIgnoreCase("transparent_web_view")) adType = AdType.TRANSPARENT_WEB_VIEW;
            else if (type.equalsIgnoreCase("web_view")) adType = AdType.WEB_VIEW;
            else if (type.equalsIgnoreCase("scrollable")) adType = AdType.SCROLLABLE;
            else adType = AdType.PROMO_ANIM;
        }
        // Only a non-null "animation" entry replaces animationName; otherwise the previous name
        // stays.
        if (extension != null && extension.get("animation") != null) animationName = (String) extension.get("animation");
        String dir = PromoAnimationManager.promoDir;
        // path is the whole promo directory, not a single file.
        path = dir;
        try {
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                String fileName = file.getString("name");
                String fileUrl = file.getString("url");
                // Without a version, the file is kept under its plain name and is reused whenever
                // it is already present.
                String version = file.has("version") ? file.getString("version") : null;

                String target;
                // Example: spot "menu", file "promo.json", version "3". versioned is
                // "menu_promo.json", and splitting on "." gives "json" as the second part. That
                // part is replaced by "3", so the target is promoDir/menu_promo.3. A file name
                // with no dot is kept under its plain name even when it has a version.
                if (version != null && fileName.contains(".")) {
                    String versioned = name + "_" + fileName;
                    target = dir + "/" + versioned.replace(versioned.split("\\.")[1], version);
                    adsVersions.put(fileName, version);
                } else {
                    target = dir + "/" + fileName;
                }
                // A file already at the target is never downloaded again, so a new version must
                // change the target name to be fetched. A failed download ends the loop and leaves
                // the paths set by earlier files in place.
                if (!new File(target).exists() && !Utility.downloadFile(fileUrl, target)) {
                    Debug.log("PromoSpot " + name + ": download failed " + fileUrl);
                    return false;
                }
                // The suffix is tested on the server's file name, not on the target, because a
                // versioned target loses its extension. A later .json or .skel overrides
                // skeletonType, so the last one listed wins.
                if (fileName.endsWith(".atlas")) {
                    atlasPath = target;
                } else if (fileName.endsWith(".json")) {
                    jsonPath = target;
                    skeletonType = SkeletonType.JSON;
                } else if (fileName.endsWith(".skel")) {
                    binaryPath = target;
                    skeletonType = SkeletonType.BINARY;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
