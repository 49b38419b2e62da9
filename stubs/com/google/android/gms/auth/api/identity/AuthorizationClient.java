// Stand-in for Google Identity Services' AuthorizationClient: the local player grants every scope
// asked for, at once and with no consent screen (so no resolution is ever needed).
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AuthorizationClient {
    AuthorizationClient() {
    }

    /**
     * The request is never read, and the task is already complete when it is returned.
     */
    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        return Tasks.forResult(new AuthorizationResult());
    }

    /**
     * The intent is ignored, and this never throws.
     */
    public AuthorizationResult getAuthorizationResultFromIntent(Intent data) throws ApiException {
        return new AuthorizationResult();
    }
}
