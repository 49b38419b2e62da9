/*
 * Central static hub of the game: it loads bundled JSON and fonts at launch, creates views by
 * numeric id, routes view changes through interstitial ads, runs rewarded videos and copies remote
 * config values into static fields that the rest of the game reads. initializeGame (also reached
 * through onLaunch) calls initCore and then opens view 516, a ViewSplash, while initManagers,
 * reached through loadData, loads player, store and ad state on its own. Ad callbacks arrive on
 * the Game object registered with AdManager, and onAdClosed finishes a view change that changeView
 * deferred while an ad played. Remote config arrives through onRemoteConfigChanged, which copies
 * the config into remoteConfigValues before applyRemoteConfig reads it through getConfigString, so
 * that order must be kept. Several alias methods forward to the members above, and several alias
 * fields hold copies of flags taken at class initialization.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.dynamicConfig.PlayerBagPack;
import com.taltavik.newgameproject.jsonGeneratedLevels.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.ViewBlank;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.MessageListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Game object acts as the listener for ad events, remote config changes and IAP messages;
 * almost all other state is static, so the object itself carries only rewardEarned.
 */
public class Game implements AdManagerEvents, RemoteConfigListener, MessageListener {
    public static boolean remoteConfigLoaded = false;
    public static boolean releaseBuild = true;
    public static boolean use16BitFormat = false;

    public static boolean showMultipleCloseSaveMe = true;

    public static int minRandomLevel = 7;
    public static int maxRandomLevel = 18;
    /**
     * Minimum total RAM in GB for 16-bit textures; it stays 0 until applyRemoteConfig reads
     * ramThresholdInGB, so before that no device fails the RAM check in shouldUse16BitTexture.
     */
    public static float ramThresholdGb;
    public static boolean unusedFlagB = false;

    public static String pendingRewardName; // Reward granted once the rewarded video completes
    public static String signInButtonText;
    public static boolean unusedFlagD = false;
    public static boolean showPlayerId = true;
    public static JSONObject hpJson;
    public static JSONObject levelClearCoinRewards;
    /**
     * Snapshot taken from RemoteConfigManager by the first populateRemoteConfigValues call;
     * getConfigString reads it and throws while it is still null.
     */
    public static DictionaryKeyValue remoteConfigValues;
    public static GameFont thinFont;
    public static GameFont font1;
    public static GameFont font2;
    public static GameFont glowFont;
    public static GameFont whiteFont, yellowFont, defaultFont, whiteSmallFont;
    public static boolean disablePatchForDestroy = false;
    public static ScreenPoint signInButtonPosition;
    public static ScreenPoint lvlSelectSignInPosition;

    /**
     * Built with type "boolean" and default false, then loaded from the saveProgressBtnLvlRange
     * key; isSaveProgressEnabled casts its value to Boolean.
     */
    public static LevelRangeValue saveProgressRange = new LevelRangeValue("boolean", false);

    /**
     * Set by onAdShown and cleared by onAdClosed and initCore.
     */
    public static boolean adShown = false;
    public boolean rewardEarned = false;

    public static float defaultScale = 1;
    public static float scaleMultiplier = 1;
    /**
     * Reset to -1 whenever a video fails to download or is skipped.
     */
    public static int adRequestId = -1;
    public static boolean showTabs = false;
    /**
     * Replaced by initializeGame and again by initCore, so it ends up as the object created in
     * initCore.
     */
    public static Game instance;

    public static JsonValue abilitySetJson, abilitiesJson, dpsJson, playerSkinJson, levelXpJson;
    public static boolean showDieAds = false;
    public static JSONObject saveMeWatchAdJson;
    public static JSONObject playerHpJson;
    public static JSONObject playerLivesJson;
    public static GameView unusedView;

    @Override
    public void onAdClosed() {
        if (rewardEarned) {
            rewardEarned = false;
        }
        adShown = false;
        ChangeViewOnThread.changeView(pendingViewId);
    }

    public static boolean adPending = false;

    @Override
    public void onAdShown() {
        adShown = true;
        Debug.print("onadshown", (short) 1);
    }

    @Override
    public void onAdDownloadEvent(String adId) {
        Debug.log("onAdDownloadEvent(" + adId + ")");
        if (GameManager.currentView != null) {
            GameManager.currentView.onCommand(adId);
        }
    }

    @Override
    public void onAdDownloadFailed(String adId) {
        if (GameManager.currentView != null) {
            GameManager.currentView.onMessage(adId);
        }
        Debug.log("onAdDownloadFailed(" + adId + ")");
        adRequestId = -1;
    }


    @Override
    public void onVideoSkipped() {
        Debug.log("//** User Skipped Video");
        adRequestId = -1;
    }

    @Override
    public void onAdAlert(String title, String message) {
        PlatformService.showSimpleAlert(title, message);
    }

    @Override
    public void onRewardGranted() {
        if (adListener != null) {
            adListener.onAdRewardReady();
            try {
                SoundManager.playSoundAsync(222, 1f, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rewardEarned = true;
        if (pendingRewardName != null) {
            PlayerProfile.grantReward(pendingRewardName);
        }
        adListener = null;
    }

    @Override
    public void onAdClicked() {

    }

    /**
     * Persists the REMOVE_ADS flag in Storage, stops interstitials in AdManager and sets both twin
     * flags, so changeView stops showing interstitials at once.
     */
    public static void removeAds() {
        Storage.putString("REMOVE_ADS", "true");
        AdManager.disableInterstitialAds();
        adsRemoved = noAds = true;
    }

    /**
     * Runs a rewarded video in one of three ways: nothing when ads are blocked, an immediate
     * simulated reward on desktop, or a loaded video from slot video1 or video2. The reward itself
     * is granted later in onRewardGranted from pendingRewardName, not here.
     */
    public static void showRewardedAd(String rewardName, AdEventListener listener, String location) {
        if (adsBlocked) {
            return;
        }
        adListener = listener;
        // On a device without a connection the listener hears onNoInternet, an alert is shown and
        // no reward name is stored.
        if (!PlatformService.isDesktop() && !Game.isNetworkAvailable()) {
            if (adListener != null) {
                adListener.onNoInternet();
            }

            Debug.log("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showSimpleAlert("No Internet.", "Please Connect to Internet");
            return;
        }

        // Stored before the desktop shortcut so that onRewardGranted, called just below on
        // desktop, finds the reward to grant.
        pendingRewardName = rewardName;


        // Desktop has no video ads, so reward and close run back to back; onAdClosed then also
        // opens pendingViewId, as after a real ad.
        if (PlatformService.isDesktop()) {
            instance.onRewardGranted();
            instance.onAdClosed();
            return;
        }

        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", "" + location);

            // The level id is added to the analytics event only while the gameplay view (id 500)
            // is current; the whole logging step is caught so it cannot stop the ad.
            if (GameManager.currentView != null
                    && GameManager.currentView.viewId == 500) {
                params.put("level", "" + LevelInfo.getCurrentLevel().getLevelId());
            }
            AnalyticsManager.logEvent("rewarded_ad", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The two video slots alternate: the loaded one is shown and the other is requested, so a
        // fresh video downloads while this one plays.
        if (AdManager.isAdLoaded("video1")) {
            Debug.log("//**  Showing video1 for reward = " + rewardName);
            AdManager.showAd("video1");
            AdManager.requestAd("video2");
        } else if (AdManager.isAdLoaded("video2")) {
            Debug.log("//** Showing video2");
            AdManager.showAd("video2");
            AdManager.requestAd("video1");
        } else {
            // With no video loaded, only video1 is requested and the listener hears
            // onNoVideoAvailable; adListener stays set until a later reward or failure clears it.
            Debug.log("NO VIDEO DOWNLOAD");
            AdManager.requestAd("video1");
            PlatformService.showSimpleAlert("No Video", "Sorry No Video Available try after sometime.");
            if (adListener != null) {
                adListener.onNoVideoAvailable();
            }
        }

    }

    /**
     * With a null listener the reward is still granted through pendingRewardName in
     * onRewardGranted; only the listener callbacks and the reward sound are skipped.
     */
    public static void showRewardedAdWithoutListener(String rewardName, String location) {
        Game.showRewardedAd(rewardName, null, location);
    }

    /**
     * The flag is persisted so that initCore restores showTabs on the next launch; createViewById
     * then opens TabbedViewBase for view 505.
     */
    public static void enableTabs() {
        showTabs = true;
        Storage.putString("showTabs", "true");
    }

    public static boolean defaultEnabled = true;
    public static int defaultCount = 3;
    public static String defaultLanguage = "es";
    public static int defaultLevelLimit = 10;

    /**
     * Launch sequence: bundled JSON, booster costs and fonts load first, then initCore, then view
     * 516 is created, and only after that is this object's successor registered as the ad listener
     * and the first video requested.
     */
    public static void initializeGame() {
        OfflineLevelWallet.loadOfflineLevelCount();
        // Cleared so that readers can tell remote config has not been applied yet in this launch;
        // applyRemoteConfig sets it at its end.
        configApplied = false;
        LowEndDeviceConfigManager.initAssetLists();

        LocalizationManager.initialize(LocalizationManager.locale.english);
        //initialize json
        abilitySetJson = null;
        abilitiesJson = null;
        dpsJson = null;
        playerSkinJson = null;
        levelXpJson = null;
        try {
            // Bundled defaults; applyRemoteConfig replaces saveMe, dynamicDifficulty and
            // levelClearCoinRewards only when their remote keys are non-empty.
            saveMeWatchAdJson = new JSONObject(Gdx.files.internal("jsonFiles/saveMe_watchAd.json").readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            dynamicDifficultyJson = new JSONObject(Gdx.files.internal("jsonFiles/sf2/dynamicDifficulty.json").readString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            levelClearCoinRewards = new JSONObject(Gdx.files.internal("jsonFiles/sf2/levelClearCoinRewards.json").readString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Maps a level number to the JSON booster cost for that level.
            boosterCostMap = new com.taltavik.riextensions.utilities.collections.DictionaryKeyValue();
            JSONObject keysj;
            keysj = new JSONObject(Gdx.files.internal("Configs/BoosterCost.json").readString());

            Iterator<String> keys = keysj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // a key like "3-4-5" assigns the same cost to each listed level
                String[] splitKey = key.split("-");
                for (int i = 0; i < splitKey.length; i++) {
                    // A key that does not parse as a number throws here and ends the whole block,
                    // leaving the map partly filled and BoosterValues.json unread.
                    int currentLevel = Integer.parseInt(splitKey[i]);
                    JSONObject value = keysj.getJSONObject(key);
                    boosterCostMap.put(currentLevel, value);
                }
            }

            // levels without an entry reuse the cost of the closest lower level
            JSONObject jsonObject = null;
            // Gap filling covers indices 0 to levelList.size()-1. Example with entries for 2 and 5
            // and eight levels: 0 and 1 stay empty, 3 and 4 take the cost of 2, and 6 and 7 take
            // the cost of 5.
            for (int i = 0; i < LevelInfo.levelList.size(); i++) {
                if (boosterCostMap.get(i) != null) {
                    jsonObject = (JSONObject) boosterCostMap.get(i);
                } else if (jsonObject != null) {
                    boosterCostMap.put(i, jsonObject);
                }
            }

            // BoosterValues.json is loaded only on desktop; elsewhere boosterValuesJson stays
            // null.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                boosterValuesJson = new JSONObject(Gdx.files.internal("Configs/BoosterValues.json").readString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Local default for the rate prompt; applyRemoteConfig overwrites both fields from
        // rateMeLevel.
        rateMeLevel = rateMeMinLevel = 8;

        // IAP keeps this first Game object as its message listener, while initCore replaces
        // instance with a second one that AdManager receives below.
        IAP.setMessageListener(instance = new Game());
        // Test mode drops the font path prefix and blocks ads; showRewardedAd then returns at once
        // and initManagers marks ads as removed.
        if (testMode) {
            GameFont.fontPathPrefix = "";
            adsBlocked = adsDisabled = true;
        }
        ListsToDisposeLists.setEnabled(false);
        Selector.reset();
        if (!releaseBuild) {
            Debug.initDebug();
        }
        // A constructor that throws stops the remaining loads, so later fonts and every alias
        // assigned below stay null.
        try {
            thinFont = new GameFont("fonts/thin/fonts");
            font1 = new GameFont("fonts/1/fonts");
            font2 = new GameFont("fonts/2/fonts");
            whiteFont = new GameFont("fonts/new_white/fonts");
            yellowFont = new GameFont("fonts/yellow/fonts");
            glowFont = new GameFont("fonts/glow/fonts");
            whiteSmallFont = new GameFont("fonts/white_small/fonts");
            defaultFont = new GameFont("fonts/fonts");
            gameFont = font = hudFont = textFont = labelFont = defaultFont;
            titleFont = levelFont = scoreFont = yellowFont;
            smallFont = whiteSmallFont;
            numberFont = whiteFont;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Debug.logLevel = 231;
        // initCore must run before the splash view is created, since it creates the listener
        // instance and loads the GUI assets.
        initCore();
        createViewById(516);
        AdManager.setListener(Game.instance);
        AdManager.requestAd("video1");

        GameData.load();

        // A crash time saved under anrCrashed is reported once and then removed, so it is not
        // counted again on the next launch.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            String time = Utility.getStringPref("anrCrashed", "na");
            if (!time.equals("na")) {
                Utility.removeExtensionPref("anrCrashed");
                DictionaryKeyValue customData = new DictionaryKeyValue();
                customData.put("crash_time", time);
                AnalyticsManager.logEvent("anrCrashConfirmedFromStorage", customData, false);
            }
        }

    }

    public static boolean dailyRewardPending = true;


    /**
     * These report hooks have empty bodies; calls to them have no effect.
     */
    public static void reportEvent(String eventId) {
    }

    public static void reportEventWithCode(String eventId, int code) {
    }

    public static void reportProgress(String eventId, int code) {
    }

    public static boolean unusedFlagJ = false;
    public static boolean unusedFlagK = false;
    public static boolean unusedFlagL = false;

    public static int rateMeLevel = 8;
    public static int rateMePrompt = 1;


    public static boolean adsRemoved = false;
    // adsRemoved and adsBlocked under the names other parts of the game read; each is set together
    // with its twin.
    public static boolean noAds = false;
    public static boolean adsDisabled = false;
    public static com.taltavik.riextensions.utilities.collections.DictionaryKeyValue boosterCostMap;
    public static JSONObject boosterValuesJson;

    public static int startDifficultyLevel;
    /**
     * excludeSet holds exact texture paths, while excludeNames holds fragments matched inside
     * lowercased file names; both are filled by applyRemoteConfig.
     */
    public static HashSet excludeSet = new HashSet();
    public static ArrayList excludeNames = new ArrayList();
    public static boolean testMode = false;

    public static boolean adsBlocked = false;
    /**
     * Full texture paths checked by isRgb565Texture; they come from rgb565List in remote config or
     * from the four defaults in applyRemoteConfig.
     */
    public static ArrayList rgb565Names = new ArrayList();
    /**
     * Listener of the rewarded video in progress; onRewardGranted and onVideoAdFailed clear it.
     */
    public static AdEventListener adListener = null;

    /**
     * Decides whether a texture may load in 16-bit form. The checks run in order: too little RAM,
     * an exact path in excludeSet, a .tex suffix, then a fragment match on the file name. Any hit
     * returns false; otherwise the result is the remote use16BitFormat switch.
     */
    public static boolean shouldUse16BitTexture(String path) {
        if (GameGDX.instance.platform.getTotalRamGb() < ramThresholdGb)
            return false;
        if (excludeSet.contains(path) || path.endsWith(".tex")) return false;
        if (excludeNames.size() > 0) {
            try {
                int idx = path.lastIndexOf("/");
                // The folder part is cut off and the name lowercased, so "Images/GUI/Bg.PNG"
                // becomes "bg.png"; an entry "bg" matches it, while an entry written in capitals
                // never matches any name.
                path = path.substring(idx + 1);
                path = path.toLowerCase();
                if (matchesExcludeName(path))
                    return false;
            } catch (Exception e) {
            }

        }

        return use16BitFormat;
    }

    public static float unusedThreshold = 0.2f;


    /**
     * Exact, case-sensitive match on the full path.
     */
    public static boolean isRgb565Texture(String name) {
        return rgb565Names.contains(name);
    }

    public static float unusedScale = 100;
    public static float unusedMaxValue = 10000;

    public static int unusedOffset = 1000 - 778;
    public static int unusedLimit = 50;

    /**
     * Both gamepad motors get the same strength; nothing happens while vibration is off in the
     * player profile.
     */
    public static void vibrateSymmetric(int duration, float strength) {
        if (!PlayerProfile.vibrationEnabled) return;
        PlatformService.vibrateGamePad(strength, strength, duration);
    }

    public static void vibrateAsymmetric(int duration, float leftTrigStrength, float rightTrigStrength) {
        if (!PlayerProfile.vibrationEnabled) return;
        PlatformService.vibrateGamePad(leftTrigStrength, rightTrigStrength, duration);
    }

    // args: seconds, left strength and an optional right strength (defaults to the left one)
    public static void vibrateFromArgs(String[] args) {
        // Example: ["0.3", "0.8"] gives 300 ms with both motors at 0.8, and ["0.3", "0.8", "0.2"]
        // sets the right motor to 0.2. Fewer than two entries throw, and with four or more the
        // extra entries are ignored and right equals left.
        float seconds = Float.parseFloat(args[0]);
        float left = Float.parseFloat(args[1]);
        float right = left;
        int duration = (int) (seconds * 1000);
        if (args.length == 3) {
            right = Float.parseFloat(args[2]);
        }

        Game.vibrateAsymmetric(duration, left, right);
    }

    /**
     * Records the current view id with the level in StackOfViewsEntered, then hands the level to
     * that view; a current view must exist.
     */
    public static void pushLevel(int level) {

        StackOfViewsEntered.pushView(GameManager.currentView.viewId, level);

        GameManager.currentView.setPendingLevel(level);
    }


    /**
     * Target of the latest changeView, kept so onAdClosed can open it once an interstitial closes.
     */
    public static int pendingViewId = -1;

    /**
     * Builds the view for an id and makes it GameManager.currentView; it neither deallocates the
     * old view nor checks ads, which is what changeView adds.
     */
    public static void createViewById(int viewId) {
        // Any view other than gameplay (500) sets the gameplay startup mode to 1.
        if (viewId != 500) {
            ViewGameplay.startupMode = 1;
        }
        GameManager.unusedCounter = viewId;
        AssetsBundleManager.pendingViewId = viewId;
        switch (viewId) {
            // In test mode shop ids 518, 515 and 517 all open the shop as 519.
            case 518:
                if (testMode) {
                    GameManager.currentView = new ViewShop(519);
                } else
                    GameManager.currentView = new ViewShop(518);
                break;
            case 515:
                if (testMode) {
                    GameManager.currentView = new ViewShop(519);
                } else
                    GameManager.currentView = new ViewShop(515);
                break;
            case 517:
                if (testMode) {
                    GameManager.currentView = new ViewShop(519);
                } else
                    GameManager.currentView = new ViewShop(517);
                break;
            case 519:
                GameManager.currentView = new ViewShop(519);
                break;
            case 12121:
                GameManager.currentView = new ViewSkinSelect();
                break;
            case 9999:
                GameManager.currentView = new ViewBlank();
                break;
            case 999:
                GameManager.currentView = new ViewDownloader();
                break;
            case 540:
                GameManager.currentView = new ViewTitle();
                break;
            case 508:
                GameManager.currentView = new ViewMenu();
                break;
            case 524:
                GameManager.currentView = new ViewGunTry();
                break;
            case 506:
                // With no current level set, 506 opens the dynamic level select instead of the
                // story view.
                if (LevelInfo.getCurrentLevel() == null) {
                    GameManager.currentView = new ViewLevelSelectDynamic(null);
                } else
                    GameManager.currentView = ViewStory.create();
                break;
            case 514:
                ViewSurvival.startedFromMenu = true;
                GameManager.currentView = new ViewSurvival();
                break;
            case 509:
                GameManager.currentView = new ViewCharacterSelect();
                break;
            case 502:
                GameManager.currentView = new ViewCredits();
                break;
            case 529:
            // Ids 526 to 529 share one crate select view that receives the id to tell them apart.
            case 528:
            case 527:
            case 526:
                GameManager.currentView = new ViewCrateSelect(viewId);
                break;
            case 525:
                GameManager.currentView = new ViewOpenCrate();
                break;
            case 516:
                GameManager.currentView = new ViewSplash();
                break;
            case 500:
                // Every entry into gameplay starts a level, which the loading screen loads.
                PlayerProfile.isLoadingRequired = true;
                GameManager.currentView = new ViewGameplay();
                break;
            case 505:
                if (showTabs) {
                    GameManager.currentView = new TabbedViewBase();
                } else
                    GameManager.currentView = new ViewLevelSelectDynamic(null);
                break;
            case 504:
                GameManager.currentView = new ViewHelp();
                break;
            case 530:
                GameManager.currentView = new HtmlSupportView();
                break;
            case 523:
                GameManager.currentView = new ViewControlsMapping();
                break;
            // An unknown id leaves currentView unchanged; after changeView that means it stays
            // null.
            default:
                break;
        }

    }

    public static boolean unusedFlagP = false;
    public static boolean unusedFlagQ = false;
    public static boolean unusedStateQ;
    public static boolean unusedFlagR;
    public static boolean unusedFlagS;
    public static int interstitialLevelCap = 99;

    public static boolean unusedFlagU = false;
    public static boolean unusedFlagV = false;
    public static boolean unusedFlagW = false;

    /**
     * Tears down the current view, which must exist, and opens the next one, showing an
     * interstitial on two transitions once the unlocked level reaches interstitialLevelCap.
     * Whenever an ad is shown, the view is not created here; onAdClosed opens pendingViewId when
     * the ad closes.
     */
    public static void changeView(int viewId) {
        GameView gameView = GameManager.currentView;
        GameManager.currentView = null;
        // currentView is cleared and the dispose lists emptied before deallocate, so nothing uses
        // the view while it is released.
        ListsToDisposeLists.clearAll();

        gameView.deallocate();
        pendingViewId = viewId;

        // Example: with the default cap of 99, a player at unlocked level 12 never sees these
        // interstitials; a remote cap of 5 turns them on from level 5.
        if (LevelInfo.getUnlockedLevelId() < interstitialLevelCap) {
            createViewById(viewId);
            return;
        }
        // Leaving gameplay for level select (505) tries the start slot first and then middle, and
        // always asks for a new start ad.
        if (gameView instanceof ViewGameplay && viewId == 505) {
            if (!adsRemoved && AdManager.isAdLoaded("start")) {
                adPending = true;
                AdManager.showAd("start");
                AdManager.requestAd("start");
            } else if (!adsRemoved && AdManager.isAdLoaded("middle")) {
                adPending = true;
                AdManager.showAd("middle");
                AdManager.requestAd("start");
            } else {
                createViewById(viewId);
            }

        } else if (viewId == 500) {
            if (!adsRemoved && AdManager.isAdLoaded("start")) {
                AdManager.showAd("start");
                AdManager.requestAd("middle");
            } else if (!adsRemoved && !AdManager.isAdDownloading("start") && !AdManager.isAdDownloading("middle") && !AdManager.isAdLoaded("middle")) {
                AdManager.requestAd("middle");
                createViewById(viewId);
            } else {
                createViewById(viewId);
            }
        } else {
            createViewById(viewId);
        }
    }

    @Override
    public void onRemoteConfigChanged(RemoteConfigManager.RemoteConfigState status) {
        if (status == RemoteConfigManager.RemoteConfigState.refetched) {
            loadPlayerConfigs();
            return;
        }

        populateRemoteConfigValues(status);
        applyRemoteConfig(status);
    }


    /**
     * True only when cloud sync is enabled and the level-range value of saveProgressRange is true.
     */
    public static boolean isSaveProgressEnabled() {
        return CloudSyncManager.enabled && (Boolean) (saveProgressRange.getValue());
    }

    /**
     * Substring match against each fragment in order; an empty list never matches.
     */
    public static boolean matchesExcludeName(String path) {
        for (int i = 0; i < excludeNames.size(); i++) {
            if (path.contains((CharSequence) excludeNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing key gives "" instead of null, so callers compare with "" to find keys that are
     * absent. The snapshot must already exist.
     */
    public static String getConfigString(String key) {
        String val = (String) remoteConfigValues.get(key);
        if (val == null) {
            val = "";
        }
        return val;
    }

    public static boolean configApplied = false;

    /**
     * Restores the persisted tab flag, creates the listener instance used for ads and remote
     * config, and resets ad and scale state before any view is created.
     */
    public static void initCore() {
        showTabs = Boolean.parseBoolean(Storage.getString("showTabs", "false"));
        unusedFlagU = false;
        remoteConfigListener = instance = new Game();
        InputToGameMapper.setEnabled(true);
        ItemBuilder.init();
        GuiViewAssetCacher.loadAssets();
        adShown = false;
        scaleMultiplier = 1.0f;
        adListener = null;

        // Desktop and non-release builds use fast test difficulty values; applyRemoteConfig
        // overwrites them when its difficulty keys all parse.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop || !Game.releaseBuild) {
            Game.startDifficultyLevel = 5;
            DynamicDifficulty.playerHpMultiplier = 0.1f;
            DynamicDifficulty.enemyHpMultiplier = 0.05f;
            DynamicDifficulty.winStreakThreshold = 2;
            DynamicDifficulty.loseStreakThreshold = 1;
        }
    }

    public static JsonValue jsonLevelBundles;
    public static JSONObject dynamicDifficultyJson;

    /**
     * Loads player, store and progress data in the order written, then decides whether ads run and
     * loads game config, player data and abilities last.
     */
    public static void initManagers() {
        PlatformService.getTodayDate();

        PlayerRankInfo.init();
        IAPManager.initProductIds();
        InformationCenter.initialize();
        PlayerProfile.load();
        InformationCenter.refreshAllRanks();
        PlayerProfile.init();
        StoreConstants.init();
        PlayerWallet.load();
        PlayerInventory.init();
        StackOfViewsEntered.clear();

        GunSlotAndEquip.init();
        StaminaRecharger.load();
        SkillsTracker.load();

        CommonLootCrateBuilder.load();
        RareLootCrateBuilder.load();
        CollisionManager.reset();

        LevelInfo.initForMode(1);
        ItemBuilder.reset();
        PlayerBagPack.init();

        // Ad removal follows the purchase state, but blocked ads, test mode and non-release builds
        // force it on.
        adsRemoved = noAds = IAPManager.isRemoveAdsPurchased();
        if (adsBlocked || testMode || !Game.releaseBuild) {
            adsRemoved = noAds = true;
        }
        if (adsRemoved) {
            AdManager.disableInterstitialAds();
        } else {
            AdManager.enableInterstitialAds();
        }
        Debug.print("disable Ads:" + adsRemoved, (short) 1);

        // Interstitial and native ads are prefetched only when ads are not removed.
        if (!adsRemoved) {
            AdManager.requestAd("start");
            AdManager.requestAd("nativeAd1");
        }
        GameConfigManager.load();
        PlayerDataManager.loadPlayerData();
        AbilityManager.load();
    }


    /**
     * Always false on desktop, so offline handling in showRewardedAd is skipped there by its own
     * desktop check.
     */
    public static boolean isNetworkAvailable() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return false;
        }
        return Utility.isNetworkConnected();
    }

    /**
     * Checks three video slots, while showRewardedAd only plays video1 and video2.
     */
    public static boolean hasVideoAd() {
        return (AdManager.isAdLoaded("video1") || AdManager.isAdLoaded("video2") || AdManager.isAdLoaded("video3"));
    }

    public static void stopFirstLoop() {
        SoundManager.setSoundLooping(157, false);
    }

    public static void stopSecondLoop() {
        SoundManager.setSoundLooping(159, false);
    }

    public static void stopThirdLoop() {
        SoundManager.setSoundLooping(160, false);
    }

    /**
     * Only the first call copies the config; later calls keep that snapshot and just mark remote
     * config as loaded.
     */
    public static void populateRemoteConfigValues(RemoteConfigManager.RemoteConfigState status) {
        if (Game.remoteConfigValues == null) {
            Game.remoteConfigValues = RemoteConfigManager.copyConfig();
        } else {
            System.out.println("[LOAD TIME] populateRemoteConfigValues " + status);
            remoteConfigLoaded = true;
        }
    }


    /**
     * Reads straight from RemoteConfigManager, not the snapshot. All three values share one try,
     * so a bad playerHp value also leaves lives and showDieAds unchanged.
     */
    public static void loadPlayerConfigs() {

        try {
            playerHpJson = new JSONObject(RemoteConfigManager.getConfigString("playerHp"));
            playerLivesJson = new JSONObject(RemoteConfigManager.getConfigString("playerLives"));
            showDieAds = Boolean.parseBoolean(RemoteConfigManager.getConfigString("showDieAds"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies remote values into static fields. Each group has its own try, so one missing or
     * malformed key leaves only its own fields at their previous values; configApplied is set once
     * all groups have run.
     */
    public void applyRemoteConfig(RemoteConfigManager.RemoteConfigState status) {
        loadPlayerConfigs();
        try {
            disablePatchForDestroy = Boolean.parseBoolean(RemoteConfigManager.getConfigOrDefault("disablePatchForDestroy", "false"));
        } catch (Exception e) {

        }
        try {
            // A missing textureOptimizationConfig gives "", which fails to parse; the whole block
            // is then skipped, use16BitFormat keeps its value and no default rgb565 names are
            // added. excludeList is required, excludeNameList is optional.
            JSONObject configObj = new JSONObject(getConfigString("textureOptimizationConfig"));
            use16BitFormat = Boolean.parseBoolean(configObj.getString("use16BitFormat"));
            ramThresholdGb = Float.parseFloat(configObj.getString("ramThresholdInGB"));
            JSONArray excList = configObj.getJSONArray("excludeList");
            for (int i = 0; i < excList.length(); i++) {
                excludeSet.add(excList.getString(i));
            }

            // Each apply appends; the set ignores repeats, but the name lists gain duplicate
            // entries when the config is applied again.
            if (configObj.has("excludeNameList")) {
                JSONArray excNameList = configObj.getJSONArray("excludeNameList");
                for (int i = 0; i < excNameList.length(); i++) {
                    excludeNames.add(excNameList.getString(i));
                }
            }
            try {
                if (configObj.has("excludeListCompressed")) {
                    // An optional comma-separated list of exact paths, decoded and merged into
                    // excludeSet; a decode failure skips only this list.
                    String data = new Base64EncoderAndroid().decode(configObj.getString("excludeListCompressed"));
                    String[] names = data.split(",");
                    excludeSet.addAll(Arrays.asList(names));
                }
            } catch (Exception e) {
            }

            if (configObj.has("rgb565List")) {
                JSONArray rgb565List = configObj.getJSONArray("rgb565List");
                for (int i = 0; i < rgb565List.length(); i++) {
                    rgb565Names.add(rgb565List.getString(i));
                }
            } else {
                // Default opaque backgrounds, used only when the config has no rgb565List.
                rgb565Names.add("Images/GUI/Title/TitleScreen.png");
                rgb565Names.add("Images/GUI/viewLevelSelect/bg4.png");
                rgb565Names.add("Images/GUI/TabbedView/bg1.png");
                rgb565Names.add("Images/GUI/TabbedView/bg.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            OfflineLevelWallet.fetchRemoteConfig(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Each top-level name is an analytics event id, and its fields become string
            // parameters. An empty object has no names, so nothing is logged.
            JSONObject configObj = new JSONObject(RemoteConfigManager.getConfigOrDefault("config_events", "{}"));
            JSONArray names = configObj.names();
            for (int i = 0; i < names.length(); i++) {
                String analyticsId = names.getString(i);
                if (analyticsId == null || analyticsId.isEmpty()) continue;
                DictionaryKeyValue dkv = new DictionaryKeyValue();
                JSONObject cfgObj = configObj.getJSONObject(analyticsId);

                JSONArray keys = cfgObj.names();
                for (int j = 0; j < keys.length(); j++) {
                    String key = keys.getString(j);
                    if (key == null || key.isEmpty()) continue;
                    String _cfgVal = cfgObj.getString(key);
                    dkv.put(key, _cfgVal);
                }
                // Each event also carries the server feedback summary, or "NA" when there is none,
                // and the config state.
                String sdRule = "NA";
                if (ExtensionManager.buildServerFeedbackSummary() != null) {
                    sdRule = ExtensionManager.buildServerFeedbackSummary();
                }
                dkv.put("sd_rule", sdRule);
                dkv.put("configState", status);
                AnalyticsManager.logEvent(analyticsId, dkv, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing key keeps the player id visible; any value other than "true" in any case
            // hides it.
            if (!Game.getConfigString("showPlayerID").equals("")) {
                Game.showPlayerId = Boolean.parseBoolean(Game.getConfigString("showPlayerID"));
            } else {
                Game.showPlayerId = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Game.showPlayerId = true;
        }
        try {
            signInButtonText = getConfigString("cloudSyncSignInButton");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // An empty position leaves the previous ScreenPoint in place.
            String position = getConfigString("cloudSyncBtnPosition");
            if (position != null && !position.equals("")) {
                signInButtonPosition = new ScreenPoint(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String position = getConfigString("cloudSyncBtnPositionLvlSelect");
            if (position != null && !position.equals("")) {
                lvlSelectSignInPosition = new ScreenPoint(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The level range for the save progress button comes from its own remote key.
            saveProgressRange.loadRemoteConfig("saveProgressBtnLvlRange");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A failed parse leaves jsonLevelBundles at its previous value.
            jsonLevelBundles = new JsonReader().parse(getConfigString("jsonLevelBundles"));
        } catch (Exception e) {

        }

        try {
            PostNotificationRuntimePermissionManager.setCondition(RemoteConfigManager.getConfigOrDefault("postNotificationPermissionCondition", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // One try covers all three: if interstitalLevelCap is missing, "" fails to parse and
            // the random level bounds also keep their values, 99, 7 and 18 by default.
            interstitialLevelCap = Integer.parseInt(getConfigString("interstitalLevelCap"));
            minRandomLevel = Integer.parseInt(getConfigString("minRandomLevel"));
            maxRandomLevel = Integer.parseInt(getConfigString("maxRandomLevel"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Both rate-me fields take the same level; the prompt count goes through clamp with
            // bounds 1 and 3.
            rateMeLevel = rateMeMinLevel = Integer.parseInt(getConfigString("rateMeLevel"));
            rateMePrompt = (int) com.taltavik.gamemanager.Utility.clamp(1.0f, 3.0f, Integer.parseInt(getConfigString("rateMePrompt")));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Values are assigned one by one, so a bad key keeps its own value and every value
            // after it, while the ones before it are already applied.
            DynamicDifficulty.playerHpMultiplier = Float.parseFloat(getConfigString("playerHpMultiplier"));
            DynamicDifficulty.enemyHpMultiplier = Float.parseFloat(getConfigString("enemyHpMultiplier"));

            DynamicDifficulty.winStreakThreshold = Integer.parseInt(getConfigString("winStreakN"));
            DynamicDifficulty.loseStreakThreshold = Integer.parseInt(getConfigString("loseStreakN"));
            startDifficultyLevel = Integer.parseInt(getConfigString("startDynamicDifficultyLevel"));
        } catch (Exception e) {

        }

        JsonReader jsonReader = new JsonReader();
        try {
            // Each value parses on its own through parseJsonSafe, so one bad JSON gives null for
            // that field without stopping the rest.
            abilitySetJson = parseJsonSafe(jsonReader, getConfigString("abilitySetJSON"));
            abilitiesJson = parseJsonSafe(jsonReader, getConfigString("abilitiesJSON"));
            dpsJson = parseJsonSafe(jsonReader, getConfigString("dpsJSON"));
            playerSkinJson = parseJsonSafe(jsonReader, getConfigString("playerSkinJSON"));
            levelXpJson = parseJsonSafe(jsonReader, getConfigString("levelXPJSON"));
        } catch (Exception e) {

        }

        try {
            // No empty check here: a missing hpJson fails to parse and keeps the previous object.
            hpJson = new JSONObject(getConfigString("hpJson"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String levelCoin = "levelClearCoinRewards";
            // These three bundled JSON objects are replaced only when the remote key has a value,
            // so the files read in initializeGame stay as the fallback.
            if (!getConfigString(levelCoin).equals(""))
                levelClearCoinRewards = new JSONObject(getConfigString(levelCoin));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String saveMeWatchAd = "saveMe_watchAd";
            if (!getConfigString(saveMeWatchAd).equals(""))
                Game.saveMeWatchAdJson = new JSONObject(getConfigString(saveMeWatchAd));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            String diff = "dynamicDifficulty";
            if (!getConfigString(diff).equals(""))
                Game.dynamicDifficultyJson = new JSONObject(getConfigString(diff));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String showMultipleCloseSaveMeKey = "showMultipleCloseSaveMe";
            // parseBoolean("") is false, so a missing key switches this flag off even though it
            // starts as true.
            showMultipleCloseSaveMe = Boolean.parseBoolean(getConfigString(showMultipleCloseSaveMeKey));
        } catch (Exception e) {
            e.printStackTrace();
        }

        configApplied = true;
    }

    /**
     * Returns null on any parse failure instead of throwing.
     */
    public static JsonValue parseJsonSafe(JsonReader jsonReader, String json) {
        try {
            return jsonReader.parse(json);
        } catch (Exception e) {

        }
        return null;
    }

    // Fonts under the names their readers use; initializeGame points them at the loaded fonts.
    public static GameFont gameFont, font, hudFont, textFont, labelFont, titleFont, levelFont, scoreFont, smallFont, numberFont;

    // Build and feature switches read across the game. Release builds run with debug tools off.
    public static boolean isReady = true;
    /**
     * These copies are taken at class initialization: later changes to releaseBuild or testMode do
     * not reach them.
     */
    public static boolean isReleaseBuild = releaseBuild, isRelease = releaseBuild, isProduction = releaseBuild;
    public static boolean isDebugBuild = !releaseBuild, debugEnabled = !releaseBuild, debugMode = !releaseBuild;
    public static boolean isTestMode = testMode;
    public static boolean levelLockEnabled = true, isLevelLockEnabled = true;
    public static boolean unlockAll, unlockAllLevels;
    /**
     * particlesEnabled copies effectsEnabled's starting value, true, and does not follow later
     * changes.
     */
    public static boolean effectsEnabled = true, particlesEnabled = effectsEnabled, childrenVisible = true, preloadAnimations = true;
    // Premium builds pay in RC only: PC amounts are converted to RC.
    public static boolean isPremium;
    public static boolean isPaused, menuActive, loaded, isTutorial;
    public static boolean useAabbCollision, alwaysDrawBitmaps, isSkipEntityChecks, isVictoryDisabled;
    public static boolean boostersDisabled, coinOffersDisabled, coinPurchaseDisabled, iapDisabled, promoDisabled;
    public static boolean disableDynamicConfig, hideDynamicPopups, skipAssetBundles, skipPauseFrame, deferSaves;
    public static boolean isIndia, isIndiaBuild, isAdFreePlatform, ignoreEmptyReceipts, isEnglishLocale = true;
    public static boolean actionButtonHidden, staminaHidden, showLives = true, supplyPackEnabled, splashSkippable = true;
    public static boolean tryLabelCentered, isFullScaleUI, multiplayer, remoteFlag;
    public static int gameState, currentOverlayId, stateAfterAd, timeScale = 1, availableLevels, comingSoonLevelId = -1;
    /**
     * Starts at 8 from rateMeLevel; initializeGame and applyRemoteConfig set both fields together.
     */
    public static int minLevelForAds = 3, rateAppInterval = 5, rateMeMinLevel = rateMeLevel, bundleState, bundleCacheLimit = 5;
    public static int bonusLevelStart = -1, bonusLevelEnd = -1;
    public static float masterVolume = 1;
    // Lowered while gameplay runs in slow motion.
    public static float musicVolumeScale = 1;
    public static String bundleName, rewardedAdTag = "";
    public static GameView activeView, loadedView;
    public static ScreenPoint saveProgressButtonPoint, saveProgressButtonPosition;
    public static JsonValue downloadedLevelsJson, levelXPJson, playerSkinsJson;
    public static JSONObject dynamicDifficulty, dynamicDifficultyInfo, levelExtraInfo, levelExtraInfoData, saveMeInfo, levelAttemptsData, levelCountersData;
    public static RemoteConfigListener remoteConfigListener;

    public static void onLaunch() {
        // Runs the whole launch sequence of initializeGame.
        initializeGame();
    }

    // Every form of opening a view goes through changeView; setView creates the view once none is current.
    public static void loadView(int viewId) { changeView(viewId); }
    public static void setView(int viewId) { createViewById(viewId); }
    public static void showView(int viewId) { changeView(viewId); }
    public static void switchView(int viewId) { changeView(viewId); }
    public static void setGameView(int viewId) { changeView(viewId); }
    public static void loadScreen(int viewId) { changeView(viewId); }

    /**
     * Opens gameplay on the level with the given index.
     */
    public static void loadLevel(int levelIndex) {
        // The index must be valid for levelList; changeView(500) then opens gameplay, possibly
        // after an interstitial.
        LevelInfo.setCurrentLevel((Level) LevelInfo.levelList.get(levelIndex));
        changeView(500);
    }

    public static void setGameMode(int modeId) {
        LevelInfo.initForMode(modeId);
    }

    public static String getConfigValue(String key) { return getConfigString(key); }
    public static String getRemoteConfig(String key) { return getConfigString(key); }
    public static String readConfig(String key) { return getConfigString(key); }

    public static void playClickSound() {
        SoundManager.playSoundAsync(157, 1f, false);
    }

    public static void onButtonPressed() { playClickSound(); }

    public static void playCloseSound() {
        SoundManager.playSoundAsync(159, 1f, false);
    }

    public static void playArrowSound() {
        SoundManager.playSoundAsync(159, 1f, false);
    }

    public static void vibrate(int durationMs) { vibrateSymmetric(durationMs, 1f); }
    public static void vibrate(int durationMs, float strength) { vibrateSymmetric(durationMs, strength); }
    public static void vibrate(String[] args) { vibrateFromArgs(args); }

    /**
     * Commands sent by animation events, e.g. "vibrate,0.3,0.8" (seconds, strength).
     */
    public static void executeEventCommands(String[] command) {
        // Needs the keyword plus at least seconds and strength; the keyword is dropped before
        // vibrateFromArgs reads the rest.
        if (command.length > 2 && command[0].trim().equalsIgnoreCase("vibrate")) {
            vibrateFromArgs(Arrays.copyOfRange(command, 1, command.length));
        } else {
            Debug.log("Unknown event command: " + Arrays.toString(command));
        }
    }

    public static void showRewardedVideo(String rewardName, AdEventListener listener, String location) {
        showRewardedAd(rewardName, listener, location);
    }

    /**
     * Marks the game paused and pauses every sound; resetLevelState undoes both.
     */
    public static void pause() {
        isPaused = true;
        SoundManager.pauseAll();
    }

    public static void resetLevelState() {
        isPaused = false;
        SoundManager.resumeAll();
    }

    // Other names the callers use for members above.
    public static void loadData() { initManagers(); }

    public static boolean isReducedQualityTexture(String path) { return shouldUse16BitTexture(path); }

    public static boolean isOpaqueTexture(String path) { return isRgb565Texture(path); }

    public static void onRemoveAdsPurchased() { removeAds(); }

    public static void onPurchaseComplete() { refreshAfterPurchase(); }

    public static void onPurchaseCompleted() { refreshAfterPurchase(); }

    public static void onPendingPurchaseFound() { refreshAfterPurchase(); }

    /**
     * A purchase may have included ad removal; once it is owned, interstitials stop for good.
     */
    public static void refreshAfterPurchase() {
        // Checking adsRemoved first means removeAds runs only once per purchase.
        if (!adsRemoved && IAPManager.isRemoveAdsPurchased()) {
            removeAds();
        }
    }

    /**
     * From the second launch on, the level select opens as the tabbed view.
     */
    public static void handleRepeatLaunch() {
        enableTabs();
    }

    public static void onTabChanged() {
        playClickSound();
    }

    /**
     * After a watched video, a new one is requested when no video slot holds one, so the next
     * rewarded offer can be shown.
     */
    public static void afterRewardedAd() {
        // The request is made only when none of the three video slots holds a video.
        if (!hasVideoAd()) {
            AdManager.requestAd("video1");
        }
    }

    /**
     * A failed video rewards nobody: its listener is dropped and a new video is requested.
     */
    public static void onVideoAdFailed() {
        // Clearing the listener means a later reward does not call back into the failed offer.
        adListener = null;
        AdManager.requestAd("video1");
    }

    public static void onEnterLevelClear() {
        logPlayerAction("levelClearShown");
    }

    public static void onQuitLevel() {
        logPlayerAction("levelQuit");
    }

    public static void onReviveActionStarted() {
        logPlayerAction("reviveStarted");
    }

    public static void onPrivacyPolicyOpened() {
        logPlayerAction("privacyPolicyOpened");
    }

    public static void onPromoClicked() {
        logPlayerAction("promoClicked");
    }

    public static void unlockAchievement(String achievementId) {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("achievement", achievementId);
            AnalyticsManager.logEvent("achievementUnlocked", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the analytics event of a player action, with the current level when one is set.
     */
    private static void logPlayerAction(String eventName) {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            if (LevelInfo.getCurrentLevel() != null) {
                params.put("level", "" + LevelInfo.getCurrentLevel().getLevelId());
            }
            AnalyticsManager.logEvent(eventName, params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
