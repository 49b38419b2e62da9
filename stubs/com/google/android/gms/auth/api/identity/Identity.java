// Stand-in for Google Identity Services' entry point: the authorization client of the local player.
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
    private Identity() {
    }

    /**
     * The context is ignored, and each call gives a new client.
     */
    public static AuthorizationClient getAuthorizationClient(Context context) {
        return new AuthorizationClient();
    }
}
