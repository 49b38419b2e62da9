/*
 * Holds a single callback that receives the name of the loaded bundle.
 */
package com.taltavik.ext_gamemanager.assetbundles;

/**
 * Told by AssetsBundleManager when an asset bundle has been loaded and can be used.
 */
public interface AssetBundleManagerListner {

    void onBundleLoaded(String bundleName);
}
