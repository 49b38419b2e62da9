/*
 * Routes DynamicConfig calls to DynamicConfigManager: initialize resets it, applyConfig passes the
 * JSON object on, and clearConfig calls notifyIapPack.
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import org.json.JSONObject;

public class DynamicConfigGP extends DynamicConfig {
    @Override
    public void initialize() {
        DynamicConfigManager.reset();
    }

    @Override
    public void applyConfig(JSONObject dcJSONObject) {
        DynamicConfigManager.processConfig(dcJSONObject);
    }

    @Override
    public void clearConfig() {
        DynamicConfigManager.notifyIapPack();
    }
}
