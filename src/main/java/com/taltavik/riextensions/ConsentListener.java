/*
 * Callback pair telling a listener whether the user granted or denied consent.
 */
package com.taltavik.riextensions;

public interface ConsentListener {
    void onConsentGranted();
    void onConsentDenied();
}
