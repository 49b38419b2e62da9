/*
 * One callback taking RemoteConfigManager's state value, so implementations can branch on where
 * the config came from.
 */
package com.taltavik.riextensions.remoteConfig;

/**
 * Told when a remote config has been applied, and from where (online, cached, offline defaults,
 * refetched).
 */
public interface RemoteConfigListener {
    void onRemoteConfigChanged(RemoteConfigManager.RemoteConfigState state);
}
