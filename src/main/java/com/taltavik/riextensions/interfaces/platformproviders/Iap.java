/*
 * Per-platform billing contract; ModuleInstanceProvider.getIap returns the Google Play one.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * The platform's in-app billing: initialize connects the store, shutdown releases it.
 */
public abstract class Iap {
    public abstract void initialize();

    public abstract void shutdown();
}
