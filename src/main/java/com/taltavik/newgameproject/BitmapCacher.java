/*
 * Keeps the game's loaded graphics in static fields of one class: bitmaps, Spine skeleton sets,
 * sprite-frame arrays, fonts, a 3D model, a particle effect, and per-object scale factors parsed
 * from Configs/GameObjects/Scales.csv. Most load methods build a resource only while its field is
 * null, so repeated calls reuse the cached object. Several loaders choose between a per-level
 * asset bundle folder and a default folder by asking ManifestReader and AssetsBundleManager about
 * the current level. Loaders that pass a scale field use whatever loadScales last stored there,
 * which is 0 before it runs and after resetReferences, so initCommon or loadScales has to run
 * before them. disposeAll disposes cached resources and nulls their fields, while resetReferences
 * nulls fields and zeroes scales without disposing anything. The two nested Runnable tasks load a
 * model or a particle effect and report completion through flagValue or a key in concurrentCache.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.utils.UBJsonReader;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueConcurrent;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class BitmapCacher {
    /**
     * Built lazily by loadTank1 from the t1 folder at tank1Scale. disposeAll disposes it, while
     * resetReferences only drops the reference.
     */
    public static SkeletonResources tank1Skeleton;
    public static SkeletonResources chaserDroneSkeleton;
    /**
     * Read from the "tank1Scale" key by loadScales. It stays 0 until that key is loaded and
     * returns to 0 after resetReferences, so loadTank1 has to follow loadScales to get a non-zero
     * size.
     */
    public static float tank1Scale;
    public static SkeletonResources directionSkeleton;
    public static Bitmap bugBossBitmap;
    public static SkeletonResources levelClearSkeleton;
    /**
     * Filled once by loadCoinFrames. disposeAll passes the array to SpriteFrame.disposeFrames
     * before nulling it, and resetReferences only nulls it, so the next loadCoinFrames call loads
     * it again.
     */
    public static SpriteFrame[] coinFrames;
    public static SkeletonResources tank2Skeleton;
    public static SkeletonResources machineGunDroneSkeleton;
    public static float tank2Scale;
    public static Bitmap airstrikeBitmap;
    public static Bitmap bigGunBitmap;
    public static Bitmap shotGunBulletBitmap;
    public static Bitmap plusIconBitmap;
    public static SkeletonResources tank3Skeleton;
    public static SkeletonResources machineGunAlternateSkeleton;
    public static float tank3Scale;
    public static Bitmap airstrikeFillBitmap;
    public static Bitmap bigGunIconBitmap;
    public static Bitmap formationHookBitmap;
    public static SkeletonResources abilitiesSelectorSkeleton;
    public static SkeletonResources tank4Skeleton;
    public static SkeletonResources mothertankBossSkeleton;
    public static float tank4Scale;
    public static Bitmap airstrikePriceBitmap;
    public static Bitmap noAdsPressedBitmap;
    public static Bitmap healthBarBitmap;
    /**
     * First of the thirteen confetti frame arrays that loadConfetti fills. Each array is loaded
     * only while its own field is null, so after a partial failure a later call retries just the
     * missing ones.
     */
    public static SpriteFrame[] confettiOrangeFrames;
    public static SkeletonResources tank5Skeleton;
    public static SkeletonResources aerialAISkeleton;
    public static float tank5Scale;
    public static Bitmap airstrikePricePressedBitmap;
    public static SkeletonResources levelSelectPaletteSkeleton;
    public static Bitmap redFlashBitmap;
    public static SpriteFrame[] confettiRedFrames;
    public static SkeletonResources shotGunBulletSkeleton;
    public static SkeletonResources smasherSkeleton;
    /**
     * Set from the "jellyFishScale" key. resetReferences zeroes it together with the other enemy
     * scales.
     */
    public static float jellyFishScale;
    public static Bitmap dropPodPriceBitmap;
    public static Bitmap smallHealthBarBitmap;
    public static Bitmap warningBitmap;
    public static SpriteFrame[] confettiYellowFrames;
    public static SkeletonResources submarine1Skeleton;
    public static SkeletonResources dancingBotSkeleton;
    public static float submarine1Scale;
    public static Bitmap dropPodPricePressedBitmap;
    public static Bitmap smallHealthFillBitmap;
    public static Bitmap barrierIconAltBitmap;
    public static SpriteFrame[] confettiBlueFrames;
    public static SkeletonResources jellyFishSkeleton;
    public static SkeletonResources crawlerSkeleton;
    public static float submarine2Scale;
    public static Bitmap dropPodIconBitmap;
    public static Bitmap smallHealthOutlineBitmap;
    public static Bitmap defaultSideBitmap;
    public static SpriteFrame[] confettiGreenFrames;
    public static SkeletonResources helicopterSkeleton;
    public static SkeletonResources giantRoboBossSkeleton;
    public static float submarine3Scale;
    public static Bitmap sideMissionBitmap;
    public static Bitmap loadingBarBitmap;
    public static Bitmap defaultBackgroundBitmap;
    public static SpriteFrame[] confettiPinkFrames;
    public static SkeletonResources flyingBot2Skeleton;
    public static SkeletonResources wallTurretSkeleton;
    public static float parachuteScale;
    public static Bitmap sideMissionPressedBitmap;
    public static Bitmap loadingBarFillBitmap;
    public static Bitmap shipSelectAltBitmap;
    public static SpriteFrame[] confettiSquareOrangeFrames;
    public static SkeletonResources truckSkeleton;
    public static SkeletonResources sensorBombSkeleton;
    public static float powerUpScale;
    public static Bitmap powerUpIconBitmap;
    public static Bitmap loadingBarOutlineBitmap;
    /**
     * Parsed from "tutorialSceneScale" and passed by loadTutorialScene. Like most scales it is
     * reset to 0 by resetReferences, so the scene skeleton must be loaded after loadScales.
     */
    public static float tutorialSceneScale;
    public static SpriteFrame[] confettiSquareRedFrames;
    public static SkeletonResources waveCompleteSkeleton;
    public static SkeletonResources runningBombSkeleton;
    /**
     * Handed to SkeletonBinary.setScale in all three player-skeleton loaders. Spine multiplies
     * loaded positions and attachment sizes by it, so the value must come from Scales.csv before
     * any of those loaders runs.
     */
    public static float playerScale;
    public static SpriteFrame[] trailArmFrames;
    public static Bitmap pauseScreenBitmap;
    public static float tutorialPanelScale;
    public static SpriteFrame[] confettiGroupFrames;
    public static SkeletonResources ninjaRoboSkeleton;
    public static SkeletonResources explosiveObjectSkeleton;
    public static float ninjaRoboScale;
    public static SpriteFrame[] trailFrames;
    public static float formationBlastScale;
    public static float watchScale;
    public static SpriteFrame[] confettiSparkleFrames;
    public static SkeletonResources antBossSkeleton;
    public static SkeletonResources laserNodeSkeleton;
    /**
     * Holds a scale parsed from the "aerialAI" key. The field name matches the key exactly, unlike
     * the fields ending in Scale.
     */
    public static float aerialAI;
    public static Bitmap bossBitmap;
    public static SkeletonResources shakeSkeleton;
    /**
     * Starts at 1.0 rather than 0, and resetReferences puts it back to 1.0. loadScales reads no
     * key for it, and loadLevelSelectView passes it as the skeleton scale.
     */
    public static float levelSelectScale = 1.0F;
    public static SkeletonResources tutorialFingerSkeleton;
    public static SkeletonResources bombThrowerSkeleton;
    public static SkeletonResources platformSkeleton;
    public static float mothertankBossScale;
    /**
     * Kept apart from levelSelectSkeleton even though both come from the viewLevelSelect folder.
     * Each field holds its own SkeletonResources, and disposeAll disposes both.
     */
    public static SkeletonResources levelSelectSkeletonCache;
    public static SkeletonResources magBaseSkeleton;
    public static float bulletsGUIScale;
    public static Bitmap priceButtonPressedBitmap;
    public static SkeletonResources submarine2Skeleton;
    public static SkeletonResources collapsingPlatformSkeleton;
    public static float smasherScale;
    public static Bitmap crosshairBitmap;
    public static SkeletonResources gunAnimatedSkeleton;
    /**
     * GUI-sized scale for effects. loadVfx and loadAdditiveVfx use it instead of vfxScale when
     * called with true, and resetReferences does not zero it.
     */
    public static float vfxScaleGUI;
    public static Bitmap priceButtonBitmap;
    public static SkeletonResources submarine3Skeleton;
    public static SkeletonResources crawlerBotSkeleton;
    public static float dancingBotScale;
    /**
     * Created by loadWhiteFont. It stays null if the font throws IOException. disposeAll disposes
     * it; resetReferences only nulls it.
     */
    public static GameFont whiteFont;
    public static SkeletonResources shipSelectSkeleton;
    public static SkeletonResources explosiveObjectRed;
    public static SkeletonResources infoPanelSkeleton;
    public static SkeletonResources waterMineSkeleton;
    public static SkeletonResources directionPointerSkeleton;
    public static float crawlerScale;
    public static Bitmap usdPriceIcon;
    public static SkeletonResources levelSelectSkeleton;
    public static SkeletonResources explosiveObjectCylinder;
    public static SkeletonResources formationSkeleton;
    public static SkeletonResources switchAltSkeleton;
    public static SkeletonResources formationAttackSkeleton;
    public static float switchScale;
    public static Bitmap rcPriceIcon;
    /**
     * Only a copy of Game.gameFont's reference. None of this class's teardown methods dispose it,
     * so whatever owns Game.gameFont owns the font.
     */
    public static GameFont gameFont;
    public static SkeletonResources explosiveObjectLightGray;
    public static SkeletonResources entryPathSkeleton;
    public static SkeletonResources raftSkeleton;
    public static SkeletonResources ariesBossSkeleton;
    public static float giantRoboBossScale;
    public static Bitmap pcPriceIcon;
    /**
     * Replaced with a fresh ConfigrationAttributes parsed from Booster.csv on every
     * loadBoosterConfig call. Neither disposeAll nor resetReferences clears it.
     */
    public static ConfigrationAttributes boosterConfig;
    public static SkeletonResources explosiveObjectBlue;
    public static SkeletonResources cloudSyncSkeleton;
    public static SkeletonResources wallCrawlerBossSkeleton;
    public static SkeletonResources scorpioBossSkeleton;
    public static float wallTurretScale;
    public static Bitmap timePriceIcon;
    public static SkeletonResources combinedSkeleton;
    public static SkeletonResources explosiveObjectYellow;
    /**
     * Written through setLoadedModel by ModelLoadTask. disposeAll and resetReferences leave it
     * alone, so a later load simply overwrites it.
     */
    public static Model loadedModel;
    public static SkeletonResources machineGunSkeleton;
    public static SkeletonResources bombSiteSkeleton;
    public static float waterMineScale;
    public static Bitmap priceButtonBitmapBlue;
    public static Bitmap rewardBitmap;
    public static SkeletonResources explosiveObjectGreen;
    /**
     * Set to true by ModelLoadTask after loadedModel has been assigned. Nothing in ModelLoadTask
     * sets it back to false, so a caller reusing the flag has to clear it with setFlagValue(false)
     * before starting another load.
     */
    public static boolean flagValue;
    public static SkeletonResources enemyBulletsSkeleton;
    public static SkeletonResources sagittariusBossSkeleton;
    public static float sensorBombScale;
    public static Bitmap priceButtonPressedBitmapBlue;
    public static Bitmap rewardFillBitmap;
    public static SkeletonResources dancingBotSkeletonBlue;
    public static SkeletonResources dropPodSkeleton;
    public static SkeletonResources geminiBossSkeleton;
    public static float motherbotScale;
    public static Bitmap priceButtonBitmapGrey;
    public static Bitmap rewardOutlineBitmap;
    public static SkeletonResources dancingBotSkeletonGreen;
    /**
     * Assigned only when the current level's bundle contains an enemyBullets folder. On the
     * fallback paths loadEnemyBullets leaves it at its previous value, which releaseEnemyBullets,
     * disposeAll or resetReferences clear.
     */
    public static SkeletonResources enemyBulletsSkeletonLevel;
    public static SkeletonResources parachuteSkeleton;
    public static float runningBombScale;
    public static Bitmap priceButtonPressedBitmapGrey;
    public static Bitmap rewardPressedBitmap;
    public static SkeletonResources dancingBotSkeletonPurple;
    /**
     * Set by ParticleLoadTask before the effect's files are read. A reader polling this field can
     * therefore see the object before it has finished loading; the concurrentCache key is the
     * completion signal.
     */
    public static ParticleEffect loadedParticleEffect;
    public static SkeletonResources fireVfxSkeleton;
    public static SkeletonResources airstrikerSkeleton;
    public static float antBossScale;
    public static Bitmap giftBitmap;
    public static Bitmap rewardPressedFillBitmap;
    public static SkeletonResources bombSiteBlueSkeleton;
    public static SkeletonResources shootAnimsSkeleton;
    public static SkeletonResources additiveVfxSkeleton;
    public static SkeletonResources tutorialSkeleton;
    public static float airStrikePlaneScale;
    public static SkeletonResources pauseScreenSkeleton;
    public static Bitmap rewardPressedOutlineBitmap;
    public static SkeletonResources bombSiteGraySkeleton;
    public static SkeletonResources redScreenSkeleton;
    public static SkeletonResources vfxSkeleton;
    public static SkeletonResources tutorialPanelSkeleton;
    public static float explosiveObjectScale;
    public static Bitmap rateUsSubmitBitmap;
    public static Bitmap rewardGlowOutlineBitmap;
    public static SkeletonResources bombSiteGreenSkeleton;
    public static SkeletonResources warningScreenSkeleton;
    public static SkeletonResources vfxAltSkeleton;
    public static SkeletonResources tutorialSceneSkeleton;
    public static float armyTruckScale;
    public static Bitmap rateUsSubmitPressedBitmap;
    public static Bitmap rewardTailBitmap;
    public static SkeletonResources switchGreenSkeleton;
    /**
     * Fire-trail frames loaded by loadEnemyBullets, but only while the field is null, even though
     * the enemy-bullet skeletons themselves are rebuilt on every call.
     */
    public static SpriteFrame[] trailFireFrames;
    public static SkeletonResources sideMissionSkeleton;
    /**
     * Raw key/value map from the scales CSV. Besides the fixed fields filled by loadScales, it
     * serves lookups through getOrDefault such as "abilityScale", "abilityButtonScale",
     * "infoPanelScale" and "notification". disposeAll sets it to null, and resetReferences
     * finishes by leaving an empty map.
     */
    public static DictionaryKeyValue scalesConfig;
    /**
     * Read from the key "playerDrone", not "playerDroneScale". The heavy, chaser and machine-gun
     * drone loaders all pass it as their scale.
     */
    public static float playerDroneScale;
    public static Bitmap rateUsBaseBitmap;
    public static Bitmap rewardTailFillBitmap;
    public static SkeletonResources droneTrailSkeleton;
    public static SpriteFrame[] bulletFrames;
    public static SkeletonResources powerUpSkeleton;
    public static float powerUpGUIScale;
    public static float directionScale;
    public static Bitmap reviewFullBitmap;
    public static Bitmap towerBitmap;
    public static SkeletonResources bombBokehSkeleton;
    public static SpriteFrame[] trailFireFramesAlt;
    public static SkeletonResources bigGuySkeleton;
    public static float shotGunBulletScale;
    public static float laserNodeScale;
    public static Bitmap reviewEmptyBitmap;
    public static Bitmap towerPressedBitmap;
    public static SkeletonResources droneShootAnimSkeleton;
    public static SpriteFrame[] bombFrames;
    public static SkeletonResources fatGuySkeleton;
    public static float bulletsScale;
    public static float platformScale;
    public static Bitmap rateUsFillBitmap;
    public static Bitmap hatchBitmap;
    public static SkeletonResources fireSideMissionSkeleton;
    public static SpriteFrame[] vfxFrames;
    public static SkeletonResources smallGuySkeleton;
    public static float vfxScale;
    public static float collapsingPlatformScale;
    public static Bitmap playerIconBitmap;
    public static Bitmap hatchPressedBitmap;
    public static SkeletonResources drone45Skeleton;
    public static SpriteFrame[] bulletTrailFrames;
    public static SkeletonResources humanTurretSkeleton;
    public static float flyingBot1Scale;
    public static float raftPlatformScale;
    public static Bitmap playerIconPressedBitmap;
    public static Bitmap hatchFillBitmap;
    public static SkeletonResources iconSkeleton;
    public static SpriteFrame[] explosionFrames;
    public static SkeletonResources bombThrowerPlaneSkeleton;
    public static float flyingBot2Scale;
    public static float machineGunScale;
    public static Bitmap playerShadowBitmap;
    public static Bitmap ammoIconBitmap;
    public static SkeletonResources loadingSkeleton;
    public static SpriteFrame[] bulletImpactFrames;
    public static SkeletonResources smasherPlaneSkeleton;
    public static float helicopterScale;
    public static float crawlerBotScale;
    public static Bitmap playerShadowPressedBitmap;
    public static Bitmap wallMachineBossBitmap;
    public static SkeletonResources victoryDefeatedSkeleton;
    public static SkeletonResources playerSkeleton;
    public static SkeletonResources flyingBot1Skeleton;
    public static float bigGuyScale;
    public static float directionPointerScale;
    public static SpriteFrame[] bloodFrames;
    public static Bitmap wallMachineBossCoreBitmap;
    public static SkeletonResources playerWaterSkeleton;
    public static SkeletonResources playerGunSkeleton;
    public static SkeletonResources policeJeepSkeleton;
    public static float fatGuyScale;
    public static float wallCrawlerBossScale;
    /**
     * Maps an animation's file name, without folder or extension, to its FrameAnimation.
     * loadLaserAnimations builds it once, and disposeAll deallocates each animation before
     * dropping the map.
     */
    public static DictionaryKeyValue laserAnimations;
    public static Bitmap wallMachineBossArmBitmap;
    public static SkeletonResources planeSelectorSkeleton;
    public static SkeletonResources playerSkinSkeleton;
    public static SkeletonResources smallBugBotSkeleton;
    public static float smallGuyScale;
    public static float formationAttackScale;
    public static Bitmap redTickBitmap;
    public static Bitmap wallMachineBossWeakSpotBitmap;
    public static SkeletonResources patternsSkeleton;
    public static SkeletonResources playerBulletSkeleton;
    public static SkeletonResources robotWithShieldSkeleton;
    public static float humanTurretScale;
    public static float ariesBossScale;
    public static Bitmap grenadeBitmap;
    public static Bitmap wallMachineBossEmitterBitmap;
    public static SkeletonResources markerMissileSkeleton;
    public static SkeletonResources playerHitSkeleton;
    public static SkeletonResources motherBotSkeleton;
    /**
     * A scale read from the "bombThrowerPlane" key, named the same as its key.
     */
    public static float bombThrowerPlane;
    public static float scorpioBossScale;
    public static Bitmap grenadeTrailBitmap;
    public static Bitmap wallMachineBossCannonBitmap;
    public static SkeletonResources notificationSkeleton;
    public static SkeletonResources playerGlowSkeleton;
    public static SkeletonResources bugBossSkeleton;
    public static float smasherPlane;
    public static float sagittariusBossScale;
    public static Bitmap fireBitmap;
    public static Bitmap barrierPriceBitmap;
    public static Bitmap playerShadowAltBitmap;
    public static SkeletonResources barrierSkeleton;
    public static SkeletonResources jumBossSkeleton;
    public static float policeJeepScale;
    public static float geminiBossScale;
    public static Bitmap fireFillBitmap;
    public static Bitmap barrierPricePressedBitmap;
    public static Bitmap barrierIconBitmap;
    public static SkeletonResources shieldSkeleton;
    public static SkeletonResources motherSpawnerBossSkeleton;
    public static float truckScale;
    public static float zodiacBossScale;
    public static Bitmap laserBitmap;
    public static Bitmap shieldPriceBitmap;
    public static Bitmap shieldIconBitmap;
    public static SkeletonResources deathSkeleton;
    public static SkeletonResources switchSkeleton;
    public static float waveCompleteScale;
    public static float wallMachineBossScale;
    public static Bitmap bulletBitmap;
    public static Bitmap shieldPricePressedBitmap;
    public static Bitmap bulletIconBitmap;
    public static SkeletonResources splashSkeleton;
    public static Bitmap trailBitmap;
    public static float bugBossScale;
    public static float wallMachineBossSpawnerScale;
    public static Bitmap noAdsBitmap;
    public static Bitmap vfxIconBitmap;
    public static Bitmap noAdsIconBitmap;
    public static SkeletonResources sparkSkeleton;
    public static Bitmap trailFillBitmap;
    public static float jumBossScale;
    public static float wallMachineBossWeakSpotScale;
    public static Bitmap laserFillBitmap;
    public static Bitmap vfxIconPressedBitmap;
    public static Bitmap sparkIconBitmap;
    public static SkeletonResources waterSkeleton;
    public static Bitmap bombSiteBitmap;
    public static float jumBossWaveScale;
    public static float komodoBossScale;
    public static Bitmap airStrikePlaneBitmap;
    public static Bitmap laserNodeBitmap;
    public static Bitmap waterIconBitmap;
    public static SkeletonResources gunSkeleton;
    public static Bitmap bombSiteFillBitmap;
    public static float motherSpawnerBossScale;
    public static float dropPodScale;
    public static Bitmap airStrikeBombBitmap;
    public static Bitmap laserTipBitmap;
    public static Bitmap gunIconBitmap;
    public static SkeletonResources hudSkeleton;
    public static Bitmap heavyDroneBitmap;
    public static float smallBugBotScale;
    public static float bombSiteScale;
    public static Bitmap bulletTrailBitmap;
    public static SkeletonResources priceIconSkeleton;
    public static Bitmap hudIconBitmap;
    public static SkeletonResources flameSkeleton;
    public static SkeletonResources heavyDroneSkeleton;
    public static float robotWithShieldScale;
    public static SkeletonResources armyTruckSkeleton;
    public static Bitmap flameBitmap;
    public static SkeletonResources abilityPowerUpsSkeleton;
    public static Bitmap flameIconBitmap;
    public static Bitmap bubbleBitmap;
    public static SpriteFrame[] confettiWhiteFrames;
    public static SpriteFrame[] confettiShortFrames;
    public static SpriteFrame[] confettiPurpleFrames;
    // Used by the control-adjust screen that opens from the pause screen.
    public static Bitmap overlayBitmap;
    public static Bitmap indicatorBitmap;
    public static Bitmap confirmButtonBitmap;
    public static Bitmap backButtonBitmap;
    // Set by the screens that show them.
    public static Bitmap levelClearScreen;
    public static Bitmap playerDieUpperShutter;
    public static Bitmap playerDieDownShutter;
    /**
     * The same UBJsonReader instance that the static initializer hands to modelLoader, so binary
     * model files are parsed through this reader.
     */
    public static UBJsonReader jsonReader;
    /**
     * Built once in the static initializer and never reassigned. ModelLoadTask reaches it through
     * getModelLoader.
     */
    public static final G3dModelLoader modelLoader;
    /**
     * Completion map for ParticleLoadTask, keyed by each task's long cacheKey. resetReferences
     * swaps in a new, empty map.
     */
    public static DictionaryKeyValueConcurrent concurrentCache;

    static {
        // The chained assignment stores one reader in jsonReader and passes that same object to
        // the G3dModelLoader, so the two never diverge.
        UBJsonReader reader = jsonReader = new UBJsonReader();
        modelLoader = new G3dModelLoader(reader);
        // Created here so getConcurrentCache returns a usable map before any reset has run.
        concurrentCache = new DictionaryKeyValueConcurrent<>();
    }

    /**
     * Drops every cached reference; the views call it after deallocate when they leave.
     */
    public static void clearAll() {
        // resetReferences disposes none of this class's fields. Textures behind the dropped
        // references are released only if a dispose pass, such as disposeAll, ran on them first.
        resetReferences();
    }

    // Other names the callers use for loaders of this class.
    public static void initLevelSelect() {
        // Both skeletons that loadLevelSelect builds are guarded by null checks, so calling this
        // repeatedly costs nothing after the first load.
        loadLevelSelect();
    }

    /**
     * The scales shared by the menus and gameplay (ability buttons, info panel, notification).
     */
    public static void initCommon() {
        // loadScales replaces scalesConfig with the freshly read map and copies each present key
        // into its field. For example, a row mapping tank1Scale to 0.5 makes tank1Scale 0.5. Keys
        // missing from the file leave their fields at the previous value, which is 0 after
        // resetReferences.
        loadScales("Configs/GameObjects/Scales.csv");
    }

    public static void loadFormationSkeleton() {
        // Delegates to loadFormation, so it needs a current level from LevelInfo to pick the
        // bundle or fallback formation set.
        loadFormation();
    }

    public static void loadDroneAssets() {
        // Loads only the ability power-ups skeleton. scalesConfig must already be non-null,
        // because loadAbilityPowerUps reads "abilityScale" from it with no null check; after
        // disposeAll it is null until loadScales or loadNotification runs.
        loadAbilityPowerUps();
    }

    public static void loadMarkerMissileAssets() {
        // Alias of loadMarkerMissile, which builds the marker-missile skeleton at a fixed scale of
        // 1.0.
        loadMarkerMissile();
    }

    public static void loadTutorialAssets() {
        // Alias of loadTutorialFinger, which uses a fixed scale of 0.2 rather than a value from
        // Scales.csv.
        loadTutorialFinger();
    }

    public static void loadBubble() {
        // Loaded once. disposeAll disposes and nulls it, while resetReferences does not touch it.
        if (bubbleBitmap == null) {
            bubbleBitmap = new Bitmap("Images/GameObjects/Bubble/bubble.png");
        }
    }

    public static void loadSubmarine3() {
        if (submarine3Skeleton == null) {
            // submarine3Scale is 0 until loadScales reads "submarine3Scale", so this must run
            // after the scales are loaded. disposeAll and resetReferences both null the field so
            // it can be rebuilt.
            submarine3Skeleton = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine3/", submarine3Scale);
        }
    }

    public static void loadEntryPath(){
        if(entryPathSkeleton==null){
            // A level that has a manifest looks first in its own bundle folder. For a level whose
            // bundle name is B, the method tries B/entryPath. If resolveBundleFile reports that
            // folder missing, it uses entryPath_new. A level without a manifest gets the older
            // entryPath folder.
            if(ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getId())){
                // The level id is read twice from LevelInfo.getCurrentLevel(), so a current level
                // must be set before this runs.
                String path    = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getId())+"/entryPath";
                if(AssetsBundleManager.resolveBundleFile(path).exists()) {
                    // The chosen skeleton is kept until disposeAll, since resetReferences leaves
                    // entryPathSkeleton in place. A later level therefore keeps the earlier
                    // level's path until a dispose pass.
                    entryPathSkeleton = new SkeletonResources(path, 1.0f);
                }else{
                    // Fallback when the level has a manifest but its bundle has no entryPath
                    // folder.
                    entryPathSkeleton = new SkeletonResources("Images/GameObjects/enemies/entryPath_new", 1.0f);
                }
            }else{
                // Levels without a manifest skip the bundle check entirely and use the default
                // folder.
                entryPathSkeleton = new SkeletonResources("Images/GameObjects/enemies/entryPath", 1.0f);
            }
        }

    }

    public static void loadFireVfx() {
        // Uses vfxScale, the world-size effect scale, not vfxScaleGUI. releaseFireVfx, disposeAll
        // and resetReferences each null it so the next call reloads.
        if (fireVfxSkeleton == null) {
            fireVfxSkeleton = new SkeletonResources("Images/GameObjects/FireVFX/", vfxScale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }

    public static void loadGameFont() {
        // Takes whatever Game.gameFont holds at call time. Calling it again after Game.gameFont
        // changes picks up the new font.
        gameFont = Game.gameFont;
    }

    public static void loadBoosterConfig() {
        // Passing false selects the world scale vfxScale. Because vfxSkeleton and
        // additiveVfxSkeleton are guarded by null checks, the flag matters only if those skeletons
        // are not loaded yet.
        loadEnemyBullets(false);
        loadVfx(false);
        loadAdditiveVfx(false);
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
        // A new ConfigrationAttributes is parsed on every call and replaces the previous one in
        // boosterConfig.
        boosterConfig = new ConfigrationAttributes("Configs/GameObjects/Booster.csv");
    }


    public static void loadPlayerBullets() {
        // Unlike most loaders, loadTrailFrames has no null check, so each call reloads the arm and
        // trail frame arrays.
        loadTrailFrames();
        loadNoAds();
        // Passing true asks for vfxScaleGUI. The skeletons keep whichever scale their first load
        // used. For example, if loadBoosterConfig ran first with vfxScale 0.6, this call keeps the
        // 0.6-sized vfxSkeleton until releaseVfx or a teardown nulls it.
        loadEnemyBullets(true);
        // Same first-load-wins rule as above: vfxSkeleton and additiveVfxSkeleton are rebuilt at
        // the GUI scale only when they are null on entry.
        loadVfx(true);
        loadAdditiveVfx(true);
        loadFireVfx();
        loadDirection();
        // Packing mode NONE applies to the bullet bitmap created between setPacking and
        // resetPacking. The reset afterwards returns later bitmaps to the normal packing.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        // Assigned on every call without a null check, replacing any earlier bulletBitmap
        // reference.
        bulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.resetPacking();
    }

    public static void loadWhiteFont() {
        // Packing is set before the try block and reset after the catch, so an IOException from
        // the font still reaches resetPacking.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            // The null check lets repeat calls skip the font load while still running the packing
            // set-and-reset around it.
            if (whiteFont == null) {
                whiteFont = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs both when the font loads and when the IOException branch only prints the stack
        // trace.
        Bitmap.resetPacking();
    }

    /**
     * Only smallHealthBarBitmap is tested, and all three small bar bitmaps are assigned together inside
     * that branch.
     */
    public static void loadHealthBars() {
        if(smallHealthBarBitmap ==null) {
            smallHealthBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallHealthFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallHealthOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
    }

    public static void loadPlusIcon() {
        if (plusIconBitmap == null) {
            plusIconBitmap = new Bitmap("Images\\GUI\\GamePlayView\\HUD\\plus.png");
        }
    }
    public static void loadHeavyDrone() {
        if (heavyDroneSkeleton==null) {
            // Uses playerDroneScale, read from the "playerDrone" key. Until loadScales has run it
            // is 0.
            heavyDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Heavy" , playerDroneScale);
        }
    }
    public static void loadLaserAnimations() {
        // The whole table is built once. A second call returns at once even if earlier entries
        // failed to load.
        if (laserAnimations == null) {
            laserAnimations = new DictionaryKeyValue();
            // Per-animation speeds come from laserAnimSpeeds.csv as strings, keyed by the
            // animation's file name.
            DictionaryKeyValue animSpeedMap = LoadResources.loadKeyValues("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");

            ArrayList pathList = new ArrayList();
            // Passing true strips the .png extension from the collected paths. Subfolders of
            // Images/lasers/animated are searched recursively, and the extracted bundle copy is
            // preferred when it exists.
            listPngAssets("Images/lasers/animated", pathList, true);
            for (int i = 0; i < pathList.size(); i++) {

                // Each collected path gets its own FrameAnimation, created before its frames load.
                // If loadFrames throws, this animation is simply not stored.
                FrameAnimation frameAnimation = new FrameAnimation(null);
                try {
                    // Loads the frames for one extension-less path. An IOException skips only this
                    // path and the loop continues with the next one.
                    SpriteFrame[] frames = SpriteFrame.loadFrames((String) pathList.get(i));
                    for (int j = 0; j < frames.length; j++) {
                        frames[j].image.setWrap(1, 0);
                    }
                    // The key is the final segment after the last slash. For example,
                    // Images/lasers/animated/red/beam becomes beam. Two files with the same name
                    // in different subfolders therefore produce the same key.
                    String[] tempStrArray = ((String) pathList.get(i)).split("/");
                  // The speed is the CSV value for the key parsed as an int, or 150 when the key
                  // is absent. With a row beam,80 the set plays at 80; without it, at 150. A
                  // non-numeric value throws NumberFormatException, which this catch does not
                  // handle.
                  frameAnimation.addFrameSet(frames,    animSpeedMap.get(tempStrArray[tempStrArray.length - 1]) != null ? Integer.parseInt((String) animSpeedMap.get(tempStrArray[tempStrArray.length - 1])) : 150);
                    // Stored under the same short name that was used to look up the speed.
                    laserAnimations.put(tempStrArray[tempStrArray.length - 1], frameAnimation);

                } catch (IOException e) {
                    // Only IOException is caught here. The failure is printed and the remaining
                    // paths are still processed.
                    e.printStackTrace();
                }
            }
        }
    }

    public static void loadLevelClearScreens() {
        // The level-clear and victory/defeat skeletons are rebuilt on every call, unlike the
        // rate-us bitmaps below, which are loaded only while null.
        levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/",1.0f);
        victoryDefeatedSkeleton = new SkeletonResources("Images/GUI/VictoryDefeatedAnim/",1.0f);

        // Each rating bitmap has its own null check, so a later call fills in only those still
        // missing.
        if (reviewEmptyBitmap == null) {
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }
        if (reviewFullBitmap == null) {
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }
        if (rateUsBaseBitmap == null) {
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }

        // rateUsSubmitBitmap is the only one of the pair that is tested. The pressed variant is
        // loaded with it, so the two are set together.
        if (rateUsSubmitBitmap == null) {
            rateUsSubmitBitmap =  new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            rateUsSubmitPressedBitmap =   new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    public static void loadLevelSelect() {
        // Both guards are independent, so a palette left null after the main skeleton loaded is
        // still loaded on the next call.
        if (levelSelectSkeleton == null)
            levelSelectSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect",1.0f);
        if (levelSelectPaletteSkeleton == null)
            levelSelectPaletteSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/pallette",1.0f);
    }
    public static void loadMachineGunDrones() {
        if (machineGunDroneSkeleton == null) {
            // Only machineGunDroneSkeleton is tested. The alternate skeleton from the MG/alternate
            // folder is built in the same branch at the same drone scale.
            machineGunDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG" ,  playerDroneScale);
            machineGunAlternateSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG/alternate" ,  playerDroneScale);
        }
    }
    public static void loadMachineGun() {
        if (machineGunSkeleton == null) {
            machineGunSkeleton = new SkeletonResources("Images/GameObjects/Player/MachineGun", machineGunScale);
        }
    }
    public static void loadMarkerMissile() {
        if (markerMissileSkeleton == null) {
            // Fixed scale of 1.0. disposeAll disposes it and resetReferences nulls it.
            markerMissileSkeleton = new SkeletonResources("Images/GameObjects/markerMissile",1.0f);
        }
    }

    public static void loadLevelSelectView() {
        if(levelSelectSkeletonCache == null){
            // Scale comes from levelSelectScale, which stays 1.0 unless another class assigns it,
            // since loadScales never sets it.
            levelSelectSkeletonCache = new SkeletonResources("Images/GUI/viewLevelSelect/",levelSelectScale);

        }

        // Independent guard, so the tick bitmap is reloaded even when the cached skeleton
        // survived.
        if(redTickBitmap == null){
            redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick");
        }
    }

    public static void loadFormation() {
        if(formationSkeleton == null){
            // Same bundle test as loadEntryPath. A level with a manifest whose bundle B contains a
            // formation folder loads B/formation; every other case uses formation_new. All
            // branches use a fixed scale of 1.6.
            if(ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getId())){
                // Requires LevelInfo to have a current level, since its id is looked up twice.
                String pathFormation = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getId())+"/formation";
                if(AssetsBundleManager.resolveBundleFile(pathFormation).exists()) {
                    formationSkeleton = new SkeletonResources(pathFormation, 1.6f);
                }else{
                    // Reached when the level has a manifest but no formation folder in its bundle.
                    formationSkeleton = new SkeletonResources("formation_new", 1.6f);

                }
            }else{
                formationSkeleton = new SkeletonResources("formation_new", 1.6f);

            }
        }
    }

    public static void loadNoAds(){
        if(noAdsBitmap == null){
            noAdsBitmap = new Bitmap("Images/GUI/NoAds.png");
        }
    }

    public static void loadNotification(){
        if(notificationSkeleton == null){
            // The CSV is read here only when no map is loaded, for example after disposeAll has
            // nulled scalesConfig. Any existing map is used as it is, even an empty one.
            if(scalesConfig == null) {
                scalesConfig = LoadResources.loadKeyValues("Configs/GameObjects/Scales.csv");
            }
            // The default "1" applies when the key is missing. After resetReferences, scalesConfig
            // is an empty map, so the notification skeleton is built at 1.0 until loadScales fills
            // the map again.
            float scale = Float.parseFloat((String) scalesConfig.getOrDefault("notification", "1"));
            notificationSkeleton = new SkeletonResources("Images/GUI/notification", scale);
        }
    }
    public static void loadParachute(){
        // The early return keeps the first skeleton. A changed parachuteScale has no effect until
        // disposeAll or resetReferences clears the field.
        if(parachuteSkeleton != null){
            return;
        }
        parachuteSkeleton = new SkeletonResources("Images/GameObjects/Parachute/",parachuteScale);
    }
    public static void loadPatterns(){
        if(patternsSkeleton!=null){
            return;
        }

        // Same bundle-or-default choice as loadFormation: a bundled patterns folder when the level
        // has a manifest and the folder exists, otherwise Images/patterns/.
        if(ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getId())){
            String pathPatterns = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getId())+"/patterns";
            if(AssetsBundleManager.resolveBundleFile(pathPatterns).exists()) {
                patternsSkeleton = new SkeletonResources(pathPatterns, 1.0f);
            }else {
                patternsSkeleton = new SkeletonResources("Images/patterns/", 1.0f);
            }
        }else{
            patternsSkeleton = new SkeletonResources("Images/patterns/",1.0f);
        }


    }
    public static void loadPauseScreen(){
        if(pauseScreenSkeleton!=null){
            return;
        }

        // Only the skeleton is tested. The four bitmaps below are loaded alongside it and are
        // disposed by disposeAll, but resetReferences nulls only the skeleton, so after a reset
        // this branch loads the bitmaps again over the old references.
        pauseScreenSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/",1.0f);
        overlayBitmap = new Bitmap("Images/GUI/PauseScreen/overlay.png");
        indicatorBitmap = new Bitmap("Images/GUI/PauseScreen/indicator.png");
        confirmButtonBitmap = new Bitmap("Images/GUI/PauseScreen/confirm.png");
        backButtonBitmap = new Bitmap("Images/GUI/PauseScreen/back.png");
    }



    public static void loadPlayerSkeletonMax() {
        if (playerSkeleton == null) {
            // playerSkeleton is shared by the three player loaders, so whichever variant runs
            // first keeps its skeleton until disposePlayerSkeleton, disposeAll or resetReferences
            // clears it.
            Debug.log("Loading loadPlayerSkeleton");

            // playerScale is 0 until loadScales reads the "playerScale" key.
            float scale = playerScale;
            // The atlas sits at the skin's root folder and is named by PlayerProfile.getSkinId(),
            // so all three variants share one atlas layout.
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getSkinId() + "/skeleton.atlas");
            SkeletonBinary bin = new SkeletonBinary(atlas);
            // The scale must be set before readSkeletonData, because SkeletonBinary applies it
            // while parsing.
            bin.setScale(scale);
            // The air variant reads its skeleton data from the skin's skel/max_air subfolder while
            // keeping the root atlas.
            String temp = "Images/GameObjects/Player/Skin/" + PlayerProfile.getSkinId() + "/skel/max_air/";
            // When ensureAssetBundled returns true, the method returns here. playerSkeleton stays
            // null so a later call tries again, and gunAnimatedSkeleton below is skipped on this
            // call.
            if (AssetsBundleManager.ensureAssetBundled(temp + "/skeleton.skel"))
                return;
            // The skeleton file is opened through resolveBundleFile, so a bundled copy is used
            // when the bundle manager provides one.
            SkeletonData skeletonData = bin.readSkeletonData(AssetsBundleManager.resolveBundleFile(temp + "/skeleton.skel"))  ;
            // Built from the prepared atlas and data instead of a folder path, so the custom scale
            // and skin choice carry into the cached resource.
            playerSkeleton = new SkeletonResources(atlas, skeletonData);
        }
        if(gunAnimatedSkeleton == null){
            // Fixed scale of 0.1, independent of playerScale. It is loaded only after the player
            // skeleton check passes or the skeleton was already cached.
            gunAnimatedSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun",0.1f);
        }
    }

    public static void loadPlayerSkeleton() {
        // The base variant loads the skeleton file from the skin root and, unlike the max
        // variants, loads no animated gun.
        if (playerSkeleton == null) {
            Debug.log("Loading loadPlayerSkeleton");
            float scale = playerScale;
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getSkinId() + "/skeleton.atlas");
            SkeletonBinary bin = new SkeletonBinary(atlas);
            bin.setScale(scale);
            // With no subfolder, the skeleton file comes from the same folder as the atlas.
            String temp = "Images/GameObjects/Player/Skin/" + PlayerProfile.getSkinId() + "/";
            // The same early return as the other variants: when ensureAssetBundled reports true,
            // nothing is cached on this call.
            if (AssetsBundleManager.ensureAssetBundled(temp + "/skeleton.skel"))
                return;
            SkeletonData skeletonData = bin.readSkeletonData(AssetsBundleManager.resolveBundleFile(temp + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, skeletonData);
        }
    }
    public static void loadPlayerSkeletonWater() {
        // Water variant of the same flow; it differs from the air variant only in the
        // skel/max_water subfolder.
        if (playerSkeleton == null) {
            Debug.log("Loading loadPlayerSkeleton");

            float scale = playerScale;
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getSkinId() + "/skeleton.atlas");
            SkeletonBinary bin = new SkeletonBinary(atlas);
            bin.setScale(scale);
            // Reads from skel/max_water, while the atlas still comes from the skin root.
            String temp = "Images/GameObjects/Player/Skin/" + PlayerProfile.getSkinId() + "/skel/max_water/";
            if (AssetsBundleManager.ensureAssetBundled(temp + "/skeleton.skel"))
                return;
            SkeletonData skeletonData = bin.readSkeletonData(AssetsBundleManager.resolveBundleFile(temp + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, skeletonData);
        }
        // Same fixed-scale gun skeleton as the air variant, shared through gunAnimatedSkeleton.
        if(gunAnimatedSkeleton == null){
            gunAnimatedSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun",0.1f);
        }
    }

    // Disposes every cached resource and clears the references.
    public static void disposeAll() {
        // Each resource is disposed only when present, and its field is then set to null even if
        // it already was, so every listed loader rebuilds on its next call. Scale floats are left
        // unchanged here, unlike in resetReferences.
        if (cloudSyncSkeleton != null) cloudSyncSkeleton.dispose();
        cloudSyncSkeleton = null;

        if (formationSkeleton != null) formationSkeleton.dispose();
        formationSkeleton = null;

        if (infoPanelSkeleton != null) infoPanelSkeleton.dispose();
        infoPanelSkeleton = null;

        if (priceButtonBitmap != null) priceButtonBitmap.dispose();
        priceButtonBitmap = null;

        if (priceButtonPressedBitmap != null) priceButtonPressedBitmap.dispose();
        priceButtonPressedBitmap = null;

        if (tutorialFingerSkeleton != null) tutorialFingerSkeleton.dispose();
        tutorialFingerSkeleton = null;

        if (levelSelectSkeleton != null) levelSelectSkeleton.dispose();
        levelSelectSkeleton = null;

        if (levelSelectPaletteSkeleton != null) levelSelectPaletteSkeleton.dispose();
        levelSelectPaletteSkeleton = null;
        
        // Sprite-frame arrays go through SpriteFrame.disposeFrames instead of a dispose method on
        // the array itself.
        if (confettiOrangeFrames != null) {
            SpriteFrame.disposeFrames(confettiOrangeFrames);
        }
        confettiOrangeFrames = null;

        if (confettiRedFrames != null) {
            SpriteFrame.disposeFrames(confettiRedFrames);
        }
        confettiRedFrames = null;

        if (confettiYellowFrames != null) {
            SpriteFrame.disposeFrames(confettiYellowFrames);
        }
        confettiYellowFrames = null;

        if (confettiBlueFrames != null) {
            SpriteFrame.disposeFrames(confettiBlueFrames);
        }
        confettiBlueFrames = null;

        if (confettiGreenFrames != null) {
            SpriteFrame.disposeFrames(confettiGreenFrames);
        }
        confettiGreenFrames = null;

        if (confettiPinkFrames != null) {
            SpriteFrame.disposeFrames(confettiPinkFrames);
        }
        confettiPinkFrames = null;

        if (confettiSquareOrangeFrames != null) {
            SpriteFrame.disposeFrames(confettiSquareOrangeFrames);
        }
        confettiSquareOrangeFrames = null;

        if (confettiSquareRedFrames != null) {
            SpriteFrame.disposeFrames(confettiSquareRedFrames);
        }
        confettiSquareRedFrames = null;

        if (confettiGroupFrames != null) {
            SpriteFrame.disposeFrames(confettiGroupFrames);
        }
        confettiGroupFrames = null;


        if (confettiSparkleFrames != null) {
            SpriteFrame.disposeFrames(confettiSparkleFrames);
        }
        confettiSparkleFrames = null;
        if (confettiWhiteFrames != null) SpriteFrame.disposeFrames(confettiWhiteFrames);
        confettiWhiteFrames = null;
        if (confettiShortFrames != null) SpriteFrame.disposeFrames(confettiShortFrames);
        confettiShortFrames = null;
        if (confettiPurpleFrames != null) SpriteFrame.disposeFrames(confettiPurpleFrames);
        confettiPurpleFrames = null;
        if (overlayBitmap != null) overlayBitmap.dispose();
        overlayBitmap = null;
        if (indicatorBitmap != null) indicatorBitmap.dispose();
        indicatorBitmap = null;
        if (confirmButtonBitmap != null) confirmButtonBitmap.dispose();
        confirmButtonBitmap = null;
        if (backButtonBitmap != null) backButtonBitmap.dispose();
        backButtonBitmap = null;
        if (bubbleBitmap != null) bubbleBitmap.dispose();
        bubbleBitmap = null;

        if (abilitiesSelectorSkeleton != null) abilitiesSelectorSkeleton.dispose();
        abilitiesSelectorSkeleton = null;
        if (plusIconBitmap != null) plusIconBitmap.dispose();
        plusIconBitmap = null;
        if (coinFrames != null)  SpriteFrame.disposeFrames(coinFrames);
        coinFrames = null;

        if (entryPathSkeleton != null) entryPathSkeleton.dispose();
        entryPathSkeleton = null;
        if (notificationSkeleton != null) notificationSkeleton.dispose();
        notificationSkeleton = null;
        if (markerMissileSkeleton != null) markerMissileSkeleton.dispose();
        markerMissileSkeleton = null;
        // Clears a static reference held by Parachute without calling dispose on it.
        Parachute.parachuteImage = null;
        // disposeTankBitmaps releases the wall-machine boss, price, icon and laser-node bitmaps as
        // one group keyed on wallMachineBossBitmap.
        disposeTankBitmaps();
        // disposeBitmaps releases the reward, tower, hatch and ammo bitmaps as one group keyed on
        // rewardBitmap.
        disposeBitmaps();
        if (abilityPowerUpsSkeleton != null) abilityPowerUpsSkeleton.dispose();
        abilityPowerUpsSkeleton = null;
        if(patternsSkeleton!=null) patternsSkeleton.dispose();
        patternsSkeleton = null;
        if(shootAnimsSkeleton!=null) shootAnimsSkeleton.dispose();
        shootAnimsSkeleton = null;
        if(barrierIconBitmap!=null){
            barrierIconBitmap.dispose();
            barrierIconBitmap = null;
        }
        if(playerShadowAltBitmap!=null){
            playerShadowAltBitmap.dispose();
            playerShadowAltBitmap = null;
        }
        if(playerShadowAltBitmap!=null){
            playerShadowAltBitmap.dispose();
            playerShadowAltBitmap = null;
        }
        if(shieldIconBitmap!=null){
            shieldIconBitmap.dispose();
            shieldIconBitmap = null;
        }
        if(waterIconBitmap!=null){
            waterIconBitmap.dispose();
            waterIconBitmap = null;
        }
        if(noAdsIconBitmap!=null){
            noAdsIconBitmap.dispose();
            noAdsIconBitmap = null;
        }
        if(sparkIconBitmap!=null){
            sparkIconBitmap.dispose();
            sparkIconBitmap = null;
        }
        if(flameIconBitmap!=null){
            flameIconBitmap.dispose();
            flameIconBitmap = null;
        }

        if(gunIconBitmap!=null){
            gunIconBitmap.dispose();
            gunIconBitmap = null;
        }
        if(hudIconBitmap!=null){
            hudIconBitmap.dispose();
            hudIconBitmap = null;
        }
        if(bulletIconBitmap!=null){
            bulletIconBitmap.dispose();
            bulletIconBitmap = null;
        }

        if(trailFireFrames != null) SpriteFrame.disposeFrames(trailFireFrames);
        trailFireFrames = null;
        if(playerWaterSkeleton!=null) playerWaterSkeleton.dispose();
        playerWaterSkeleton = null;
        if(bloodFrames!= null) SpriteFrame.disposeFrames(bloodFrames);
        bloodFrames = null;
        if(bulletFrames!= null) SpriteFrame.disposeFrames(bulletFrames);
        bulletFrames = null;
        if(trailFireFramesAlt!= null) SpriteFrame.disposeFrames(trailFireFramesAlt);
        trailFireFramesAlt = null;
        if(bombFrames!= null) SpriteFrame.disposeFrames(bombFrames);
        bombFrames = null;
        if(trailFrames!= null) Disposal.disposeFrames(trailFrames);
        trailFrames = null;
        if(trailArmFrames!= null) Disposal.disposeFrames(trailArmFrames);
        trailArmFrames = null;
        if(vfxFrames!=null) {
            SpriteFrame.disposeFrames(vfxFrames);
        }
        vfxFrames = null;

        if(bulletTrailFrames!=null) SpriteFrame.disposeFrames(bulletTrailFrames);
        bulletTrailFrames = null;

        if(explosionFrames != null) {
            SpriteFrame.disposeFrames(explosionFrames);
        }
        explosionFrames = null;
        if(bulletImpactFrames != null) {
            SpriteFrame.disposeFrames(bulletImpactFrames);
        }
        bulletImpactFrames = null;

        if(playerSkeleton!=null) playerSkeleton.dispose();
        playerSkeleton = null;
        if(playerGunSkeleton!=null) playerGunSkeleton.dispose();
        playerGunSkeleton = null;

        if(playerSkinSkeleton!=null) playerSkinSkeleton.dispose();
        playerSkinSkeleton = null;

        if(playerBulletSkeleton!=null) playerBulletSkeleton.dispose();
        playerBulletSkeleton = null;

        if(playerHitSkeleton!=null) playerHitSkeleton.dispose();
        playerHitSkeleton = null;

        if(playerGlowSkeleton!=null) playerGlowSkeleton.dispose();
        playerGlowSkeleton = null;

        if(shakeSkeleton!=null) shakeSkeleton.dispose();
        shakeSkeleton = null;


        if(barrierSkeleton!=null) barrierSkeleton.dispose();
        barrierSkeleton = null;

        if(shieldSkeleton!=null) shieldSkeleton.dispose();
        shieldSkeleton = null;

        if(deathSkeleton!=null) deathSkeleton.dispose();
        deathSkeleton = null;

        if(splashSkeleton!=null) splashSkeleton.dispose();
        splashSkeleton = null;

        if(sparkSkeleton!=null) sparkSkeleton.dispose();
        sparkSkeleton = null;

        if(waterSkeleton!=null) waterSkeleton.dispose();
        waterSkeleton = null;

        if(gunSkeleton!=null) gunSkeleton.dispose();
        gunSkeleton = null;

        if(hudSkeleton!=null) hudSkeleton.dispose();
        hudSkeleton = null;

        if(flameSkeleton!=null) flameSkeleton.dispose();
        flameSkeleton = null;

        if(tank1Skeleton != null) tank1Skeleton.dispose();
        tank1Skeleton = null;
        if(tank2Skeleton != null) tank2Skeleton.dispose();
        tank2Skeleton = null;
        if(tank3Skeleton != null) tank3Skeleton.dispose();
        tank3Skeleton = null;
        if(tank4Skeleton != null) tank4Skeleton.dispose();
        tank4Skeleton = null;
        if(tank5Skeleton != null) tank5Skeleton.dispose();
        tank5Skeleton = null;
        if(shotGunBulletSkeleton != null) shotGunBulletSkeleton.dispose();
        shotGunBulletSkeleton = null;
        if(submarine1Skeleton != null) submarine1Skeleton.dispose();
        submarine1Skeleton = null;
        if(jellyFishSkeleton != null) jellyFishSkeleton.dispose();
        jellyFishSkeleton = null;
        if(helicopterSkeleton != null) helicopterSkeleton.dispose();
        helicopterSkeleton = null;
        if(flyingBot2Skeleton != null) flyingBot2Skeleton.dispose();
        flyingBot2Skeleton = null;
        if(truckSkeleton != null) truckSkeleton.dispose();
        truckSkeleton = null;
        if(waveCompleteSkeleton != null) waveCompleteSkeleton.dispose();
        waveCompleteSkeleton = null;
        if(ninjaRoboSkeleton != null) ninjaRoboSkeleton.dispose();
        ninjaRoboSkeleton = null;
        if(antBossSkeleton != null) antBossSkeleton.dispose();
        antBossSkeleton = null;
        if(bombThrowerSkeleton != null) bombThrowerSkeleton.dispose();
        bombThrowerSkeleton = null;
        if(submarine2Skeleton != null) submarine2Skeleton.dispose();
        submarine2Skeleton = null;
        if(submarine3Skeleton != null) submarine3Skeleton.dispose();
        submarine3Skeleton = null;
        if(waterMineSkeleton != null) waterMineSkeleton.dispose();
        waterMineSkeleton = null;
        if(switchAltSkeleton != null) switchAltSkeleton.dispose();
        switchAltSkeleton = null;
        if(raftSkeleton != null) raftSkeleton.dispose();
        raftSkeleton = null;
        if(wallCrawlerBossSkeleton != null) wallCrawlerBossSkeleton.dispose();
        wallCrawlerBossSkeleton = null;
        if(machineGunSkeleton != null) machineGunSkeleton.dispose();
        machineGunSkeleton = null;
        if(enemyBulletsSkeleton != null) enemyBulletsSkeleton.dispose();
        enemyBulletsSkeleton = null;
        if(dropPodSkeleton != null) dropPodSkeleton.dispose();
        dropPodSkeleton = null;
        if(enemyBulletsSkeletonLevel != null) enemyBulletsSkeletonLevel.dispose();
        enemyBulletsSkeletonLevel = null;
        if(fireVfxSkeleton != null) fireVfxSkeleton.dispose();
        fireVfxSkeleton = null;
        if(additiveVfxSkeleton != null) additiveVfxSkeleton.dispose();
        additiveVfxSkeleton = null;
        if(vfxSkeleton != null) vfxSkeleton.dispose();
        vfxSkeleton = null;
        if(vfxAltSkeleton != null) vfxAltSkeleton.dispose();
        vfxAltSkeleton = null;
        if(sideMissionSkeleton != null) sideMissionSkeleton.dispose();
        sideMissionSkeleton = null;
        if(warningScreenSkeleton != null) warningScreenSkeleton.dispose();
        warningScreenSkeleton = null;
        if(redScreenSkeleton != null) redScreenSkeleton.dispose();
        redScreenSkeleton = null;
        if(powerUpSkeleton != null) powerUpSkeleton.dispose();
        powerUpSkeleton = null;
        if(bigGuySkeleton != null) bigGuySkeleton.dispose();
        bigGuySkeleton = null;
        if(fatGuySkeleton != null) fatGuySkeleton.dispose();
        fatGuySkeleton = null;
        if(smallGuySkeleton != null) smallGuySkeleton.dispose();
        smallGuySkeleton = null;
        if(bombThrowerPlaneSkeleton != null) bombThrowerPlaneSkeleton.dispose();
        bombThrowerPlaneSkeleton = null;
        if(humanTurretSkeleton != null) humanTurretSkeleton.dispose();
        humanTurretSkeleton = null;
        if(geminiBossSkeleton != null) geminiBossSkeleton.dispose();
        geminiBossSkeleton = null;
        if(smasherPlaneSkeleton != null) smasherPlaneSkeleton.dispose();
        smasherPlaneSkeleton = null;
        if(flyingBot1Skeleton != null) flyingBot1Skeleton.dispose();
        flyingBot1Skeleton = null;
        if(policeJeepSkeleton != null) policeJeepSkeleton.dispose();
        policeJeepSkeleton = null;
        if(smallBugBotSkeleton != null) smallBugBotSkeleton.dispose();
        smallBugBotSkeleton = null;
        if(robotWithShieldSkeleton != null) robotWithShieldSkeleton.dispose();
        robotWithShieldSkeleton = null;
        if(motherBotSkeleton != null) motherBotSkeleton.dispose();
        motherBotSkeleton = null;
        if(bugBossSkeleton != null) bugBossSkeleton.dispose();
        bugBossSkeleton = null;
        if(jumBossSkeleton != null) jumBossSkeleton.dispose();
        jumBossSkeleton = null;
        if(motherSpawnerBossSkeleton != null) motherSpawnerBossSkeleton.dispose();
        motherSpawnerBossSkeleton = null;
        if(switchSkeleton != null) switchSkeleton.dispose();
        switchSkeleton = null;
        if(trailBitmap != null) trailBitmap.dispose();
        trailBitmap = null;
        if(trailFillBitmap != null) trailFillBitmap.dispose();
        trailFillBitmap = null;
        if(bombSiteBitmap != null) bombSiteBitmap.dispose();
        bombSiteBitmap = null;
        if(bombSiteFillBitmap != null) bombSiteFillBitmap.dispose();
        bombSiteFillBitmap = null;
        if(heavyDroneBitmap != null) heavyDroneBitmap.dispose();
        heavyDroneBitmap = null;
        if(heavyDroneSkeleton != null) heavyDroneSkeleton.dispose();
        heavyDroneSkeleton = null;
        if(chaserDroneSkeleton!=null) chaserDroneSkeleton.dispose();
        chaserDroneSkeleton = null;
        if(machineGunDroneSkeleton!=null) machineGunDroneSkeleton.dispose();
        machineGunDroneSkeleton = null;
        if(machineGunAlternateSkeleton!=null) machineGunAlternateSkeleton.dispose();
        machineGunAlternateSkeleton = null;
        if(mothertankBossSkeleton != null) mothertankBossSkeleton.dispose();
        mothertankBossSkeleton = null;
        if(aerialAISkeleton != null) aerialAISkeleton.dispose();
        aerialAISkeleton = null;
        if(smasherSkeleton != null) smasherSkeleton.dispose();
        smasherSkeleton = null;
        if(dancingBotSkeleton != null) dancingBotSkeleton.dispose();
        dancingBotSkeleton = null;
        if(crawlerSkeleton != null) crawlerSkeleton.dispose();
        crawlerSkeleton = null;
        if(giantRoboBossSkeleton != null) giantRoboBossSkeleton.dispose();
        giantRoboBossSkeleton = null;
        if(wallTurretSkeleton != null) wallTurretSkeleton.dispose();
        wallTurretSkeleton = null;
        if(sensorBombSkeleton != null) sensorBombSkeleton.dispose();
        sensorBombSkeleton = null;
        if(runningBombSkeleton != null) runningBombSkeleton.dispose();
        runningBombSkeleton = null;
        if(explosiveObjectSkeleton != null) explosiveObjectSkeleton.dispose();
        explosiveObjectSkeleton = null;
        if(laserNodeSkeleton != null) laserNodeSkeleton.dispose();
        laserNodeSkeleton = null;
        if(platformSkeleton != null) platformSkeleton.dispose();
        platformSkeleton = null;
        if(collapsingPlatformSkeleton != null) collapsingPlatformSkeleton.dispose();
        collapsingPlatformSkeleton = null;
        if(crawlerBotSkeleton != null) crawlerBotSkeleton.dispose();
        crawlerBotSkeleton = null;
        if(directionPointerSkeleton != null) directionPointerSkeleton.dispose();
        directionPointerSkeleton = null;
        if(formationAttackSkeleton != null) formationAttackSkeleton.dispose();
        formationAttackSkeleton = null;
        if(ariesBossSkeleton != null) ariesBossSkeleton.dispose();
        ariesBossSkeleton = null;
        if(scorpioBossSkeleton != null) scorpioBossSkeleton.dispose();
        scorpioBossSkeleton = null;
        if(bombSiteSkeleton != null) bombSiteSkeleton.dispose();
        bombSiteSkeleton = null;
        if(sagittariusBossSkeleton != null) sagittariusBossSkeleton.dispose();
        sagittariusBossSkeleton = null;
        if(parachuteSkeleton != null) parachuteSkeleton.dispose();
        parachuteSkeleton = null;
        if(airstrikerSkeleton != null) airstrikerSkeleton.dispose();
        airstrikerSkeleton = null;
        if(tutorialSkeleton!=null)   tutorialSkeleton.dispose();
        tutorialSkeleton  = null;
        if(tutorialPanelSkeleton != null) tutorialPanelSkeleton.dispose();
        tutorialPanelSkeleton = null;
        if(tutorialSceneSkeleton!=null) tutorialSceneSkeleton.dispose();
        tutorialSceneSkeleton = null;
        // After this, scalesConfig is null, so loadAbilitiesView and loadAbilityPowerUps need
        // loadScales or loadNotification to restore the map first.
        scalesConfig = null;
        if(armyTruckSkeleton != null) armyTruckSkeleton.dispose();
        armyTruckSkeleton = null;
        if(directionSkeleton!=null) directionSkeleton.dispose();
        directionSkeleton = null;
        if(airstrikeBitmap != null) airstrikeBitmap.dispose();
        airstrikeBitmap = null;
        if(airstrikeFillBitmap != null) airstrikeFillBitmap.dispose();
        airstrikeFillBitmap = null;
        if(airstrikePriceBitmap != null) airstrikePriceBitmap.dispose();
        airstrikePriceBitmap = null;
        if(airstrikePricePressedBitmap != null) airstrikePricePressedBitmap.dispose();
        airstrikePricePressedBitmap = null;
        if(dropPodPriceBitmap != null) dropPodPriceBitmap.dispose();
        dropPodPriceBitmap = null;
        if(dropPodPricePressedBitmap != null) dropPodPricePressedBitmap.dispose();
        dropPodPricePressedBitmap = null;
        if(sideMissionBitmap != null) sideMissionBitmap.dispose();
        sideMissionBitmap = null;
        if(sideMissionPressedBitmap != null) sideMissionPressedBitmap.dispose();
        sideMissionPressedBitmap = null;
        if(powerUpIconBitmap != null) powerUpIconBitmap.dispose();
        powerUpIconBitmap = null;
        if(bossBitmap != null) bossBitmap.dispose();
        bossBitmap = null;
        if(levelSelectSkeletonCache != null) levelSelectSkeletonCache.dispose();
        levelSelectSkeletonCache = null;
        if(crosshairBitmap != null) crosshairBitmap.dispose();
        crosshairBitmap = null;
        // whiteFont is disposed here, while gameFont, which only mirrors Game.gameFont, is not.
        if(whiteFont != null) whiteFont.dispose();
        whiteFont = null;
        if(shakeSkeleton!=null) shakeSkeleton.dispose();
        shakeSkeleton = null;
        if(explosiveObjectRed != null) explosiveObjectRed.dispose();
        explosiveObjectRed = null;
        if(explosiveObjectCylinder != null) explosiveObjectCylinder.dispose();
        explosiveObjectCylinder = null;
        if(explosiveObjectLightGray != null) explosiveObjectLightGray.dispose();
        explosiveObjectLightGray = null;
        if(explosiveObjectBlue != null) explosiveObjectBlue.dispose();
        explosiveObjectBlue = null;
        if(explosiveObjectYellow != null) explosiveObjectYellow.dispose();
        explosiveObjectYellow = null;
        if(explosiveObjectGreen != null) explosiveObjectGreen.dispose();
        explosiveObjectGreen = null;
        if(dancingBotSkeletonBlue != null) dancingBotSkeletonBlue.dispose();
        dancingBotSkeletonBlue = null;
        if(dancingBotSkeletonGreen != null) dancingBotSkeletonGreen.dispose();
        dancingBotSkeletonGreen = null;
        if(dancingBotSkeletonPurple != null) dancingBotSkeletonPurple.dispose();
        dancingBotSkeletonPurple = null;
        if(bombSiteBlueSkeleton != null) bombSiteBlueSkeleton.dispose();
        bombSiteBlueSkeleton = null;
        if(bombSiteGraySkeleton != null) bombSiteGraySkeleton.dispose();
        bombSiteGraySkeleton = null;
        if(bombSiteGreenSkeleton != null) bombSiteGreenSkeleton.dispose();
        bombSiteGreenSkeleton = null;
        if(switchGreenSkeleton != null) switchGreenSkeleton.dispose();
        switchGreenSkeleton = null;
        if(droneTrailSkeleton != null) droneTrailSkeleton.dispose();
        droneTrailSkeleton = null;
        if(bombBokehSkeleton != null) bombBokehSkeleton.dispose();
        bombBokehSkeleton = null;
        if(droneShootAnimSkeleton != null) droneShootAnimSkeleton.dispose();
        droneShootAnimSkeleton = null;
        if(fireSideMissionSkeleton != null) fireSideMissionSkeleton.dispose();
        fireSideMissionSkeleton = null;
        if(drone45Skeleton != null) drone45Skeleton.dispose();
        drone45Skeleton = null;
        if(iconSkeleton != null) iconSkeleton.dispose();
        iconSkeleton = null;
        if(loadingSkeleton!=null) loadingSkeleton.dispose();
        loadingSkeleton = null;
        if(magBaseSkeleton != null) magBaseSkeleton.dispose();
        magBaseSkeleton = null;
        if(usdPriceIcon != null) usdPriceIcon.dispose();
        usdPriceIcon = null;
        if(rcPriceIcon != null) rcPriceIcon.dispose();
        rcPriceIcon = null;
        if(pcPriceIcon != null) pcPriceIcon.dispose();
        pcPriceIcon = null;
        if(timePriceIcon != null) timePriceIcon.dispose();
        timePriceIcon = null;
        if(priceButtonBitmapBlue != null) priceButtonBitmapBlue.dispose();
        priceButtonBitmapBlue = null;
        if(priceButtonPressedBitmapBlue != null) priceButtonPressedBitmapBlue.dispose();
        priceButtonPressedBitmapBlue = null;
        if(priceButtonBitmapGrey != null) priceButtonBitmapGrey.dispose();
        priceButtonBitmapGrey = null;
        if(priceButtonPressedBitmapGrey != null) priceButtonPressedBitmapGrey.dispose();
        priceButtonPressedBitmapGrey = null;
        if(giftBitmap != null) giftBitmap.dispose();
        giftBitmap = null;
        if(pauseScreenSkeleton != null) pauseScreenSkeleton.dispose();
        pauseScreenSkeleton = null;
        if(rateUsSubmitBitmap!=null) rateUsSubmitBitmap.dispose();
        rateUsSubmitBitmap = null;
        if(rateUsSubmitPressedBitmap!=null) rateUsSubmitPressedBitmap.dispose();
        rateUsSubmitPressedBitmap = null;
        if(rateUsBaseBitmap!=null) rateUsBaseBitmap.dispose();
        rateUsBaseBitmap = null;
        if(reviewFullBitmap!=null) reviewFullBitmap.dispose();
        reviewFullBitmap = null;
        if(reviewEmptyBitmap!=null) reviewEmptyBitmap.dispose();
        reviewEmptyBitmap = null;
        if(rateUsFillBitmap != null) rateUsFillBitmap.dispose();
        rateUsFillBitmap = null;
        if(playerIconBitmap != null) playerIconBitmap.dispose();
        playerIconBitmap = null;
        if(playerIconPressedBitmap != null) playerIconPressedBitmap.dispose();
        playerIconPressedBitmap = null;
        if(playerShadowBitmap != null) playerShadowBitmap.dispose();
        playerShadowBitmap = null;
        if(playerShadowPressedBitmap != null) playerShadowPressedBitmap.dispose();
        playerShadowPressedBitmap = null;
        if(redTickBitmap != null) redTickBitmap.dispose();
        redTickBitmap = null;
        if(gunAnimatedSkeleton != null) gunAnimatedSkeleton.dispose();
        gunAnimatedSkeleton = null;
        if(grenadeBitmap != null) grenadeBitmap.dispose();
        grenadeBitmap = null;
        if(grenadeTrailBitmap != null) grenadeTrailBitmap.dispose();
        grenadeTrailBitmap = null;
        if(fireBitmap != null) fireBitmap.dispose();
        fireBitmap = null;
        if(fireFillBitmap != null) fireFillBitmap.dispose();
        fireFillBitmap = null;
        if(laserBitmap != null) laserBitmap.dispose();
        laserBitmap = null;
        if(bulletBitmap != null) bulletBitmap.dispose();
        bulletBitmap = null;
        if(noAdsBitmap != null) noAdsBitmap.dispose();
        noAdsBitmap = null;
        if(laserFillBitmap != null) laserFillBitmap.dispose();
        laserFillBitmap = null;
        if(airStrikePlaneBitmap != null) airStrikePlaneBitmap.dispose();
        airStrikePlaneBitmap = null;
        if(airStrikeBombBitmap != null) airStrikeBombBitmap.dispose();
        airStrikeBombBitmap = null;
        if(bulletTrailBitmap != null) bulletTrailBitmap.dispose();
        bulletTrailBitmap = null;
        if(flameBitmap != null) flameBitmap.dispose();
        flameBitmap = null;
        if(bugBossBitmap != null) bugBossBitmap.dispose();
        bugBossBitmap = null;
        if(bigGunBitmap != null) bigGunBitmap.dispose();
        bigGunBitmap = null;
        if(bigGunIconBitmap != null) bigGunIconBitmap.dispose();
        bigGunIconBitmap = null;
        if(noAdsPressedBitmap != null) noAdsPressedBitmap.dispose();
        noAdsPressedBitmap = null;
        if(healthBarBitmap != null) healthBarBitmap.dispose();
        healthBarBitmap = null;
        if(redFlashBitmap != null) redFlashBitmap.dispose();
        redFlashBitmap = null;
        if(warningBitmap != null) warningBitmap.dispose();
        warningBitmap = null;
        if(barrierIconAltBitmap != null) barrierIconAltBitmap.dispose();
        barrierIconAltBitmap = null;
        if(shipSelectAltBitmap != null) shipSelectAltBitmap.dispose();
        shipSelectAltBitmap = null;
        if(defaultSideBitmap != null) defaultSideBitmap.dispose();
        defaultSideBitmap = null;
        if(defaultBackgroundBitmap != null) defaultBackgroundBitmap.dispose();
        defaultBackgroundBitmap = null;
        if(smallHealthBarBitmap != null) smallHealthBarBitmap.dispose();
        smallHealthBarBitmap = null;
        if(smallHealthFillBitmap != null) smallHealthFillBitmap.dispose();
        smallHealthFillBitmap = null;
        if(smallHealthOutlineBitmap != null) smallHealthOutlineBitmap.dispose();
        if(loadingBarBitmap != null) loadingBarBitmap.dispose();
        loadingBarBitmap = null;
        if(loadingBarFillBitmap != null) loadingBarFillBitmap.dispose();
        loadingBarFillBitmap = null;
        if(loadingBarOutlineBitmap != null) loadingBarOutlineBitmap.dispose();
        if(pauseScreenBitmap != null) pauseScreenBitmap.dispose();
        // These four nulls close the disposal of the small-health outline, pause-screen and
        // loading-bar bitmaps, whose dispose calls come just above.
        smallHealthOutlineBitmap = null;
        pauseScreenBitmap = null;
        loadingBarOutlineBitmap = null;
        loadingBarFillBitmap = null;
        loadingBarBitmap = null;
        // Each FrameAnimation is deallocated before the map is cleared and dropped, so a later
        // loadLaserAnimations call builds a fresh table.
        if (laserAnimations != null) {
            Object[] keys = laserAnimations.keys();
            // keys() returns an Object array, so each key is cast back to String for the lookup.
            for (int i = 0; i < keys.length; i++) {
                ((FrameAnimation) laserAnimations.get((String) keys[i])).deallocate();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }
    }

    public static void loadPowerUp() {
        // powerUpScale comes from "powerUpScale"; with the field at 0 the skeleton would be built
        // at zero scale.
        if (powerUpSkeleton == null) {
            powerUpSkeleton = new SkeletonResources("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    // Drops cached references without disposing them.
    public static void resetReferences() {
        // Only drops references and zeroes scale floats; it disposes none of this class's fields.
        // It keeps formationSkeleton, entryPathSkeleton, laserAnimations, bombSiteScale and
        // vfxScaleGUI, so those survive a reset until disposeAll.
        infoPanelSkeleton = null;
        priceButtonBitmap = null;
        priceButtonPressedBitmap = null;
        tutorialFingerSkeleton = null;
        levelSelectPaletteSkeleton = null;
        levelSelectSkeleton = null;
        confettiOrangeFrames = null;
        confettiRedFrames = null;
        confettiYellowFrames = null;
        confettiBlueFrames = null;
        confettiGreenFrames = null;
        confettiPinkFrames = null;
        confettiSquareOrangeFrames = null;
        confettiSquareRedFrames = null;
        confettiGroupFrames = null;
        confettiSparkleFrames = null;
        confettiWhiteFrames = null;
        confettiShortFrames = null;
        confettiPurpleFrames = null;
        abilitiesSelectorSkeleton = null;
        plusIconBitmap = null;
        coinFrames = null;
        notificationSkeleton = null;
        markerMissileSkeleton = null;
        abilityPowerUpsSkeleton = null;
        // A new map replaces the old one. A ParticleLoadTask still running calls
        // getConcurrentCache at the moment it finishes, so it writes its key into whichever map is
        // current then.
        concurrentCache = new DictionaryKeyValueConcurrent<>();
        shootAnimsSkeleton = null;
        trailFrames = null;
        trailArmFrames = null;
        sideMissionSkeleton = null;
        patternsSkeleton = null;
        // Clears a static cache held by IAPGUIButtonScrollable along with this class's own
        // references.
        IAPGUIButtonScrollable.cachedResources = null;
        noAdsBitmap = null;
        bloodFrames = null;
        vfxFrames = null;
        bulletTrailFrames = null;
        explosionFrames = null;
        bulletImpactFrames = null;
        redTickBitmap = null;
        barrierSkeleton = null;
        dropPodSkeleton = null;
        vfxAltSkeleton = null;
        // Set to null here and later replaced by a new empty map, so when the method returns
        // scalesConfig is empty rather than null and getOrDefault lookups fall back to their
        // defaults.
        scalesConfig = null;
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        truckScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        waveCompleteScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        airstrikeBitmap = null;
        airstrikeFillBitmap = null;
        airstrikePriceBitmap = null;
        airstrikePricePressedBitmap = null;
        dropPodPriceBitmap = null;
        dropPodPricePressedBitmap = null;
        dropPodIconBitmap = null;
        sideMissionBitmap = null;
        sideMissionPressedBitmap = null;
        powerUpIconBitmap = null;
        bossBitmap = null;
        levelSelectSkeletonCache = null;
        crosshairBitmap = null;
        whiteFont = null;
        usdPriceIcon = null;
        rcPriceIcon = null;
        pcPriceIcon = null;
        timePriceIcon = null;
        priceButtonBitmapBlue = null;
        priceButtonPressedBitmapBlue = null;
        priceButtonBitmapGrey = null;
        priceButtonPressedBitmapGrey = null;
        giftBitmap = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        // Restores the non-zero starting value rather than 0, matching the field's initializer.
        levelSelectScale = 1.0F;
        trailFireFrames = null;
        bulletFrames = null;
        playerSkeleton = null;
        playerSkinSkeleton = null;
        playerBulletSkeleton = null;
        playerHitSkeleton = null;
        playerGlowSkeleton = null;
        shieldSkeleton = null;
        deathSkeleton = null;
        splashSkeleton = null;
        sparkSkeleton = null;
        waterSkeleton = null;
        gunSkeleton = null;
        hudSkeleton = null;
        flameSkeleton = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        shotGunBulletSkeleton = null;
        submarine1Skeleton = null;
        jellyFishSkeleton = null;
        helicopterSkeleton = null;
        flyingBot2Skeleton = null;
        truckSkeleton = null;
        waveCompleteSkeleton = null;
        ninjaRoboSkeleton = null;
        antBossSkeleton = null;
        bombThrowerSkeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        waterMineSkeleton = null;
        switchAltSkeleton = null;
        raftSkeleton = null;
        wallCrawlerBossSkeleton = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        enemyBulletsSkeletonLevel = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        bigGuySkeleton = null;
        fatGuySkeleton = null;
        smallGuySkeleton = null;
        bombThrowerPlaneSkeleton = null;
        humanTurretSkeleton = null;
        smasherPlaneSkeleton = null;
        flyingBot1Skeleton = null;
        policeJeepSkeleton = null;
        smallBugBotSkeleton = null;
        robotWithShieldSkeleton = null;
        motherBotSkeleton = null;
        bugBossSkeleton = null;
        jumBossSkeleton = null;
        motherSpawnerBossSkeleton = null;
        switchSkeleton = null;
        trailBitmap = null;
        trailFillBitmap = null;
        bombSiteBitmap = null;
        bombSiteFillBitmap = null;
        heavyDroneBitmap = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunAlternateSkeleton = null;
        mothertankBossSkeleton = null;
        aerialAISkeleton = null;
        smasherSkeleton = null;
        dancingBotSkeleton = null;
        crawlerSkeleton = null;
        giantRoboBossSkeleton = null;
        wallTurretSkeleton = null;
        sensorBombSkeleton = null;
        runningBombSkeleton = null;
        explosiveObjectSkeleton = null;
        laserNodeSkeleton = null;
        platformSkeleton = null;
        collapsingPlatformSkeleton = null;
        crawlerBotSkeleton = null;
        directionPointerSkeleton = null;
        formationAttackSkeleton = null;
        ariesBossSkeleton = null;
        scorpioBossSkeleton = null;
        trailFireFramesAlt = null;
        bombFrames = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        tutorialSkeleton = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        // From here the method assigns a new empty scales map and then sets many of the same
        // fields again; the end state is what matters: nulls, zeroed scales, levelSelectScale at
        // 1.0 and an empty map.
        scalesConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        airstrikeBitmap = null;
        airstrikeFillBitmap = null;
        airstrikePriceBitmap = null;
        airstrikePricePressedBitmap = null;
        dropPodPriceBitmap = null;
        dropPodPricePressedBitmap = null;
        dropPodIconBitmap = null;
        sideMissionBitmap = null;
        sideMissionPressedBitmap = null;
        powerUpIconBitmap = null;
        bossBitmap = null;
        levelSelectSkeletonCache = null;
        crosshairBitmap = null;
        whiteFont = null;
        usdPriceIcon = null;
        rcPriceIcon = null;
        pcPriceIcon = null;
        timePriceIcon = null;
        priceButtonBitmapBlue = null;
        priceButtonPressedBitmapBlue = null;
        priceButtonBitmapGrey = null;
        priceButtonPressedBitmapGrey = null;
        giftBitmap = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        levelSelectScale = 1.0F;
        trailFireFrames = null;
        bulletFrames = null;
        playerSkeleton = null;
        playerSkinSkeleton = null;
        playerBulletSkeleton = null;
        playerHitSkeleton = null;
        playerGlowSkeleton = null;
        shieldSkeleton = null;
        deathSkeleton = null;
        splashSkeleton = null;
        sparkSkeleton = null;
        waterSkeleton = null;
        gunSkeleton = null;
        hudSkeleton = null;
        flameSkeleton = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        shotGunBulletSkeleton = null;
        submarine1Skeleton = null;
        jellyFishSkeleton = null;
        helicopterSkeleton = null;
        flyingBot2Skeleton = null;
        truckSkeleton = null;
        waveCompleteSkeleton = null;
        ninjaRoboSkeleton = null;
        antBossSkeleton = null;
        bombThrowerSkeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        waterMineSkeleton = null;
        switchAltSkeleton = null;
        raftSkeleton = null;
        wallCrawlerBossSkeleton = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        enemyBulletsSkeletonLevel = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        bigGuySkeleton = null;
        fatGuySkeleton = null;
        smallGuySkeleton = null;
        bombThrowerPlaneSkeleton = null;
        humanTurretSkeleton = null;
        smasherPlaneSkeleton = null;
        flyingBot1Skeleton = null;
        policeJeepSkeleton = null;
        smallBugBotSkeleton = null;
        robotWithShieldSkeleton = null;
        motherBotSkeleton = null;
        bugBossSkeleton = null;
        jumBossSkeleton = null;
        motherSpawnerBossSkeleton = null;
        switchSkeleton = null;
        trailBitmap = null;
        trailFillBitmap = null;
        bombSiteBitmap = null;
        bombSiteFillBitmap = null;
        heavyDroneBitmap = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunAlternateSkeleton = null;
        mothertankBossSkeleton = null;
        aerialAISkeleton = null;
        smasherSkeleton = null;
        dancingBotSkeleton = null;
        crawlerSkeleton = null;
        giantRoboBossSkeleton = null;
        wallTurretSkeleton = null;
        sensorBombSkeleton = null;
        runningBombSkeleton = null;
        explosiveObjectSkeleton = null;
        laserNodeSkeleton = null;
        platformSkeleton = null;
        collapsingPlatformSkeleton = null;
        crawlerBotSkeleton = null;
        directionPointerSkeleton = null;
        formationAttackSkeleton = null;
        ariesBossSkeleton = null;
        scorpioBossSkeleton = null;
        trailFireFramesAlt = null;
        bombFrames = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        tutorialSkeleton = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        scalesConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        airstrikeBitmap = null;
        airstrikeFillBitmap = null;
        airstrikePriceBitmap = null;
        airstrikePricePressedBitmap = null;
        dropPodPriceBitmap = null;
        dropPodPricePressedBitmap = null;
        dropPodIconBitmap = null;
        sideMissionBitmap = null;
        sideMissionPressedBitmap = null;
        powerUpIconBitmap = null;
        bossBitmap = null;
        levelSelectSkeletonCache = null;
        crosshairBitmap = null;
        whiteFont = null;
        usdPriceIcon = null;
        rcPriceIcon = null;
        pcPriceIcon = null;
        timePriceIcon = null;
        priceButtonBitmapBlue = null;
        priceButtonPressedBitmapBlue = null;
        priceButtonBitmapGrey = null;
        // The one call in this method that asks another class to unload its images; every other
        // statement only assigns a field.
        BloodSplatter.unloadImages();
        priceButtonPressedBitmapGrey = null;
        giftBitmap = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        levelSelectScale = 1.0F;
        trailFireFrames = null;
        bulletFrames = null;
        playerSkeleton = null;
        playerSkinSkeleton = null;
        playerBulletSkeleton = null;
        playerHitSkeleton = null;
        shieldSkeleton = null;
        deathSkeleton = null;
        playerGlowSkeleton = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        shotGunBulletSkeleton = null;
        submarine1Skeleton = null;
        jellyFishSkeleton = null;
        helicopterSkeleton = null;
        flyingBot2Skeleton = null;
        truckSkeleton = null;
        waveCompleteSkeleton = null;
        ninjaRoboSkeleton = null;
        antBossSkeleton = null;
        bombThrowerSkeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        waterMineSkeleton = null;
        switchAltSkeleton = null;
        raftSkeleton = null;
        wallCrawlerBossSkeleton = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        enemyBulletsSkeletonLevel = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        bigGuySkeleton = null;
        fatGuySkeleton = null;
        smallGuySkeleton = null;
        bombThrowerPlaneSkeleton = null;
        humanTurretSkeleton = null;
        smasherPlaneSkeleton = null;
        flyingBot1Skeleton = null;
        policeJeepSkeleton = null;
        smallBugBotSkeleton = null;
        robotWithShieldSkeleton = null;
        motherBotSkeleton = null;
        bugBossSkeleton = null;
        jumBossSkeleton = null;
        motherSpawnerBossSkeleton = null;
        switchSkeleton = null;
        trailBitmap = null;
        trailFillBitmap = null;
        bombSiteBitmap = null;
        bombSiteFillBitmap = null;
        heavyDroneBitmap = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunAlternateSkeleton = null;
        mothertankBossSkeleton = null;
        aerialAISkeleton = null;
        smasherSkeleton = null;
        dancingBotSkeleton = null;
        crawlerSkeleton = null;
        giantRoboBossSkeleton = null;
        wallTurretSkeleton = null;
        sensorBombSkeleton = null;
        magBaseSkeleton = null;
        runningBombSkeleton = null;
        explosiveObjectSkeleton = null;
        laserNodeSkeleton = null;
        platformSkeleton = null;
        collapsingPlatformSkeleton = null;
        crawlerBotSkeleton = null;
        directionPointerSkeleton = null;
        formationAttackSkeleton = null;
        ariesBossSkeleton = null;
        scorpioBossSkeleton = null;
        trailFireFramesAlt = null;
        bombFrames = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        tutorialSkeleton = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        scalesConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlane = 0.0F;
        smasherPlane = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        waveCompleteScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAI = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        airstrikeBitmap = null;
        airstrikeFillBitmap = null;
        airstrikePriceBitmap = null;
        airstrikePricePressedBitmap = null;
        dropPodPriceBitmap = null;
        dropPodPricePressedBitmap = null;
        dropPodIconBitmap = null;
        sideMissionBitmap = null;
        sideMissionPressedBitmap = null;
        powerUpIconBitmap = null;
        bossBitmap = null;
        levelSelectSkeletonCache = null;
        crosshairBitmap = null;
        whiteFont = null;
        usdPriceIcon = null;
        rcPriceIcon = null;
        pcPriceIcon = null;
        timePriceIcon = null;
        priceButtonBitmapBlue = null;
        priceButtonPressedBitmapBlue = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        priceButtonBitmapGrey = null;
        priceButtonPressedBitmapGrey = null;
        giftBitmap = null;
        pauseScreenSkeleton = null;
    }

    public static void loadRedScreen() {
        // Fixed scale of 0.67 rather than a value from Scales.csv.
        if (redScreenSkeleton == null) {
            redScreenSkeleton = new SkeletonResources("Images/GUI/Red_screen_image/redScreen/", 0.67F);
        }
    }

    public static Model setLoadedModel(Model model) {
        // Returns the model it stores so a caller can assign the result in the same expression.
        loadedModel = model;
        return model;
    }

    public static void loadCloudSync() {
        if (cloudSyncSkeleton == null) {
            // Fixed scale of 0.5, loaded once until disposeAll nulls it.
            cloudSyncSkeleton = new SkeletonResources("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton", 0.5F);
        }
    }

    public static G3dModelLoader getModelLoader() {
        // Gives ModelLoadTask the shared loader that the static initializer built with jsonReader.
        return modelLoader;
    }

    public static void loadScales(String path) {
        // The whole map is replaced before any field is set. Keys other than the fixed ones below
        // remain available to later getOrDefault lookups.
        scalesConfig = LoadResources.loadKeyValues(path);
        // Each block sets its field only when the key exists. Float.parseFloat throws
        // NumberFormatException on a bad value, which ends the method before the remaining keys
        // are read.
        if (scalesConfig.containsKey("tutorialSceneScale")) {
            tutorialSceneScale = Float.parseFloat((String) scalesConfig.get("tutorialSceneScale"));
        }
        if (scalesConfig.containsKey("tutorialPanelScale")) {
            tutorialPanelScale = Float.parseFloat((String) scalesConfig.get("tutorialPanelScale"));
        }
        if (scalesConfig.containsKey("watchScale")) {
            watchScale = Float.parseFloat((String) scalesConfig.get("watchScale"));
        }
        if (scalesConfig.containsKey("bigGuyScale")) {
            bigGuyScale = Float.parseFloat((String) scalesConfig.get("bigGuyScale"));
        }
        if (scalesConfig.containsKey("fatGuyScale")) {
            fatGuyScale = Float.parseFloat((String) scalesConfig.get("fatGuyScale"));
        }
        if (scalesConfig.containsKey("smallGuyScale")) {
            smallGuyScale = Float.parseFloat((String) scalesConfig.get("smallGuyScale"));
        }
        if (scalesConfig.containsKey("humanTurretScale")) {
            humanTurretScale = Float.parseFloat((String) scalesConfig.get("humanTurretScale"));
        }
        if (scalesConfig.containsKey("bombThrowerPlane")) {
            bombThrowerPlane = Float.parseFloat((String) scalesConfig.get("bombThrowerPlane"));
        }
        if (scalesConfig.containsKey("smasherPlane")) {
            smasherPlane = Float.parseFloat((String) scalesConfig.get("smasherPlane"));
        }
        if (scalesConfig.containsKey("flyingBot1Scale")) {
            flyingBot1Scale = Float.parseFloat((String) scalesConfig.get("flyingBot1Scale"));
        }
        if (scalesConfig.containsKey("flyingBot2Scale")) {
            flyingBot2Scale = Float.parseFloat((String) scalesConfig.get("flyingBot2Scale"));
        }
        if (scalesConfig.containsKey("wallTurretScale")) {
            wallTurretScale = Float.parseFloat((String) scalesConfig.get("wallTurretScale"));
        }
        if (scalesConfig.containsKey("tank1Scale")) {
            tank1Scale = Float.parseFloat((String) scalesConfig.get("tank1Scale"));
        }
        if (scalesConfig.containsKey("tank2Scale")) {
            tank2Scale = Float.parseFloat((String) scalesConfig.get("tank2Scale"));
        }
        if (scalesConfig.containsKey("tank3Scale")) {
            tank3Scale = Float.parseFloat((String) scalesConfig.get("tank3Scale"));
        }
        if (scalesConfig.containsKey("tank4Scale")) {
            tank4Scale = Float.parseFloat((String) scalesConfig.get("tank4Scale"));
        }
        if (scalesConfig.containsKey("tank5Scale")) {
            tank5Scale = Float.parseFloat((String) scalesConfig.get("tank5Scale"));
        }
        if (scalesConfig.containsKey("bulletsScale")) {
            bulletsScale = Float.parseFloat((String) scalesConfig.get("bulletsScale"));
        }
        if (scalesConfig.containsKey("powerUpGUIScale")) {
            powerUpGUIScale = Float.parseFloat((String) scalesConfig.get("powerUpGUIScale"));
        }
        if (scalesConfig.containsKey("shotGunBulletScale")) {
            shotGunBulletScale = Float.parseFloat((String) scalesConfig.get("shotGunBulletScale"));
        }
        if (scalesConfig.containsKey("bulletsGUIScale")) {
            bulletsGUIScale = Float.parseFloat((String) scalesConfig.get("bulletsGUIScale"));
        }
        if (scalesConfig.containsKey("vfxScaleGUI")) {
            vfxScaleGUI = Float.parseFloat((String) scalesConfig.get("vfxScaleGUI"));
        }
        if (scalesConfig.containsKey("formationBlastScale")) {
            formationBlastScale = Float.parseFloat((String) scalesConfig.get("formationBlastScale"));
        }
        if (scalesConfig.containsKey("policeJeepScale")) {
            policeJeepScale = Float.parseFloat((String) scalesConfig.get("policeJeepScale"));
        }
        if (scalesConfig.containsKey("truckScale")) {
            truckScale = Float.parseFloat((String) scalesConfig.get("truckScale"));
        }
        if (scalesConfig.containsKey("waveCompleteScale")) {
            waveCompleteScale = Float.parseFloat((String) scalesConfig.get("waveCompleteScale"));
        }
        if (scalesConfig.containsKey("armyTruckScale")) {
            armyTruckScale = Float.parseFloat((String) scalesConfig.get("armyTruckScale"));
        }
        if (scalesConfig.containsKey("helicopterScale")) {
            helicopterScale = Float.parseFloat((String) scalesConfig.get("helicopterScale"));
        }
        if (scalesConfig.containsKey("smallBugBotScale")) {
            smallBugBotScale = Float.parseFloat((String) scalesConfig.get("smallBugBotScale"));
        }
        if (scalesConfig.containsKey("robotWithShieldScale")) {
            robotWithShieldScale = Float.parseFloat((String) scalesConfig.get("robotWithShieldScale"));
        }
        if (scalesConfig.containsKey("jellyFishScale")) {
            jellyFishScale = Float.parseFloat((String) scalesConfig.get("jellyFishScale"));
        }
        if (scalesConfig.containsKey("submarine1Scale")) {
            submarine1Scale = Float.parseFloat((String) scalesConfig.get("submarine1Scale"));
        }
        if (scalesConfig.containsKey("submarine2Scale")) {
            submarine2Scale = Float.parseFloat((String) scalesConfig.get("submarine2Scale"));
        }
        if (scalesConfig.containsKey("submarine3Scale")) {
            submarine3Scale = Float.parseFloat((String) scalesConfig.get("submarine3Scale"));
        }
        // vfxScale feeds the fire, standard and additive effect loaders when they are not asked
        // for the GUI scale.
        if (scalesConfig.containsKey("vfxScale")) {
            vfxScale = Float.parseFloat((String) scalesConfig.get("vfxScale"));
        }
        if (scalesConfig.containsKey("waterMineScale")) {
            waterMineScale = Float.parseFloat((String) scalesConfig.get("waterMineScale"));
        }
        if (scalesConfig.containsKey("sensorBombScale")) {
            sensorBombScale = Float.parseFloat((String) scalesConfig.get("sensorBombScale"));
        }
        if (scalesConfig.containsKey("bugBossScale")) {
            bugBossScale = Float.parseFloat((String) scalesConfig.get("bugBossScale"));
        }
        if (scalesConfig.containsKey("jumBossScale")) {
            jumBossScale = Float.parseFloat((String) scalesConfig.get("jumBossScale"));
        }
        if (scalesConfig.containsKey("jumBossWaveScale")) {
            jumBossWaveScale = Float.parseFloat((String) scalesConfig.get("jumBossWaveScale"));
        }
        if (scalesConfig.containsKey("ninjaRoboScale")) {
            ninjaRoboScale = Float.parseFloat((String) scalesConfig.get("ninjaRoboScale"));
        }
        if (scalesConfig.containsKey("motherSpawnerBossScale")) {
            motherSpawnerBossScale = Float.parseFloat((String) scalesConfig.get("motherSpawnerBossScale"));
        }
        if (scalesConfig.containsKey("parachuteScale")) {
            parachuteScale = Float.parseFloat((String) scalesConfig.get("parachuteScale"));
        }
        // playerScale is what the three player-skeleton loaders pass to SkeletonBinary.setScale.
        if (scalesConfig.containsKey("playerScale")) {
            playerScale = Float.parseFloat((String) scalesConfig.get("playerScale"));
        }
        if (scalesConfig.containsKey("powerUpScale")) {
            powerUpScale = Float.parseFloat((String) scalesConfig.get("powerUpScale"));
        }
        if (scalesConfig.containsKey("mothertankBossScale")) {
            mothertankBossScale = Float.parseFloat((String) scalesConfig.get("mothertankBossScale"));
        }
        if (scalesConfig.containsKey("aerialAI")) {
            aerialAI = Float.parseFloat((String) scalesConfig.get("aerialAI"));
        }
        if (scalesConfig.containsKey("motherbotScale")) {
            motherbotScale = Float.parseFloat((String) scalesConfig.get("motherbotScale"));
        }
        if (scalesConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scalesConfig.get("runningBombScale"));
        }
        if (scalesConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scalesConfig.get("runningBombScale"));
        }
        if (scalesConfig.containsKey("antBossScale")) {
            antBossScale = Float.parseFloat((String) scalesConfig.get("antBossScale"));
        }
        if (scalesConfig.containsKey("smasherScale")) {
            smasherScale = Float.parseFloat((String) scalesConfig.get("smasherScale"));
        }
        if (scalesConfig.containsKey("airStrikePlaneScale")) {
            airStrikePlaneScale = Float.parseFloat((String) scalesConfig.get("airStrikePlaneScale"));
        }
        if (scalesConfig.containsKey("explosiveObjectScale")) {
            explosiveObjectScale = Float.parseFloat((String) scalesConfig.get("explosiveObjectScale"));
        }
        if (scalesConfig.containsKey("formationAttackScale")) {
            formationAttackScale = Float.parseFloat((String) scalesConfig.get("formationAttackScale"));
        }
        // The key here is "playerDrone", while the field is playerDroneScale.
        if (scalesConfig.containsKey("playerDrone")) {
            playerDroneScale = Float.parseFloat((String) scalesConfig.get("playerDrone"));
        }
        if (scalesConfig.containsKey("dancingBotScale")) {
            dancingBotScale = Float.parseFloat((String) scalesConfig.get("dancingBotScale"));
        }
        if (scalesConfig.containsKey("switchScale")) {
            switchScale = Float.parseFloat((String) scalesConfig.get("switchScale"));
        }
        if (scalesConfig.containsKey("crawlerScale")) {
            crawlerScale = Float.parseFloat((String) scalesConfig.get("crawlerScale"));
        }
        if (scalesConfig.containsKey("directionScale")) {
            directionScale = Float.parseFloat((String) scalesConfig.get("directionScale"));
        }
        if (scalesConfig.containsKey("wallCrawlerBossScale")) {
            wallCrawlerBossScale = Float.parseFloat((String) scalesConfig.get("wallCrawlerBossScale"));
        }
        if (scalesConfig.containsKey("ariesBossScale")) {
            ariesBossScale = Float.parseFloat((String) scalesConfig.get("ariesBossScale"));
        }
        if (scalesConfig.containsKey("scorpioBossScale")) {
            scorpioBossScale = Float.parseFloat((String) scalesConfig.get("scorpioBossScale"));
        }
        if (scalesConfig.containsKey("sagittariusBossScale")) {
            sagittariusBossScale = Float.parseFloat((String) scalesConfig.get("sagittariusBossScale"));
        }
        if (scalesConfig.containsKey("geminiBossScale")) {
            geminiBossScale = Float.parseFloat((String) scalesConfig.get("geminiBossScale"));
        }
        if (scalesConfig.containsKey("zodiacBossScale")) {
            zodiacBossScale = Float.parseFloat((String) scalesConfig.get("zodiacBossScale"));
        }
        if (scalesConfig.containsKey("wallMachineBossScale")) {
            wallMachineBossScale = Float.parseFloat((String) scalesConfig.get("wallMachineBossScale"));
        }
        if (scalesConfig.containsKey("wallMachineBossSpawnerScale")) {
            wallMachineBossSpawnerScale = Float.parseFloat((String) scalesConfig.get("wallMachineBossSpawnerScale"));
        }
        if (scalesConfig.containsKey("wallMachineBossWeakSpotScale")) {
            wallMachineBossWeakSpotScale = Float.parseFloat((String) scalesConfig.get("wallMachineBossWeakSpotScale"));
        }
        if (scalesConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scalesConfig.get("komodoBossScale"));
        }
        if (scalesConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scalesConfig.get("komodoBossScale"));
        }
        if (scalesConfig.containsKey("giantRoboBossScale")) {
            giantRoboBossScale = Float.parseFloat((String) scalesConfig.get("giantRoboBossScale"));
        }
        if (scalesConfig.containsKey("laserNodeScale")) {
            laserNodeScale = Float.parseFloat((String) scalesConfig.get("laserNodeScale"));
        }
        if (scalesConfig.containsKey("platformScale")) {
            platformScale = Float.parseFloat((String) scalesConfig.get("platformScale"));
        }
        if (scalesConfig.containsKey("collapsingPlatformScale")) {
            collapsingPlatformScale = Float.parseFloat((String) scalesConfig.get("collapsingPlatformScale"));
        }
        if (scalesConfig.containsKey("raftPlatformScale")) {
            raftPlatformScale = Float.parseFloat((String) scalesConfig.get("raftPlatformScale"));
        }
        if (scalesConfig.containsKey("machineGunScale")) {
            machineGunScale = Float.parseFloat((String) scalesConfig.get("machineGunScale"));
        }
        if (scalesConfig.containsKey("crawlerBotScale")) {
            crawlerBotScale = Float.parseFloat((String) scalesConfig.get("crawlerBotScale"));
        }
        if (scalesConfig.containsKey("directionPointerScale")) {
            directionPointerScale = Float.parseFloat((String) scalesConfig.get("directionPointerScale"));
        }
        if (scalesConfig.containsKey("dropPodScale")) {
            dropPodScale = Float.parseFloat((String) scalesConfig.get("dropPodScale"));
        }
        // bombSiteScale is parsed here but left alone by resetReferences, so it keeps its last
        // value across resets.
        if (scalesConfig.containsKey("bombSiteScale")) {
            bombSiteScale = Float.parseFloat((String) scalesConfig.get("bombSiteScale"));
        }
    }

    public static void deallocate() {
        // Nulls vfxSkeleton, fireVfxSkeleton and both enemy-bullet skeletons, without disposing
        // them, before Deallocator runs.
        releaseVfx();
        releaseFireVfx();
        releaseEnemyBullets();
        // Hands this class to Deallocator.deallocate with null and true after the four references
        // above have been cleared.
        Deallocator.deallocate(BitmapCacher.class, null, true);
    }

    public static boolean setFlagValue(boolean value) {
        // Returns the stored value so it can be used inline.
        flagValue = value;
        return value;
    }

    public static void loadShakeSkeleton() {
        if (shakeSkeleton == null) {
            shakeSkeleton = new SkeletonResources("Images/GameObjects/enemies/shakeSkeleton", 1.0F);
        }
    }

    public static ParticleEffect getParticleEffect() {
        // Returns whatever ParticleLoadTask last stored, which may still be loading if the task's
        // cache key is not yet present.
        return loadedParticleEffect;
    }

    public static void loadShootAnims() {
        if (shootAnimsSkeleton == null) {
            // Fixed scale of 1.0. disposeAll disposes it and resetReferences nulls it.
            shootAnimsSkeleton = new SkeletonResources("Images/shootAnims/", 1.0F);
        }
    }

    public static ParticleEffect setParticleEffect(ParticleEffect effect) {
        // Returns the stored effect so ParticleLoadTask can set and use it in one flow.
        loadedParticleEffect = effect;
        return effect;
    }

    public static void loadSideMission() {
        if (sideMissionSkeleton == null) {
            // Loaded once at scale 1.0; both teardown methods clear it.
            sideMissionSkeleton = new SkeletonResources("Images/GUI/SideMission/", 1.0F);
        }
    }

    public static DictionaryKeyValueConcurrent getConcurrentCache() {
        // Read at call time, so callers see the replacement map after resetReferences.
        return concurrentCache;
    }

    /**
     * Loads a 3D model from an internal file on whichever thread runs it, then raises the flag
     * that reports loading has finished.
     */
    public static class ModelLoadTask implements Runnable {
        /**
         * Internal asset path of the model. It must be set before run, because run passes it
         * directly to Gdx.files.getFileHandle.
         */
        public String path;

        /**
         * The model is stored before the flag is raised. If loadModel throws, run ends before
         * setFlagValue and the flag keeps its previous value.
         */
        @Override
        public void run() {
            // Resolves the path as an Internal file and loads it through the shared
            // G3dModelLoader.
            setLoadedModel(getModelLoader().loadModel(Gdx.files.getFileHandle(this.path, Files.FileType.Internal)));
            // Signals completion only after loadedModel has been assigned.
            setFlagValue(true);
        }
    }

    /**
     * Loads a particle effect with its atlas into the shared effect, then marks its key in the
     * concurrent cache.
     */
    public static class ParticleLoadTask implements Runnable {
        /**
         * Internal path of the particle effect file.
         */
        public String particlePath;
        /**
         * Internal path of the image source passed as the second argument to ParticleEffect.load.
         */
        public String atlasPath;
        /**
         * Key written into concurrentCache with value true once loading finishes. It is a long, so
         * it is boxed when put into the map.
         */
        public long cacheKey;

        /**
         * The effect object is published before its files are read, and the cache key is written
         * last, so the key is what tells a caller the effect is ready.
         */
        @Override
        public void run() {
            // Creates the shared effect first, so getParticleEffect returns this new instance
            // during the load.
            setParticleEffect(new ParticleEffect());
            // Both paths are resolved as internal files. If either fails to load, run ends before
            // the cache key is written.
            getParticleEffect().load(Gdx.files.internal(this.particlePath), Gdx.files.internal(this.atlasPath));
            // Marks this task's key as done in the cache map current at this moment.
            getConcurrentCache().put(this.cacheKey, true);
        }
    }

    public static void loadSkinSelect() {
        // No null check: each call builds new ship-select and plane-selector skeletons and
        // replaces the previous references.
        shipSelectSkeleton = new SkeletonResources("Images/GUI/SkinSelect/shipSelectScreen_skeleton", 1.0F);
        planeSelectorSkeleton = new SkeletonResources("Images/GUI/SkinSelect/planeSelector_skeleton", 1.0F);
    }

    public static void collectPngFiles(FileHandle handle, ArrayList list, boolean stripExtension) {
        // Walks the folder depth-first in the order handle.list() returns, recursing into each
        // subdirectory before moving on.
        for (FileHandle child : handle.list()) {
            // Subdirectories are searched in full, so files at any depth are added to the same
            // list.
            if (child.isDirectory()) {
                collectPngFiles(child, list, stripExtension);
            } else if (child.extension().contains("png")) {
                // With stripExtension true, a/b.png is added as a/b; with false, as a/b.png.
                if (stripExtension) {
                    list.add(child.pathWithoutExtension());
                } else {
                    list.add(child.path());
                }
            }
        }
    }

    public static void loadSwitch() {
        // switchScale is read from the "switchScale" key; at 0 the switch skeleton would be built
        // at zero scale.
        if (switchSkeleton == null) {
            switchSkeleton = new SkeletonResources("Images/GameObjects/Switch/", switchScale);
        }
    }

    public static void loadAbilitiesView() {
        // Only the selector skeleton is tested. The two price bitmaps and the info panel are built
        // in the same branch.
        if (abilitiesSelectorSkeleton == null) {
            // scalesConfig must be non-null here. The default "1f" parses as 1.0 because
            // Float.parseFloat accepts a trailing f.
            abilitiesSelectorSkeleton = new SkeletonResources("Images/GUI/abilitiesView/abilitiesSelector_skeleton",
                    Float.parseFloat((String) scalesConfig.getOrDefault("abilityButtonScale", "1f")));
            // Both price bitmaps are loaded together with the selector; disposeAll disposes them
            // and resetReferences nulls them.
            priceButtonBitmap = new Bitmap("Images/GUI/TabbedView/packed/priceButton.png");
            priceButtonPressedBitmap = new Bitmap("Images/GUI/TabbedView/packed/priceButton_pressed.png");
            // The info panel uses the "infoPanelScale" entry, defaulting to 0.9 when the key is
            // absent.
            infoPanelSkeleton = new SkeletonResources("Images/GUI/abilitiesView/infoPanel",
                    Float.parseFloat((String) scalesConfig.getOrDefault("infoPanelScale", "0.9f")));
        }
    }

    public static void loadTrailFrames() {
        // No null check, so each call reloads both arrays. An IOException on the arms frames skips
        // the trail frames for that call.
        try {
            // Arms frames load first; if they throw, trailFrames keeps its old value.
            trailArmFrames = SpriteFrame.loadFrames("Images/GameObjects/Trail/arms");
            trailFrames = SpriteFrame.loadFrames("Images/GameObjects/Trail/trail");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadAbilityPowerUps() {
        // Built once. The scale is read only on the first load, so a changed "abilityScale" takes
        // effect after the field is cleared.
        if (abilityPowerUpsSkeleton == null) {
            // Falls back to 0.2 when "abilityScale" is missing. scalesConfig must be non-null,
            // since getOrDefault is called on it directly.
            abilityPowerUpsSkeleton = new SkeletonResources("Images/GameObjects/abilityPowerUps",
                    Float.parseFloat((String) scalesConfig.getOrDefault("abilityScale", "0.2")));
        }
    }

    public static void loadTutorialFinger() {
        // Fixed scale of 0.2; both teardown methods clear the field.
        if (tutorialFingerSkeleton == null) {
            tutorialFingerSkeleton = new SkeletonResources("Images/GUI/tutorialFinger", 0.2F);
        }
    }

    public static void loadAdditiveVfx(boolean useGuiScale) {
        // The scale is picked before the null check. On a call that finds the skeleton already
        // loaded, the choice has no effect.
        float scale = vfxScale;
        if (useGuiScale) {
            scale = vfxScaleGUI;
        }
        // Whichever scale the first call chose stays until disposeAll or resetReferences nulls the
        // field.
        if (additiveVfxSkeleton == null) {
            additiveVfxSkeleton = new SkeletonResources("Images/GameObjects/AdditiveVFX/", scale);
        }
    }

    public static void loadTutorialPanel() {
        // tutorialPanelScale is read from "tutorialPanelScale"; until then it is 0.
        if (tutorialPanelSkeleton == null) {
            tutorialPanelSkeleton = new SkeletonResources("Images/GUI/Tutorial/Panel/", tutorialPanelScale);
        }
    }

    public static void loadAirstriker() {
        // Uses airStrikePlaneScale from the "airStrikePlaneScale" key.
        if (airstrikerSkeleton == null) {
            airstrikerSkeleton = new SkeletonResources("Images/GameObjects/airstriker", airStrikePlaneScale);
        }
    }

    public static void loadTutorialScene() {
        // tutorialSceneScale is parsed by loadScales, so this must come after it for a non-zero
        // size.
        if (tutorialSceneSkeleton == null) {
            tutorialSceneSkeleton = new SkeletonResources("Images/GUI/Tutorial/Scene/", tutorialSceneScale);
        }
    }

    public static void loadBombSite() {
        // bombSiteScale is not zeroed by resetReferences, so after a reset the skeleton is rebuilt
        // at the last loaded value.
        if (bombSiteSkeleton == null) {
            bombSiteSkeleton = new SkeletonResources("Images/GameObjects/BombSite", bombSiteScale);
        }
    }

    public static void loadVfx(boolean useGuiScale) {
        // Same first-load-wins rule as loadAdditiveVfx: the flag picks vfxScaleGUI over vfxScale,
        // but only for the load that finds vfxSkeleton null.
        float scale = vfxScale;
        if (useGuiScale) {
            scale = vfxScaleGUI;
        }
        // releaseVfx, called from deallocate, nulls this field so the next call can rebuild at a
        // different scale.
        if (vfxSkeleton == null) {
            vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/", scale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }

    public static void loadEnemyBullets(boolean useGuiScale) {
        // There is no null check on the skeletons, so every call creates new enemy-bullet
        // skeletons. Like the other bundle-aware loaders, it requires a current level from
        // LevelInfo.
        if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getId())) {
            String path = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getId()) + "/enemyBullets";
            if (AssetsBundleManager.resolveBundleFile(path).exists()) {
                // When the level's bundle has an enemyBullets folder, two separate
                // SkeletonResources are built from it at bulletsScale.
                enemyBulletsSkeleton = new SkeletonResources(path, bulletsScale);
                // The second copy from the same bundle path goes into enemyBulletsSkeletonLevel;
                // the fallback branches below leave that field unchanged.
                enemyBulletsSkeletonLevel = new SkeletonResources(path, bulletsScale);
            } else {
                // Default bullet set for a level that has a manifest but no enemyBullets folder in
                // its bundle.
                enemyBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/enemyBullets", bulletsScale);
            }
        } else {
            enemyBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/enemyBullets", bulletsScale);
        }
        // The fire-trail frames are loaded only while null, independent of the skeleton rebuild
        // above.
        if (trailFireFrames == null) {
            try {
                Bitmap.setPacking(Bitmap.Packing.NONE);
                // The trails atlas package is loaded under packing NONE before its frames are
                // requested.
                Bitmap.loadAtlasPackage("Images/trails/package");
                // Loads the fire-trail animation frames from the trails folder; an IOException
                // leaves trailFireFrames null for a retry on the next call.
                trailFireFrames = SpriteFrame.loadFrames("Images\\trails\\animated\\fireTrail\\fireTrail");
                Bitmap.resetPacking();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadWarningScreen() {
        // Fixed scale of 1.0, loaded once until disposeAll clears it.
        if (warningScreenSkeleton == null) {
            warningScreenSkeleton = new SkeletonResources("Images/GUI/GamePlayView/warningScreen", 1.0F);
        }
    }

    public static void loadChaserDrone() {
        // Uses playerDroneScale from the "playerDrone" key, like the other drone loaders.
        if (chaserDroneSkeleton == null) {
            chaserDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Chaser", playerDroneScale);
        }
    }

    public static void loadCurrencyIcons() {
        // Each icon is fetched from GUIData by currency code and stored as a plain reference.
        // releaseCurrencyIcons only nulls them, while disposeAll disposes them.
        usdPriceIcon = GUIData.getCurrencyIcon("USD");
        rcPriceIcon = GUIData.getCurrencyIcon("RC");
        pcPriceIcon = GUIData.getCurrencyIcon("PC");
        timePriceIcon = GUIData.getCurrencyIcon("time");
    }

    public static void loadCoinFrames() {
        // Loaded once; an IOException leaves coinFrames null so the next call retries.
        if (coinFrames == null) {
            try {
                coinFrames = SpriteFrame.loadFrames("Images/GameObjects/coinSprites/coin");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean listPngAssets(String path, ArrayList list, boolean stripExtension) {
        // The extracted bundle copy under assets_bundles_extracted, in local storage, wins when it
        // exists. For example, Images/lasers/animated is read from local
        // assets_bundles_extracted/Images/lasers/animated when present, otherwise from internal
        // assets.
        if (Gdx.files.local("assets_bundles_extracted/" + path).exists()) {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + path), list, stripExtension);
        } else {
            collectPngFiles(Gdx.files.internal(path), list, stripExtension);
        }
        // Both branches reach this return, so the result is false on every normal exit; callers
        // get the file list through the list argument.
        return false;
    }

    public static void loadConfetti() {
        // The confetti atlas package is loaded on every call, before the per-array null checks.
        Bitmap.loadAtlasPackage("Images/Confetti/package");
        // One try covers all thirteen loads, so an IOException stops the sequence and leaves the
        // later arrays null for the next call.
        try {
            // Each array has its own guard, so a retry loads only the arrays still null.
            if (confettiOrangeFrames == null) {
                confettiOrangeFrames = SpriteFrame.loadFrames("Images/Confetti/circle/orange/orange");
            }
            if (confettiRedFrames == null) {
                confettiRedFrames = SpriteFrame.loadFrames("Images/Confetti/circle/red/red");
            }
            if (confettiYellowFrames == null) {
                confettiYellowFrames = SpriteFrame.loadFrames("Images/Confetti/circle/yellow/yellow");
            }
            if (confettiBlueFrames == null) {
                confettiBlueFrames = SpriteFrame.loadFrames("Images/Confetti/square/blue/blue");
            }
            if (confettiGreenFrames == null) {
                confettiGreenFrames = SpriteFrame.loadFrames("Images/Confetti/square/green/green");
            }
            if (confettiPinkFrames == null) {
                confettiPinkFrames = SpriteFrame.loadFrames("Images/Confetti/square/pink/pink");
            }
            if (confettiSquareOrangeFrames == null) {
                confettiSquareOrangeFrames = SpriteFrame.loadFrames("Images/Confetti/square/orange/orange");
            }
            if (confettiSquareRedFrames == null) {
                confettiSquareRedFrames = SpriteFrame.loadFrames("Images/Confetti/square/red/red");
            }
            if (confettiGroupFrames == null) {
                confettiGroupFrames = SpriteFrame.loadFrames("Images/Confetti/group/group");
            }
            if (confettiSparkleFrames == null) {
                confettiSparkleFrames = SpriteFrame.loadFrames("Images/Confetti/sparkle/sparkle");
            }
            if (confettiWhiteFrames == null) {
                confettiWhiteFrames = SpriteFrame.loadFrames("Images/Confetti/circle/white/white");
            }
            if (confettiShortFrames == null) {
                confettiShortFrames = SpriteFrame.loadFrames("Images/Confetti/short/short");
            }
            if (confettiPurpleFrames == null) {
                confettiPurpleFrames = SpriteFrame.loadFrames("Images/Confetti/square/purple/purple");
            }
        } catch (IOException e) {
            // The failure is only printed; arrays loaded before the exception keep their values.
            e.printStackTrace();
        }
    }

    public static void releaseEnemyBullets() {
        // Drops both enemy-bullet references without disposing them; deallocate calls this before
        // handing off to Deallocator.
        enemyBulletsSkeleton = null;
        enemyBulletsSkeletonLevel = null;
    }

    public static void loadDirection() {
        // directionScale comes from "directionScale"; loadPlayerBullets calls this loader too.
        if (directionSkeleton == null) {
            directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/", directionScale);
        }
    }

    public static void disposeBitmaps() {
        // rewardBitmap is the only guard for all fifteen bitmaps, so when it is set the other
        // fourteen must be set as well, since they are disposed without their own checks.
        if (rewardBitmap != null) {
            rewardBitmap.dispose();
            rewardFillBitmap.dispose();
            rewardOutlineBitmap.dispose();
            rewardPressedBitmap.dispose();
            rewardPressedFillBitmap.dispose();
            rewardPressedOutlineBitmap.dispose();
            rewardGlowOutlineBitmap.dispose();
            rewardTailBitmap.dispose();
            rewardTailFillBitmap.dispose();
            towerBitmap.dispose();
            towerPressedBitmap.dispose();
            hatchBitmap.dispose();
            hatchPressedBitmap.dispose();
            hatchFillBitmap.dispose();
            ammoIconBitmap.dispose();
        }
        // All fifteen fields are nulled whether or not the dispose branch ran.
        rewardBitmap = null;
        rewardFillBitmap = null;
        rewardOutlineBitmap = null;
        rewardPressedBitmap = null;
        rewardPressedFillBitmap = null;
        rewardPressedOutlineBitmap = null;
        rewardGlowOutlineBitmap = null;
        rewardTailBitmap = null;
        rewardTailFillBitmap = null;
        towerBitmap = null;
        towerPressedBitmap = null;
        hatchBitmap = null;
        hatchPressedBitmap = null;
        hatchFillBitmap = null;
        ammoIconBitmap = null;
    }

    public static void loadArmyTruck() {
        // armyTruckScale is parsed from "armyTruckScale"; both teardown methods clear the field.
        if (armyTruckSkeleton == null) {
            armyTruckSkeleton = new SkeletonResources("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    public static void releaseFireVfx() {
        // Only drops the reference, without disposing; deallocate calls it so the next loadFireVfx
        // rebuilds.
        fireVfxSkeleton = null;
    }

    public static void loadHelicopter() {
        // helicopterScale comes from "helicopterScale" and is zeroed by resetReferences like the
        // skeleton field.
        if (helicopterSkeleton == null) {
            helicopterSkeleton = new SkeletonResources("Images/GameObjects/enemies/helicopter/", helicopterScale);
        }
    }

    public static void disposePlayerSkeleton() {
        // Disposing the shared player skeleton lets the next loadPlayerSkeleton,
        // loadPlayerSkeletonMax or loadPlayerSkeletonWater rebuild it for the current skin id.
        if (playerSkeleton != null) {
            playerSkeleton.dispose();
        }
        // Nulled even when it was already null, so the next player loader always starts from the
        // empty state.
        playerSkeleton = null;
    }

    public static void loadMotherBot() {
        // Scale comes from motherbotScale, whose key in Scales.csv is "motherbotScale".
        if (motherBotSkeleton == null) {
            motherBotSkeleton = new SkeletonResources("Images/GameObjects/enemies/motherBot/", motherbotScale);
        }
    }

    public static void releaseVfx() {
        // Drops only the reference; the skeleton is not disposed here.
        vfxSkeleton = null;
    }

    public static void loadTank1() {
        // tank1Scale must be loaded first; otherwise the t1 skeleton is built at scale 0.
        if (tank1Skeleton == null) {
            tank1Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t1/", tank1Scale);
        }
    }

    public static void disposeTankBitmaps() {
        // wallMachineBossBitmap guards the group: when it is set, the next ten bitmaps must also
        // be set, since they are disposed without checks, while vfxIconPressedBitmap,
        // laserNodeBitmap and laserTipBitmap have their own null checks.
        if (wallMachineBossBitmap != null) {
            wallMachineBossBitmap.dispose();
            wallMachineBossCoreBitmap.dispose();
            wallMachineBossArmBitmap.dispose();
            wallMachineBossWeakSpotBitmap.dispose();
            wallMachineBossEmitterBitmap.dispose();
            wallMachineBossCannonBitmap.dispose();
            barrierPriceBitmap.dispose();
            barrierPricePressedBitmap.dispose();
            shieldPriceBitmap.dispose();
            shieldPricePressedBitmap.dispose();
            vfxIconBitmap.dispose();
            // These last three may be absent even when the rest of the group is loaded.
            if (vfxIconPressedBitmap != null) {
                vfxIconPressedBitmap.dispose();
            }
            if (laserNodeBitmap != null) {
                laserNodeBitmap.dispose();
            }
            if (laserTipBitmap != null) {
                laserTipBitmap.dispose();
            }
        }
        // All fourteen fields are nulled whether or not the dispose branch ran.
        wallMachineBossBitmap = null;
        wallMachineBossCoreBitmap = null;
        wallMachineBossArmBitmap = null;
        wallMachineBossWeakSpotBitmap = null;
        wallMachineBossEmitterBitmap = null;
        wallMachineBossCannonBitmap = null;
        barrierPriceBitmap = null;
        barrierPricePressedBitmap = null;
        shieldPriceBitmap = null;
        shieldPricePressedBitmap = null;
        vfxIconBitmap = null;
        vfxIconPressedBitmap = null;
        laserNodeBitmap = null;
        laserTipBitmap = null;
    }

    public static void loadTank3() {
        // Uses tank3Scale from "tank3Scale"; disposeAll and resetReferences both clear the field.
        if (tank3Skeleton == null) {
            tank3Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t3/", tank3Scale);
        }
    }

    public static void releaseCurrencyIcons() {
        // Drops the four currency references without disposing them, unlike disposeAll, which
        // disposes each icon before nulling it.
        usdPriceIcon = null;
        rcPriceIcon = null;
        pcPriceIcon = null;
        timePriceIcon = null;
    }

    public static void loadTank4() {
        // Uses tank4Scale from "tank4Scale"; loaded once until a teardown clears it.
        if (tank4Skeleton == null) {
            tank4Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t4/", tank4Scale);
        }
    }

    public static void loadSubmarine2() {
        // submarine2Scale is read from "submarine2Scale"; the skeleton is cached until disposeAll
        // or resetReferences nulls it.
        if (submarine2Skeleton == null) {
            submarine2Skeleton = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine2/", submarine2Scale);
        }
    }
}
