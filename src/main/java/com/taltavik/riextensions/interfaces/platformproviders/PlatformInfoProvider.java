/*
 * Base class for platform facts: subclasses supply the build type, advertising id, tracking limit
 * and reset, while the device id and the child-directed flag are derived here from those and from
 * ExtensionManager.idsDict.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Facts about the platform the services report: the build type, the advertising id, the device id
 * and whether the game is made for children.
 */
public abstract class PlatformInfoProvider {

    public abstract String getBuildType();

    public abstract String getAdvertisingId();

    public abstract boolean isTrackingLimited();

    public abstract void resetState();

    /** The next getAdvertisingId asks the platform again. */
    public void invalidateAdvertisingId() {
        Debug.log("PlatformInfoProvider: advertising id invalidated");
    }

    /** The advertising id may change while the app is in the background. */
    public void onFocusLost() {
        invalidateAdvertisingId();
    }

    /**
     * The id this install reports: the advertising id when there is one, else the install's own
     * UUID.
     */
    public String getDeviceId() {
        String adId = getAdvertisingId();
        // "NA", empty and null all count as no advertising id; then Utility.getRiUuid gives the
        // install's own id.
        if (adId != null && !adId.equals("NA") && !adId.equals("")) return adId;
        return Utility.getRiUuid();
    }

    /** Set by the game in idsDict ("isChildDirected" = "true"). */
    public boolean isChildDirected() {
        Object value = ExtensionManager.idsDict == null ? null : ExtensionManager.idsDict.get("isChildDirected");
        // parseBoolean ignores case, so "TRUE" counts; a missing key or any other text gives
        // false.
        return value != null && Boolean.parseBoolean(value.toString());
    }
}
