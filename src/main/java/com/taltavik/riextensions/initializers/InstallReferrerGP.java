/*
 * Google Play install referrer: fetching is handed to InstallReferrerUtility.launch, and each
 * opened store page is reported as one analytics event.
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.InstallReferrerUtility;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Install referrer on Google Play: the Play install referrer (and Kochava, when enabled) through
 * InstallReferrerUtility.
 */
public class InstallReferrerGP extends InstallReferrerProvider {
    @Override
    public void fetchInstallReferrer() {
        InstallReferrerUtility.launch();
    }

    @Override
    public void onStoreUrlOpened(String url) {
        DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
        params.put("url", url);
        // Logs "ri_store_url_opened" with the opened url under the "url" key, once per call.
        AnalyticsManager.logEvent("ri_store_url_opened", params, false);
    }
}
