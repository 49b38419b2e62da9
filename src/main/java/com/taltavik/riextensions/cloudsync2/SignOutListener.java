/*
 * Single-method callback, so it can be given as a lambda.
 */
package com.taltavik.riextensions.cloudsync2;

/**
 * Told whether a cloud sync sign-out went through.
 */
public interface SignOutListener {
    void onSignOutComplete(boolean success);
}
