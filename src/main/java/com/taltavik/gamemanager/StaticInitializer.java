/*
 * Brings the game's static, process-wide state back to a starting point. It does this through a
 * long, fixed sequence of reset, init and unload calls across platform, engine, menu, shop and
 * gameplay classes, plus a few direct field assignments. initializeGame is the entry point: it
 * handles the extension, config, view and platform state itself, then calls initializeMenus and
 * initializeGameplay partway through its own sequence. It finishes by copying the music setting
 * into the player profile. The class keeps no state of its own, and every value it touches is
 * static on other classes, so a later call may depend on what an earlier one set; keep the order
 * when adding or moving steps.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.FormationBulletSpawner.FormationManager;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles;
import com.taltavik.newgameproject.bullets.enemybullets.AriesBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BugBossRoofBomb;
import com.taltavik.newgameproject.bullets.enemybullets.CannonBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoAirBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoMissile;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MagneticBullets;
import com.taltavik.newgameproject.bullets.enemybullets.PistolBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RainingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SagitarriusBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AlienGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.menu.CurrencyConvertorObject;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ShotGun5;
import com.taltavik.newgameproject.player.guns.Smg4;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.RemoteConfigReader;
import com.taltavik.newgameproject.sf2.TargetedThunder;
import com.taltavik.newgameproject.sf2.TetherPowerUp;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Holds only static methods and no fields, so nothing here needs an instance.
 */
public class StaticInitializer {
    /**
     * Every step runs unconditionally apart from the CustomBulletManager and ViewGameplay instance
     * checks and the closing music branch. Except for the guarded TutorialManager call, an
     * exception from any step ends the method and leaves every class after it untouched.
     */
    public static void initializeGame(){
        // Screen sizes first: classes set up below read them.
        GameManager.applyDesignSize();
		// TutorialManager.reset is the only step inside a try. Any Exception it throws is printed
		// and then swallowed, so the rest of initialization still runs; an Error is not caught and
		// still propagates.
		try {
			TutorialManager.reset();
		}
		catch (Exception e){
			e.printStackTrace();
		}
        OfflineLevelWallet.disableWallet();
        // A new client object is installed on every call, before ExtensionGDX.init runs, so the
        // client field already holds the new object when init is called.
        ExtensionGDX.client = new ExtensionGameClientInterface();
        ExtensionGDX.init();
        JSONLevelInfoReader.initialize();
        // Remote config is cleared after the JSON level reader is initialized and before the
        // dynamic config clients are reset on the next call.
        RemoteConfigReader.clearRemoteConfig();
        // The dynamic IAP clients start empty and listen to the dynamic config again.
        DynamicConfigClient.reset2();
        ConfettiGenerator.destroy();
        ListsToDisposeLists.clearLists();
        // The locale is set to english on every call, whatever was chosen before, so any code that
        // restores a saved language must run after this method or it will be overwritten.
        LocalizationManager.currentLocale = LocalizationManager.locale.english;
        // A manager surviving from a previous run gets its initialize call first. On the very
        // first run the field is null and nothing is called. The next line then drops the
        // reference either way, so CustomBulletManager.instance is null once that line has run.
        if(CustomBulletManager.instance != null)CustomBulletManager.instance.initialize();
        CustomBulletManager.instance = null;
        FormationManager.releaseInstance();
        // Setting the shared pool to null means objects pooled during the previous session are no
        // longer reachable through SpriteVFX.pool.
        SpriteVFX.pool = null;
        ViewGameplay.trackedEntity = null;
        // No gameplay screen, nor a change that one queued, carries over into the new session.
        ViewGameplay.currentScreen = ViewGameplay.nextScreen = null;
        ViewGameplay.screenChangePending = false;

		// Only the flag on an existing instance is cleared, and the instance reference itself is
		// kept. When no instance exists yet, this step is skipped.
		if (ViewGameplay.instance != null) ViewGameplay.instance.stateFlag = false;
		// A fresh Timer built with 4.8f replaces the old one on each call, so this field never
		// holds the previous session's timer object.
		ViewGameplay.levelClearTimer = new Timer(4.8f);

        // Debug, GameData and GameGDX are reset before the platform service, storage, daily reward
        // and bitmap setup that follows.
        Debug.reset();
        GameData.reset();
        GameGDX.resetStatic();
        // This flag is cleared here, and initializeMenus later calls ViewMenu.resetStatic as well.
        ViewMenu.viewFlag = false;

        //Platform Service reset
        PlatformService.reset();
        Storage.init();

        //Reset Daily Reward GUI
        GuiDailyRewardManager.reset();

        Bitmap.initialize();

        //Resetting static variables for sf2 features
        AbilityManager.clear();
        Music.resetCount();
        Sound.reset();
        Storage.init();

        // GameManager and GameObjectManager are reset before either helper pass, so
        // initializeMenus and initializeGameplay both run after these two managers have been
        // reset.
        GameManager.reset();
        GameObjectManager.reset();
        initializeMenus();
        // ScreenLoading.resetChallenge sits between the two helper passes: the menu pass has
        // finished before it, and the gameplay pass starts after it.
        ScreenLoading.resetChallenge();
        initializeGameplay();
        PolygonMap.resetStatic();
        // Camera, GUI data, cached GUI patches and particle state are released only after
        // initializeGameplay has returned.
        CameraController.deallocate();
        GUIData.reset();
        GuiViewAssetCacher.releasePatches();
        //Reset Particle system
        ParticleEffectManager.reset();
        // The particle frame rate is set back to 60 right after ParticleEffectManager.reset, so a
        // rate changed during the last session does not carry over.
        ParticleEffect.setFrameRate(60);
        ControllerManager.reset();
        // Player data, thunder and tether targets, spawner variants, dynamic difficulty, tab state
        // and game config are unloaded or reset near the end, after the gameplay pass.
        PlayerDataManager.unloadPlayerData();
        TargetedThunder.initLockedTargets();
        TetherPowerUp.initTargets();
        BulletSpawnerPowerUpVariants.unload();
        //Reset dynamic difficulty static fields
        DynamicDifficulty.reset();
        TabbedViewBase.resetState();
        GameConfigManager.unload();
        // MusicManager.initialize has to run before isMusicEnabled is read on the next line, so
        // that the check sees the freshly initialized manager.
        MusicManager.initialize();
        // The profile flag mirrors the manager's answer either way. When music is enabled, it is
        // set true and audio focus is requested with a null argument. Otherwise it is set false
        // and no focus request is made.
        if(MusicManager.isMusicEnabled()){
            PlayerProfile.setMusicEnabled(true);
            ExtensionManager.requestAudioFocusOnThread(null);
        }
        else{
            PlayerProfile.setMusicEnabled(false);
        }
    }
    /**
     * Resets menu, level-select, shop, wallet, rank, loot-crate and credits statics in one fixed
     * pass. It is public and can be called on its own. Within initializeGame it runs after
     * GameManager.reset and GameObjectManager.reset and before initializeGameplay.
     */
    public static void initializeMenus(){
        // Gun slot and level info state are reset ahead of every button and view class below.
        GunSlotAndEquip.reset();
        LevelInfo.resetLevelInfo();//reset here

        // The button, decoration, level-select and view classes are called one after another; none
        // of these calls takes an argument, and no return value is checked.
        GUIButtonToggle._initStatic();
        IAPGUIButtonScrollable._initStatic();
        ScrollingButtonManager.reset();
        ShopCategoriesButton._initStatic();
        CurrencyConvertorObject._initStatic();
        LevelSelectAreaImage._initStatic();
        GUIGameView.resetStatic();
        LevelSelectArea._initStatic();
        LevelSelectScreen.resetStatic();
        EquipButton._initStatic();
        RankUpObject._initStatic();
        StackOfViewsEntered.clear();
        ViewGunAndGadgetSelect.resetStatic();
        ViewMenu.resetStatic();
        PlayerRankInfo.reset();
        // Wallet balances, stamina and both loot crate builders are reset before the shop classes
        // that follow: InformationCenter, ItemBuilder, PaymentManager, StoreConstants and
        // ViewShop.
        PlayerWallet.clearBalances();
        StaminaRecharger.resetState();
        CommonLootCrateBuilder.resetState();
        RareLootCrateBuilder.resetState();
        InformationCenter.reset();
        ItemBuilder.reset();
        PaymentManager.reset();
        StoreConstants.reset();
        ViewShop.resetStatic();
        CreditCategory.resetStatic();
        CreditContent.resetStatic();
        // ViewCredits is the last menu call, after the two credit list classes above it.
        ViewCredits.resetPreviousView();

    }
    /**
     * Resets gameplay statics in one fixed pass. The order is: additive and bitmap caches, then
     * mostly enemy bullet classes, then mostly player bullet classes. After those come combo, VFX,
     * sniper, fire, HUD, laser, spawner and parachute classes, then the guns, player state and
     * rides, power-ups and score, the screens, sound, tutorials and waves, the inventory, and
     * lastly the drones.
     */
    public static void initializeGameplay(){
        // Additive object, additive VFX and bitmap cache state are reset before any bullet class.
        AdditiveObjectManager._initStatic();
        AdditiveVFX._initStatic();
        BitmapCacher.clearAll();
        // The simple names from here to WallMachineBossLaser resolve to the enemybullets package.
        // The exceptions are Bullet, from the bullets package, plus PlayerMachineGunBullet and the
        // fully qualified PistolBullet, from playerbullets.
        AirTargetMissiles._initStatic();
        AriesBossBullet._initStatic();

        BazookaBullet._initStatic();

        BouncyBallBullet._initStatic();

        BugBossRoofBomb._initStatic();

        CannonBallBullet._initStatic();

        ChaserBullet._initStatic();

        CustomBullet._initStatic();

        EnergyWave._initStatic();
        HelicopterBombBullet._initStatic();
        KomodoAirBullet._initStatic();
        KomodoMissile._initStatic();
        LaserBullet._initStatic();

        Bullet._initStatic();

        MachineGunBullet._initStatic();

        MagneticBullets._initStatic();

        PistolBullet._initStatic();
        RainingBullet._initStatic();
        RifleBullet._initStatic();
        // Both enemybullets and playerbullets declare a PistolBullet. The import binds the simple
        // name to the enemybullets class, so the player version has to be written with its full
        // package name here.
        com.taltavik.newgameproject.bullets.playerbullets.PistolBullet._initStatic();
        PistolBullet._initStatic();
        PlayerMachineGunBullet._initStatic();
        RoundingBullet._initStatic();
        SagitarriusBossBullet._initStatic();
        ScorpioBossBullet._initStatic();

        SideCollidingBullet._initStatic();
        SniperMarkerMissile._initStatic();
        WallMachineBossLaser._initStatic();


        // From here to WideGunBullet every class comes from the playerbullets package, except
        // Bullet, which is from the bullets package.
        AircraftMissile._initStatic();
        AirStrikeBomb._initStatic();
        AlienGunBullet._initStatic();
        BouncyBullet._initStatic();
        PlayerGrenadeBullet._initStatic();
        HammerBullet._initStatic();

        HomingBullet._initStatic();
		Laser._initStatic();
        PlasmaGunBullet._initStatic();
        NuclearBlasterBullet._initStatic();
        PlayerCustomBullet._initStatic();
        PlayerFireStreamBulletAnimation._initStatic();

        Bullet._initStatic();
        PlayerTankMachineGunBullet._initStatic();
        Rocket._initStatic();
        ShotGunBullet._initStatic();
        WeaponXBullet._initStatic();
        WideGunBullet._initStatic();

        // ComboManager and Disposal use reset, while the sniper, bomb site, fire and formation
        // classes around them use _initStatic.
        ComboManager.reset();
        CustomVFX._initStatic();
        DirectionPointer._initStatic();

        Disposal.reset();
        SniperMarker._initStatic();
        SniperMarkerCreator._initStatic();
        BombSite._initStatic();
        FireBurn._initStatic();
        FireVFX._initStatic();
        FormationAttack._initStatic();
        // HUDManager is reset first, then HUDPlayerInfo's shared counter.
        HUDManager.reset();
        HUDPlayerInfo.resetSharedCounter();
        LaserBeam._initStatic();
        LaserNode._initStatic();

        ObjectSpawner._initStatic();

        Parachute._initStatic();
        AirStrikePlane._initStatic();
        ExplosiveObject._initStatic();
        // Each class from the guns package has resetDefaults called, the Gun base class included.
        FireGun.resetDefaults();

        GrenadeLauncher.resetDefaults();
        Gun.resetDefaults();
        HammerGun.resetDefaults();

        HomingGun.resetDefaults();
        LaserGun.resetDefaults();
		ThunderGun.resetDefaults();
        MachineGun5.resetDefaults();
        PlasmaGun.resetDefaults();
        NuclearBlaster.resetDefaults();
        RocketLauncher1.resetDefaults();
        ShotGun5.resetDefaults();
        Smg4.resetDefaults();
        WeaponX.resetDefaults();
        WideGun.resetDefaults();
        PlayerState.reset();
		PlayerState.reset();
		PlayerState.reset();
		PlayerState.reset();
        // The aircraft, submarine and tank ride classes follow the player state reset.
        PlayerAircraft._initStatic();
        PlayerSubmarine._initStatic();
        PlayerTank._initStatic();
        PowerUps._initStatic();
        ScoreManager.reset();

        // The screen classes come after player, power-up and score state, starting with the debug
        // config view.
        DebugConfigView.closeMenu();
        ScreenAdjustControll.resetStatics();
        ScreenBossFight.resetStatics();
        ScreenLevelClear.prepareStatic();
        ScreenPause.resetStatics();
        ScreenTutorial.clearTutorials();
        SimpleObject._initStatic();
        // SoundManager.initialize runs inside the gameplay pass. MusicManager.initialize is called
        // only at the end of initializeGame, after this pass has returned.
        SoundManager.initialize();
        TutorialPanel._initStatic();
        TutorialScene._initStatic();
        Wave._initStatic();
        WaveManager._initStatic();
        // PlayerInventory.reset follows the wave classes, after player state and rides were
        // already reset.
        PlayerInventory.reset();

        // The three drone classes are the last calls, so no other class in this pass runs after
        // their statics are reset.
        HeavyDrone.resetStatic();
        ChaserDrone.resetStatic();
        MachineGunDrone.resetStatic();
    }
}
