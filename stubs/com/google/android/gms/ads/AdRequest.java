// Stand-in for AdMob's AdRequest.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
