/*
 * Two-way result callback for SDK tasks with variable-length string values;
 * FirebaseSDKProvider.getToken passes exactly one value either way.
 */
package com.taltavik.riextensions.interfaces;

/**
 * Result of an asynchronous SDK task: onSuccess with the values the task produced (for a push
 * token request, the token first), onFailure with what is known about the failure.
 */
public interface TaskCompletionCallback {
    void onSuccess(String... data);

    void onFailure(String... data);
}
