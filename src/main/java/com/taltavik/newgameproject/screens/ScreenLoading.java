/*
 * Drives the loading of a level from the per-frame update. The first call asks the platform to
 * start the game, the next runs the whole load sequence once, and a later call, once progress has
 * reached 110, logs the level start and hands control to gameplay. Progress lives in a static that
 * render shows as a percentage on the loading skeleton, capped at 100. Challenge state is static:
 * setChallenge sets it and resetChallenge clears it, loadAssets reads it to pick the animation and
 * player slots, and render draws the opponent labels from it. The load sequence fills static state
 * of ViewGameplay, including its pop-up screens and its players.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.RemoteConfigReader;
import com.taltavik.newgameproject.sf2.ScreenAbilitySelection;
import com.taltavik.newgameproject.sf2.ScreenPowerUpSelection;
import com.taltavik.newgameproject.sf2.activeAbilities.MarkerMissileGenerator;
import com.taltavik.newgameproject.sf2.dda.DDA;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ScreenLoading extends Screen {

    /**
     * True from onEnter until onExit.
     */
    public static boolean screenActive;
    /**
     * threadStarted lets the platform start call run only once. loadingDone is set only after the
     * load sequence finishes, so an exception leaves it false and the next update runs the
     * sequence again from the top.
     */
    public boolean threadStarted, loadingDone;

    /**
     * Time at which the load sequence began, taken from PlatformService.getCurrentTimeMillis.
     */
    public static long loadStartTime;
    /**
     * Steps through 0, 25, 35, 40, 50, 90, 100, 105 and 110 during loading. Values above 100 only
     * mark late stages, and 110 tells update that loading is finished.
     */
    public static float loadProgress = 0;
    public Bone backgroundBone;
    public SpineSkeleton skeleton;
    /**
     * Hash keys of the looped loading animations; loadAssets picks one of them from challengeMode.
     */
    public static final int idleAnimation = PlatformService.hashStringKey("idle");

    public static final int idleChallengeAnimation = PlatformService.hashStringKey("idle_challenge");
    /**
     * An empty opponentName and an index of -1 mean no challenge. Only an empty opponentName stops
     * render from drawing the opponent and "You" labels.
     */
    public static boolean challengeMode = false;
    public static String opponentName = "";
    public static int challengeIndex = -1;
    public Slot playerSlot;
    public Slot player2Slot;
    public Bone opponentBone;
    public Bone youBone;
    public Bone progressNumberBone;
    public String player2Variant;

    public ScreenLoading(int id, GameView view) {
        super(id, view, "screenLoading");
    }

    public static void initStatics() {}

    public static void resetChallenge() {
        challengeMode = false;
        opponentName = "";
        challengeIndex = -1;
    }

    public static int getChallengeIndex() {
        return challengeIndex;
    }

    public static boolean isChallengeMode() {
        return challengeMode;
    }

    /**
     * Sets up the effect and projectile pools and loads the side confetti frame; the load sequence
     * calls it after the booster config and before the gameplay screens are created.
     */
    public static void initPools() {
        BulletTrailPool.loadTrails();
        lightningBoltPool.initStatics();
        MarkerMissileGenerator.initialize();
        VFX.initVFXPool();
        SpriteVFX.initVFXPool();
        AdditiveVFX.initAdditiveVFXPool();
        SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/Sprites/sideConfetti/1"));
    }

    /**
     * Takes effect on the skeleton only if called before loadAssets, which reads challengeMode
     * once.
     */
    public static void setChallenge(String opponentName, int challengeIndex) {
        ScreenLoading.opponentName = opponentName;
        challengeMode = true;
        ScreenLoading.challengeIndex = challengeIndex;
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchMove(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {

    }

    @Override
    public void forwardStringEvent(String str) {

    }

    @Override
    public void forwardArrayEvent(int eventId, int data, String[] str) {

    }


    @Override
    public void update() {
        try {
            // The first update only starts the game and returns, so the load sequence runs on the
            // following update.
            if (!threadStarted) {
                Debug.log("loading screen startLoadingThread");
                PlatformService.startGame();
                threadStarted = true;
                return;
            }
            if (!loadingDone) {

                LevelInfo.loadLevelAttempts(Game.levelAttemptsData);
                LevelInfo.loadLevelCounters(Game.levelCountersData);

                DDA.onLevelStart();
                DynamicDifficulty.loadConfig();
                LevelInfo.loadLevelsAndRunTask();

                LowEndDeviceConfigManager.loadLowEndConfig();
                RemoteConfigReader.applyRemoteConfig();
                TabbedViewBase.clearOverlay();
                ConfettiGenerator.getInstance().setFadingOut(false);
                Bitmap.setPacking(Bitmap.Packing.NONE);

                PlayerDataManager.resetCounters();

                // The bullet manager instance may be absent; it is initialized only when present.
                CustomBulletManager bulletManager = CustomBulletManager.instance;
                if (bulletManager != null) {
                    bulletManager.initialize();
                }
                GameManager.camera.reset(0);
                // The load timestamp and a progress of 0 are set before any level data is read.
                loadStartTime = PlatformService.getCurrentTimeMillis();
                setProgress(0);

                initLevelData();

                Debug.log("Init Controller");
                ControllerManager.initialize(true);

                Debug.log("Loading loadConfigFiles");
                PlayerSupplies.allocate();


                ViewGameplay.setGameSpeed(1, 1, 0f);
                ViewGameplay.resetStatics();


                // A level with a JSON bundle needs its manifest. A null manifest throws, the catch
                // below ends this call, and with loadingDone still false the next update retries
                // the whole sequence.
                if (JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getId()) != null) {
                    ManifestReader.loadManifest(LevelInfo.getCurrentLevel().getId());
                    if (ManifestReader.getManifest() == null) {
                        throw new IllegalStateException();
                    }
                }

                ViewGameplay.loadGameObjectData();
                BulletSpawner.loadLevelImpactConfig();
                BulletSpawnerPowerUpVariants.loadSpawners();

                setProgress(25);

                Debug.log("Loading loadGeneralBitmaps");
                BitmapCacher.loadBoosterConfig();

                initPools();
                Debug.log("Loading loadViewGamePlayScreens");
                createViewGameplayScreens();
                setProgress(35);
                // Builds the bundle file name, for example bundle "lvl5" gives "lvl5.zip". A JSON
                // bundle name replaces it when present, and if both are null no dependencies are
                // looked up.
                String levelFile = AssetsBundleManager.toBundleName(LevelInfo.getCurrentLevel().getFileName());

                if (levelFile != null) {
                    levelFile += ".zip";
                }
                String jsonBundleName = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getId());
                if (jsonBundleName != null) {
                    levelFile = jsonBundleName + ".zip";
                }

                if (levelFile != null) {
                    AssetsBundleManager.getDependencies(levelFile);
                }

                // Boss levels also depend on the bundles of the chained levels that follow them.
                if (JSONLevelInfoReader.isBossLevel(LevelInfo.getCurrentLevel().getId())) {
                    String[] dependencies = getChainedLevelFiles();
                    if (dependencies != null) {
                        AssetsBundleManager.setDependencies(levelFile, dependencies);
                    }
                }
                SoundManager.loadGuiSounds();
                SoundManager.loadBulletSounds();
                SoundManager.loadExplosionSounds();
                setProgress(40);

                Debug.log("Loading initializePolygonMap");
                HUDManager.initialize();
                setProgress(50);

                ScoreManager.resetRewards();
                // The players of a level played before (a restart, the next level) are not this one's.
                ViewGameplay.playerManager = null;
                // The player query is released before loadLevel, so only players created by this
                // load are in it.
                ViewGameplay.playerQuery.release();
                ViewGameplay.loadLevel();
                setProgress(90);
                // Each loaded player gets its supplies and inventory before onPlayersLoaded runs.
                Iterator iter = ViewGameplay.playerQuery.getPlayerList().iterator();
                while (iter.hasNext()) {
                    Player player = (Player) iter.next();
                    PlayerSupplies.setupPlayer(player);
                    PlayerInventory.initialize(player);
                }
                ViewGameplay.onPlayersLoaded();
                setProgress(100);

                CameraController.initialize(ViewGameplay.activeCamera != null);
                // Uses the player returned by getPlayer, so loadLevel must have created at least
                // one player.
                ControllerManager.assignPlayer(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().controls);
                ViewGameplay.playerManager = new PlayerManager();
                ScoreManager.resetLevel();
                Respawner.reset();
                InputToGameMapper.setEnabled(false);
                setProgress(105);
                loadingDone = true;
                if (GameGDX.unusedFlagU) {
                    ControllerManager.activate();
                }
                // A failed remote config fetch is only printed and does not stop the load.
                try {
                    OfflineLevelWallet.fetchRemoteConfig(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no network, one offline level is counted against the offline wallet.
                if (!com.taltavik.riextensions.utilities.Utility.isNetworkConnected()) {
                    OfflineLevelWallet.decrementOfflineLevelCount();
                }
                AbilityManager.applyActiveAbilities();
                PlatformService.clearPendingState();
                // 110 marks the loading as finished
                setProgress(110);
                return;
            }

        } catch (Exception e) {
            // On any failure during loading: if a loading thread exists, pending state is cleared
            // only when this call runs on that thread; with no loading thread it is always
            // cleared.
            System.out.println("Exit Loading Thread exceptio..." + Thread.currentThread().getName());
            e.printStackTrace();
            if (GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.clearPendingState();
                }
                return;
            } else {
                PlatformService.clearPendingState();
                return;
            }

        }
        // Reached only on a later update, because the loading branch returns after setting 110.
        if (loadProgress >= 110) {
            Bitmap.setPacking(Bitmap.Packing.NONE);

            sendLevelStartEvent();

            ViewGameplay.changeScreen(null);
        }
    }

    /**
     * Centers the text on the bone at the given scale. For example, a string 80 wide at size 1.5
     * starts 60 to the left of the bone, and it is moved down by half the line height times the
     * size.
     */
    public final void drawText(PolygonSpriteBatch spriteBatch, String texValue, Bone bone, GameFont type, float size, int r, int g, int b) {
        GameFont font = type;
        font.drawString(texValue, spriteBatch, bone.getWorldX() - ((font.getStringWidth(texValue) / 2.0f) * size), bone.getWorldY() - ((font.getLineHeight() / 2.0f) * size), r, g, b, 255, size);
    }

    /**
     * Collects the distinct bundle files of up to CHAINING_LEVELS levels, starting at the current
     * level and treating level ids as indexes into levelList. For example, with current id 3, a
     * count of 2 and a list of 10, ids 3 and 4 give two files; a level with no bundle name adds
     * nothing and the scan moves on to the next id.
     */
    public final String[] getChainedLevelFiles() {
        int currentLevelID = LevelInfo.getCurrentLevel().getId();
        int chainedLevelCount = 1;

        try {
            // A missing or non-numeric config value keeps the count at 1.
            chainedLevelCount = Integer.parseInt(Game.getConfigValue("CHAINING_LEVELS"));
        } catch (Exception e) {

        }

        ArrayList files = new ArrayList();
        // The index is bounded by the list size and by the number of files found, and ids past the
        // end of the list are skipped.
        for (int i = 0; i < LevelInfo.levelList.size() && files.size() < chainedLevelCount; i++) {
            int nextLevelID = currentLevelID + i;
            if (nextLevelID < LevelInfo.levelList.size()) {
                Level nextLevel = (Level) LevelInfo.levelList.get(nextLevelID);
                String levelFileName = AssetsBundleManager.toBundleName(nextLevel.getFileName());

                if (levelFileName != null) {
                    levelFileName += ".zip";
                }

                String jsonFileName = JSONLevelInfoReader.getBundleName(nextLevel.getId());
                if (jsonFileName != null) {
                    levelFileName = jsonFileName + ".zip";
                }

                // A bundle shared by two levels is added only once.
                if (levelFileName != null && !files.contains(levelFileName)) {
                    files.add(levelFileName);
                }
            }
        }
        return (String[]) files.toArray();
    }

    /**
     * Logs Level_Start with wallet, level and upgrade details. unlockedLevel is the unlocked id
     * plus one, and attempt comes from ViewGameplay.exitCount. Any exception is only logged.
     */
    public final void sendLevelStartEvent() {
        try {
            DictionaryKeyValue extra = new DictionaryKeyValue();

            extra.put("lives", "NA");
            extra.put("currency", PlayerWallet.getBalance(1) + "");
            extra.put("level", LevelInfo.getCurrentLevel().getLevelNumber() + "");
            extra.put("unlockedLevel", (LevelInfo.getUnlockedLevelId() + 1));
            extra.put("selectedUpgrade1", LevelInfo.getInfoValue(1));
            extra.put("selectedUpgrade2", LevelInfo.getInfoValue(2));
            extra.put("selectedUpgrade3", LevelInfo.getInfoValue(3));

            extra.put("isChallengeMode", isChallengeMode());
            extra.put("attempt", ViewGameplay.exitCount);
            AnalyticsManager.logEvent("Level_Start", extra, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Creates the gameplay pop-up screens with fixed ids. The experiment flag from remote config
     * chooses which variants of the save-me and game-over screens are built.
     */
    public final void createViewGameplayScreens() {

        ViewGameplay.pauseScreen = new ScreenPause(401, gameView);
        ViewGameplay.levelClearScreen = new ScreenLevelClear(404, gameView);
        ViewGameplay.noInternetScreen = new ScreenNoInternet(424, gameView);
        ViewGameplay.extraScreenAlpha = new ScreenReset(406, gameView);

        if (RemoteConfigReader.useExperimentScreens) {
            ViewGameplay.screenSaveMe = new ScreenSaveMeExperiment(418, gameView);
            ViewGameplay.resultScreen = new ScreenGameOverExperiment(405, gameView);
        } else {
            ViewGameplay.screenSaveMe = new ScreenSaveME(418, gameView);
            ViewGameplay.resultScreen = new ScreenGameOver(405, gameView);
        }

        ViewGameplay.warningScreen = new ScreenWarning(421, gameView);
        ViewGameplay.extraScreenBeta = new ScreenPowerUpSelection(423, gameView);
        ViewGameplay.extraScreenGamma = new ScreenAbilitySelection(434, gameView);

    }

    /**
     * A failure loading the extra level info is ignored, and the JSON level info is still read.
     */
    public final void initLevelData() {
        try {
            LevelInfo.loadLevelExtraInfo(Game.levelExtraInfoData);
        } catch (Exception e) {
        }
        JSONLevelInfoReader.readLevelInfo(false);
    }

    public void setProgress(int progress) {
        loadProgress = progress;
    }


    /**
     * Guards releaseResources against running again while it is already running.
     */
    public boolean disposing = false;

    @Override
    public void releaseResources() {
        if (disposing) return;
        disposing = true;
        if (skeleton != null) {
            skeleton.dispose();
        }
        if (buttonSelector != null) {
            buttonSelector.dispose();
        }
        buttonSelector = null;
        // Cleared at the end so that a later call can release resources again.
        disposing = false;
    }


    @Override
    public void deallocate() {

    }

    @Override
    public void onEnter() {
        screenActive = true;
    }


    @Override
    public void onExit() {
        // Releases the skeleton and button selector before the screen is marked inactive.
        releaseResources();
        screenActive = false;
    }

    @Override
    public void loadAssets() {
        // Progress is reset to 0 before the skeleton is built, and an exception while building it
        // is only printed.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            loadProgress = 0;
            skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\LoadingScreen", 0.95f));
            backgroundBone = skeleton.skeleton.findBone("bg");
            progressNumberBone = skeleton.skeleton.findBone("number");
            // Challenge mode needs the second player slot and the opponent and "You" bones; the
            // other mode finds only the player slot.
            if (challengeMode) {
                skeleton.setAnimationLooped(idleChallengeAnimation, true);
                playerSlot = skeleton.skeleton.findSlot("player");
                player2Slot = skeleton.skeleton.findSlot("player2");
                opponentBone = skeleton.skeleton.findBone("opponent");
                youBone = skeleton.skeleton.findBone("you");
                // The opponent's look is a variant number from randomIntBetween(1, 8), turned into
                // text and used in the "player/p" attachment name.
                player2Variant = "" + PlatformService.randomIntBetween(1, 8);
            } else {
                playerSlot = skeleton.skeleton.findSlot("player");

                skeleton.setAnimationLooped(idleAnimation, true);
            }
            // Places the skeleton at the center of the design width and the screen height.
            skeleton.skeleton.setPosition(GameManager.designWidth / 2.0f, GameManager.screenHeight / 2.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onHideEvent(int hash) {

    }

    public void onShowEvent(int hash) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch pbg) {

    }

    @Override
    public void render(PolygonSpriteBatch pbg) {
        if (skeleton != null) {
            // Scales the background vertically to fill the height that remains after the camera
            // offset on both sides, taken against a 1280-tall layout.
            backgroundBone.setScaleY((1280.0f - GameManager.cameraOffset * 2.0f) / 1280.0f);

            skeleton.update();
            SpineSkeleton.drawAtOrigin(pbg, skeleton.skeleton);
        }
        // Progress above 100 marks late stages, so the shown value stops at 100%.
        String percentage = "" + (int) Math.min(loadProgress, 100) + "%";
        drawText(pbg, percentage, progressNumberBone, Game.numberFont, progressNumberBone.getScaleX(), 255, 242, 133);

        // Sets the attachments each frame: with both slots, the opponent gets the random variant;
        // in either case the player gets the profile character name in lower case.
        if (playerSlot != null && player2Slot != null) {
            skeleton.skeleton.setAttachment("player2", "player/p" + player2Variant);
            skeleton.skeleton.setAttachment("player", "player/" + PlayerProfile.getCharacterName().toLowerCase());
        } else if (playerSlot != null) {
            skeleton.skeleton.setAttachment("player", "player/" + PlayerProfile.getCharacterName().toLowerCase());
        }

        // Opponent and "You" labels are drawn only while a challenge opponent name is set.
        if (!opponentName.equals("")) {
            String opponentText = "" + opponentName;
            drawText(pbg, opponentText, opponentBone, Game.textFont, opponentBone.getScaleX(), 255, 255, 255);

            String youText = "" + "You";
            drawText(pbg, youText, youBone, Game.textFont, youBone.getScaleX(), 255, 255, 255);
        }
    }
}
