/*
 * Per-platform dynamic config contract; ModuleInstanceProvider.getDynamicConfig returns the Google
 * Play one, and applyConfig takes the server feedback already parsed as a JSONObject.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

import org.json.JSONObject;

/**
 * The platform's dynamic config (IAP packs from the server feedback): initialize resets its state,
 * applyConfig processes a server feedback, clearConfig hands the current packs to the listeners.
 */
public abstract class DynamicConfig {
    public abstract void initialize();

    public abstract void applyConfig(JSONObject config);

    public abstract void clearConfig();
}
