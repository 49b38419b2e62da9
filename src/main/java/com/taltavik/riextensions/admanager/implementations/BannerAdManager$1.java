package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Waits up to getRetryCount() seconds, 10 by default, for remote config before parsing banner
 * spots.
 */
public final class BannerAdManager$1 implements Runnable {

    @Override
    public void run() {
        try {
            int retryCount = BannerAdManager.getRetryCount();
            while (ExtensionManager.remoteConfig == null && retryCount > 0) {
                retryCount--;
                Utility.sleep(1000);
            }
            // If the config never arrives the spots stay empty.
            if (ExtensionManager.remoteConfig != null) {
                BannerAdManager.loadFromJson(ExtensionManager.remoteConfig);
            }
        } catch (Exception e) {
            BannerAdManager.loadFailed = false;
            e.printStackTrace();
        }
    }
}
