/*
 * Per-platform install referrer contract; ModuleInstanceProvider returns InstallReferrerGP, which
 * logs each opened store URL as an analytics event.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * The platform's install referrer: fetches where the install came from, and is told when the app
 * opens a store page (for the referrer of a cross-promoted install).
 */
public abstract class InstallReferrerProvider {
    public abstract void fetchInstallReferrer();

    public abstract void onStoreUrlOpened(String url);
}
