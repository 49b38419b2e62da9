// Stand-in for AdMob's LoadAdError (the stand-in's loads never fail, so it is only a type).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
