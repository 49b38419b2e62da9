/*
 * Loads PlayFab title data into the shared RemoteConfig values and mirrors it into the "_playfab_"
 * preferences so a later start without a login can reuse it. initializeAsync acts only when the
 * app init config reports source 2: a background thread waits for a PlayFab login, then initialize
 * creates a fresh titleData map and fetchTitleData calls the blocking GetTitleData API. A
 * successful fetch goes through onFetchComplete and a failed one through onFetchFailed. Both set
 * fetchComplete, apply the RemoteConfig settings and notify its listener, and every path reports
 * the "PlayFabRC" module to InitTracker.
 */
package com.taltavik.riextensions.playfab.ContentManagement;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;

public class PlayFabRemoteConfigUtility
{

	/**
	 * Null until initialize runs; fetchTitleData writes into it, so it must be called after
	 * initialize has replaced it with an empty map.
	 */
	public static DictionaryKeyValue titleData;

	public static void fetchTitleData()
	{

		log("Fetching Configs");
		try
		{
			PlayFabErrors.PlayFabResult<PlayFabClientModels.GetTitleDataResult> result = PlayFabClientAPI.GetTitleData(new PlayFabClientModels.GetTitleDataRequest());

			if (result.Error == null)
			{
				// An empty Data map skips the copy but still counts as success, so onFetchComplete
				// runs and wipes the stored copy without storing anything.
				if (result.Result != null && !result.Result.Data.isEmpty())
				{
					for (String key : result.Result.Data.keySet())
					{
						titleData.put(key, result.Result.Data.get(key));

					}
				}
				onFetchComplete();
			}
			else
				{
				onFetchFailed();
				log("Error - " + result.Error.pfErrorCode + ", Message: " + result.Error.errorMessage);
				}

			// Reached after either branch, so an API error is still reported to InitTracker as
			// success; only a thrown exception reports failed.
			InitTracker.onModuleComplete("PlayFabRC", InitTracker.status.success);
		}
		catch (Exception e)
		{
			log("Exception - " + e.getMessage());
			InitTracker.onModuleComplete("PlayFabRC", InitTracker.status.failed);
			onFetchFailed();
		}
	}


	/**
	 * Both completion handlers set this true, the failure handler included; isDataReady also
	 * requires a non-null titleData.
	 */
	public static boolean fetchComplete = false;
	public static void initializeAsync()
	{
		fetchComplete = false;
		if (AppInitializeConfig.getInstance().hasRemoteConfigSource(2))
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Wait up to about ten seconds for the PlayFab login
					int timeout = 0;
					// The loop passes with timeout at 0, 1000 and so on up to 10000, so without a
					// login it sleeps eleven times, about 11 s. After that initialize runs whether
					// or not the login succeeded.
					while (!PlayFabManager.isLoggedIn() && timeout <= 10000)
					{
						timeout += 1000;
						Utility.sleep(1000);
					}
					initialize();
				}
			}).start();
		}
		else
			{
			// Without source 2 the module is reported as succeeded and nothing is fetched.
			InitTracker.onModuleComplete("PlayFabRC", InitTracker.status.success);
			}
	}

	public static void initialize()
	{
		log("initializing PlayFab Remote Config");
		titleData = new DictionaryKeyValue();
		fetchTitleData();
	}

	public static boolean isDataReady()
	{
		return titleData != null && fetchComplete;
	}

	public static void onFetchComplete()
	{
		log("onFetchComplete");

		// Wipes the previous stored copy first, so keys no longer returned by the server do not
		// stay in the offline copy.
		clearStoredTitleData(false);
		Object[] keys = titleData.getKeys();

		for (Object key : keys)
		{
			log("|---- Key: " + key + ", Value: " + titleData.get(key));

			RemoteConfig.values.put(key, titleData.get(key));
			storeTitleData((String) key, (String) titleData.get(key));
		}

		// Set before applySettings and notifyListener, so anything they reach already sees
		// isDataReady as true.
		fetchComplete = true;
		RemoteConfig.applySettings();
		RemoteConfig.notifyListener();
	}

	public static void onFetchFailed()
	{
		log("onFetchFailed");
		fetchComplete = true;
		// Stored values are loaded only when there is no login; an API error while logged in
		// leaves RemoteConfig.values as they are.
		if (!PlayFabManager.isLoggedIn())
		{
			loadOfflineTitleData();
		}
		RemoteConfig.applySettings();
		RemoteConfig.notifyListener();
	}

	public static void log(String str)
	{
		Debug.log("<<PlayFab - PlayFabRemoteConfigUtility>> " + str);
	}

	public static void loadOfflineTitleData()
	{
		log("Reading Title Data from storage");

		Map<String, ?> allEntries = Utility.getSharedPrefs("_playfab_").getAll();
		if (allEntries != null)
		{
			for (String key : allEntries.keySet())
			{
				RemoteConfig.values.put(key, allEntries.get(key));
				log("|---- Offline Key: " + key + ", Value: " + allEntries.get(key));
			}
		}
	}

	public static void clearStoredTitleData(boolean hasCleared)
	{
		log("removeAllTitleDataFromStorage");
		if (hasCleared)
			Utility.clearSharedPrefs("_playfab_");
		else
			Utility.clearSharedPrefs("_playfab_");
	}

	public static void storeTitleData(String Key, String value)
	{
		log("Storing Title Data - Key: " + Key + ", Value: " + value);
		Utility.saveStringToPrefs("_playfab_", Key, value);
	}



}
