/*
 * Runs one level of play as a view. The constructor resets level state and opens a fade-in or
 * loading screen. Each frame, onFinish advances the speed tween and slow motion, applies any
 * screen switch that changeScreen queued, and then updates either the open screen or the level
 * itself. Most state is static and shared with the rest of the game: the open screen, the player
 * query and manager, the level map, the speed and volume tween and the level-clear timer, with
 * instance pointing at the live view. Winning goes through clearLevel or finishWithResult, which
 * may show an ad first and store in Game.stateAfterAd what comes after it. deallocate and
 * clearSubViews tear this state down.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.TweenFunctions;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.DebugSpeedController;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.Boosters;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.FormationBulletSpawner.FormationManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenRedEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelMap;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.ChaserDroneUnlimited;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDroneUnlimited;
import com.taltavik.newgameproject.screens.ScreenFadeIn;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.dda.DDA;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.Sound;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

public class ViewGameplay extends GameView implements EntityLifecycleListener {

    /**
     * Tag for the red effect that paintUI draws first; the effect with SCREEN_RED_EFFECT_FRONT is
     * drawn after it.
     */
    private static final int SCREEN_RED_EFFECT_BEHIND_CONTROLS_TAG = 102;
    /**
     * Tag that the booster button is created with.
     */
    private static final int GUN_HUD_TAG = 111;
    private static final int SCREEN_RED_EFFECT_FRONT = 101;
    /**
     * Screens that can cover play. currentScreen is the one open now and is null during live play;
     * only applyScreenChange, showLoadingScreen and clearSubViews set it.
     */
    public static Screen currentScreen, pauseScreen, resultScreen, extraScreenAlpha, extraScreenBeta, fadeInScreen, extraScreenGamma;
    public static Screen extraScreenDelta, extraScreenEpsilon, persistentScreen;
    public static Screen extraScreenZeta, extraScreenEta, extraScreenTheta, extraScreenIota, extraScreenKappa, extraScreenLambda, extraScreenMu, extraScreenNu;
    public static Screen escapeScreen, shortcutScreen;
    public static ScreenLevelClear levelClearScreen;
    public static ScreenNoInternet noInternetScreen;
    /**
     * Offered when the player dies, before the result screen.
     */
    public static Screen screenSaveMe;
    /**
     * Shown over live gameplay when a boss or a hard wave is coming; a ScreenWarning.
     */
    public static Screen warningScreen;
    public static float savedValue;
    /**
     * Source of the player and the player list. The constructor creates it and clearSubViews or
     * disposeStatic nulls it, so calls into it hold only between those.
     */
    public static PlayerQuery playerQuery;
    public static PlayerManager playerManager;
    public static JSONLevelMap jsonLevelMap;
    /**
     * Built only in a multiplayer game with at least two players; painted in live play and
     * disposed by disposeStatic.
     */
    public static HealthBar healthBar, secondHealthBar;
    public static boolean touchFlag;
    /**
     * Freed with _deallocateClass and nulled by disposeStatic.
     */
    public static Entity trackedEntity;
    /**
     * Header, label and value that drawDebugText shows; a null label hides them.
     */
    public static String debugHeader;
    public static String debugLabel;
    public static float debugValue;
    /**
     * While true, touches neither claim, drag nor release the gameplay pointer, and the booster
     * button ignores taps; the constructor clears it.
     */
    public static boolean inputBlocked;
    /**
     * Written by applyGameSpeed; besides the volume it also sets the particle frame rate.
     */
    public static float volumeScale = 1;
    /**
     * Set once the level is won: the player's active abilities switch off.
     */
    public static boolean abilitiesDisabled;
    /**
     * Set by the player when the last wave is done, so the win is taken once.
     */
    public static boolean levelFinished;
    /**
     * Set once the level is won: every coin left flies to the player.
     */
    public static boolean collectAllCoins;
    /**
     * 1 when gameplay is entered from another view; the game sets it when it builds a view.
     */
    public static int startupMode = 1;
    /**
     * Loops the running camera shake still has to play.
     */
    public static int shakeLoopsRemaining;
    /**
     * What the HUD's action button works on; without one the button works the ride at hand.
     */
    public static Object actionTarget;
    /**
     * Runs while a skeleton's slow motion lasts; when it fires, the game speed blends back to
     * normal over slowMotionBlendTime seconds.
     */
    public static Timer slowMotionTimer = new Timer(1);
    /**
     * Kept from startSlowMotion so that updateSlowMotion blends back over the same time it took to
     * slow down.
     */
    public static float slowMotionBlendTime;
    public static ViewGameplay instance = null;
    /**
     * Set by changeScreen and cleared by applyScreenChange. The flag is needed because a queued
     * null in nextScreen means going back to live play, which nextScreen alone could not tell
     * apart from nothing queued.
     */
    public static boolean screenChangePending;
    public static Screen nextScreen;
    /**
     * Elapsed milliseconds of the speed tween; updateSpeedTween adds 16 per frame and caps it at
     * speedTweenDuration times 1000.
     */
    public static int speedTweenElapsed;
    /**
     * Start values that setGameSpeed captures when a tween begins, from Player.speedMultiplier and
     * volumeScale.
     */
    public static float speedTweenFrom;
    public static float volumeTweenFrom;
    public static boolean speedTweenActive;
    public static float speedTweenTo;
    public static float volumeTweenTo;
    public static float speedTweenDuration;
    public static Screen defaultModeScreen;
    public static Screen specialModeScreen;
    /**
     * When set, its GUI is painted in place of the combo, health bars, controls and HUD.
     */
    public static CameraObject activeCamera = null;
    /**
     * Read by applyCheckpoint for the music node and switches to activate.
     */
    public static CheckpointInfo checkpointInfo;
    /**
     * Started by endLevel. When it fires in onFinish, the level is cleared unless the screen with
     * id 404 is open.
     */
    public static Timer levelClearTimer = new Timer(4.8f);
    public static Timer debugLabelTimer = new Timer(1);
    /**
     * Incremented by each exitGameplay call.
     */
    public static int exitCount = 1;
    /**
     * -999 means no pointer is held. onKeyUp stores the pressing pointer's id while pointerDown is
     * false, onKeyDown drags only for that id, and onRideLeft resets it.
     */
    public int activePointerId;
    /**
     * Share of the overlay's height drawn over the booster icon. It grows while a booster is in
     * use, and resetBoosterFill sets it back.
     */
    public float boosterFill;
    public ScreenRedEffect redEffectBehind;
    public ScreenRedEffect redEffectFront;
    /**
     * Loaded in the constructor and freed by dispose; drawn over the booster button.
     */
    public Bitmap overlayBitmap;
    public GUIObject clearLevelButton;
    public GUIObject gunButton;
    public GUIObject slowButton;
    public GUIObject fastButton;
    public GUIObject auxGuiObject;
    public TutorialPanel tutorialPanel;
    /**
     * While true, taps on the booster button do nothing and boosterFill grows on each UI paint.
     */
    public boolean boosterUsed;
    /**
     * Taken from the remote config key show_after_level; stays 1 when the config is empty or fails
     * to parse.
     */
    public int showAfterLevel = 1;
    /**
     * Started only once the remote config has parsed this far; onFinish checks the connection when
     * it fires.
     */
    public Timer noInternetCheckTimer = new Timer(2);
    public Timer secondaryTimer = new Timer(2);
    public boolean stateFlag = false;
    /**
     * Guards clearSubViews against a call made while it is already running.
     */
    public boolean clearingSubViews = false;
    public PlayerStoppingDetector stoppingDetector;
    /**
     * True while the claimed pointer is pressed; a new press is taken only when it is false.
     */
    public boolean pointerDown;
    /**
     * Copied from GameData by loadBoosterCounts, reduced by one per use in handleBoosterTap, and
     * copied back by saveBoosterCounts.
     */
    public int droneBoosters;
    public int laserBoosters;
    public int shieldBoosters;
    public int magnetBoosters;
    public int airStrikeBoosters;
    public GUIObject boosterButton;
    /**
     * Position of the last stored touch; applyDrag measures movement from it.
     */
    public Point lastTouch;

    public JSONObject offlineConfig;


    public ViewGameplay() {
        super("ViewGameplay");
        // Paired with ListsToDisposeLists.disposeAll, which deallocate calls.
        ListsToDisposeLists.setTracking(true);

        this.boosterFill = 0;
        // -999 marks that no pointer owns gameplay input yet.
        this.activePointerId = -999;

        // The remote config is optional. An empty value keeps the defaults, and any parse failure
        // is printed and ignored; if the failure comes before the timer start,
        // noInternetCheckTimer stays unstarted.
        try {
            if (!Game.getRemoteConfig(ExtensionConstants.remoteConfigKey).equals("")) {
                this.offlineConfig = new JSONObject(Game.getRemoteConfig(ExtensionConstants.remoteConfigKey));
                this.showAfterLevel = Integer.parseInt(this.offlineConfig.getString("show_after_level"));
                this.noInternetCheckTimer.startSafely();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        playerQuery = new PlayerQuery();
        SpriteVFX.initVFXPool();

        GUIGameView.currentView = null;

        PlatformService.onGameplayStart();
        // Without a sound table an empty array is used, so the reset loop simply does not run.
        Object[] loadedSounds = SoundManager.sounds == null ? new Object[0] : SoundManager.sounds.values();
        for (int i = 0; i < loadedSounds.length; i++) {
            ((Sound) loadedSounds[i]).lastPlayTime = 0;
        }
        viewId = 500;
        // instance must be set before changeScreen runs below, because changeScreen reports the
        // screen through instance.trackView.
        instance = this;
        levelFinished = false;
        abilitiesDisabled = false;
        collectAllCoins = false;
        // slowMotionTimer is static, so a run left over from an earlier level is stopped here,
        // along with the reset win flags.
        slowMotionTimer.stop();

        redEffectBehind = new ScreenRedEffect(SCREEN_RED_EFFECT_BEHIND_CONTROLS_TAG);
        redEffectFront = new ScreenRedEffect(SCREEN_RED_EFFECT_FRONT);

        overlayBitmap = new Bitmap("Images/GUI/overlay.png");
        // When loading is required, the loading screen opens directly. Otherwise the fade-in
        // screen is queued and applied at once, so currentScreen is set before the first frame.
        if (PlayerProfile.isLoadingRequired) {
            showLoadingScreen();
        } else {
            changeScreen(fadeInScreen = new ScreenFadeIn(415, this));
            applyScreenChange();
        }
        stoppingDetector = new PlayerStoppingDetector();
        // Counts are loaded first because getBoosterIconPath reads them to choose the button's
        // icon.
        loadBoosterCounts();
        // The booster button is made only if some booster is owned and stocked at this point and
        // boosters are not disabled; this class creates it nowhere else.
        if (getBoosterIconPath() != null && !Game.boostersDisabled) {
            Bitmap bitmap = new Bitmap(getBoosterIconPath());
            new Point(50, 800);
            boosterButton = GUIObject.createFromBitmap(GUN_HUD_TAG, 50, 800, bitmap);
        }
        PowerUps.powerUpLevel = 1;
        ScoreManager.setCoinsCollected(0);
        GameData.resetLevelData();
        inputBlocked = false;
        GameGDX.instance.notifyPlatformAction();
        packScreen = new DynamicPackScreen(this);
        // The debug text buttons exist only in debug mode; paintUI and onKeyUp check both the
        // button and the mode before using them.
        if (Debug.debugMode) {
            clearLevelButton = GUIObject.createText(44, "Clear Level", (int) (GameManager.screenHeight * 0.90f), (int) (GameManager.screenHeight * 0.99f), 100, 50);
            gunButton = GUIObject.createText(44, "gun", (int) (GameManager.screenHeight * 0.90f), (int) (GameManager.screenHeight * 0.68f), 150, 50);
            slowButton = GUIObject.createText(44, "slow", (int) (GameManager.screenHeight * 0.90f), (int) (GameManager.screenHeight * 0.72f), 150, 50);
            fastButton = GUIObject.createText(44, "fast", (int) (GameManager.screenHeight * 0.90f), (int) (GameManager.screenHeight * 0.76f), 150, 50);
        }
    }


    /**
     * Switches at once instead of going through the queue: the old screen exits, and the loading
     * screen, built with id 400, is initialized and entered. A change already queued stays pending
     * and applies later on top of it.
     */
    public static synchronized void showLoadingScreen() {
        if (currentScreen != null) {
            currentScreen.onExit();
        }
        ScreenLoading.screenActive = true;
        currentScreen = new ScreenLoading(400, instance);
        currentScreen.initialize();
        currentScreen.onEnter();
        try {
            DictionaryKeyValue<String, Object> value = new DictionaryKeyValue<String, Object>();
            value.put("ScreenName", currentScreen.name);
            // A failing analytics call is only logged, so the screen switch still stands.
            AnalyticsManager.logEvent("game_view_screen", value, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    public static void showPauseScreen() {
        // Pause opens only over live play; a screen that is already open stays in place.
        if (currentScreen == null) {
            changeScreen(pauseScreen);
        }
    }

    public static void showEscapeScreen() {
        changeScreen(escapeScreen);
    }


    // The switch itself happens in applyScreenChange on the next update
    public static void changeScreen(Screen a_toScreen) {
        // A null target means a return to play, so the menu and selector flags are switched off
        // now. A screen with an empty name is switched to without being tracked.
        if (a_toScreen == null) {
            Game.menuActive = false;
            Selector.active = false;
        } else {
            if (!a_toScreen.name.equals("")) {
                instance.trackView(instance.name, a_toScreen.name);
            }
        }
        // A second call before applyScreenChange replaces the target, and the first target is then
        // neither entered nor exited.
        screenChangePending = true;
        nextScreen = a_toScreen;
    }


    public static void applyScreenChange() {
        // Called every frame from onFinish, so with nothing queued it returns at once.
        if (!screenChangePending) {
            return;
        }
        if (currentScreen != null) {
            currentScreen.onExit();
        }
        // The new screen is entered before it becomes currentScreen. A null target instead clears
        // the game interrupt and is logged as gameplayScreen.
        if (nextScreen != null) {
            nextScreen.onEnter();
            try {
                DictionaryKeyValue<String, Object> value = new DictionaryKeyValue<String, Object>();
                value.put("ScreenName", nextScreen.name);
                AnalyticsManager.logEvent("game_view_screen", value, false);
            } catch (Exception e) {
                Debug.log("Error While Creating Analytics View gamePlay Event");
            }
        } else {
            onReturnToGameplay();
            try {
                DictionaryKeyValue<String, Object> value = new DictionaryKeyValue<String, Object>();
                value.put("ScreenName", "gameplayScreen");
                AnalyticsManager.logEvent("game_view_screen", value, false);
            } catch (Exception e) {
                Debug.log("Error While Creating Analytics View gamePlay Event");
            }
        }
        // Clearing the pending state last means a changeScreen call made from inside onEnter or
        // onExit is dropped here.
        currentScreen = nextScreen;
        nextScreen = null;
        screenChangePending = false;
    }

    public static void showModeScreen() {
        // Game mode id 1005 gets specialModeScreen and every other mode gets defaultModeScreen; if
        // the chosen one is null, play goes back to live.
        if (LevelInfo.currentGameMode.id == 1005) {
            changeScreen(specialModeScreen);
        } else {
            changeScreen(defaultModeScreen);
        }
    }

    public static void onReturnToGameplay() {
        GameManager.clearInterrupt();
    }

    /**
     * The level's players are set up. In a game of two players each gets a health bar of its own
     * along the top of the screen.
     */
    public static void onPlayersLoaded() {
        com.taltavik.riextensions.utilities.collections.ArrayList players = playerQuery.getPlayerList();
        if (Game.multiplayer && players.size() > 1) {
            // The bars sit at 5% and 75% of the design width at y 20; with a design width of 1080
            // that is x 54 and x 810.
            healthBar = new HealthBar((Entity) players.get(0), GameManager.designWidth * 0.05f, 20);
            secondHealthBar = new HealthBar((Entity) players.get(1), GameManager.designWidth * 0.75f, 20);
        }
    }

    public static ViewGameplay getInstance() {
        return instance;
    }

    /**
     * Same instance as getInstance.
     */
    public static ViewGameplay getGameplay() {
        return instance;
    }

    /**
     * showScreen, setCurrentScreen, setScreen, setOverlay and setActiveOverlay only queue the
     * screen through changeScreen; none of them opens it at once.
     */
    public static void showScreen(Screen screen) {
        changeScreen(screen);
    }

    public static void setCurrentScreen(Screen screen) {
        changeScreen(screen);
    }

    public static void setScreen(Screen screen) {
        changeScreen(screen);
    }

    public static void setOverlay(Screen screen) {
        changeScreen(screen);
    }

    public static void setActiveOverlay(Screen screen) {
        changeScreen(screen);
    }

    /**
     * Both cases go through exitGameplay; true goes to the main menu by way of the interrupt.
     */
    public static void restartLevel(boolean goToMainMenu) {
        exitGameplay(goToMainMenu);
    }

    /**
     * Passing false calls Game.resetLevelState rather than a resume; no screen changes either way.
     */
    public static void setPaused(boolean paused) {
        if (paused) {
            Game.pause();
        } else {
            Game.resetLevelState();
        }
    }

    /**
     * A rewarded video is about to play over live gameplay: the pause screen opens, so play
     * resumes only when the player comes back.
     */
    public static void pauseForAd() {
        // showPauseScreen does nothing if a screen is already open, but the music is paused in
        // either case.
        showPauseScreen();
        MusicManager.pause();
    }

    /**
     * The last level of a run is won: the run ends on the result screen.
     */
    public static void onLevelComplete() {
        // Unlike endLevel, no level-clear timer runs: finishWithResult chooses between an ad and
        // the result screen straight away.
        collectAllCoins = true;
        abilitiesDisabled = true;
        instance.finishWithResult();
    }

    /**
     * How much game time one frame is worth: 1 at normal speed, less in slow motion.
     */
    public static float getFrameTimeScale() {
        // This is the same Player.speedMultiplier that applyGameSpeed writes, so tweens and slow
        // motion show up here.
        return Player.speedMultiplier;
    }

    /**
     * Returns the time scale, not a time in seconds.
     */
    public static float getDeltaTime() {
        return getFrameTimeScale();
    }

    /**
     * Slows the game to the factor, blending in over blendTime seconds, for duration seconds.
     */
    public static void startSlowMotion(float factor, float duration, float blendTime) {
        // The factor is used as both the target speed and the target volume scale, and
        // updateSlowMotion restores both to 1. For startSlowMotion(0.3, 2, 0.5), both tween to 0.3
        // over 0.5, the timer runs for 2, and then both tween back to 1 over 0.5.
        slowMotionBlendTime = blendTime;
        setGameSpeed(factor, factor, blendTime);
        slowMotionTimer.setDuration(duration);
        slowMotionTimer.startSafely();
    }

    public static void updateSlowMotion() {
        // Runs each frame from onFinish. Stopping the timer once it fires keeps the blend back
        // from being started again.
        if (slowMotionTimer.tick()) {
            slowMotionTimer.stop();
            setGameSpeed(1, 1, slowMotionBlendTime);
        }
    }

    /**
     * The HUD's action button: a ride in control gives control back to its rider; otherwise the
     * player boards the target, or the ride it stands at.
     */
    public static void performAction(Object target) {
        // With no player nothing happens. With a rider set, the current player is written as the
        // transfer's ride and handed to transfer. Otherwise a target that is not a Player falls
        // back to the player's rideToEnter, and with neither nothing happens.
        Player player = playerManager.getPlayer();
        if (player == null) {
            return;
        }
        if (playerManager.rider != null) {
            playerManager.getTransferInfo().ride = player;
            playerManager.transfer(player);
        } else {
            Player ride = target instanceof Player ? (Player) target : player.rideToEnter;
            if (ride != null) {
                playerManager.enterRide(player, ride);
            }
        }
    }

    public static ScreenLoading getLoadingScreen() {
        // Null whenever any other screen, or none, is open.
        if (ViewGameplay.currentScreen instanceof ScreenLoading) {
            return (ScreenLoading) ViewGameplay.currentScreen;
        }
        return null;
    }

    public static void disposeStatic() {
        // Each static is released if present and then nulled, so a second call does nothing more.
        // clearSubViews runs on the live instance before instance is dropped.
        if (jsonLevelMap != null) {
            jsonLevelMap.deallocate();
        }
        jsonLevelMap = null;
        if (playerQuery != null) {
            playerQuery.release();
        }
        playerQuery = null;
        if (playerManager != null) {
            playerManager.dispose();
        }
        playerManager = null;
        if (healthBar != null) {
            healthBar.dispose();
        }
        healthBar = null;
        if (secondHealthBar != null) {
            secondHealthBar.dispose();
        }
        secondHealthBar = null;

        if (trackedEntity != null) {
            trackedEntity._deallocateClass();
        }
        trackedEntity = null;

        if (defaultModeScreen != null) {
            defaultModeScreen.release();
        }
        defaultModeScreen = null;

        if (specialModeScreen != null) {
            specialModeScreen.release();
        }
        specialModeScreen = null;

        if (nextScreen != null) {
            nextScreen.release();
        }
        nextScreen = null;

        if (instance != null) {
            instance.clearSubViews();
        }
        instance = null;
    }

    public static float getVolumeScale() {
        return volumeScale;
    }

    public static boolean loadLevel() {
        PolygonMap map = PolygonMap.createInstance();

        // The map is dropped first, so a level without a manifest loads with no JSON map even
        // after a level that had one.
        jsonLevelMap = null;

        // s is the start time; each <<LOADING>> line prints the milliseconds since then, the first
        // of them straight away.
        long s = System.currentTimeMillis();

        System.out.println("<<LOADING>> Manifest " + (System.currentTimeMillis() - s));

        // A manifest for the current level's index selects the bundled JSON path; otherwise the
        // single map from LevelInfo.getMapPath is loaded.
        if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex())) {
            jsonLevelMap = new JSONLevelMap();
        }

        System.out.println("<<LOADING>> LEVEL JSON " + (System.currentTimeMillis() - s));

        if (jsonLevelMap != null) {
            // Enemy definitions become the JSON map's object map and mini-boss definitions become
            // its entity map; both are set before loadAssets and before the default map loads with
            // the entity creator.
            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue enemyMap = map.loadEntityDefinitionsByName(new String[]{JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/enemyMap/enemyMap.map"}, new boolean[]{false});
            jsonLevelMap.setObjectMap(enemyMap);
            System.out.println("<<LOADING>> Enemy " + (System.currentTimeMillis() - s));

            com.taltavik.riextensions.utilities.collections.DictionaryKeyValue bossMap = map.loadEntityDefinitionsByName(new String[]{JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/miniBossesMap/miniBossesMap.map"}, new boolean[]{false});
            jsonLevelMap.setEntityMap(bossMap);
            System.out.println("<<LOADING>> Boss " + (System.currentTimeMillis() - s));

            jsonLevelMap.loadAssets();

            map.load(
                    101,
                    new String[]{JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/defaultMap/defaultMap.map"},
                    null,
                    ".tex", "gameData",
                    new EntityCreatorAlphaGuns2()
            );

            System.out.println("<<LOADING>> GAMEPLAY " + (System.currentTimeMillis() - s));
        } else {

            map.load(
                    101,
                    new String[]{LevelInfo.getMapPath(LevelInfo.getCurrentLevel())},
                    null,
                    ".tex", "gameData",
                    new EntityCreatorAlphaGuns2()
            );

        }

        // Objects are created before the camera target is read from playerQuery, and the waves
        // start only after both.
        map.createAllObjects();
        CameraController.setTarget(playerQuery.getPlayer());

        if (jsonLevelMap != null) {
            jsonLevelMap.startWaves();
        }

        System.out.println("<<LOADING>> STARTED " + (System.currentTimeMillis() - s));

        // Returns true on every path.
        return true;
    }

    public static void loadGameObjectData() {
        // Scales and bullet pools load from CSV before the drone types read their static data.
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        Bullet.loadBulletPools("Configs/GameObjects/Bullets/BulletPool.csv");

        HeavyDrone.loadStaticData();
        MachineGunDrone.loadStaticData();
        ChaserDrone.loadStaticData();
        MachineGunDroneUnlimited.initStaticData();
        ChaserDroneUnlimited.initStaticData();
    }

    // A positive timeTo tweens towards the targets, otherwise they apply at once
    public static void setGameSpeed(float speedTo, float volumeTo, float timeTo) {
        // With a tween, only the targets and start values are stored here, and updateSpeedTween
        // applies the values frame by frame; with timeTo of 0 or less, applyGameSpeed sets them
        // now. The music volume change applies at once in both branches.
        if (timeTo > 0) {
            speedTweenElapsed = 0;
            speedTweenActive = true;
            speedTweenTo = speedTo;
            volumeTweenTo = volumeTo;
            speedTweenDuration = timeTo;
            speedTweenFrom = Player.speedMultiplier;
            volumeTweenFrom = volumeScale;
            updateMusicVolume(speedTo, volumeTo);
        } else {
            updateMusicVolume(speedTo, volumeTo);
            applyGameSpeed(speedTo, volumeTo);
        }
    }

    public static void applyGameSpeed(float speed, float volume) {
        // The particle frame rate is 60 divided by the volume scale: 0.5 gives 120 and 1 gives 60.
        ViewGameplay.volumeScale = volume;
        Player.speedMultiplier = speed;
        ParticleEffect.setFrameRate(60 / volume);
    }

    public static void updateMusicVolume(float speed, float volume) {
        // Only a change that starts or ends at volume 1 reaches the music: 1 to 0.5 and 0.5 back
        // to 1 pass, but 0.5 to 0.7 returns here. Because setGameSpeed calls this before
        // applyGameSpeed, volumeScale still holds the old value.
        if (!(volumeScale == 1 || volume == 1)) {
            return;
        }
        // Any speed or volume other than 1 lowers Game.musicVolumeScale to 0.3, and both at 1
        // raise it back to 1. The current music's base volume is then passed to
        // MusicManager.setVolume, and only while music is on and playing.
        if (speed != 1 || volume != 1) {
            if (PlayerProfile.isMusicOn()) {
                if (MusicManager.currentMusic != null) {
                    float d = MusicManager.currentMusic.getBaseVolume();
                    Game.musicVolumeScale = 0.3f;
                    MusicManager.setVolume(d);
                }
            }
        } else {
            if (PlayerProfile.isMusicOn()) {
                if (MusicManager.currentMusic != null) {
                    float d = MusicManager.currentMusic.getBaseVolume();
                    Game.musicVolumeScale = 1;
                    MusicManager.setVolume(d);
                }
            }
        }
    }

    public static void stopGameplay() {
    }

    public static void exitGameplay(boolean a_goToMainMenu) {
        // The respawner is reset and each player's inventory is restored through PlayerInventory
        // before the level is left.
        exitCount++;
        Laser.doNothing();
        Respawner.reset();
        for (Iterator i = playerQuery.getPlayerList().iterator(); i.hasNext(); ) {
            PlayerInventory.restorePlayer((Player) i.next());
        }

        // Booster counts are reloaded from GameData, so uses in this level that saveBoosterCounts
        // did not write back are undone.
        instance.loadBoosterCounts();
        SoundManager.stopAll();
        // true interrupts with code 1; false changes to view 500, the id this view gives itself in
        // its constructor.
        if (a_goToMainMenu) {
            GameManager.onInterrupt(1);
        } else {
            Game.changeView(500);
        }
    }

    public static void applyCheckpoint() {
        // Without checkpoint info nothing happens. Otherwise the named music node and each named
        // switch are looked up in PolygonMap.entityMap and activated, so every name must be
        // present there; a null switch list skips the loop.
        if (checkpointInfo != null) {
            String s = checkpointInfo.getMusicNodeName();
            if (s != null) {
                MusicNode mn = (MusicNode) PolygonMap.entityMap.get(s);
                mn.activate();
            }
            String[] sw = checkpointInfo.getSwitchNames();
            for (int i = 0; sw != null && i < sw.length; i++) {
                Switch_v2 switchEntity = (Switch_v2) PolygonMap.entityMap.get(sw[i]);
                switchEntity.activate();

            }
        }
    }

    public static void showShortcutScreen() {
        changeScreen(shortcutScreen);
    }

    public void resetBoosterFill() {
        // boosterUsed is cleared, which lets the next tap fire. While a booster is still owned and
        // stocked the fill drops to 0 and the icon shows clear; with none left it goes to 1 and
        // the icon stays fully covered.
        getInstance().boosterUsed = false;
        if (getBoosterIconPath() != null) {
            boosterFill = 0;
        } else {
            boosterFill = 1;
        }
    }

    /**
     * Each of the booster end callbacks below only resets the fill.
     */
    public void onBoosterEnded() {
        resetBoosterFill();
    }

    public void onBoosterExpired() {
        resetBoosterFill();
    }

    public void onMagnetBoosterEnd() {
        resetBoosterFill();
    }

    public void onShieldExpired() {
        resetBoosterFill();
    }

    public void onAirstrikeEnded() {
        resetBoosterFill();
    }

    public void onBombSiteDone() {
        resetBoosterFill();
    }

    /**
     * A ride gave control back to its rider: the touch that steered the ride is let go, so the
     * next touch drives the player.
     */
    public void onRideLeft() {
        activePointerId = -999;
        pointerDown = false;
    }

    /**
     * Both of these callbacks free the claimed pointer the same way onRideLeft does.
     */
    public void onRideReleased() {
        onRideLeft();
    }

    public void onPlayerRestored() {
        onRideLeft();
    }

    /**
     * The body in the player's control.
     */
    public Player getPlayer() {
        // Valid only while playerQuery exists, between the constructor and clearSubViews.
        return playerQuery.getPlayer();
    }

    public Player getRootEntity() {
        return getPlayer();
    }

    /**
     * What the game speed adds to an entity's frame time: 0 at normal speed, negative in slow
     * motion, so the entity's deltaTime plus this is its frame time at the game speed.
     */
    public float getTimeScaleFor(Entity entity) {
        // For example, with a deltaTime of 0.016 at scale 0.5 this gives -0.008, and adding that
        // back gives 0.008.
        return entity.deltaTime * (getFrameTimeScale() - 1);
    }

    public com.taltavik.riextensions.utilities.collections.ArrayList getPlayers() {
        return playerQuery.getPlayerList();
    }

    /**
     * The level is won (and more levels follow): the coins fly in, the abilities switch off, and
     * the level clear comes after a short wait.
     */
    public void endLevel() {
        // The coins and abilities flags change at once, while clearLevel waits for levelClearTimer
        // to fire in onFinish.
        collectAllCoins = true;
        abilitiesDisabled = true;
        startLevelClearTimer();
    }

    /**
     * The level loader's progress, shown by the loading screen.
     */
    public void setProgress(int progress) {
        // Progress is dropped when the open screen is not the loading screen.
        if (getLoadingScreen() != null) {
            getLoadingScreen().setProgress(progress);
        }
    }

    public void updateGame() {
        updateGameplay();
    }

    public void paintGame(PolygonSpriteBatch spriteBatch) {
        paintGameplay(spriteBatch);
    }

    /**
     * After an ad, game state 52: the result screen follows.
     */
    public void startRoomFade() {
        showResultScreen();
    }

    /**
     * After an ad, game state 53: the level clear follows.
     */
    public void startPlayerFade() {
        showLevelClear();
    }


    public void updateGameplay() {
        // Order per frame: the DDA timer and laser statics first, then the player manager,
        // controllers, map entities, stop detector, GUI entities and camera, then collisions and
        // the HUD.
        DDA.updateTimer();
        LaserBeam.resetStaticFields();
        // The player manager and the map are checked for null before their updates.
        if (playerManager != null) {
            playerManager.update();
        }

        ControllerManager.update();

        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().updateEntities();
        }
        this.stoppingDetector.update();


        PolygonMap.getInstance().updateGuiEntities();
        CameraController.update();

        try {
            // With no camera, a report is logged with a tag such as polygon_null_notInit. Any
            // Throwable from the check is swallowed, so the frame goes on.
            if (CameraController.camera == null) {
                String diagMessage = "polygon_";
                if (CameraController.polygonMap == null)
                    diagMessage += "null";
                else
                    diagMessage += "NOT_null";
                if (!CameraController.isInitialized())
                    diagMessage += "_notInit";

                PlatformService.logException("CamNull_gamplay " + diagMessage, new NullPointerException());
            }
        } catch (Throwable e) {
        }

        // Collisions run after every entity and the camera have updated for this frame.
        CollisionManager.update();

        DynamicDifficulty.debugDisplay();
        LaserBeam.noOp();
        ScoreManager.endCombo();
        HUDManager.update();
    }


    @Override
    public void onUpdate() {
        // Game state 53 is set by clearLevel just before an ad, so the pause screen is not forced
        // open then. Otherwise, with no screen open, the pause screen is queued.
        if (Game.stateAfterAd == 53) {
            return;
        }
        if (currentScreen == null) {
            showPauseScreen();
        }
    }

    // Advances the speed tween by one 16 ms frame
    public final void updateSpeedTween() {
        // Example: a speedTweenDuration of 0.5 gives 500 ms. After 31 frames the elapsed time is
        // 496; the next step would reach 512 and is clamped to 500, so the final values are
        // applied and the tween ends. Both values follow a cubic curve from the captured start to
        // the targets.
        if (speedTweenActive) {
            int duration = (int) (speedTweenDuration * 1000);
            speedTweenElapsed += 16;
            if (speedTweenElapsed > duration) {
                speedTweenElapsed = duration;
            }
            applyGameSpeed(TweenFunctions.Cubic.interpolate(speedTweenFrom, speedTweenTo, speedTweenElapsed, duration),
                    TweenFunctions.Cubic.interpolate(volumeTweenFrom, volumeTweenTo, speedTweenElapsed, duration));
            if (speedTweenElapsed == duration) {
                speedTweenActive = false;
            }
        }
    }

    public void showLevelClear() {
        // Does nothing while the level-clear screen is already open, so a second call neither
        // queues it again nor resets power-ups.
        if (currentScreen != levelClearScreen) {
            // With ads on, the middle ad is requested ahead of time only if it is neither loading
            // nor ready.
            if (!Game.noAds && !AdManager.isAdLoading("middle") && !AdManager.isAdAvailable("middle")) {
                AdManager.requestAd("middle");
            }
            changeScreen(levelClearScreen);
            PowerUps.powerUpLevel = 1;
        }
    }

    public void startLevelClearTimer() {
        levelClearTimer.startSafely();
    }

    @Override
    public void onPointerDown(int a_touchX, int a_touchY) {
        // Outside release builds, some key codes trigger test actions: adding currency, clearing
        // the level, finishing with the result, toggling debug info, opening the escape or
        // shortcut screen, spawning a power-up above the player and forcing a respawn.
        if (!Game.isRelease) {
            if (a_touchX == 166) {
                PlayerWallet.addCurrency(1.0f, 100000);
            }
            if (a_touchX == 159) {
                playerQuery.getPlayer().velocity.y = 0;
                playerQuery.getPlayer().animation.spineSkeleton.setAnimationLooped(PlatformService.getAnimationId("exit"), false);
                clearLevel();
            }
            if (a_touchX == 157) {
                ScoreManager.addPickup();
                PlayerProfile.saveProgress();
                finishWithResult();
            }
            if (a_touchX == 174) {
                Debug.showDebugInfo = !Debug.showDebugInfo;
            }
            if (a_touchX == 165) {
                showEscapeScreen();
            }
            if (a_touchX == 158) {
                PowerUps.spawn("", new Point(playerQuery.getPlayer().position.x, playerQuery.getPlayer().position.y - 5));
            }
            if (a_touchX == 150) {
                showShortcutScreen();
            }

            if(a_touchX == 168) {
                playerQuery.getPlayer().forceRespawn();
            }
        }
        if (Debug.debugMode) {
            CinematicManager.onKeyPressed(a_touchX);
        }
        // Key 109 interrupts with code 2, but only while the camera controller is active.
        if (a_touchX == 109 && CameraController.isActive()) {
            GameManager.onInterrupt(2);
        }

        // Keys go to the controllers unless the debug free scroller is active.
        if (!DebugFreeScroller.active) {
            ControllerManager.onKeyPressed(a_touchX, a_touchY);
        }
    }

    @Override
    public void onPointerUp(int a_touchX, int a_touchY) {
        if (currentScreen != null) {
            currentScreen.onPointerUp(a_touchX);
        }
        // Releases reach the controllers under the same free-scroller rule as presses.
        if (!DebugFreeScroller.active) {
            ControllerManager.onKeyReleased(a_touchX, a_touchY);
        }
    }

    @Override
    public void onViewportChanged(int width, int height) {
        if (currentScreen != null) {
            currentScreen.onViewportChanged(width, height);
        }
    }

    public final void applyDrag(int a_touchX, int a_touchY) {
        // Adds twice the movement since the stored touch to the player's drag offset: from (100,
        // 200) to (110, 195) adds 20 to x and -10 to y. storeTouch must follow each call so the
        // next one measures from here, as onKeyDown does.
        if (lastTouch == null) {
            lastTouch = new Point();
        }
        float x_diff = a_touchX - lastTouch.x;
        float y_diff = a_touchY - lastTouch.y;

        playerQuery.getPlayer().dragOffset.x = playerQuery.getPlayer().dragOffset.x + (2 * x_diff);
        playerQuery.getPlayer().dragOffset.y = playerQuery.getPlayer().dragOffset.y + (2 * y_diff);
    }


    @Override
    public void onBack() {
        // With a screen open, back goes to that screen; in live play it opens pause and pauses the
        // music.
        if (currentScreen != null) {
            currentScreen.onBack();
        } else {
            showPauseScreen();
            MusicManager.pause();
        }
    }

    public final void storeTouch(int x, int y) {
        if (lastTouch == null) {
            lastTouch = new Point();
        }
        lastTouch.x = x;
        lastTouch.y = y;
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float baseAlpha) {
        if (playerQuery != null && playerQuery.getPlayer() != null) {
            DebugScreenDisplay.addDebugValue("drawOrder", playerQuery.getPlayer().drawOrder);
        }
        // An open screen paints in place of the level; the level is painted only when no screen is
        // open.
        if (ViewGameplay.currentScreen != null) {
            ViewGameplay.currentScreen.paint(polygonSpriteBatch);
        } else {
            paintGameplay(polygonSpriteBatch);
        }

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
        // The 3D layer is drawn only in live play.
        if (ViewGameplay.currentScreen == null) {
            PolygonMap.getInstance().paint3D2(modelBatch);
        }
    }

    @Override
    public void paintUI(PolygonSpriteBatch polygonSpriteBatch) {
        polygonSpriteBatch.setBlendFunction(770, 771);
        if (ViewGameplay.currentScreen == null) {
            // With an active camera object, its GUI replaces the debug combo, health bars,
            // controls and HUD. The map overlay, the red effects and the debug buttons still draw.
            if (activeCamera != null) {
                activeCamera.paintOnGUI(polygonSpriteBatch);
            } else {
                if (Debug.debugMode) {
                    ScoreManager.drawCombo(polygonSpriteBatch);
                }
                if (healthBar != null) {
                    healthBar.paint(polygonSpriteBatch);
                }
                if (secondHealthBar != null) {
                    secondHealthBar.paint(polygonSpriteBatch);
                }
                ControllerManager.paint(polygonSpriteBatch);
                HUDManager.render(polygonSpriteBatch);
            }
            PolygonMap.getInstance().paintOverlay(polygonSpriteBatch);
            redEffectBehind.draw(polygonSpriteBatch);
            redEffectFront.draw(polygonSpriteBatch);
            if (clearLevelButton != null && Debug.debugMode) {
                clearLevelButton.render(polygonSpriteBatch);
            }
            if (gunButton != null && Debug.debugMode) {
                gunButton.render(polygonSpriteBatch);
            }
            if (slowButton != null && Debug.debugMode) {
                slowButton.render(polygonSpriteBatch);
            }
            if (fastButton != null && Debug.debugMode) {
                fastButton.render(polygonSpriteBatch);
            }

            // The overlay's height is boosterFill times the bitmap height, so a fill of 0.3 over a
            // 100-pixel overlay draws 30 pixels.
            if (boosterButton != null) {
                boosterButton.render(polygonSpriteBatch);
                // the overlay grows over the booster icon while a booster is in use
                Bitmap.renderBitmap(polygonSpriteBatch, overlayBitmap, boosterButton.getCenterX() - (float) overlayBitmap.getWidth() / 2f, boosterButton.getCenterY() - (float) overlayBitmap.getHeight() / 2f, 0, 0, overlayBitmap.getWidth(), (float) (overlayBitmap.getHeight() * boosterFill), 255, 255, 255, 255, (int) (overlayBitmap.getWidth()) / 2, (int) (overlayBitmap.getHeight()) / 2, 0, 1, 1);
                // Each UI paint while a booster is in use adds 0.0015, so going from 0 to 1 takes
                // about 667 paints; resetBoosterFill sets it back.
                if (boosterUsed) {
                    boosterFill += 0.0015f;
                }
            }
        } else {
            // An open screen draws its own UI instead; the debug layers below draw in both cases.
            ViewGameplay.currentScreen.paintUI(polygonSpriteBatch);
        }
        if (jsonLevelMap != null) {
            jsonLevelMap.renderDebugInfo(polygonSpriteBatch);
        }
        CameraController.paintDebug(polygonSpriteBatch);
        drawDebugText(polygonSpriteBatch);
        DDA.drawDebug(polygonSpriteBatch);

    }

    @Override
    public void onFinish() {
        String[] debugArgs = Debug.args;
        // The speed tween and slow motion advance before the screen switch, so they keep running
        // while a screen is open.
        updateSpeedTween();
        updateSlowMotion();
        // Queued screen switches wait while the platform's loading is active.
        if (!GameGDX.instance.loadingActive) {
            applyScreenChange();
        }
        // Each frame updates either the open screen or the level, never both. With a JSON level
        // map, restartWave is called before every gameplay update.
        if (ViewGameplay.currentScreen != null) {
            ViewGameplay.currentScreen.update();
        } else if (jsonLevelMap != null) {
            jsonLevelMap.restartWave();
            updateGameplay();
        } else {
            updateGameplay();
        }
        redEffectBehind.update();
        // The persistent screen updates every frame, whether or not a screen is open.
        if (persistentScreen != null) {
            persistentScreen.update();
        }

        redEffectFront.update();
        // The timer is stopped so it fires only once; the level is cleared unless screen 404 is
        // open.
        if (levelClearTimer.tick()) {
            levelClearTimer.stop();
            if (ViewGameplay.currentScreen == null || (ViewGameplay.currentScreen.id != 404)) {
                clearLevel();
            }

        }

        // Confetti updates only while a screen other than the loading screen is open, and only
        // while the generator exists.
        if (!(ViewGameplay.currentScreen instanceof ScreenLoading || ViewGameplay.currentScreen == null) && !ConfettiGenerator.isDestroyed()) {
            ConfettiGenerator.getInstance().update2();
        }

        // The connection check runs when the timer fires, play is live with nothing queued, the
        // offline wallet is enabled with no offline levels left, ads are on and no ad is showing.
        if (noInternetCheckTimer.tick() && currentScreen == null && !screenChangePending && OfflineLevelWallet.isEnabled && OfflineLevelWallet.getOfflineLevelCount() <= 0 && !Game.noAds && !AdManager.isAdShowing()) {
            if (!GameGDX.instance.connectivity.isConnected()) {
                try {
                    // The no-internet screen opens only from a level whose index plus one reaches
                    // OfflineLevelWallet.showAfterLevel: with a threshold of 3, that is index 2
                    // and up.
                    if (LevelInfo.getCurrentLevel().getIndex() + 1 >= OfflineLevelWallet.showAfterLevel) {
                        changeScreen(noInternetScreen);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBecomeActive() {
        // Only live play is interrupted: the alert shows, then the pause screen and the music
        // pause follow.
        if (ViewGameplay.currentScreen == null) {
            PlatformService.showSimpleAlert("Controller", "Controller Disconnected");
            showPauseScreen();
            MusicManager.pause();
        }
    }

    @Override
    public void onTap(int positionX, int positionY) {

    }

    @Override
    public void onKeyDown(int unicode, int btnID, int timeFromLastKeyPress) {

        // The open screen gets the event first. Gameplay then drags only for the claimed pointer,
        // with no screen or screen 421 open and input not blocked; btnID and timeFromLastKeyPress
        // are passed as the touch's x and y.
        if (ViewGameplay.currentScreen != null) {
            ViewGameplay.currentScreen.onKeyDown(unicode, btnID, timeFromLastKeyPress);
        }

        if ((ViewGameplay.currentScreen == null || ViewGameplay.currentScreen.id == 421) && this.activePointerId == unicode && !inputBlocked) {
            ControllerManager.onPointerDragged(unicode, btnID, timeFromLastKeyPress);
            applyDrag(btnID, timeFromLastKeyPress);
            storeTouch(btnID, timeFromLastKeyPress);
        }
    }

    @Override
    public void onKeyUp(int unicode, int touchX, int touchY) {

        // Cleared on every call, whatever happens after it.
        touchFlag = false;


        if (Debug.debugMode && ViewGameplay.currentScreen == null) {
            CinematicManager.onPointerPressed(unicode, touchX, touchY);
        }

        // A press claims gameplay input only when no pointer is down, so a second finger is
        // ignored until the first is released. The claimed id is what onKeyDown and onPointerMove
        // later match, and the same press is also tested against the booster button.
        if ((ViewGameplay.currentScreen == null || ViewGameplay.currentScreen.id == 421) && !this.pointerDown && !inputBlocked) {
            this.activePointerId = unicode;
            this.pointerDown = true;
            ControllerManager.onPointerPressed(unicode, touchX, touchY);
            storeTouch(touchX, touchY);
            handleBoosterTap(touchX, touchY);
        }

        // With a screen open, only that screen handles the rest. In live play each debug button
        // uses up the tap and returns; otherwise the JSON map, the tutorial panel and the
        // clear-level button are checked in turn.
        if (ViewGameplay.currentScreen != null) {
            ViewGameplay.currentScreen.onKeyUp(unicode, touchX, touchY);
        } else {

            if (gunButton != null && Debug.debugMode && gunButton.containsPoint(touchX, touchY)) {
                Debug.showDebugInfo = !Debug.showDebugInfo;
                return;
            }

            if (slowButton != null && Debug.debugMode && slowButton.containsPoint(touchX, touchY)) {
                DebugSpeedController.slowMotion = !DebugSpeedController.slowMotion;
                return;
            }

            if (fastButton != null && Debug.debugMode && fastButton.containsPoint(touchX, touchY)) {
                DebugSpeedController.fastForward = !DebugSpeedController.fastForward;
                return;
            }

            if (jsonLevelMap != null) {
                jsonLevelMap.handleTouch(touchX, touchY);
            }

            if (this.tutorialPanel != null) {
                // The panel's image is tested in world coordinates, so the touch is converted
                // first.
                float x = Utility.toWorldX(touchX);
                float y = Utility.toWorldY(touchY);
                if (tutorialPanel.image != null && tutorialPanel.image.contains(x, y)) {
                    tutorialPanel.dismiss();
                }
            }

            if (clearLevelButton != null && Debug.debugMode && clearLevelButton.containsPoint(touchX, touchY)) {
                clearLevel();
            }


        }
    }

    @Override
    public void onPointerMove(int unicode, int touchX, int touchY) {
        // Only the claimed pointer frees gameplay input. activePointerId keeps its value, but with
        // pointerDown false the next press claims input again.
        if ((ViewGameplay.currentScreen == null || ViewGameplay.currentScreen.id == 421) && this.activePointerId == unicode && !inputBlocked) {

            this.pointerDown = false;

            if (!DebugFreeScroller.active) {
                ControllerManager.onPointerReleased(unicode, touchX, touchY);
            }

            HUDManager.handleActionTouch(unicode, touchX, touchY);

            // A touch on the HUD's pause control logs the pause, pauses the game, queues the pause
            // screen and pauses the music.
            if (HUDManager.isPauseTouched(touchX, touchY)) {
                logPauseEvent();
                Game.pause();
                showPauseScreen();
                MusicManager.pause();
            }

        }
        // The open screen gets the event whether or not gameplay handled it.
        if (ViewGameplay.currentScreen != null) {
            ViewGameplay.currentScreen.pointerReleased(unicode, touchX, touchY);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onScreenChanged(Screen a_screen) {

        // The inherited screen field takes the screen that is open before the change; the new
        // screen is only queued.
        this.screen = currentScreen;
        changeScreen(a_screen);
    }

    @Override
    public void onEventFired(int a_eventCode, String eventValue) {

        // Events that arrive before a map exists are ignored, and so is forwarding to the open
        // screen.
        if (PolygonMap.entityMap == null) return;

        Entity ent;
        // The event value names an entity in the map, which becomes the camera target; a missing
        // name shows an error, but only outside release builds.
        ent = (Entity) PolygonMap.entityMap.get(eventValue);


        if (ent != null) {
            CameraController.setTarget(ent);
        } else {
            if (!Game.isRelease) {
                GameError.show("Entity Not Found: " + eventValue);
            }
        }

        if (ViewGameplay.currentScreen != null) {
            ViewGameplay.currentScreen.onEventFired(eventValue);
        }

    }

    @Override
    public void onCommandArgs(int commandId, int commandType, String[] args) {

        // Commands 2007 and 2008 report a purchase to ShopManagerV2 with 1 and 0 as the last
        // argument, and are skipped when commandType is 1; 2012 and 2013 always report with 2.
        // Each of them needs args[0].
        if (commandId == 2007) {

            if (commandType == 1) {
                return;
            }
            ShopManagerV2.onPurchaseResult(args[0], 100, 1);

        } else if (commandId == 2008) {

            if (commandType == 1) {
                return;
            }
            ShopManagerV2.onPurchaseResult(args[0], 100, 0);

        } else if (commandId == 2012) {

            ShopManagerV2.onPurchaseResult(args[0], 100, 2);

        } else if (commandId == 2013) {

            ShopManagerV2.onPurchaseResult(args[0], 100, 2);

        } else if (ViewGameplay.currentScreen == null && commandId == 2006) {
            PlatformService.showDialogNoExtra(Constants.QUIT_DIALOG_ID, "Quit?",
                    "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});
        } else if (commandId == Constants.QUIT_DIALOG_ID && commandType == 0) {
            Game.changeView(517);
            StackOfViewsEntered.clear();
        }

        // The open screen also receives every command, including the ones handled above.
        if (ViewGameplay.currentScreen != null) {
            ViewGameplay.currentScreen.onCommandArgs(commandId, commandType, args);
        }
    }

    public final void handleBoosterTap(int a_touchX, int a_touchY) {
        // A tap counts only on the button, with some booster owned and stocked, none in use and
        // input not blocked.
        if (boosterButton != null && boosterButton.containsPoint(a_touchX, a_touchY) && getBoosterIconPath() != null && !boosterUsed && !inputBlocked) {
            // Each branch handles one type: if that type is bought or rewarded and has stock, it
            // adds the booster entity to the map, spends one and calls onBoosterUsed.
            if (GameData.airStrikeBought || GameData.airStrikeRewarded) {
                if (airStrikeBoosters > 0) {
                    BoosterParent bomb = Boosters.createBooster("AirStrike");
                    PolygonMap.getInstance().addEntity(bomb);
                    airStrikeBoosters--;
                    onBoosterUsed();
                }

            }
            if (GameData.magnetBought || GameData.magnetRewarded) {
                if (magnetBoosters > 0) {
                    BoosterParent toAdd = Boosters.createBooster("Magnet");
                    PolygonMap.getInstance().addEntity(toAdd);
                    // Magnet, shield and laser are also made children of the player; the air
                    // strike and the two drones are not.
                    playerQuery.getPlayer().addChild(toAdd);
                    magnetBoosters--;
                    onBoosterUsed();
                }
            }
            if (GameData.shieldBought || GameData.shieldRewarded) {
                if (shieldBoosters > 0) {
                    BoosterParent toAdd = Boosters.createBooster("Shield");
                    PolygonMap.getInstance().addEntity(toAdd);
                    playerQuery.getPlayer().addChild(toAdd);
                    shieldBoosters--;
                    onBoosterUsed();
                }
            }
            if (GameData.laserBought || GameData.laserRewarded) {
                if (laserBoosters > 0) {
                    BoosterParent toAdd = Boosters.createBooster("Laser");
                    PolygonMap.getInstance().addEntity(toAdd);
                    playerQuery.getPlayer().addChild(toAdd);
                    laserBoosters--;
                    onBoosterUsed();
                }
            }
            if (GameData.droneBought || GameData.droneRewarded) {
                if (droneBoosters > 0) {
                    BoosterParent droneLeft = Boosters.createBooster("Drone1");
                    PolygonMap.getInstance().addEntity(droneLeft);
                    BoosterParent droneRight = Boosters.createBooster("Drone2");
                    PolygonMap.getInstance().addEntity(droneRight);
                    // The drone branch spends one count for two entities.
                    droneBoosters--;
                    onBoosterUsed();
                }
            }
        }
    }

    public final void drawDebugText(PolygonSpriteBatch ps) {
        // Draws only while a label is set and debug mode is on. The label clears once
        // debugLabelTimer.advance(1) reports done and no camera shake is running, so a label
        // outlives a shake.
        if (ViewGameplay.debugLabel != null && Debug.debugMode) {
            Bitmap.drawText(ps, "" + ViewGameplay.debugHeader, GameManager.screenHeight * 0.1f, GameManager.screenHeight * 0.05f);
            Bitmap.drawText(ps, ViewGameplay.debugLabel + ": " + ViewGameplay.debugValue, GameManager.screenHeight * 0.1f, GameManager.screenHeight * 0.1f);
            if (ViewGameplay.debugLabelTimer.advance(1) && !CamShakeSpine.shaking) {
                ViewGameplay.debugLabel = null;
            }
        }
    }


    @Override
    public void deallocate() {
        // Teardown order: timers and controllers first, with controller, camera and booster errors
        // printed so that teardown continues. Then the queued screen is dropped, tracked lists and
        // bitmaps are freed, clearSubViews releases the screens, and the remaining statics are
        // reset.
        if (levelClearTimer != null) {
            levelClearTimer.stop();
        }

        try {
            ControllerManager.deallocate();
            CameraController.deallocate();
            Boosters.activateCurrent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Game.menuActive = false;

        // A queued switch is dropped here, before clearSubViews releases the screens it may point
        // to.
        nextScreen = null;
        screenChangePending = false;

        ListsToDisposeLists.disposeAll();
        Bitmap.disposeAll();
        Bitmap.clearAtlases();

        clearSubViews();

        DeallocateStatic.deallocateAll();

        SoundManager.releaseAll();
        ParticleEffectManager.instance = null;

        MusicManager.deallocate();

        PlayerInventory.reset();
        ExplosiveObject.resetStatic();

        FormationAttack.resetStatic();
        StackOfViewsEntered.clear();
        Respawner.reset();

        CollisionManager.deallocate();

        PlayerProfile.resetSession();

        GunAndMeleeItems.resetStatic();

        FormationManager.releaseInstance();
        // Gameplay statics are set up again only after the resets above have run.
        StaticInitializer.initializeGameplay();
        InformationCenter.resetItemStats();
        Bitmap.setPacking(Bitmap.Packing.NONE);

        // CustomBullet statics are initialized, the bullet manager is re-initialized if present
        // and then dropped, and the statics are deallocated, in that order.
        CustomBullet._initStatic();
        if(CustomBulletManager.instance != null) {
            CustomBulletManager.instance.initialize();
        }
        CustomBulletManager.instance = null;
        CustomBullet._deallocateStatic();

    }

    @Override
    public void onEntityEvent(int a_event, Entity a_who, Object[] a_params) {
        // Entity events are only logged.
        Debug.log("Event " + a_event + " from " + a_who.getUID());
    }

    public final void logPauseEvent() {
        // Logs the level id and info values 1 to 3 as selectedUpgrade1 to 3, and shows the same
        // values joined by | on the debug display; any failure is printed and play goes on.
        try {
            DictionaryKeyValue<String, Object> value = new DictionaryKeyValue<String, Object>();
            value.put("level", "" + LevelInfo.getCurrentLevel().getLevelId());
            value.put("selectedUpgrade1", LevelInfo.getInfoValue(1));
            value.put("selectedUpgrade2", LevelInfo.getInfoValue(2));
            value.put("selectedUpgrade3", LevelInfo.getInfoValue(3));
            AnalyticsManager.logEvent("levelPause", value, false);
            DebugScreenDisplay.showMessage("levelPause" + "|" + LevelInfo.getCurrentLevel().getLevelId() + "|" + LevelInfo.getInfoValue(1) + "|" + LevelInfo.getInfoValue(2) + "|" + LevelInfo.getInfoValue(3), 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEntityDestroyed(Entity a_source) {
        Debug.log("Entity Destroy Event " + a_source.getUID());
    }

    public final String getBoosterIconPath() {
        // The icon follows a fixed priority of air strike, magnet, shield, laser and drone, taking
        // the first type that is bought or rewarded and stocked. null means none is usable, which
        // also blocks taps and sets the fill to 1.
        if ((GameData.airStrikeBought || GameData.airStrikeRewarded) && airStrikeBoosters > 0) {
            return "Images/GUI/SkinSelect/booster1.png";
        } else if ((GameData.magnetBought || GameData.magnetRewarded) && magnetBoosters > 0) {
            return "Images/GUI/SkinSelect/booster2.png";
        } else if ((GameData.shieldBought || GameData.shieldRewarded) && shieldBoosters > 0) {
            return "Images/GUI/SkinSelect/booster3.png";
        } else if ((GameData.laserBought || GameData.laserRewarded) && laserBoosters > 0) {
            return "Images/GUI/SkinSelect/booster4.png";
        } else if ((GameData.droneBought || GameData.droneRewarded) && droneBoosters > 0) {
            return "Images/GUI/SkinSelect/booster5.png";
        } else return null;
    }

    @Override
    public void onEntityCreated(Entity a_source) {
        Debug.log("Entity Create Event " + a_source.getUID());
    }

    @Override
    public void clearSubViews() {
        // playerQuery and PlayerSupplies are freed before the guard, so they are freed even on a
        // call made while another is already running; that call returns right after them.
        if (playerQuery != null) {
            playerQuery.deallocate();
            playerQuery = null;
        }
        PlayerSupplies.deallocate();
        if (this.clearingSubViews) {
            return;
        }
        this.clearingSubViews = true;
        // Each screen is released if present and then nulled, so later calls find nothing left to
        // release.
        if (currentScreen != null) {
            currentScreen.release();
        }
        currentScreen = null;
        if (pauseScreen != null) {
            pauseScreen.release();
        }
        pauseScreen = null;
        if (resultScreen != null) {
            resultScreen.release();
        }
        resultScreen = null;
        if (levelClearScreen != null) {
            levelClearScreen.release();
        }
        levelClearScreen = null;
        if (extraScreenAlpha != null) {
            extraScreenAlpha.release();
        }
        extraScreenAlpha = null;
        if (extraScreenBeta != null) {
            extraScreenBeta.release();
        }
        extraScreenBeta = null;
        if (fadeInScreen != null) {
            fadeInScreen.release();
        }
        fadeInScreen = null;
        if (extraScreenGamma != null) {
            extraScreenGamma.release();
        }
        extraScreenGamma = null;
        if (extraScreenEpsilon != null) {
            extraScreenEpsilon.release();
        }
        extraScreenEpsilon = null;
        if (extraScreenDelta != null) {
            extraScreenDelta.release();
        }
        extraScreenDelta = null;
        if (persistentScreen != null) {
            persistentScreen.release();
        }
        persistentScreen = null;
        if (screenSaveMe != null) {
            screenSaveMe.release();
        }
        screenSaveMe = null;
        if (warningScreen != null) {
            warningScreen.release();
        }
        warningScreen = null;
        // The no-internet screen is deallocated rather than released.
        if (noInternetScreen != null) {
            noInternetScreen.deallocate();
            noInternetScreen = null;
        }
        if (extraScreenZeta != null) {
            extraScreenZeta.release();
        }
        extraScreenZeta = null;
        if (extraScreenEta != null) {
            extraScreenEta.release();
        }
        extraScreenEta = null;
        if (extraScreenTheta != null) {
            extraScreenTheta.release();
        }
        extraScreenTheta = null;
        if (extraScreenIota != null) {
            extraScreenIota.release();
        }
        extraScreenIota = null;
        if (extraScreenKappa != null) {
            extraScreenKappa.release();
        }
        extraScreenKappa = null;
        if (extraScreenLambda != null) {
            extraScreenLambda.release();
        }
        extraScreenLambda = null;
        if (extraScreenMu != null) {
            extraScreenMu.release();
        }
        extraScreenMu = null;
        if (extraScreenNu != null) {
            extraScreenNu.release();
        }
        extraScreenNu = null;
        if (escapeScreen != null) {
            escapeScreen.release();
        }
        escapeScreen = null;
        if (shortcutScreen != null) {
            shortcutScreen.release();
        }
        shortcutScreen = null;
        if (auxGuiObject != null) {
            auxGuiObject.dispose();
        }
        auxGuiObject = null;
        tutorialPanel = null;
        // The timer is unlocked before it is nulled, so secondaryTimer is null after this call.
        if (secondaryTimer != null) {
            secondaryTimer.unlock();
        }
        if(packScreen != null)
            packScreen.deallocate();
        packScreen = null;
        secondaryTimer = null;
        // The guard is cleared so that a later call runs the full teardown again.
        this.clearingSubViews = false;
    }

    /**
     * Frees what the view draws with: the booster overlay and the GUI buttons. The screens that
     * hold the view call it when they are released; the buttons are nulled, so it runs once.
     */
    public void dispose() {
        if (overlayBitmap != null) {
            overlayBitmap.dispose();
        }
        overlayBitmap = null;
        if (boosterButton != null) {
            boosterButton.dispose();
        }
        boosterButton = null;
        if (clearLevelButton != null) {
            clearLevelButton.dispose();
        }
        clearLevelButton = null;
        if (gunButton != null) {
            gunButton.dispose();
        }
        gunButton = null;
        if (slowButton != null) {
            slowButton.dispose();
        }
        slowButton = null;
        if (fastButton != null) {
            fastButton.dispose();
        }
        fastButton = null;
    }

    public final void onBoosterUsed() {
        // Plays sound 222 and sets boosterUsed, which blocks further taps until resetBoosterFill
        // clears it.
        SoundManager.playSoundAsync(222, 1, false);
        this.boosterUsed = true;
    }

    public void paintGameplay(PolygonSpriteBatch spriteBatch) {
        // JSON level backgrounds draw before the entities, so the entities appear over them.
        if (PolygonMap.getInstance() != null) {
            if (jsonLevelMap != null) {
                jsonLevelMap.renderBackgrounds(spriteBatch);
            }
            PolygonMap.getInstance().paintEntities(spriteBatch);

        }
    }

    public final void loadBoosterCounts() {
        // Overwrites the view's counts with the counts saved in GameData.
        airStrikeBoosters = GameData.airStrikeCount;
        magnetBoosters = GameData.magnetCount;
        laserBoosters = GameData.laserCount;
        droneBoosters = GameData.droneCount;
        shieldBoosters = GameData.shieldCount;

    }

    public void saveBoosterCounts() {
        // Writes the view's counts back to GameData, the reverse of loadBoosterCounts.
        GameData.airStrikeCount = airStrikeBoosters;
        GameData.magnetCount = magnetBoosters;
        GameData.laserCount = laserBoosters;
        GameData.droneCount = droneBoosters;
        GameData.shieldCount = shieldBoosters;
    }

    @Override
    public int getStartId() {
        // Start ids apply only when the current view has no subviews: screen 405 gives 5, screens
        // 404 and 401 give their own transition id, and anything else gives -1.
        if (GameManager.currentView.getSubViews().size() <= 0 && currentScreen != null && currentScreen.id == 405) {
            return 5;
        }
        if (GameManager.currentView.getSubViews().size() <= 0 && currentScreen != null && currentScreen.id == 404) {
            return currentScreen.getTransitionId();
        }
        if (GameManager.currentView.getSubViews().size() <= 0 && currentScreen != null && currentScreen.id == 401) {
            return currentScreen.getTransitionId();
        }
        return -1;
    }

    @Override
    public int getEndId() {

        // Maps the open screen's id: 400, the id the loading screen is built with, gives 3; 401
        // gives 4; 404 gives 5; 405 gives 6. No screen or any other id gives -1.
        if (currentScreen == null) {
            return -1;
        }
        switch (currentScreen.id) {
            case 400:
                return 3;
            case 401:
                return 4;
            case 404:
                return 5;
            case 405:
                return 6;
            default:
                return -1;
        }
    }

    public void finishWithResult() {
        // Below Game.minLevelForAds the result screen opens at once: with a minimum of 5 and level
        // 3 unlocked, no ad is tried.
        if (LevelInfo.getUnlockedLevelId() < Game.minLevelForAds) {
            showResultScreen();
            return;
        }
        // A ready start ad is shown first, with the middle ad requested for later; otherwise a
        // ready middle ad is shown. In both cases stateAfterAd 52 marks that the result screen
        // comes next, and with ads off or none ready it opens directly.
        if (!Game.noAds && AdManager.isAdAvailable("start")) {
            Game.stateAfterAd = 52;
            AdManager.showAd("start");
            AdManager.requestAd("middle");
        } else if (!Game.noAds && AdManager.isAdAvailable("middle")) {
            Game.stateAfterAd = 52;
            AdManager.showAd("middle");
        } else {
            showResultScreen();
        }
    }

    public void showResultScreen() {
        changeScreen(resultScreen);
    }

    public void clearLevel() {
        // Results are saved and the level-clear screen finished first, so levelClearScreen must
        // exist. The timer is stopped so that it cannot clear the level a second time.
        DDA.saveLevelResults();
        DynamicDifficulty.onWin();
        levelClearScreen.finishLevel();
        levelClearTimer.stop();
        if (LevelInfo.getUnlockedLevelId() < Game.minLevelForAds) {
            showLevelClear();
            return;
        }
        // The ad choice matches finishWithResult, but with stateAfterAd 53, which also keeps
        // onUpdate from forcing the pause screen open while the ad runs.
        if (!Game.noAds && AdManager.isAdAvailable("start")) {
            Game.stateAfterAd = 53;
            AdManager.showAd("start");
            AdManager.requestAd("middle");
        } else if (!Game.noAds && AdManager.isAdAvailable("middle")) {
            Game.stateAfterAd = 53;
            AdManager.showAd("middle");
        } else {
            showLevelClear();
        }
    }

}
