/*
 * Loads the manifest.json of the current stage's asset bundle and keeps it in a static field for
 * later reads; hasManifest is true only once a manifest is parsed and the stage has a bundle name.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

public class ManifestReader {
    public static JsonValue manifest;

    public static JsonValue getManifest() {
        return manifest;
    }

    public static boolean hasManifest(int currentStage) {
        return manifest != null && JSONLevelInfoReader.getBundleName(currentStage)!=null;
    }

    public static void loadManifest(int currentStage) {
         try {
             // If ensureAssetBundled returns true, nothing is parsed and any earlier manifest
             // stays; parse failures are printed and also leave it unchanged.
             if(AssetsBundleManager.ensureAssetBundled(JSONLevelInfoReader.getBundleName(currentStage)+"/manifest.json")){
                 return;
             }
             JsonReader json = new JsonReader();
             manifest = json.parse(AssetsBundleManager.resolveBundleFile(JSONLevelInfoReader.getBundleName(currentStage)+"/manifest.json"));

         } catch (Exception ignored) {ignored.printStackTrace(); }
    }
}
