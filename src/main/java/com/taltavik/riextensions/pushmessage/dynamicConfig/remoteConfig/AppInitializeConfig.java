package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import android.util.Log;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;

import org.json.JSONObject;

public class AppInitializeConfig
{
	public static AppInitializeConfig instance;
	public boolean downloadOneAdAtATime = true;
	public JSONObject config = null;
	public int responseConnectionTimeout = 30000;
	public int responseReadTimeout = 30000;
	public int appsFlyerTimeout = 5000;
	public static int extensionInitLogTimeout = 60000;
	public int eventCacherTimeout = 60000;
	public boolean enableCachedServerResponse = false;
	public String country = null;
	public int remoteConfigSource = -1;
	public boolean smartlookEnabled = false;
	public int smartlookServerMode = 0;
	public boolean showEventLogToast = false;
	public boolean muteSoundOnAdShown;
	public static String startRecordingEvent ="";
	public static String stopRecordingEvent = "";

	public boolean includeGamePrefs = false;

	public static AppInitializeConfig getInstance()
	{
		if (instance == null)
		{
			instance = new AppInitializeConfig();
		}
		return instance;
	}

	public static void initialize()
	{
		try
		{
			Debug.print(" start of appInit");
			instance = null;
			AppInitializeConfig.getInstance().detectRemoteConfigSource();
			AppInitializeConfig.getInstance().fetchConfig();
			AppInitializeConfig.getInstance().applyConfig();
		}
		catch (Exception e)
		{ }
	}

	public boolean hasRemoteConfigSource(int remoteConfigSource)
	{
		return this.remoteConfigSource == remoteConfigSource;
	}

	public final void fetchConfig()
	{
		try
		{
			long startTime = System.currentTimeMillis();
			DictionaryKeyValue dataToSend = Utility.getDeviceInfo(false);
			long endTime = System.currentTimeMillis();
			dataToSend.put("initialize_config_version", "2");
			dataToSend.put("initializeConfigRequest", "true");
			String jsonToSend = Utility.toJson(dataToSend);
			Debug.print("fetching app init");
			String serverResponse = Utility.sendHttpRequest("https://api.example/DynamicConfiguration/AppInitializeConfig/", jsonToSend, "POST");
			Debug.print("got app init");
			if (serverResponse != null)
			{
				config = new JSONObject(serverResponse);

				DictionaryKeyValue responseParams = new DictionaryKeyValue();
				responseParams.put("isInternetConnected", Utility.isNetworkConnected());
				responseParams.put("timeInSec", (endTime - startTime) / 1000f);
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
					DictionaryKeyValue logDetails = Utility.getLastRequestDetails();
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
				String nonIncognitoMode = Storage.getValue("initializeConfigRequest", null);
				if(nonIncognitoMode!=null){
					JSONObject nonIncognitoModeConfig = new JSONObject(nonIncognitoMode);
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
			Storage.saveValue("appInitializeJson", config.toString());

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

	public final void applyConfig()
	{
		try
		{
			if (config == null)
				return;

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

		}
		catch (Exception ignored)
		{ }
	}

	public final void detectRemoteConfigSource()
	{
		Map<String, ?> allEntries = Utility.getSharedPreferences("_ri_remote_config_").getAll();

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
