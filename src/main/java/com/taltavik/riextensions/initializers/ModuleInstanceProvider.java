/*
 * Returns the Google Play implementation of each platform service, typed as its abstract class or
 * interface. Every getter builds a new object on each call, so any state an implementation keeps
 * belongs to the instance returned, and callers needing one shared instance must keep the
 * reference they get.
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.cloudsync2.GoogleAmazonLogInAPI;
import com.taltavik.riextensions.cloudsync2.googlelogin.GoogleLogInAPI;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.interfaces.sdkproviders.AppsFlyerSDKInterface;
import com.taltavik.riextensions.interfaces.sdkproviders.FirebaseSDKInterface;

/**
 * Makes the platform's implementation of each service: this build is the Google Play one.
 */
public class ModuleInstanceProvider {

    public static Ads getAds() {
        return new AdManagerGP();
    }

    public static DynamicConfig getDynamicConfig() {
        return new DynamicConfigGP();
    }

    public static Iap getIap() {
        return new IapGP();
    }

    public static InstallReferrerProvider getInstallReferrerProvider() {
        return new InstallReferrerGP();
    }

    public static PlatformInfoProvider getPlatformInfoProvider() {
        return new PlatformInfoGP();
    }

    public static FirebaseSDKInterface getFirebaseSdk() {
        return new FirebaseSDKProvider();
    }

    public static AppsFlyerSDKInterface getAppsFlyerSdk() {
        return new AppsFlyerSDKProvider();
    }

    public static GoogleAmazonLogInAPI getGoogleAmazonLogInAPI() {
        // The object is the Google login; GoogleAmazonLogInAPI is only the declared type.
        return new GoogleLogInAPI();
    }
}
