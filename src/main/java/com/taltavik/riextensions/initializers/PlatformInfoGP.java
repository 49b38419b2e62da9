/*
 * Provides build type and advertising ID for Google Play. The advertising ID is cached in a
 * volatile field. On the main thread the cached value is only read and never fetched. On other
 * threads it is fetched under a lock and refetched after invalidateAdvertisingId.
 */
package com.taltavik.riextensions.initializers;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.utilities.Utility;

public class PlatformInfoGP extends PlatformInfoProvider {
    public volatile String advertisingId = null;
    /**
     * Set by invalidateAdvertisingId; the next call from a background thread clears the cache and
     * fetches again.
     */
    public volatile boolean advertisingIdStale = false;

    @Override
    public String getBuildType() {
        // Falls back to "NA" when idsDict has no "buildType" entry.
        return ExtensionManager.idsDict.get("buildType") != null ? (String) ExtensionManager.idsDict.get("buildType") : "NA";
    }

    @Override
    public void resetState() {

    }

    @Override
    public boolean isTrackingLimited() {
        return false;
    }

    @Override
    public void invalidateAdvertisingId() {
        super.invalidateAdvertisingId();
        advertisingIdStale = true;
    }

    @Override
    public String getAdvertisingId() {
        // The main thread returns the cached ID, or "NA" before any fetch, because
        // AdvertisingIdClient.getAdvertisingIdInfo must not run on the main thread.
        if (Utility.isMainThread()) {
            return advertisingId != null ? advertisingId : "NA";
        }
        // The lock ensures that only one background thread fetches the ID at a time.
        synchronized (this) {
            if (advertisingIdStale) {
                advertisingIdStale = false;
                advertisingId = null;
            }
            if (advertisingId == null) {
                //get advertising id if user has given consent
                if (ExtensionManager.userConsent) {
                    try {
                        AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo((Context) ExtensionManager.mainContext);
                        if (idInfo.isLimitAdTrackingEnabled()) {
                            // This result is not cached, so every later call queries the client
                            // again.
                            return "NA";
                        } else {
                            advertisingId = idInfo.getId();
                            return advertisingId;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "NA";
                    }
                } else
                    return "NA";
            }
            return advertisingId;
        }
    }
}
