/*
 * Receives AppsFlyer's conversion and app-open attribution results, each as a raw Map on success
 * or an error message on failure.
 */
package com.taltavik.riextensions.interfaces.sdkproviders;

import java.util.Map;

/**
 * AppsFlyer's attribution callbacks, in the app's own terms so that callers do not depend on the
 * SDK types.
 */
public interface AppsFlyerAttributionListener {
    void onConversionDataSuccess(Map conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map attributionData);

    void onAttributionFailure(String errorMessage);
}
