// Stand-in for AdMob's ResponseInfo: the response id and the adapter that served the ad.
package com.google.android.gms.ads;

import java.util.UUID;

public final class ResponseInfo {
    /**
     * Each ad object gets a fresh random id, not one sent by a server.
     */
    private final String responseId = UUID.randomUUID().toString();

    public ResponseInfo() {
    }

    public String getResponseId() {
        return responseId;
    }

    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
