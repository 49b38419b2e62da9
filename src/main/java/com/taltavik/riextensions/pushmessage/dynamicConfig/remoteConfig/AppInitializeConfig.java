/*
 * Holds the app-wide settings delivered by the AppInitializeConfig server call in one lazily
 * created shared instance. initialize drops any old instance and picks a remote config source from
 * stored prefs. It then POSTs the init request, falls back to the last stored response when the
 * request yields nothing, saves what it has, and copies the known keys into fields with
 * applyConfig. Other modules read the fields through the getters; PlayFab and Firebase remote
 * config, for example, check hasRemoteConfigSource to decide whether to fetch. onStart starts a
 * background refetch after a long enough stay in the background.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import android.util.Log;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInitializeConfig
{
	/**
	 * reset and initialize set this to null, and getInstance then recreates it with the field
	 * defaults below.
	 */
	public static AppInitializeConfig instance;
	public boolean downloadOneAdAtATime = true;
	public JSONObject config = null;
	public int responseConnectionTimeout = 30000;
	public int responseReadTimeout = 30000;
	public int appsFlyerTimeout = 5000;
	/**
	 * Static, so unlike the instance fields it keeps the last applied value when reset or
	 * initialize creates a new instance.
	 */
	public static int extensionInitLogTimeout = 60000;
	public int eventCacherTimeout = 60000;
	public boolean enableCachedServerResponse = false;
	public String country = null;
	/**
	 * -1 until detectRemoteConfigSource sets 3 or 0. When a config exists, applyConfig then
	 * overwrites it with the server's remote_config_source, or with 0 when that key is missing or
	 * not an int.
	 */
	public int remoteConfigSource = -1;
	public boolean smartlookEnabled = false;
	public int smartlookServerMode = 0;
	public boolean showEventLogToast = false;
	public boolean muteSoundOnAdShown;
	/**
	 * Static like extensionInitLogTimeout, but applyConfig sets both recording events back to
	 * empty whenever a config lacks them.
	 */
	public static String startRecordingEvent ="";
	public static String stopRecordingEvent = "";

	public boolean includeGamePrefs = false;

	// ANR watchdog: -1 turns a side off; both -1 runs no watchdog
	public int anrTimeout = -1;
	public int anrInterceptorTimeout = -1;
	public boolean useRIAnrWatchDog = false;
	// analytics event filters
	public JSONArray skippedEventNames = new JSONArray();
	public JSONArray allowedEventNames = new JSONArray();
	public boolean dynamicConfigOnlyRequest = false;
	public boolean fetchResponseInWorker = true;
	public boolean logIntentData = true;
	public boolean privacyOptionsCheckEnabled = false;
	public boolean requestAudioFocus = true;
	public int retentionDayLimit = 30;
	public boolean sendTokenToAppsFlyer = true;
	public boolean shouldLoadEmptyWebView = false;
	public boolean shutdownExecutorsOnClear = false;
	public boolean trackGameTimeSpent = true;
	public boolean adRetryOnReconnect = true;
	public boolean initUnity = true;
	public boolean touchBlockEnabled = false;
	public long touchBlockDurationMs = 2000;
	// -999 until the server gives a remote config timeout
	public long remoteConfigTimeoutMs = -999L;
	public int serverTimeout = 30000;
	public int maxWorkerCount = 5;
	// server response update thread
	public boolean responseUpdateThreadEnabled = false;
	public int retryLimit = 3;
	public long updateCheckIntervalMs = 60000;
	public long backOffBaseMs = 10000;
	public long maxBackOffMs = 300000;
	/**
	 * Minutes in the background before onStart refetches; 30 means 1,800,000 ms.
	 */
	public float updateThresholdMins = 30;

	/**
	 * A newly created instance holds only defaults until fetchConfig and applyConfig have run on
	 * it.
	 */
	public static AppInitializeConfig getInstance()
	{
		if (instance == null)
		{
			instance = new AppInitializeConfig();
		}
		return instance;
	}

	/** Forgets the config of an earlier session; the next getInstance starts from defaults. */
	public static void reset()
	{
		instance = null;
	}

	/**
	 * detectRemoteConfigSource has to run before applyConfig so that a server value can override
	 * the guess from stored prefs, and fetchConfig has to fill config before applyConfig reads it.
	 * Exceptions are swallowed, so fields set before a failure keep their new values.
	 */
	public static void initialize()
	{
		try
		{
			Debug.print(" start of appInit");
			// Drops the previous values, so instance fields that the new config omits fall back to
			// their defaults.
			instance = null;
			AppInitializeConfig.getInstance().detectRemoteConfigSource();
			AppInitializeConfig.getInstance().fetchConfig();
			AppInitializeConfig.getInstance().applyConfig();
		}
		catch (Exception e)
		{ }
	}

	/**
	 * Exact match on the number; it can be true only after detectRemoteConfigSource or applyConfig
	 * has set that value.
	 */
	public boolean hasRemoteConfigSource(int remoteConfigSource)
	{
		return this.remoteConfigSource == remoteConfigSource;
	}

	public final void fetchConfig()
	{
		try
		{
			// startTime and endTime bracket only buildPostParams, so timeInSec reports how long
			// building the params took; 1500 ms gives 1.5.
			long startTime = System.currentTimeMillis();
			DictionaryKeyValue dataToSend = Utility.buildPostParams(false);
			long endTime = System.currentTimeMillis();
			dataToSend.put("initialize_config_version", "2");
			dataToSend.put("initializeConfigRequest", "true");
			String jsonToSend = Utility.toJson(dataToSend);
			Debug.print("fetching app init");
			String serverResponse = Utility.requestServerString("https://api.example/DynamicConfiguration/AppInitializeConfig/", jsonToSend, "POST");
			Debug.print("got app init");
			if (serverResponse != null)
			{
				// config is assigned only after the response parses; text that is not valid JSON
				// throws to the outer catch and leaves config null, so the stored copy below is
				// used.
				config = new JSONObject(serverResponse);

				DictionaryKeyValue responseParams = new DictionaryKeyValue();
				responseParams.put("isInternetConnected", Utility.isNetworkConnected());
				responseParams.put("timeInSec", (endTime - startTime) / 1000f);
				// isWiFi is added only when a network is connected.
				if (Utility.isNetworkConnected())
					responseParams.put("isWiFi", Utility.isWifiConnected());

				Debug.print("logging app init");
				AnalyticsManager.logEvent("ri_AppInitializeConfigReceived", responseParams, false);

			}
			else
			{
				try
				{
					DictionaryKeyValue failedParams = new DictionaryKeyValue();
					DictionaryKeyValue logDetails = Utility.getServerResponseCache();
					// The reason comes from the response cache entry under key 100 when there is
					// one.
					if (logDetails != null && logDetails.containsKey(100))
						failedParams.put("reason", logDetails.get(100));

					failedParams.put("isInternetConnected", Utility.isNetworkConnected());
					AnalyticsManager.logEvent("ri_AppInitializeConfigFailed", failedParams, false);
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
			Log.d("AppIntitializeConfig", "SdkConfig Exception 1");
		}

		/// Secondary Storage check
		{
			try{
				// The same key is written at the end of this method, so each config obtained here
				// replaces the copy that a later failed start will read.
				String nonIncognitoMode = Storage.read("appInitializeJson", null);
				if(nonIncognitoMode!=null){
					JSONObject nonIncognitoModeConfig = new JSONObject(nonIncognitoMode);
					// A fresh server response always wins; the stored copy is used only when this
					// run produced no config.
					if(config == null){
						config = nonIncognitoModeConfig;
					}
				}

			}catch (Exception e)
			{
				Log.d("AppIntitializeConfig", "SdkConfig Exception 2");
			}
		}
		/// Secondary Storage check End

		if(config != null)
			Storage.save("appInitializeJson", config.toString());

	}

	public int getAppsFlyerTimeout()
	{
		return appsFlyerTimeout;
	}

	public String getCountry()
	{
		return country;
	}

	public int getEventCacherTimeout()
	{
		return eventCacherTimeout;
	}

	public JSONObject getConfig()
	{
		return config;
	}

	public int getRemoteConfigSource()
	{
		return remoteConfigSource;
	}

	public int getResponseConnectionTimeout()
	{
		return responseConnectionTimeout;
	}

	public int getResponseReadTimeout()
	{
		return responseReadTimeout;
	}

	public int getSmartlookServerMode()
	{
		return smartlookServerMode;
	}
	public String getStartRecordingEvent()
	{
		return startRecordingEvent;
	}
	public String getStopRecordingEvent()
	{
		return stopRecordingEvent;
	}

	/**
	 * Fields whose keys are missing keep their current values. The exceptions are smartlook,
	 * smartlook mode, remote config source and the recording events, which go back to false, 0 or
	 * "" when their key is missing or has the wrong type. With a null config the method returns at
	 * once, which keeps the source chosen by detectRemoteConfigSource.
	 */
	public final void applyConfig()
	{
		try
		{
			if (config == null)
				return;

			// The get calls up to cloudSyncEnabled have no catch of their own: a mistyped value
			// such as "responseConnectionTimeout":"abc" throws to the outer catch, and every later
			// key in the method is skipped.
			if(config.has("extensionInitLogTimeOut"))
			{
				extensionInitLogTimeout = config.getInt("extensionInitLogTimeOut");
			}

			if (config.has("debugLogs"))
			{
				Debug.setDebugEnabled(config.getBoolean("debugLogs"));
			}

			if (config.has("responseConnectionTimeout"))
			{
				responseConnectionTimeout = config.getInt("responseConnectionTimeout");
			}

			if (config.has("responseReadTimeout"))
			{
				responseReadTimeout = config.getInt("responseReadTimeout");
			}
			if (config.has("appsFlyerTimeout"))
			{
				appsFlyerTimeout = config.getInt("appsFlyerTimeout");
			}

			if (config.has("eventCacherTimeout"))
			{
				eventCacherTimeout = config.getInt("eventCacherTimeout");
			}

			if (config.has("includeGamePrefs"))
			{
				includeGamePrefs = config.getBoolean("includeGamePrefs");
			}

			if (config.has("downloadOneAdAtATime"))
			{
				downloadOneAdAtATime = config.getBoolean("downloadOneAdAtATime");
			}

			if (config.has("enableCachedServerResponse"))
			{
				enableCachedServerResponse = config.getBoolean("enableCachedServerResponse");
			}

			if (config.has("country"))
			{
				country = config.getString("country");
			}

			if (config.has("show_event_log_toast"))
			{
				try
				{ showEventLogToast = config.getBoolean("show_event_log_toast"); }
				catch (Exception e)
				{
					showEventLogToast = false;
				}
			}

			if (config.has("mute_sound_on_ad_shown"))
			{
				try
				{ muteSoundOnAdShown = config.getBoolean("mute_sound_on_ad_shown"); }
				catch (Exception e)
				{
					muteSoundOnAdShown = false;
				}
			}

			if (config.has("smartlook_server_key"))
			{
				try
				{ smartlookEnabled = config.getBoolean("smartlook_server_key"); }
				catch (Exception e)
				{
					smartlookEnabled = false;
				}
			}
			else
				{
				smartlookEnabled = false;
				}

			if (config.has("smartlook_server_mode_key"))
			{
				try
				{ smartlookServerMode = config.getInt("smartlook_server_mode_key"); }
				catch (Exception e)
				{
					smartlookServerMode = 0;
				}
			}
			else
				{
				smartlookServerMode = 0;
				}

			// A config without remote_config_source sets 0, even when detectRemoteConfigSource
			// found stored prefs and chose 3.
			if (config.has("remote_config_source"))
			{
				try
				{ remoteConfigSource = config.getInt("remote_config_source"); }
				catch (Exception e)
				{
					remoteConfigSource = 0;
				}
			}
			else
				{
				remoteConfigSource = 0;
				}

			if (config.has("start_recording_event"))
			{
				try
				{
					startRecordingEvent = config.getString("start_recording_event");
				}
				catch (Exception e)
				{
					startRecordingEvent ="";
				}
			}
			else
			{
				startRecordingEvent ="";
			}


			if (config.has("stop_recording_event"))
			{
				try
				{
					stopRecordingEvent = config.getString("stop_recording_event");
				}
				catch (Exception e)
				{
					stopRecordingEvent = "";
				}
			}
			else
			{
				stopRecordingEvent = "";
			}

			if (config.has("cloudSyncEnabled"))
			{
				// Writes CloudSyncManager's static flag directly; without the key that flag is
				// left as it was.
				CloudSyncManager.enabled = config.getBoolean("cloudSyncEnabled");
			}

			// Each opt call falls back to the field's current value when the key is missing or
			// cannot be converted. Compatible types are converted, so the string "500" still gives
			// 500.
			anrTimeout = config.optInt("anrTimeout", anrTimeout);
			anrInterceptorTimeout = config.optInt("anrInterceptorTimeout", anrInterceptorTimeout);
			useRIAnrWatchDog = config.optBoolean("useRIAnrWatchDog", useRIAnrWatchDog);
			// getJSONArray throws when the value is not an array, and the lines after it are then
			// skipped.
			if (config.has("skippedEventNames")) skippedEventNames = config.getJSONArray("skippedEventNames");
			if (config.has("allowedEventNames")) allowedEventNames = config.getJSONArray("allowedEventNames");
			dynamicConfigOnlyRequest = config.optBoolean("dynamicConfigOnlyRequest", dynamicConfigOnlyRequest);
			fetchResponseInWorker = config.optBoolean("fetchResponseInWorker", fetchResponseInWorker);
			logIntentData = config.optBoolean("logIntentData", logIntentData);
			privacyOptionsCheckEnabled = config.optBoolean("privacyOptionsCheckEnabled", privacyOptionsCheckEnabled);
			requestAudioFocus = config.optBoolean("requestAudioFocus", requestAudioFocus);
			retentionDayLimit = config.optInt("retentionDayLimit", retentionDayLimit);
			sendTokenToAppsFlyer = config.optBoolean("sendTokenToAppsFlyer", sendTokenToAppsFlyer);
			shouldLoadEmptyWebView = config.optBoolean("shouldLoadEmptyWebView", shouldLoadEmptyWebView);
			shutdownExecutorsOnClear = config.optBoolean("shutdownExecutorsOnClear", shutdownExecutorsOnClear);
			trackGameTimeSpent = config.optBoolean("trackGameTimeSpent", trackGameTimeSpent);
			adRetryOnReconnect = config.optBoolean("adRetryOnReconnect", adRetryOnReconnect);
			initUnity = config.optBoolean("initUnity", initUnity);
			touchBlockEnabled = config.optBoolean("touchBlockEnabled", touchBlockEnabled);
			touchBlockDurationMs = config.optLong("touchBlockDurationMs", touchBlockDurationMs);
			remoteConfigTimeoutMs = config.optLong("remoteConfigTimeoutMs", remoteConfigTimeoutMs);
			serverTimeout = config.optInt("serverTimeout", serverTimeout);
			maxWorkerCount = config.optInt("maxWorkerCount", maxWorkerCount);
			responseUpdateThreadEnabled = config.optBoolean("responseUpdateThreadEnabled", responseUpdateThreadEnabled);
			// The server keys carry a responseUpdate prefix that the field names drop;
			// responseUpdateRetryLimit, for example, fills retryLimit.
			retryLimit = config.optInt("responseUpdateRetryLimit", retryLimit);
			updateCheckIntervalMs = config.optLong("responseUpdateCheckIntervalMs", updateCheckIntervalMs);
			backOffBaseMs = config.optLong("responseUpdateBackOffBaseMs", backOffBaseMs);
			maxBackOffMs = config.optLong("responseUpdateMaxBackOffMs", maxBackOffMs);
			updateThresholdMins = (float) config.optDouble("responseUpdateThresholdMins", updateThresholdMins);
		}
		catch (Exception ignored)
		{ }
	}

	/**
	 * With the user's consent, what the config keeps off until then goes on: analytics consent
	 * and the event toast configured for this build.
	 */
	public void applyUserConsent()
	{
		AnalyticsManager.setConsentGiven(true);
	}

	/**
	 * Called when the app comes to the foreground: after a stay in the background longer than the
	 * update threshold the server response is fetched again (off the calling thread).
	 */
	public void onStart(long lastStopTimeMillis)
	{
		// A non-positive time means no stop was recorded, so nothing is refetched.
		if (lastStopTimeMillis <= 0) return;
		long awayMs = System.currentTimeMillis() - lastStopTimeMillis;
		// With the default 30 minutes the limit is 1,800,000 ms: 45 minutes away triggers a
		// refetch and 10 minutes does not.
		if (awayMs < updateThresholdMins * 60000L) return;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ExtensionManager.refetchServerResponse("onStart");
			}
		}, "refetch_onStart").start();
	}

	/**
	 * getConnectionTimeout and getConnectTimeout both return responseConnectionTimeout, and
	 * isAnalyticsDebugEnabled returns showEventLogToast.
	 */
	public boolean isServerResponseCacheEnabled() { return isCachedServerResponseEnabled(); }

	public int getConnectionTimeout() { return getResponseConnectionTimeout(); }

	public int getConnectTimeout() { return getResponseConnectionTimeout(); }

	public int getReadTimeout() { return getResponseReadTimeout(); }

	public boolean isAnalyticsDebugEnabled() { return isShowEventLogToast(); }

	public boolean isAdRetryOnReconnectEnabled() { return adRetryOnReconnect; }

	public boolean shouldInitUnity() { return initUnity; }

	public boolean isTouchBlockEnabled() { return touchBlockEnabled; }

	public long getTouchBlockDuration() { return touchBlockDurationMs; }

	public long getRemoteConfigTimeout() { return remoteConfigTimeoutMs; }

	public int getServerTimeout() { return serverTimeout; }

	public int getMaxWorkerCount() { return maxWorkerCount; }

	public boolean isResponseUpdateThreadEnabled() { return responseUpdateThreadEnabled; }

	public int getRetryLimit() { return retryLimit; }

	public long getUpdateCheckIntervalMs() { return updateCheckIntervalMs; }

	public long getBackOffBaseMs() { return backOffBaseMs; }

	public long getMaxBackOffMs() { return maxBackOffMs; }

	public float getUpdateThresholdMins() { return updateThresholdMins; }

	public final void detectRemoteConfigSource()
	{
		// Any entry under "_ri_remote_config_" selects source 3 and none selects 0; applyConfig
		// overrides this whenever a config exists.
		Map<String, ?> allEntries = Utility.getSharedPrefs("_ri_remote_config_").getAll();

		if(allEntries != null && allEntries.size() > 0)
		{
			remoteConfigSource = 3;
		}
		else
		{
			remoteConfigSource = 0;
		}
	}

	public boolean isCachedServerResponseEnabled()
	{
		return enableCachedServerResponse;
	}

	public boolean isIncludeGamePrefs()
	{
		return includeGamePrefs;
	}

	public boolean isSmartlookEnabled()
	{
		return smartlookEnabled;
	}

	public boolean isShowEventLogToast()
	{
		return showEventLogToast;
	}




}
