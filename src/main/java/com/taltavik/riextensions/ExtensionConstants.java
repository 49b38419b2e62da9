package com.taltavik.riextensions;

/**
 * Keys under which the services layer stores values: remote config keys read by
 * RemoteConfigManager and the game, and the non-cloud pref key of the device id.
 */
public class ExtensionConstants {
    /** Remote config: the game's feature switches (offline levels, remove-ads sku, ...). */
    public static final String FEATURE_CONFIG = "feature_config";
    /** The IAP settings (remove_ads_sku) are part of the feature config. */
    public static final String IAP_CONFIG_KEY = FEATURE_CONFIG;
    /** The offline-level settings (show_after_level) are part of the feature config. */
    public static final String remoteConfigKey = FEATURE_CONFIG;
    /** Remote config: extra analytics events the server asks the game to log. */
    public static final String CUSTOM_EVENTS = "custom_events";
    /** Remote config: parameters added to every analytics event. */
    public static final String FINAL_PARAMS = "final_params";
    /** Remote config: Adjust app token and event tokens. */
    public static final String ADJUST_TOKEN_AND_EVENTS = "adjust_token_and_events";
    /** Remote config: events mirrored to Facebook app events. */
    public static final String FACEBOOK_EVENTS = "facebook_events";
    /** Non-cloud pref: the device id reported last time, to notice when it changes. */
    public static final String DEVICEID_KEY = "ri_device_uid";
}
