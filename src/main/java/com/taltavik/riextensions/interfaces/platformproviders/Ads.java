/*
 * Defines the per-platform ad operations; ModuleInstanceProvider.getAds returns the Google Play
 * implementation, and registerAdTypes fills the passed adTypes dictionary in place rather than
 * returning one.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The platform's ad networks, as AdManager sees them: initialises the networks, registers the ad
 * class of each network name, starts Unity Ads when a waterfall names it, and passes the GDPR
 * consent on.
 */
public abstract class Ads {
    public abstract void initializeAds();

    public abstract void initializeUnityAds();

    /** Puts network name to ad class entries (e.g. "admob" to AdmobAd.class) into adTypes. */
    public abstract void registerAdTypes(boolean isFacebookEnabled, DictionaryKeyValue adTypes);

    public abstract void setGdprConsent(boolean consent);
}
