/*
 * Implements the Google Play variant of the Ads hook. initializeAds resets the AdMob helper, sets
 * up Audience Network, runs each ad implementation's init and then asks the banner manager to load
 * its spots. registerAdTypes maps network keys to implementation classes. setGdprConsent passes
 * consent to Unity Ads metadata.
 */
package com.taltavik.riextensions.initializers;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobBannerAd;
import com.taltavik.riextensions.admanager.implementations.BannerAdManager;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookAd;
import com.taltavik.riextensions.admanager.implementations.FacebookVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.unity3d.ads.metadata.MetaData;

public class AdManagerGP extends Ads {
    @Override
    public void initializeAds() {
        AdmobInitHelper.reset();
        AudienceNetworkInitializeHelper.initialize();
        ServersideAd.init();
        AdmobAd.init();
        UnityAd.init();
        FacebookAd.init();
        AdmobVideoAd.init();
        UnityVideoAd.init();
        FacebookVideoAd.init();
        // Runs last, after every ad type has been initialised.
        BannerAdManager.loadSpotsWhenReady();
    }

    @Override
    public void initializeUnityAds() {
        UnityInitHelper.initialize();
    }

    @Override
    public void registerAdTypes(boolean isFacebookEnabled, DictionaryKeyValue adTypes) {
        if(isFacebookEnabled) adTypes.put("facebook", FacebookAd.class);
        else if(adTypes.hasKey("facebook")) adTypes.remove("facebook");
        adTypes.put("unity", UnityAd.class);
        adTypes.put("admob", AdmobAd.class);
        adTypes.put("admobBanner", AdmobBannerAd.class);
        adTypes.put("serverside", ServersideAd.class);
        if(isFacebookEnabled) adTypes.put("facebookVideo", FacebookVideoAd.class);
        else if(adTypes.hasKey("facebookVideo")) adTypes.remove("facebookVideo");
        adTypes.put("unityVideo", UnityVideoAd.class);
        adTypes.put("admobVideo", AdmobVideoAd.class);
    }

    @Override
    public void setGdprConsent(boolean gdrpConsent) {
        // ExtensionManager.mainContext is cast to Context, so it must hold an Android Context.
        MetaData metaData = new MetaData((Context) ExtensionManager.mainContext);
        metaData.set("gdpr.consent", gdrpConsent);
        // The consent value is only set on the metadata object until commit is called.
        metaData.commit();
    }
}
