// Stand-in for Play services' GoogleAuthUtil, which the served google-api-client-android calls for
// OAuth tokens: sign-in here is a local player with no Google account, so there is no token to give.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("No OAuth token for " + accountName + ": the local player has no Google account");
    }
}
