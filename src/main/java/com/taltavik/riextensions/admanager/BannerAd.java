/*
 * Adapts the generic Ad calls to banner calls. cache wraps cacheAd in the load timing, show places
 * the banner at its spot, and cancel hides it. isReady reports bannerShown, which only a subclass
 * sets.
 */
package com.taltavik.riextensions.admanager;

/**
 * A banner: loaded like any ad, but shown as a view that stays on the shared layout (at its
 * spot's position) until hidden, and kept cached so it can be shown again.
 */
public abstract class BannerAd extends Ad {
    public boolean bannerShown;
    public BannerAdSpot spot;

    /** Loads the banner for the spot key (e.g. "bannerAd0") with the unit id; true once loaded. */
    public abstract boolean cacheAd(String spotName, String adUnitId);

    public abstract void showBanner(String spotName);

    public abstract void hideBanner();

    /** Puts the banner back on top of the shared layout. */
    public abstract void reattachBanner();

    public abstract void setBannerPosition(float x, float y);

    public abstract void destroy();

    @Override
    public boolean isBannerAd() {
        return true;
    }

    @Override
    public boolean cache(String spotName, String adUnitId) {
        onCacheStarted();
        boolean loaded = cacheAd(spotName, adUnitId);
        // Only a successful load records a load time here.
        if (loaded) onCacheSucceeded();
        return loaded;
    }

    @Override
    public void show(String spotName) {
        showBanner(spotName);
        // Without a spot the banner stays wherever showBanner put it.
        if (spot != null) setBannerPosition(spot.x, spot.y);
    }

    @Override
    public void cancel() {
        // Cancelling only hides the banner and does not destroy it, so it can be shown again
        // later.
        hideBanner();
    }

    @Override
    public boolean isReady() {
        return bannerShown;
    }
}
