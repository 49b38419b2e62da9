// Stand-in for AdMob's RequestConfiguration: the under-age-of-consent tag of ad requests.
package com.google.android.gms.ads;

public class RequestConfiguration {
    private final int tagForUnderAgeOfConsent;

    RequestConfiguration(int tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    /**
     * Only the under-age tag is kept, so toBuilder carries nothing else over.
     */
    public Builder toBuilder() {
        return new Builder().setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent);
    }

    public static final class Builder {
        /** -1: unspecified. */
        private int tagForUnderAgeOfConsent = -1;

        public Builder setTagForUnderAgeOfConsent(int tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tagForUnderAgeOfConsent);
        }
    }
}
