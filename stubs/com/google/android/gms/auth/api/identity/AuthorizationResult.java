// Stand-in for Google Identity Services' AuthorizationResult: always granted, so no consent screen
// (pending intent) is needed.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public class AuthorizationResult {
    AuthorizationResult() {
    }

    public boolean hasResolution() {
        return false;
    }

    public PendingIntent getPendingIntent() {
        return null;
    }
}
