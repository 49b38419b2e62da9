/*
 * Loads an AdMob banner for a configured spot and places it on the app's root RelativeLayout.
 * cacheAd picks the banner size from the spot that BannerAdManager parsed and starts the load on
 * the UI thread. It then blocks the calling thread until the listener reports success or failure,
 * and returns whether the load worked. showBanner, hideBanner and reattachBanner add and remove
 * the same AdView, with bannerShown tracking whether it is meant to be visible.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.BannerAd;
import com.taltavik.riextensions.admanager.BannerAdSpot;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class AdmobBannerAd extends BannerAd {

    /**
     * Created anew by each cacheAd call; showing, hiding and positioning all act on the latest
     * one.
     */
    public AdView adView;
    /**
     * True from the start of cacheAd until a load callback arrives; the loop in cacheAd waits on
     * it.
     */
    public boolean loading = false;
    /**
     * Result of the last load callback, read by cacheAd once loading clears.
     */
    public boolean loadFailed = false;

    @Override
    public boolean isBannerAd() {
        return true;
    }

    @Override
    public boolean cacheAd(final String spotName, final String adCode) {
        AdmobInitHelper.initialize();
        // A fresh AdView is not attached yet, so the next showBanner must add it.
        bannerShown = false;
        loading = true;
        adView = new AdView((Activity)ExtensionManager.activityContext);
        // Looked up by the key parseBannerSpots stores, "bannerAd" plus the screen index. With no
        // spot, the default banner size is used.
        spot = (BannerAdSpot) BannerAdManager.spots.get(spotName);
        adView.setAdUnitId(adCode);
        AdSize adSize = AdSize.BANNER;
        log("Caching With ID = " + adCode);
        if (spot != null) {
            String sizeName = spot.getSize();
            // A named size selects a preset, and an unknown name keeps the default banner. An
            // empty name means parseBannerSpots read a "width,height" pair; for example, "320,50"
            // gives a 320 by 50 custom size.
            if (!sizeName.equals("")) {
                int sizeType;
                switch (sizeName) {
                    case "adaptive":
                        sizeType = 0;
                        break;
                    case "large":
                        sizeType = 1;
                        break;
                    case "smart":
                        sizeType = 2;
                        break;
                    case "default":
                        sizeType = 3;
                        break;
                    default:
                        sizeType = -1;
                        break;
                }
                switch (sizeType) {
                    case 0:
                        // spot.width is the width from "adaptive,<width>", or -1 for plain
                        // "adaptive", which getAdaptiveSize turns into the full screen width.
                        adSize = getAdaptiveSize(spot.width);
                        log("Ad Size = ADAPTIVE " + adSize);
                        break;
                    case 1:
                        log("Ad Size = Large Banner");
                        adSize = AdSize.LARGE_BANNER;
                        break;
                    case 2:
                        log("Ad Size = Smart Banner");
                        adSize = AdSize.SMART_BANNER;
                        break;
                    case 3:
                        log("Ad Size = Banner");
                        adSize = AdSize.BANNER;
                        break;
                }
            } else {
                adSize = new AdSize(spot.width, spot.height);
                log("Ad Size = CUSTOM " + adSize);
            }
        }
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clears loading and loadFailed, which lets cacheAd return true.
                finishLoading(spotName);
                log("..........onAdLoaded.....................");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Set before loading is cleared, so cacheAd sees the failure when its loop ends.
                loadFailed = true;
                loading = false;
                log("..........onAdFailedToLoad....................." + error);
            }

            @Override
            public void onAdClicked() {
                log("..........onAdClicked.....................");
            }

            @Override
            public void onAdOpened() {
                log("..........onAdOpened.....................");
            }

            @Override
            public void onAdClosed() {
                // Lets a later showBanner add the view again.
                bannerShown = false;
            }
        });
        Utility.runOnUiThread2(new Runnable() {
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        });
        // Polls every 500 ms. onAdLoaded or onAdFailedToLoad clears loading; a failed load sets
        // loadFailed true.
        while (loading) {
            Utility.sleep(500);
        }
        // The polling loop ends only when a callback clears loading; loadFailed then decides the
        // result.
        if (loadFailed) {
            return false;
        }
        return true;
    }

    /**
     * spotName is not used. Both flags are reset, so a success clears an earlier failure.
     */
    public final void finishLoading(String spotName) {
        loading = false;
        loadFailed = false;
    }

    public static void log(String message) {
        Debug.log("<<AdMobBannerAd>>" + message);
    }

    @Override
    public void showBanner(String spotName) {
        // The view is added only once per shown period, because adding a view that already has a
        // parent throws. The banner is also recorded once in BannerAdManager.activeBanners.
        if (!bannerShown) {
            ((RelativeLayout) ExtensionManager.appObject).addView(adView);
            BannerAdManager.addActiveBanner(this);
        }
        bannerShown = true;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void hideBanner() {
        try {
            // Removes the view only while it is attached and marks the banner as not shown.
            if ((adView!=null)&&adView.getParent() != null) {
                ((RelativeLayout) ExtensionManager.appObject).removeView(adView);
            }
            bannerShown = false;
        }catch (final Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setBannerPosition(final float x,final float y) {
        // View properties are changed on the UI thread; x and y are the screen-scaled offsets
        // computed by parseBannerSpots.
        Utility.runOnUiThread2(new Runnable() {
            public void run() {
                adView.setX((float) x);
                adView.setY((float) y);
            }
        });
    }

    @Override
    public void reattachBanner() {
        try {
            // Removing the view from whatever parent holds it and adding it back makes the banner
            // the root layout's last child, so it draws over views added since.
            if ((adView!=null)&&(adView.getParent() != null)) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            if ((adView != null) && (adView.getParent() == null)) {
                ((RelativeLayout) ExtensionManager.appObject).addView(adView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * index is the banner width in dp, or -1 for the whole screen.
     */
    public final AdSize getAdaptiveSize(int index) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)ExtensionManager.activityContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Without a configured width the full screen width in dp is used
        if (index == -1) {
            // Screen width in pixels divided by density gives dp; for example, 1080 px at density
            // 2.75 gives 392.
            index = (int) (((float) displayMetrics.widthPixels) / displayMetrics.density);
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize((Context) ExtensionManager.activityContext, index);
    }

}
