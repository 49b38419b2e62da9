// Stand-in for the Play install referrer client: this device has no Play Store, so setup finishes
// with FEATURE_NOT_SUPPORTED and there is no referrer to read.
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        // Answers at once on the calling thread; the real client binds to the Play Store service
        // first.
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public void endConnection() {
    }

    public ReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("Service not connected: the install referrer service is not supported here");
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }

    public static final class Builder {
        Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }
}
