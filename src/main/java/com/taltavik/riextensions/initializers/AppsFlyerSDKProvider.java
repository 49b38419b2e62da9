/*
 * Adapts the platform's AppsFlyerSDKInterface to AppsFlyerAnalyticsWrapper, and every method
 * forwards its arguments unchanged. registerAttributionListener wraps the platform listener in an
 * AppsFlyerConversionListener. Each of the SDK's four conversion and attribution callbacks is
 * passed straight to the matching method of that listener, so callers do not depend on the SDK
 * listener type.
 */
package com.taltavik.riextensions.initializers;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.taltavik.appsflyersdkwrapper.AppsFlyerAnalyticsWrapper;
import com.taltavik.riextensions.interfaces.sdkproviders.AppsFlyerAttributionListener;
import com.taltavik.riextensions.interfaces.sdkproviders.AppsFlyerSDKInterface;

import java.util.Map;

public class AppsFlyerSDKProvider implements AppsFlyerSDKInterface {

    @Override
    public void trackEvent(Context context, String eventName, Map eventValues) {
        AppsFlyerAnalyticsWrapper.trackEvent(context, eventName, eventValues);
    }

    @Override
    public void initialize(Context context) {
        AppsFlyerAnalyticsWrapper.initialize(context);
    }

    @Override
    public void registerAttributionListener(String appsFlyerKey, final AppsFlyerAttributionListener listener, Context context) {
        // The anonymous adapter keeps a reference to the final listener, and each callback
        // forwards its map or error message unchanged to the method with the same name.
        AppsFlyerAnalyticsWrapper.registerConversionListener(appsFlyerKey,
                new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        listener.onConversionDataSuccess(conversionData);
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        listener.onConversionDataFail(errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                        listener.onAppOpenAttribution(attributionData);
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        listener.onAttributionFailure(errorMessage);
                    }
                }, context);
    }

    @Override
    public String getAppsFlyerId(Context context) {
        return AppsFlyerAnalyticsWrapper.getAppsFlyerId(context);
    }

    @Override
    public void setCustomerUserId(String userId) {
        AppsFlyerAnalyticsWrapper.setCustomerUserId(userId);
    }

    @Override
    public void startTracking(Context context, String appsFlyerKey) {
        AppsFlyerAnalyticsWrapper.startTracking(context, appsFlyerKey);
    }
}
