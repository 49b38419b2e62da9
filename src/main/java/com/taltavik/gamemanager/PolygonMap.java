/*
 * Loads a level from map files and runs it. load parses the entity blocks of each file into
 * key/value dictionaries, and createEntities turns each one into a collider, path, decoration,
 * light or creator-built object. buildGrid then links these objects and places static decorations,
 * colliders and game objects into grid cells. Each frame, updateEntities derives update, sound,
 * remove and paint rects from the camera and updates entities inside the update rect. Entities
 * inside the paint rect go into activeEntities and globalEntities, deduplicated through UID slot
 * tables and sorted by draw order for paintEntities. Name lookups, rects and cell id arrays are
 * static, shared through the instance field, and released by disposeStatic and dispose3.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimationMoving;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.gamemanager.decorations.DecorationTimelineFX;
import com.taltavik.gamemanager.decorations.DecorationTimelineFXMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIDecoImages;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimCharacterSkin;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimPlayerClip;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImagePlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageRecommendedGun;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageSelectionPanel;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateCost;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateNumber;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextInGameRank;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextItemInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextLootCrateRemainingTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerStaminaNum;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextRCOfSelectedItem;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaCompletionTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaStatus;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextWeaponParts;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.customDecorations.LowGadgetIndicator;
import com.taltavik.newgameproject.menu.customDecorations.VeryLowIndicator;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.BinaryFileReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.FileReader;
import com.taltavik.platform.HashSet;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;

import java.util.Collections;
import java.util.Set;

/**
 * Only one map is reachable at a time, through the static instance field. createInstance replaces
 * it, and disposeStatic and resetStatic clear it, so code holding an older PolygonMap keeps a map
 * the rest of the game no longer reads.
 */
public class PolygonMap {
    /**
     * Returns the map last made by createInstance, or null before the first call and after
     * resetStatic or disposeStatic have run.
     */
    public static PolygonMap getInstance() {
        return instance;
    }
    /**
     * Maps a map entry's name to the entity built for it (images, texts, animations, polygons,
     * static lights). A later entry with the same name replaces the earlier one, because every
     * creator uses put. initCollections gives it a new dictionary each load.
     */
    public static DictionaryKeyValue entityMap;
    /**
     * Only emptied here: disposeStatic clears each spawner's firedBullets list before dropping it,
     * then clears and drops the dictionary itself.
     */
    public static DictionaryKeyValue bulletSpawners;
    public static DictionaryKeyValue waveMap;
    /**
     * entityMap and waveMap under the names other parts of the game read; always the same
     * dictionaries as entityMap and waveMap.
     */
    public static DictionaryKeyValue entitiesByName, entityByName, switchesByName, waves;
    /**
     * Both dictionaries are handed to ChildParentManager, WaveManager and Wave in buildGrid, and
     * disposeStatic casts every value in them to GameObject before deallocating it.
     */
    public static DictionaryKeyValue gameObjectMap;
    public static DictionaryKeyValue spawnPointMap;
    /**
     * updateRect, soundRect, objectRemoveRect and bulletRemoveRect are rebuilt from the camera
     * rect at the start of each updateEntities, each scaled by its own factor. The entities that
     * go through the update step are chosen by updateRect.
     */
    public static Rect updateRect;
    public static Rect soundRect;
    public static Rect objectRemoveRect;
    public static Rect bulletRemoveRect;
    /**
     * Holds the message of the last exception caught by loadEntityDefinitions,
     * loadEntityDefinitionsByName, loadBitmap or loadFont. Only resetStatic clears it, so a value
     * may date from an earlier load.
     */
    public static String lastErrorMessage;
    /**
     * Cell ids under the camera, refreshed each update by grid.getCellIDsForCamera.
     * getEnemiesInView, getEnemiesInRectExcluding, getEnemiesInPaintRect and getNearestEnemy scan
     * these cells, while the findNearestEnemy variants scan targetCellIds and skip ids outside the
     * grid.
     */
    public static int[] visibleCellIds;
    public static int[] targetCellIds;
    public static int[] paintCellIds;
    public static GUIButtonAbstract focusedButton;
    /**
     * Recreated empty by initCollections and resetStatic; disposeStatic deallocates each
     * GUIDataBarUpgradable in it and then drops the list.
     */
    public static ArrayList dataBars;
    /**
     * Per-frame guard so a special entity found in several target cells is updated only once;
     * updateEntities clears it after the special-entity pass.
     */
    public DictionaryKeyValue updatedIds = new DictionaryKeyValue();
    /**
     * Offset between screen and GUI space: getButtonAt adds it to touch coordinates, and
     * paintGuiEntities passes it to each entity's paint. resetStatic sets it back to its fixed
     * starting value.
     */
    public static Point cameraOffset;
    /**
     * Rect against which painting is decided: entities whose bounds lie inside it become active.
     * The enemy queries also use it, testing entity positions rather than bounds.
     */
    public static Rect paintRect;
    /** soundRect, the rect inside which entities are heard, under the name moving decorations read. */
    public static Rect visibleRect;
    /** The camera's view rect (CameraController.camera), refreshed every update. */
    public static Rect cameraRect;


    public static PolygonMap instance;

    /**
     * Zeroed by resetCounters, which runs at the end of load and at the start of every
     * paintMessageQueue.
     */
    public static int totalCount, updateCount;
    public static float timeScale;
    public static int spawnCount;
    public static int killCount;
    public static int hitCount;
    /**
     * lastEntityCount is the size of activeEntities after the last update, after GUI entities were
     * moved out. totalEntityCount is the count of active plus global entities taken at the start
     * of paintEntities.
     */
    public int lastEntityCount;
    public int totalEntityCount;



    /**
     * Selects several code paths. For 101: decorations go to staticDecorations, images and
     * polygons are built with DEFAULT packing, additive objects are added and particle effects are
     * cleared each update. For 102: bundle loading and progress updates are skipped.
     */
    public int mapId;
    /**
     * Reset to zero at the start of each updateEntities.
     */
    public int activeCount;

    /**
     * Per-frame membership table for activeEntities, with 10000 slots indexed by UID % 10000. A
     * slot holding -1 is free; otherwise it holds the UID already added this frame, and
     * addActiveEntity adds nothing more for that slot. Example: UID 10042 and UID 42 both use slot
     * 42.
     */
    public int[] entityUidSlots;
    public Set entityNameSet;
    public int globalEntityCount = 0;
    /**
     * Same slot scheme as entityUidSlots, but for globalEntities, so an entity flagged
     * isGlobalEntity is tracked separately from the active ones.
     */
    public int[] globalUidSlots;
    public Set visibleSet;
    /**
     * Polygon map of the grid cell last searched by a getPolygonAt method; each of those calls
     * overwrites it.
     */
    public DictionaryKeyValue cellPolygons;
    /**
     * Cleared at the start of every update.
     */
    public ArrayList overlayEntities;
    public HashSet entityNames;
    public HashSet trackedIds;
    /**
     * Scratch state for findNearestCandidate: UID to target object, plus the same UIDs in
     * insertion order so one can be picked by index. Both are cleared at the start of each call.
     */
    public DictionaryKeyValue candidateTargets;
    public ArrayList candidateIds;
    /**
     * When true, createDecorationImage skips images whose z position is 18 or more. load always
     * sets it false, and nothing in this class sets it true.
     */
    public boolean layerFilterEnabled;


    /**
     * Bitmaps keyed by file name without folder or ".png". They are filled by initMap from
     * preloaded assets and by loadBitmap on demand, and dispose3 disposes every one of them.
     */
    public DictionaryKeyValue bitmaps;
    public DictionaryKeyValue fonts;
    public DictionaryKeyValue skeletonResources;
    /**
     * Entities that go through the per-frame update loop. updateEntities walks them with an
     * Iterator over getList, removes finished ones through that iterator and calls flush once the
     * frame's work is done.
     */
    public LinkedList entities;
    public LinkedList guiButtons;
    public ArrayList collisionPolys;
    public ArrayList pendingEntities;
    /**
     * Game objects placed into grid cells by buildGrid. updateEntities removes an entity's game
     * object from it when that entity is removed.
     */
    public ArrayList gameObjectList;
    /**
     * Entities drawn in screen space. Each update rebuilds this list from active entities flagged
     * isGUIEntity (except on map 101), and paintGui empties it after drawing.
     */
    public ArrayList guiEntities;
    public ArrayList enemies;
    /**
     * Entities placed into grid cells once by buildGrid and picked up each frame through the paint
     * cells instead of the update loop. Moving animations and timeline effects are put in both
     * this list and entities.
     */
    public ArrayList staticDecorations;
    /**
     * PathWay objects from PATH entries, keyed by their name; buildGrid registers them all with
     * PathWay.
     */
    public DictionaryKeyValue paths;
    public ArrayList activeEntities;
    public ArrayList globalEntities;

    public ArrayList cachedPaintEntities;

    /**
     * Attributes of the MAPINFO entry once parseMapInfo has run, and empty before that.
     * createEntities reads levelType, cashMultiplier and xpMultiplier from it.
     */
    public DictionaryKeyValue mapInfo = new DictionaryKeyValue();

    /**
     * The files passed to load, without a leading "/" and without anything from the first "|" on.
     */
    public String[] mapFiles;
    /**
     * fileName with its dots removed, for example "level1.map" becomes "level1map". loadBitmap
     * appends it as a suffix to keys whose image is not found.
     */
    public String mapKey;
    /**
     * Folder name inserted between the map file's directory and an asset's name when bitmap, font
     * and skeleton paths are built.
     */
    public String assetFolder;
    public Grid grid;
    /**
     * Subtracted from world positions when painting. parseMapInfo sets it to the top-left of the
     * map bounds.
     */
    public Point cameraPosition;
    public Point cameraTarget;
    /**
     * A very large rect until a MAPINFO entry replaces it. buildGrid sizes the grid from it and
     * places only static decorations whose bounds lie inside it.
     */
    public Rect mapBounds;
    public MessageQueue messageQueue;
    public ArrayList scrollableButtons;

    /**
     * Set before dispose3 releases anything, so a nested call made while disposal is running
     * returns at once.
     */
    public boolean isDisposed = false;

    /**
     * Tears down shared static state in a fixed order: bullet spawners, texture atlases, every
     * entity, wave, game object and spawn point, the rects, the focused button and the data bars.
     * The instance's own resources are released last through dispose3.
     */
    public static void disposeStatic() {
        if (bulletSpawners != null) {
            Iterator i = bulletSpawners.keyIterator();
            while (i.hasNext()) {
                Object key = i.next();
                // Each spawner's firedBullets list is emptied before its field is nulled, so any
                // other reference to that list also sees it empty.
                if (((BulletSpawner) bulletSpawners.get(key)).firedBullets != null) {

                    ((BulletSpawner) bulletSpawners.get(key)).firedBullets.clear();
                }

                ((BulletSpawner) bulletSpawners.get(key)).firedBullets = null;
            }
            bulletSpawners.clear();
        }
        bulletSpawners = null;
        Bitmap.disposeAtlases();
        if (entityMap != null) {
            Iterator i = entityMap.keyIterator();
            while (i.hasNext()) {
                Object key = i.next();
                if (entityMap.get(key) != null) {
                    ((Entity) entityMap.get(key))._deallocateClass();
                }
            }
            entityMap.clear();
        }
        // All four names point to one dictionary, so they are nulled together; otherwise the old
        // dictionary would stay reachable through an alias.
        entityMap = entitiesByName = entityByName = switchesByName = null;
        if (waveMap != null) {
            Iterator i = waveMap.keyIterator();
            while (i.hasNext()) {
                Object key = i.next();
                if (waveMap.get(key) != null) {
                    ((Wave) waveMap.get(key))._deallocateClass();
                }
            }
            waveMap.clear();
        }
        waveMap = waves = null;
        if (gameObjectMap != null) {
            Iterator i = gameObjectMap.keyIterator();
            while (i.hasNext()) {
                Object key = i.next();
                if (gameObjectMap.get(key) != null) {
                    ((GameObject) gameObjectMap.get(key))._deallocateClass();
                }
            }
            gameObjectMap.clear();
        }
        gameObjectMap = null;
        if (spawnPointMap != null) {
            Iterator i = spawnPointMap.keyIterator();
            while (i.hasNext()) {
                Object key = i.next();
                if (spawnPointMap.get(key) != null) {
                    ((GameObject) spawnPointMap.get(key))._deallocateClass();
                }
            }
            spawnPointMap.clear();
        }
        spawnPointMap = null;
        if (updateRect != null) {
            updateRect.dispose();
        }
        updateRect = null;
        if (soundRect != null) {
            soundRect.dispose();
        }
        // soundRect and visibleRect are one object, so it is disposed once and both names are
        // dropped.
        soundRect = visibleRect = null;
        if (objectRemoveRect != null) {
            objectRemoveRect.dispose();
        }
        objectRemoveRect = null;
        if (bulletRemoveRect != null) {
            bulletRemoveRect.dispose();
        }
        bulletRemoveRect = null;
        if (PolygonMap.paintRect != null) {
            PolygonMap.paintRect.dispose();
        }
        PolygonMap.paintRect = null;
        PolygonMap.visibleCellIds = null;
        PolygonMap.targetCellIds = null;
        PolygonMap.paintCellIds = null;
        if (PolygonMap.focusedButton != null) {
            PolygonMap.focusedButton._deallocateClass();
        }
        PolygonMap.focusedButton = null;

        if (PolygonMap.dataBars != null) {
            for (int i = 0; i < PolygonMap.dataBars.size(); i++) {
                if (PolygonMap.dataBars.get(i) != null) {
                    ((GUIDataBarUpgradable) PolygonMap.dataBars.get(i))._deallocateClass();
                }
            }
            PolygonMap.dataBars.clear();
        }
        PolygonMap.dataBars = null;
        // The instance goes last. dispose3 only touches instance fields, so the static
        // dictionaries above have already been deallocated by then.
        if (instance != null) {
            instance.dispose3();
        }
        instance = null;
    }

    /**
     * Drops the static references without disposing or deallocating anything, unlike
     * disposeStatic. It also gives a fresh empty dataBars list, restores cameraOffset and leaves
     * bulletSpawners as they are.
     */
    public static void resetStatic() {
        entityMap = entitiesByName = entityByName = switchesByName = null;
        waveMap = waves = null;
        gameObjectMap = null;
        spawnPointMap = null;
        updateRect = null;
        soundRect = visibleRect = null;
        objectRemoveRect = null;
        bulletRemoveRect = null;
        paintRect = null;
        lastErrorMessage = null;
        visibleCellIds = null;
        targetCellIds = null;
        paintCellIds = null;
        focusedButton = null;
        dataBars = new ArrayList<>();
        cameraOffset = new Point(-2713.0f, -737.0f, 0.0f);


        instance = null;

    }

    /**
     * Zeroes the shared frame counters and timeScale; load calls it after a map is built, and
     * paintMessageQueue calls it every paint.
     */
    public static void resetCounters() {
        totalCount = 0;
        updateCount = 0;
        timeScale = 0;
        spawnCount = 0;
        killCount = 0;
        hitCount = 0;
    }

    /**
     * Replaces the shared instance without disposing the previous one; call disposeStatic first if
     * the old map's resources must be released.
     */
    public static PolygonMap createInstance() {
        instance = new PolygonMap();
        return instance;
    }

    // used to create decorationImage from dictionaryKeyValue
    public DecorationImage createDecorationImage(DictionaryKeyValue entityInfo) {
        // On map 101 the bitmap packing mode is switched to DEFAULT while this image loads;
        // resetPacking near the end restores it.
        if (mapId == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }

        String name;
        name = (String) entityInfo.get("name");
        DecorationImage entity;
        EntityMapInfo info = new EntityMapInfo();
        info.loadFromMap(this, entityInfo);

        // With victory disabled, images whose name contains "cloud" on a map path containing
        // "LevelSelectScreen" are not built at all.
        if (com.taltavik.newgameproject.Game.isVictoryDisabled && info.mapPath.contains("LevelSelectScreen") && name.contains("cloud"))
            return null;

        // forceVisible entries are always rejected here. With the layer filter on, any image at z
        // 18 or beyond is also rejected, so an image at z 18 is skipped and one at z 17.5 is kept.
        if (info.forceVisible || (this.layerFilterEnabled && info.position[2] >= 18)) {
            return null;
        }

        // showWhen builds the image only if Storage holds a value for the named key, and hideWhen
        // only if it holds none. An entry may carry both, and then both must pass.
        if (info.attributes.containsKey("showWhen")) {
            String sKey = (String) info.attributes.get("showWhen");
            if (Storage.getString(sKey, null) == null) {
                Debug.log(name + " not initializing because storage doesn't have the key " + sKey);
                return null;
            }
        }

        if (info.attributes.containsKey("hideWhen")) {
            String sKey = (String) info.attributes.get("hideWhen");
            if (Storage.getString(sKey, null) != null) {
                Debug.log(name + " not initializing because storage have the key " + sKey);
                return null;
            }
        }

        // A specialised subclass is tried first. Without one, entries from files marked as GUI in
        // load (isGUIEntity set by loadEntityDefinitions) become GUIDecoImages, and all others
        // become plain DecorationImage.
        entity = pickDecorationImageType(info);
        if (entity == null) {
            if (!info.extra.containsKey("isGUIEntity")) {
                entity = new DecorationImage(info);
            } else {
                entity = new GUIDecoImages(info);
            }
        }
        // Registered by name before list placement, so a duplicate name replaces the earlier image
        // in entityMap while both stay in their lists.
        entityMap.put(name, entity);

        // Goes to entities, and is updated each frame, unless the map is 101 or the path contains
        // "LevelSelectScreen" and the name lacks "panel"; those go to staticDecorations. Example:
        // on map 5 with a LevelSelectScreen path, "panel_3" goes to entities and "cloud1" to
        // staticDecorations.
        if (mapId != 101 && (!info.mapPath.contains("LevelSelectScreen") || name.contains("panel"))) {
            this.entities.add(entity);
        } else {
            this.staticDecorations.add(entity);
        }

        Bitmap.resetPacking();
        return entity;
    }

    /**
     * The first match wins, checking the name before the data attribute; a missing data attribute
     * reads as "". Example: data "itemInfo_low" gives DecorationImagePlayerInfo, because that
     * check comes before the "low" one.
     */
    public final DecorationImage pickDecorationImageType(EntityMapInfo info) {

        if (info.name.contains("TextBoxForSideMissions"))
            return new TextShowingPlayerSideMission(info);
        else if (info.name.contains("GoldRewardsForSurvival"))
            return new GoldRewardsForSurvival(info);
        else if (((String) info.attributes.getOrDefault("data", "")).contains("playerInfo") || ((String) info.attributes.getOrDefault("data", "")).contains("itemInfo"))
            return new DecorationImagePlayerInfo(info);
        else if (((String) info.attributes.getOrDefault("data", "")).contains("adDownload"))
            return new DecorationImageADDOWNLOAD(info);
        else if (((String) info.attributes.getOrDefault("data", "")).contains("selectionPanel"))
            return new DecorationImageSelectionPanel(info);
        else if (info.name.contains("panel") && info.attributes.containsKey("levelName"))
            return new LevelSelectAreaImage(info);
        else if (info.attributes.containsKey("data")) {
            // Reached only when data exists and no earlier rule matched; data without any of these
            // three substrings still returns null.
            if (((String) info.attributes.get("data")).contains("recommeded")) {
                return new DecorationImageRecommendedGun(info);
            } else if (((String) info.attributes.get("data")).contains("veryLow")) {
                return new VeryLowIndicator(info);
            } else if (((String) info.attributes.get("data")).contains("low")) {
                return new LowGadgetIndicator(info);
            }
        }
        // Null makes createDecorationImage fall back to the plain or GUI image class.
        return null;
    }

    // used to create decorationText from dictionaryKeyValue
    public final DecorationText createDecorationText(DictionaryKeyValue entityInfo) {

        // Texts go through no show, hide or layer filters and are never null. They go to entities,
        // or to staticDecorations on map 101, and are registered in entityMap under info.name.
        EntityMapInfo info = new EntityMapInfo();
        DecorationText txt;
        info.loadFromMap(this, entityInfo);
        String name = info.name;
        txt = pickDecorationTextType(info);

        if (txt == null) txt = new DecorationText(info);

        if (mapId != 101) {
            this.entities.add(txt);
        } else {
            this.staticDecorations.add(txt);
        }

        entityMap.put(name, txt);
        return txt;
    }

    public final DecorationText pickDecorationTextType(EntityMapInfo info) {
        // The first seven values must match exactly, "itemRC" matches ignoring case, and the rest
        // match as substrings. Order decides overlaps: "playerInfoLevelName" contains both
        // "playerInfo" and "levelName" and gives DecorationTextPlayerInfo.
        String dataStr = (String) info.attributes.getOrDefault("data", "");

        if (dataStr.equals("staminaStatusText")) {
            return new DecorationTextStaminaStatus(info);
        } else if (dataStr.equals("noOfStaminaText")) {
            return new DecorationTextPlayerStaminaNum(info);
        } else if (dataStr.equals("weaponPartOfSelectedItem")) {
            return new DecorationTextWeaponParts(info);
        } else if (dataStr.equals("staminaBarCompletionTime")) {
            return new DecorationTextStaminaCompletionTime(info);
        } else if (dataStr.equals("lootCrateRemainingTime")) {
            return new DecorationTextLootCrateRemainingTime(info);
        } else if (dataStr.equals("crateCost")) {
            return new DecorationTextCrateCost(info);
        } else if (dataStr.equals("crateNumber")) {
            return new DecorationTextCrateNumber(info);
        } else if (dataStr.toUpperCase().equals("itemRC".toUpperCase())) {
            return new DecorationTextRCOfSelectedItem(info);
        } else if (dataStr.contains("playerInfo")) {
            return new DecorationTextPlayerInfo(info);
        } else if (dataStr.contains("itemInfo")) {
            return new DecorationTextItemInfo(info);
        } else if (dataStr.contains("unlockRankInfo") || dataStr.contains("itemPriceAndUnlockRank") || dataStr.contains("itemPriceAndPurchaseInfo") || dataStr.contains("itemSpeedBuild")) {
            return new DecorationTextUnlockInfo(info);
        } else if (dataStr.contains("inGameRank") || dataStr.contains("levelName"))
            return new DecorationTextInGameRank(info);

        // Null makes createDecorationText build a plain DecorationText.
        return null;

    }

    public Rect getMapBounds() {
        return this.mapBounds;
    }

    /**
     * Returns the live EnemyCustomAnim objects in the visible cells whose left or right edge lies
     * within the camera's horizontal span; vertical position is not tested. Example: with the
     * camera spanning 0 to 1280, an enemy with left -50 and right 30 is included because its right
     * edge is inside.
     */
    public ArrayList getEnemiesInView() {
        ArrayList result = new ArrayList();
        int i;
        i = 0;
        while (i < visibleCellIds.length) {

            GridCell cell = this.grid.getCell(visibleCellIds[i]);
            DictionaryKeyValue tm = cell.getTargetableMap();
            Iterator iterator = tm.keyIterator();
            while (iterator.hasNext()) {
                Integer objKey = (Integer) iterator.next();
                Entity obj = (GameObject) tm.get(objKey);

                // contains keeps an enemy that sits in several visible cells from being added more
                // than once.
                if (obj instanceof EnemyCustomAnim && !result.contains(obj) && ((obj.left >= CameraController.getLeft() && obj.left <= CameraController.getRight()) || (obj.right >= CameraController.getLeft() && obj.right <= CameraController.getRight())) && obj.currentHP > 0) {
                    result.add(tm.get(objKey));
                }
            }
            ++i;
        }
        return result;
    }
    /**
     * Lists live EnemyCustomAnim objects in the visible cells whose position is inside paintRect.
     * Immune enemies, enemies in enemiesToExclude and enemies with isExcluded set are left out;
     * duplicates across cells are skipped with contains.
     */
    public ArrayList getEnemiesInRectExcluding(ArrayList enemiesToExclude) {
        ArrayList result = new ArrayList();
        int i;
        i = 0;
        while (i < PolygonMap.visibleCellIds.length) {
            GridCell cell = this.grid.getCell(PolygonMap.visibleCellIds[i]);
            DictionaryKeyValue tm = cell.getTargetableMap();
            Iterator iterator = tm.keyIterator();
            while (iterator.hasNext()) {
                Integer objKey = (Integer) iterator.next();
                GameObject obj = (GameObject) tm.get(objKey);
                if (obj instanceof EnemyCustomAnim && !result.contains(obj) && obj.isPositionInsideRect(PolygonMap.paintRect) && obj.currentHP > 0 && !obj.isImmune &&
                        !enemiesToExclude.contains(obj) && !((EnemyCustomAnim) obj).isExcluded)
                    result.add(tm.get(objKey));
            }
            ++i;
        }
        return result;
    }
    /**
     * Same filter as getEnemiesInRectExcluding, but tested against paintRect inflated by
     * extraSpace for the duration of the scan.
     */
    public ArrayList getEnemiesInPaintRect(ArrayList enemiesToExclude, float extraSpace) {
        ArrayList result = new ArrayList();
        int i;

        // The paint rect is shared static state, so its size and position are saved here and put
        // back before returning.
        float originalWidth = PolygonMap.paintRect.getWidth();
        float originalHeight = PolygonMap.paintRect.getHeight();
        float originalLeft = PolygonMap.paintRect.left;
        float originalRight = PolygonMap.paintRect.right;
        float originalTop = PolygonMap.paintRect.top;
        float originalBottom = PolygonMap.paintRect.bottom;
        i = 0;
        // The shared rect itself is inflated, so every isPositionInsideRect test below sees the
        // enlarged area. Nothing else may read paintRect until it is restored at the end.
        PolygonMap.paintRect.inflate(extraSpace);
        while (i < PolygonMap.visibleCellIds.length) {
            GridCell cell = this.grid.getCell(PolygonMap.visibleCellIds[i]);
            DictionaryKeyValue tm = cell.getTargetableMap();
            Iterator iterator = tm.keyIterator();
            while (iterator.hasNext()) {
                Integer objKey = (Integer) iterator.next();
                GameObject obj = (GameObject) tm.get(objKey);
                if (obj instanceof EnemyCustomAnim && !result.contains(obj) && obj.isPositionInsideRect(PolygonMap.paintRect) && obj.currentHP > 0 && !obj.isImmune &&
                        !enemiesToExclude.contains(obj) && !((EnemyCustomAnim) obj).isExcluded)
                    result.add(tm.get(objKey));
            }

            ++i;
        }

        // revert back to original paintRect size and position
        PolygonMap.paintRect.setWidth(originalWidth);
        PolygonMap.paintRect.setHeight(originalHeight);
        PolygonMap.paintRect.left = originalLeft;
        PolygonMap.paintRect.right = originalRight;
        PolygonMap.paintRect.top = originalTop;
        PolygonMap.paintRect.bottom = originalBottom;

        return result;
    }
    /**
     * Returns an EnemyCustomAnim only for data "playerSkin" or "victoryClipPose", the latter not
     * when victory is disabled. In every other case, including missing data, it returns null, and
     * both enemy creators below then build a plain EnemyCustomAnim instead.
     */
    public EnemyCustomAnim createEnemyAnim(SkeletonResources r, EntityMapInfo info) {
        String dataStr = "";
        if (info.attributes.get("data") == null) {
            return null;
        }
        dataStr = (String) info.attributes.getOrDefault("data", "");

        if (dataStr.equals("playerSkin"))
            return new EnemyCustomAnim(r, info);
        else if (info.attributes.get("data").equals("victoryClipPose")) {
            if (com.taltavik.newgameproject.Game.isVictoryDisabled) return null;
            return new EnemyCustomAnim(r, info);
        }
        return null;
    }

    /**
     * Same choice as createEnemyAnim, but gives decoration classes. A non-null result is returned
     * by createDecorationAnimation without being added to entities, staticDecorations or
     * entityMap.
     */
    public DecorationAnimation createSkinAnimation(SkeletonResources r, EntityMapInfo info) {
        String dataStr = "";
        if (info.attributes.get("data") == null) {
            return null;
        }
        dataStr = (String) info.attributes.getOrDefault("data", "");

        if (dataStr.equals("playerSkin"))
            return new DecoAnimCharacterSkin(r, info);
        else if (info.attributes.get("data").equals("victoryClipPose")) {
            if (com.taltavik.newgameproject.Game.isVictoryDisabled) return null;
            return new DecoAnimPlayerClip(r, info);
        }
        return null;
    }

    public GameObject findNearestTarget(GameObject currentNearest, ArrayList excludeEnemies) { return getNearestEnemy(currentNearest, excludeEnemies); }

    /**
     * Finds the live EnemyCustomAnim inside paintRect closest to currentNearest by true distance,
     * skipping currentNearest itself and anything in excludeEnemies. currentNearest must not be
     * null because its position is read. Returns null when nothing qualifies.
     */
    public GameObject getNearestEnemy(GameObject currentNearest, ArrayList excludeEnemies) {
        GameObject nearest = null;
        ArrayList checkedObjs = new ArrayList();
        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < PolygonMap.visibleCellIds.length; i++) {

            GridCell cell = this.grid.getCell(PolygonMap.visibleCellIds[i]);
            DictionaryKeyValue tm = cell.getTargetableMap();

            Iterator iterator = tm.keyIterator();
            while (iterator.hasNext()) {
                GameObject obj = (GameObject) tm.get((Integer) iterator.next());

                if ((obj instanceof EnemyCustomAnim) && !checkedObjs.contains(obj)) {
                    if (obj.isPositionInsideRect(PolygonMap.paintRect) && obj.currentHP > 0 && !obj.equals(currentNearest) && (excludeEnemies == null || !excludeEnemies.contains(obj))) {
                        float dist = Utility.pointDistance(currentNearest.position, obj.position);
                        if (dist < minDist) {
                            minDist = dist;
                            nearest = obj;
                        }
                    }
                }
            }
        }
        return nearest;
    }



    /**
     * Returns the closest object that is targetable, inside paintRect, not immune, flagged
     * isEnemy, not excluded and with HP above zero, strictly within range of p. excluded holds
     * Integer UIDs, not objects. Ids outside the grid are skipped. On equal distance the first one
     * found is kept, because the comparison is strict.
     */
    public GameObject findNearestEnemyToPoint(Point p, float range, ArrayList excluded) {
        int[] cellIDs = PolygonMap.targetCellIds;
        float minDist = Float.MAX_VALUE;
        GameObject nearest = null;
        for (int i = 0; i < cellIDs.length; i++) {
            if (cellIDs[i] < 0 || cellIDs[i] >= this.grid.cells.length) {
                continue;
            }
            GridCell cell = this.grid.getCell(cellIDs[i]);
            DictionaryKeyValue entities = cell.getTargetableMap();
            Iterator keys1 = entities.keyIterator();
            while (keys1.hasNext()) {
                GameObject obj = (GameObject) entities.get(keys1.next());
                if (!obj.targetable || !obj.isPositionInsideRect(PolygonMap.paintRect) || obj.isImmune)
                    continue;
                if (!obj.isEnemy)
                    continue;
                if (excluded != null) {
                    // Linear search of the UID list: j only reaches excluded.size() when no UID
                    // matched, so stopping early means the object is excluded.
                    int j = 0;
                    while (j < excluded.size()) {
                        int currentID = ((Integer) excluded.get(j));
                        if (obj.getUID() == (currentID)) break;
                        j++;
                    }
                    if (j < excluded.size())
                        continue;
                }
                // Squared distances are compared with range squared, which avoids a square root.
                // Example: with range 100 an enemy at distance 100 gives 10000, which is not below
                // 10000, so it is skipped, while one at 99 gives 9801 and is kept.
                float newDist = Utility.squaredPointDistance(p, obj.position);
                if (obj.gameObject.currentHP <= 0) continue;
                if (newDist >= (range * range))
                    continue;
                if (newDist < minDist) {
                    minDist = newDist;
                    nearest = obj;
                }
            }
        }
        return nearest;
    }

    /**
     * Applies the same filters and range rule as findNearestEnemyToPoint over targetCellIds and
     * returns the closest match or null.
     */
    public GameObject findNearestEnemyAroundPoint(Point p, float range, ArrayList excluded) {
        int[] cellIDs = PolygonMap.targetCellIds;
        float minDist = Float.MAX_VALUE;
        GameObject nearest = null;
        GridCell cell;
        DictionaryKeyValue entities;
        int i, j;
        Iterator it;
        float newDist;

        for (i = 0; i < cellIDs.length; i++) {
            if (cellIDs[i] < 0 || cellIDs[i] >= this.grid.cells.length) continue;
            cell = this.grid.getCell(cellIDs[i]);
            entities = cell.getTargetableMap();

            for (it = entities.keyIterator(); it.hasNext(); ) {
                GameObject obj1 = (GameObject) entities.get(it.next());
                if (!obj1.targetable || !obj1.isPositionInsideRect(PolygonMap.paintRect) || obj1.isImmune) continue;
                if (!obj1.isEnemy) continue;
                if (excluded != null) {
                    j = 0;
                    while (j < excluded.size()) {
                        int currentObjID = ((Integer) excluded.get(j));
                        if (obj1.getUID() == (currentObjID)) break;
                        j++;
                    }
                    if (j < excluded.size()) continue;
                }

                newDist = Utility.squaredPointDistance(p, obj1.position);
                if (obj1.gameObject.currentHP <= 0) continue;
                if (newDist >= (range * range)) continue;
                if (newDist < minDist) {
                    minDist = newDist;
                    nearest = obj1;
                }
            }
        }

        return nearest;
    }

    /**
     * Same selection as findNearestEnemyToPoint: nearest live, targetable, non-immune enemy inside
     * paintRect and strictly within range of p.
     */
    public GameObject findNearestEnemyInCircle(Point p, float range, ArrayList excluded) {
        int[] cellIDs = PolygonMap.targetCellIds;
        float minDist = Float.MAX_VALUE;
        GameObject nearest = null;
        for (int i = 0; i < cellIDs.length; i++) {
            if (cellIDs[i] < 0 || cellIDs[i] >= this.grid.cells.length) continue;
            GridCell cell = this.grid.getCell(cellIDs[i]);
            DictionaryKeyValue entities = cell.getTargetableMap();
            Iterator keys1 = entities.keyIterator();
            while (keys1.hasNext()) {
                GameObject obj = (GameObject) entities.get(keys1.next());
                if (!obj.targetable || !obj.isPositionInsideRect(PolygonMap.paintRect) || obj.isImmune) continue;
                if (!obj.isEnemy) continue;
                if (excluded != null) {
                    int j = 0;
                    while (j < excluded.size()) {
                        int currentID = ((Integer) excluded.get(j));
                        if (obj.getUID() == (currentID)) break;
                        j++;
                    }
                    if (j < excluded.size()) continue;
                }
                float newDist = Utility.squaredPointDistance(p, obj.position);
                if (obj.gameObject.currentHP <= 0) continue;
                if (newDist >= (range * range)) continue;
                if (newDist < minDist) {
                    minDist = newDist;
                    nearest = obj;
                }
            }
        }
        return nearest;

    }

    public GameObject findNearestEnemyStub(Point p, float range, ArrayList excluded) {
        return null;
    }

    public GameObject findNearestEnemy(ArrayList excluded) { return findNearestCandidate(excluded); }

    // Picks a random targetable object inside the paint rect
    public GameObject findNearestCandidate(ArrayList excluded) {
        int[] cellIDs = PolygonMap.targetCellIds;
        // The scratch collections are shared across calls, so the previous call's candidates are
        // dropped here; initCollections must have created them first.
        candidateTargets.clear();
        candidateIds.clear();
        for (int i = 0; i < cellIDs.length; i++) {
            if (cellIDs[i] < 0 || cellIDs[i] >= this.grid.cells.length)
                continue;
            GridCell cell = this.grid.getCell(cellIDs[i]);
            DictionaryKeyValue entities = cell.getTargetableMap();
            Iterator keys1 = entities.keyIterator();
            while (keys1.hasNext()) {
                GameObject obj = (GameObject) entities.get(keys1.next());
                // Unlike the nearest-enemy finders, this does not test isEnemy, immunity or HP;
                // only targetable, inside paintRect and not excluded count.
                if (!obj.targetable || !obj.isPositionInsideRect(PolygonMap.paintRect)) {
                    continue;
                }

                if (excluded != null) {
                    int j = 0;
                    while (j < excluded.size()) {
                        int currentID = ((Integer) excluded.get(j));
                        if (obj.getUID() == (currentID)) {
                            break;
                        }
                        j++;
                    }
                    if (j < excluded.size())
                        continue;
                }
                // An object sitting in several cells is entered once, keyed by UID. The stored
                // value is its gameObject rather than the cell entry itself.
                if (!candidateTargets.containsKey(obj.UID)) {
                    candidateTargets.put(obj.UID, obj.gameObject);
                    candidateIds.add(obj.UID);
                }
            }
        }
        if (candidateTargets.size() == 0)
            return null;
        // Picks an index through PlatformService.randomIndex over the candidate count. Example:
        // with three candidates the UID at the chosen index is looked up and its object returned.
        int randomIndex = PlatformService.randomIndex(candidateIds.size());
        Integer candidateID = (Integer) candidateIds.get(randomIndex);
        return (GameObject) candidateTargets.get(candidateID);
    }


    /**
     * Gives every list, dictionary and rect a fresh instance, so objects from a previous map are
     * no longer reachable through them, though nothing here deallocates them. load calls this
     * before parsing, because createEntity writes into these collections.
     */
    public final void initCollections() {
        trackedIds = new HashSet();
        overlayEntities = new ArrayList();
        dataBars = new ArrayList();
        bitmaps = new DictionaryKeyValue();
        fonts = new DictionaryKeyValue();
        skeletonResources = new DictionaryKeyValue();
        entities = new LinkedList();
        staticDecorations = new ArrayList();
        collisionPolys = new ArrayList();
        guiButtons = new LinkedList();
        pendingEntities = new ArrayList();
        gameObjectList = new ArrayList();
        activeEntities = new ArrayList();
        globalEntities = new ArrayList();
        cachedPaintEntities = new ArrayList();
        guiEntities = new ArrayList();
        entityNameSet = new java.util.HashSet<String>();
        enemies = new ArrayList();

        // One dictionary is shared by the four static names, so a put through any of them is
        // visible through all.
        entityMap = entitiesByName = entityByName = switchesByName = new DictionaryKeyValue();
        gameObjectMap = new DictionaryKeyValue();
        waveMap = waves = new DictionaryKeyValue();
        spawnPointMap = new DictionaryKeyValue();

        paths = new DictionaryKeyValue();
        entityNames = new HashSet();


        CinematicManager.init();
        cameraPosition = new Point(0f, 0f);
        cameraTarget = new Point(0f, 0f);
        // A very large default so the grid and bounds checks still work if no MAPINFO entry sets
        // the real bounds.
        mapBounds = new Rect(-9999999, -9999999, 9999999, 9999999);
        updateRect = new Rect();
        soundRect = visibleRect = new Rect();
        objectRemoveRect = new Rect();
        bulletRemoveRect = new Rect();
        paintRect = new Rect();
        // The paint rect is tagged 1001 so entities can tell it from the other map rects.
        paintRect.id = 1001;


        scrollableButtons = new ArrayList();


        candidateTargets = new DictionaryKeyValue();
        candidateIds = new ArrayList();

        if (Game.isDebugBuild) {
        }
    }

    /**
     * Registers preloaded bitmaps under their file name stem, so "gfx/level/tree.png" is stored as
     * "tree". It then creates all entities, builds the grid and makes the message queue. buildGrid
     * must follow createEntities because it reads the lists, maps and bounds that the entity
     * creation fills.
     */
    public final void initMap(ArrayList entityList, Bitmap[] assets, String fileName, String path, PolygonMapEntityCreator levelCreator) {
        String key;

        if (assets != null) {
            for (int i = 0; i < assets.length; i++) {
                Bitmap asset = assets[i];
                key = asset.path;
                key = key.substring(key.lastIndexOf("/") + 1).replace(".png", "");
                this.bitmaps.put(key, asset);
            }
        }

        this.mapKey = fileName.replace(".", "");
        this.assetFolder = path;

        createEntities(levelCreator, entityList);
        buildGrid();
        messageQueue = new MessageQueue();

    }

    /**
     * Entry point for loading a map: records the id, normalises the file list, loads the asset
     * bundle or package of each file's directory, then parses and builds everything. The caller's
     * filesToLoad array is modified in place when a leading "/" is stripped.
     */
    public void load(int mapId, String[] filesToLoad, Bitmap[] assetsToLoad, String fileName, String path, PolygonMapEntityCreator levelCreator) {

        this.layerFilterEnabled = false;
        this.mapId = mapId;
        this.mapFiles = new String[filesToLoad.length];
        boolean[] guiBitmaps = new boolean[this.mapFiles.length];
        String[] extractedData;
        for (int i = 0; i < filesToLoad.length; i++) {

            if (filesToLoad[i].startsWith("/"))
                filesToLoad[i] = filesToLoad[i].substring(1);
            // Text after "|" marks the file's entities as GUI entities. Example:
            // "/maps/gui/hud.map|gui" becomes mapFiles entry "maps/gui/hud.map" with its GUI flag
            // set, and its bundle is "maps/gui/gameData".
            extractedData = Utility.splitByRegex(filesToLoad[i], "\\|");
            this.mapFiles[i] = extractedData[0];
            if (extractedData.length > 1) {
                guiBitmaps[i] = true;
            }
            if (mapId != 102) {
                // Bitmap.skipPackedLookup decides whether the directory's "package" or its
                // "gameData" bundle is loaded; only the bundle path reports progress 55.
                if (Bitmap.skipPackedLookup) {
                    String packagePath = this.mapFiles[i].substring(0, this.mapFiles[i].lastIndexOf("/")) + "/" + "package";
                    Bitmap.loadPackage(packagePath);
                } else {
                    String bundlePath = this.mapFiles[i].substring(0, this.mapFiles[i].lastIndexOf("/")) + "/" + "gameData";
                    Bitmap.loadBundle(bundlePath);
                    if (ViewGameplay.getInstance() != null) ViewGameplay.getInstance().setProgress(55);
                }
            }
        }


        this.initCollections();
        ArrayList entityList = loadEntityDefinitions(this.mapFiles, guiBitmaps);
        // With no entity blocks parsed, including after a read error, load returns before initMap,
        // so no grid or message queue is built and counters are not reset.
        if (entityList.size() == 0) return;
        initMap(entityList, assetsToLoad, fileName, path, levelCreator);
        resetCounters();
    }


    /**
     * Returns every polygon registered in the cell holding the point, whether or not it contains
     * the point, or null when the point is outside the grid.
     */
    public DictionaryKeyValue getPolygonsAt(float x, float y) {
        int gridCellID = this.grid.getCellID(x, y);
        if (gridCellID < 0 || gridCellID > this.grid.cells.length - 1) {
            return null;
        }
        GridCell cell = this.grid.getCell(gridCellID);
        return cell.getPolyMap();
    }

    /**
     * Among the polygons in the point's cell that contain it, the one with the highest priority
     * wins, and on equal priority the first found is kept. hitX and hitY are written on every
     * containing polygon, not only the winner.
     */
    public CollisionPoly getPolygonAt(float px, float py) {
        int gridCellID = this.grid.getCellID(px, py);
        CollisionPoly foundPoly = null;
        if (gridCellID < 0 || gridCellID > this.grid.cells.length - 1) {
            return foundPoly;
        }
        GridCell cell = this.grid.getCell(gridCellID);
        this.cellPolygons = cell.getPolyMap();
        Iterator keys = this.cellPolygons.keyIterator();
        while (keys.hasNext()) {
            CollisionPoly polygon = (CollisionPoly) this.cellPolygons.get(keys.next());
            if (polygon.containsPoint(px, py)) {
                polygon.hitX = px;
                polygon.hitY = py;
                if (foundPoly == null || polygon.getPriority() > foundPoly.getPriority()) {
                    foundPoly = polygon;
                }
            }
        }
        return foundPoly;
    }

    public CollisionPoly getPolygonAtMasked(float px, float py, int mask) {
        int gridCellID = this.grid.getCellID(px, py);
        CollisionPoly foundPoly = null;
        if (gridCellID < 0 || gridCellID > this.grid.cells.length - 1) {
            return foundPoly;
        }
        GridCell cell = this.grid.getCell(gridCellID);
        this.cellPolygons = cell.getPolyMap();

        Iterator keys = this.cellPolygons.keyIterator();
        while (keys.hasNext()) {
            CollisionPoly polygon = (CollisionPoly) this.cellPolygons.get(keys.next());
            // mask lists layers to ignore: any polygon sharing a bit with it is skipped. Example:
            // layerMask 4 with mask 6 is skipped, while with mask 1 it is tested.
            if ((polygon.layerMask & mask) != 0) {
                continue;
            }
            if (polygon.containsPoint(px, py)) {
                polygon.hitX = px;
                polygon.hitY = py;
                if (foundPoly == null || polygon.getPriority() > foundPoly.getPriority()) {
                    foundPoly = polygon;
                }
            }
        }
        return foundPoly;
    }

    /**
     * If lastPoly still contains the point it is returned at once, without checking the mask or
     * looking for a higher-priority polygon; otherwise this searches like getPolygonAtMasked.
     */
    public CollisionPoly getPolygonAtWithHint(float px, float py, int mask, CollisionPoly lastPoly) {
        if (lastPoly != null && lastPoly.containsPoint(px, py)) {
            lastPoly.hitX = px;
            lastPoly.hitY = py;
            return lastPoly;
        }
        int gridCellID = this.grid.getCellID(px, py);
        CollisionPoly foundPoly = null;
        if (gridCellID < 0 || gridCellID > this.grid.cells.length - 1) {
            return foundPoly;
        }
        GridCell cell = this.grid.getCell(gridCellID);
        this.cellPolygons = cell.getPolyMap();
        Iterator keys = this.cellPolygons.keyIterator();
        while (keys.hasNext()) {
            CollisionPoly polygon = (CollisionPoly) this.cellPolygons.get(keys.next());
            if ((polygon.layerMask & mask) != 0) {
                continue;
            }
            if (polygon.containsPoint(px, py)) {
                polygon.hitX = px;
                polygon.hitY = py;
                if (foundPoly == null || polygon.getPriority() > foundPoly.getPriority()) {
                    foundPoly = polygon;
                }
            }
        }
        return foundPoly;
    }

    /**
     * Returns prevPoly when it still contains the point; otherwise it runs the same unmasked,
     * priority-based search as getPolygonAt.
     */
    public CollisionPoly getPolygonAtWithPrevious(float px, float py, CollisionPoly prevPoly) {
        if (prevPoly != null && prevPoly.containsPoint(px, py)) {
            prevPoly.hitX = px;
            prevPoly.hitY = py;
            return prevPoly;
        }
        int gridCellID = this.grid.getCellID(px, py);
        CollisionPoly foundPoly = null;
        if (gridCellID < 0 || gridCellID > this.grid.cells.length - 1) {
            return foundPoly;
        }
        GridCell cell = this.grid.getCell(gridCellID);
        this.cellPolygons = cell.getPolyMap();
        Iterator keys = this.cellPolygons.keyIterator();
        while (keys.hasNext()) {
            CollisionPoly polygon = (CollisionPoly) this.cellPolygons.get(keys.next());
            if (polygon.containsPoint(px, py)) {
                polygon.hitX = px;
                polygon.hitY = py;
                if (foundPoly == null || polygon.getPriority() > foundPoly.getPriority()) {
                    foundPoly = polygon;
                }
            }
        }
        return foundPoly;
    }


    /**
     * Builds the skeleton path from the map file's directory, the asset folder and fileName.
     * Example: path "maps/l1/level.map", assetFolder "assets" and fileName "hero" load
     * "maps/l1/assets/hero".
     */
    public final SkeletonResources loadSkeleton(SkeletonResources resourceInfo, String fileName, String path) {
        Debug.log("Loading: " + fileName);
        path = path.substring(0, path.lastIndexOf('/'));
        path = path + "/" + this.assetFolder + "/" + fileName;
        return new SkeletonResources(path, 1);
    }

    public final void createEntities(PolygonMapEntityCreator levelCreator, ArrayList entityList) {
        // Spreads 35 progress points over the entries counted before MAPINFO is removed, starting
        // at 55. Example: with 70 entries prog is 0.5, and after MAPINFO leaves 69, the last
        // report is (int)(55 + 69 * 0.5) = 89.
        float prog = 35 / ((entityList.size()) * 1.0f);

        // MAPINFO is created first
        for (int i = 0; i < entityList.size(); i++) {
            // Types are trimmed and upper-cased, so "mapinfo " matches. Only the first MAPINFO
            // entry is handled, and it is removed so the main loop does not create it again.
            String type = ((String) ((DictionaryKeyValue) entityList.get(i)).get("type")).trim().toUpperCase();
            if (type.equals("MAPINFO")) {
                createEntity(levelCreator, (DictionaryKeyValue) entityList.get(i));
                entityList.removeAt(i);
                break;
            }
        }

        // Without a levelType in the map info, LevelInfo.gameType keeps whatever value it had
        // before. "air" and "water" match ignoring case, and any other value gives 33.
        if (this.mapInfo != null && this.mapInfo.get("levelType") != null) {
            if (((String) this.mapInfo.get("levelType")).equalsIgnoreCase("air")) {
                LevelInfo.gameType = 22;
            } else if (((String) this.mapInfo.get("levelType")).equalsIgnoreCase("water")) {
                LevelInfo.gameType = 11;
            } else {
                LevelInfo.gameType = 33;
            }
        }

        GameMode currentMode = LevelInfo.currentGameMode;
        // Game modes with area multipliers take them from AreaInfo.current. Otherwise they come
        // from the map info with defaults "5" and "1", and Float.parseFloat throws on text that is
        // not a number.
        if (currentMode != null && currentMode.useAreaMultipliers) {
            ComboManager.setCashMultiplier(AreaInfo.current.cashMultiplier);
            ComboManager.setXpMultiplier(AreaInfo.current.xpMultiplier);
        } else {
            ComboManager.setCashMultiplier(Float.parseFloat((String) this.mapInfo.getOrDefault("cashMultiplier", "5")));
            ComboManager.setXpMultiplier(Float.parseFloat((String) this.mapInfo.getOrDefault("xpMultiplier", "1")));
        }

        for (int i = 0; i < entityList.size(); i++) {
            createEntity(levelCreator, (DictionaryKeyValue) entityList.get(i));

            // Progress is not reported for map 102, which also skipped bundle loading in load.
            if (this.mapId != 102 && ViewGameplay.getInstance() != null) {
                ViewGameplay.getInstance().setProgress((int) ((1 + i) * prog + 55));
            }
        }
    }

    /**
     * Releases this map's resources: bitmaps, fonts, skeletons, collision polygons, paths, rects,
     * grid and message queue are disposed, and the entity lists are deallocated and dropped.
     * entities, guiButtons and activeEntities are only dropped, not deallocated, here.
     */
    public void dispose3() {
        if (this.isDisposed) {
            return;
        }

        this.isDisposed = true;

        Iterator keys;

        if (this.bitmaps != null) {
            keys = this.bitmaps.keyIterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                if (this.bitmaps.get(key) != null) {
                    ((Bitmap) this.bitmaps.get(key)).dispose();
                }
            }
            this.bitmaps.clear();
        }
        this.bitmaps = null;
        if (this.fonts != null) {
            keys = this.fonts.keyIterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                if (this.fonts.get(key) != null) {
                    ((GameFont) this.fonts.get(key)).dispose();
                }
            }
            this.fonts.clear();
        }
        this.fonts = null;
        if (this.skeletonResources != null) {
            keys = this.skeletonResources.keyIterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                if (this.skeletonResources.get(key) != null) {
                    ((SkeletonResources) this.skeletonResources.get(key)).dispose();
                }
            }
            this.skeletonResources.clear();
        }
        this.skeletonResources = null;
        this.entities = null;
        this.guiButtons = null;
        if (this.collisionPolys != null) {
            for (int i = 0; i < this.collisionPolys.size(); i++) {
                if (this.collisionPolys.get(i) != null) {
                    ((CollisionPoly) this.collisionPolys.get(i)).dispose();
                }
            }
            this.collisionPolys.clear();
        }
        this.collisionPolys = null;
        if (this.pendingEntities != null) {
            this.pendingEntities.clear();
        }
        this.pendingEntities = null;
        if (this.gameObjectList != null) {
            for (int i = 0; i < this.gameObjectList.size(); i++) {
                if (this.gameObjectList.get(i) != null) {
                    ((GameObject) this.gameObjectList.get(i))._deallocateClass();
                }
            }
            this.gameObjectList.clear();
        }
        this.gameObjectList = null;
        if (this.guiEntities != null) {
            for (int i = 0; i < this.guiEntities.size(); i++) {
                if (this.guiEntities.get(i) != null) {
                    ((Entity) this.guiEntities.get(i))._deallocateClass();
                }
            }
            this.guiEntities.clear();
        }
        this.guiEntities = null;
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.size(); i++) {
                if (this.enemies.get(i) != null) {
                    ((Enemy) this.enemies.get(i))._deallocateClass();
                }
            }
            this.enemies.clear();
        }
        this.enemies = null;
        if (this.staticDecorations != null) {
            for (int i = 0; i < this.staticDecorations.size(); i++) {
                if (this.staticDecorations.get(i) != null) {
                    ((Entity) this.staticDecorations.get(i))._deallocateClass();
                }
            }
            this.staticDecorations.clear();
        }
        this.staticDecorations = null;
        this.activeEntities = null;
        if (this.paths != null) {
            keys = this.paths.keyIterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                if (this.paths.get(key) != null) {
                    ((PathWay) this.paths.get(key)).dispose();
                }
            }
            this.paths.clear();
        }
        this.paths = null;
        if (this.cameraPosition != null) {
            this.cameraPosition.dispose();
        }
        this.cameraPosition = null;
        if (this.cameraTarget != null) {
            this.cameraTarget.dispose();
        }
        this.cameraTarget = null;
        if (this.mapBounds != null) {
            this.mapBounds.dispose();
        }
        this.mapBounds = null;
        this.mapInfo = null;

        if (this.grid != null) {
            this.grid.releaseResources();
        }
        this.grid = null;
        if (this.messageQueue != null) {
            this.messageQueue.dispose();
        }
        this.messageQueue = null;
        if (this.scrollableButtons != null) {
            for (int i = 0; i < this.scrollableButtons.size(); i++) {
                if (this.scrollableButtons.get(i) != null) {
                    ((GUIButtonScrollable) this.scrollableButtons.get(i))._deallocateClass();
                }
            }
            this.scrollableButtons.clear();
        }
        this.scrollableButtons = null;
        this.entityNameSet = null;
        if (this.cellPolygons != null) {
            keys = this.cellPolygons.keyIterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                if (this.cellPolygons.get(key) != null) {
                    ((CollisionPoly) this.cellPolygons.get(key)).dispose();
                }
            }
            this.cellPolygons.clear();
        }
        this.cellPolygons = null;
        if (this.overlayEntities != null) {
            for (int i = 0; i < this.overlayEntities.size(); i++) {
                if (this.overlayEntities.get(i) != null) {
                    ((Entity) this.overlayEntities.get(i))._deallocateClass();
                }
            }
            this.overlayEntities.clear();
        }
        this.overlayEntities = null;
        this.isDisposed = false;
    }

    // Entity blocks in a map file start with "=====###=====" and end with "=====***====="
    public final ArrayList loadEntityDefinitions(String[] files, boolean[] guiFlags) {
        // Reads every file, taking a text ".map" file if it exists and the ".bin" file of the same
        // name otherwise. Lines outside "=====###=====" blocks are ignored. Each block's lines
        // become a dictionary parsed on ":", plus mapPath and, for GUI files, isGUIEntity. Any
        // exception stops all remaining files, and the blocks read so far are still returned.
        ArrayList entityList = new ArrayList();
        int i = 0;
        FileReader reader = null;
        try {
            int fileIndex = 0;
            while (fileIndex < files.length) {
                Debug.log("loadEntitiesToLoadList : " + files[fileIndex]);
                // Example: when "maps/l1/level.map" does not exist, "maps/l1/level.bin" is read
                // through BinaryFileReader.
                if (LoadResources.exists(files[fileIndex])) {
                    Debug.log("Loading..." + files[fileIndex], (short) 64);
                    reader = new StringFileReader(files[fileIndex]);
                } else {
                    Debug.log("Loading..." + files[fileIndex].replace(".map", ".bin"), (short) 64);
                    reader = new BinaryFileReader(files[fileIndex].replace(".map", ".bin"));
                }
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        Debug.log("closing Reader");
                        reader.close();
                        fileIndex++;
                        break;
                    }
                    // Only a line that is exactly the start marker after trimming opens a block;
                    // all other lines, blank or not, are skipped.
                    if (line.trim().equals("") || !line.trim().equals("=====###=====")) {
                        continue;
                    }
                    // A block has room for 100 lines. More, or a file ending inside a block,
                    // throws, and the catch below ends loading with the blocks parsed so far.
                    String[] blockLines = new String[100];
                    int lineCount = 0;
                    while (true) {
                        String blockLine = reader.readLine();
                        if (blockLine.trim().equals("=====***=====")) {
                            String[] entityLines = new String[lineCount];
                            System.arraycopy(blockLines, 0, entityLines, 0, lineCount);
                            DictionaryKeyValue entityData = Utility.parseKeyValuePairs(entityLines, ":");
                            // mapPath records the ".map" name from files even when the ".bin" file
                            // was actually read.
                            entityData.put("mapPath", files[fileIndex]);
                            entityList.add(entityData);
                            if (guiFlags[fileIndex]) {
                                entityData.put("isGUIEntity", "true");
                            }
                            break;
                        }
                        blockLines[lineCount] = blockLine;
                        lineCount++;
                    }
                }
            }
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            Debug.log("EXCEPTION CAUGHT: " + e.getMessage());
            // Every stack frame is logged, starting from frame 0.
            for (; i < stackTrace.length; i++) {
                Debug.log("" + stackTrace[i]);
            }
            if (reader != null) {
                try {
                    Debug.log("closing Reader");
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            lastErrorMessage = e.getMessage();
            e.printStackTrace();
        }
        Debug.log("loadEntitiesToLoadList size : " + entityList.size());
        return entityList;
    }

    /**
     * Parses blocks exactly like loadEntityDefinitions but keys each dictionary by its "name"
     * value, so a later block with the same name replaces an earlier one.
     */
    public DictionaryKeyValue loadEntityDefinitionsByName(String[] files, boolean[] guiFlags) {
        DictionaryKeyValue entityDefinitions = new DictionaryKeyValue();
        int i = 0;
        FileReader reader = null;
        try {
            int fileIndex = 0;
            while (fileIndex < files.length) {
                Debug.log("loadEntitiesToLoadList : " + files[fileIndex]);
                if (LoadResources.exists(files[fileIndex])) {
                    Debug.log("Loading..." + files[fileIndex], (short) 64);
                    reader = new StringFileReader(files[fileIndex]);
                } else {
                    Debug.log("Loading..." + files[fileIndex].replace(".map", ".bin"), (short) 64);
                    reader = new BinaryFileReader(files[fileIndex].replace(".map", ".bin"));
                }
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        Debug.log("closing Reader");
                        reader.close();
                        fileIndex++;
                        break;
                    }
                    if (line.trim().equals("") || !line.trim().equals("=====###=====")) {
                        continue;
                    }
                    String[] blockLines = new String[100];
                    int lineCount = 0;
                    while (true) {
                        String blockLine = reader.readLine();
                        if (blockLine.trim().equals("=====***=====")) {
                            String[] entityLines = new String[lineCount];
                            System.arraycopy(blockLines, 0, entityLines, 0, lineCount);
                            DictionaryKeyValue entityData = Utility.parseKeyValuePairs(entityLines, ":");
                            entityData.put("mapPath", files[fileIndex]);
                            entityDefinitions.put(entityData.get("name"), entityData);
                            if (guiFlags[fileIndex]) {
                                entityData.put("isGUIEntity", "true");
                            }
                            break;
                        }
                        blockLines[lineCount] = blockLine;
                        lineCount++;
                    }
                }
            }
        } catch (Exception e) {
            StackTraceElement[] stackTrace = e.getStackTrace();
            Debug.log("EXCEPTION CAUGHT: " + e.getMessage());
            for (; i < stackTrace.length; i++) {
                Debug.log("" + stackTrace[i]);
            }
            if (reader != null) {
                try {
                    Debug.log("closing Reader");
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            lastErrorMessage = e.getMessage();
            e.printStackTrace();
        }
        Debug.log("loadEntitiesToLoadList size : " + entityDefinitions.size());
        return entityDefinitions;
    }

    // Builds a collision polygon from a map entry
    public final CollisionPoly createCollisionPoly(DictionaryKeyValue entityInfo) {
        // The entry's "position" and "bounds" fields are float lists. "vertices" and "edges" are
        // rows split on "),(" and parsed into float rows, and "attributes" is "key=value" pairs
        // split on ";".
        String name = (String) entityInfo.get("name");
        String transformStr = (String) entityInfo.get("position");
        String posStr = (String) entityInfo.get("bounds");
        float[] transformData = Utility.parseFloatList(transformStr);
        float[] posData = Utility.parseFloatList(posStr);
        String shapeStr = (String) entityInfo.get("vertices");
        String[] lineStrs = Utility.splitByDelimiter(shapeStr, "),(");
        float[][] vertices = Utility.parseFloatMatrix(lineStrs);
        shapeStr = (String) entityInfo.get("edges");
        lineStrs = Utility.splitByDelimiter(shapeStr, "),(");
        float[][] edges = Utility.parseFloatMatrix(lineStrs);
        shapeStr = (String) entityInfo.get("attributes");
        String[] attrStrs = Utility.splitByDelimiter(shapeStr, ";");
        DictionaryKeyValue attributes = Utility.parseKeyValuePairs(attrStrs, "=");
        return createPoly(name, transformData, posData, vertices, edges, attributes);

    }

    /**
     * Second creation phase, run once every entity exists: each entity, static decoration and wave
     * gets createdAllObjects. Exceptions from entities are swallowed and printed only in debug
     * mode, while one from a static decoration or wave stops the rest. Shared polygons are merged
     * afterwards.
     */
    public void createAllObjects() {
        for (int i = 0; i < this.entities.size(); i++) {
            try {
                ((Entity) this.entities.get(i)).createdAllObjects();
            } catch (Exception e) {
                if (Debug.debugMode) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < this.staticDecorations.size(); i++) {
            ((Entity) this.staticDecorations.get(i)).createdAllObjects();
        }
        Iterator keys = waveMap.keyIterator();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            ((Wave) waveMap.get(key)).createdAllObjects();
        }
        DecorationPolygon.mergeSharedPolygons();
        // Additive objects are added only on map 101 with a non-empty entity list and while
        // AdditiveObjectManager has no objects, so a second call adds none.
        if (entities.size() != 0 && this.mapId == 101 && AdditiveObjectManager.objects.size() == 0) {
            addAdditiveObjects();
        }
    }

    /**
     * This method loads and returns a Bitmap from file entity information. if Bitmap is not in cache, creates instance from Bitmap
     **/
    public Bitmap loadBitmap(String key, String path) {
        // The image path is the map directory, asset folder and key plus ".png", remapped through
        // Bitmap.locations when listed there.
        String imageName = "";
        if (path == null) {
        } else {
            imageName = path.substring(0, path.lastIndexOf('/')) + "/" + this.assetFolder + "/" + key + ".png";
            if (Bitmap.locations.containsKey(imageName)) {
                imageName = (String) Bitmap.locations.get(imageName);
            }
        }
        Bitmap base = null;
        try {
            // A cached bitmap is returned at once. With a null path only a cached one can be
            // returned; otherwise the exception is caught and null returned.
            base = (Bitmap) this.bitmaps.get(key);
            if (base == null) {
                boolean newloc = false;

                // When neither an atlas region nor a file exists, the map key is appended and wrap
                // 1,1 used instead of 2,2. Example: key "rock" with mapKey "level1map" loads
                // ".../assets/rock.level1map". It is cached under "rock" either way.
                if (!Bitmap.hasRegion(imageName) && !LoadResources.exists(imageName)) {
                    key = key + "." + this.mapKey;
                    newloc = true;
                }
                base = new Bitmap(path.substring(0, path.lastIndexOf('/')) + "/" + this.assetFolder + "/" + key);
                if (newloc) {
                    base.setWrap(1, 1);
                } else {
                    base.setWrap(2, 2);
                }
                this.bitmaps.put(key.replace("." + this.mapKey, ""), base);
            }
        } catch (Exception m) {
            Debug.log("================= exception message: " + m.getMessage());
            m.printStackTrace();
            lastErrorMessage = m.getMessage();
        }
        return base;

    }

    /**
     * Returns the cached font for key, or loads it from the map directory, asset folder and key
     * and caches it. On an exception it records the message and returns null.
     */
    public GameFont loadFont(String key, String path) {
        GameFont base = null;
        try {
            base = (GameFont) this.fonts.get(key);
            if (base == null) {
                base = new GameFont(path.substring(0, path.lastIndexOf('/')) + "/" + this.assetFolder + "/" + key);
                this.fonts.put(key, base);
            }
        } catch (Exception m) {
            Debug.log("================= exception message: " + m.getMessage());
            lastErrorMessage = m.getMessage();
        }
        return base;

    }

    public GUIButtonAbstract getButtonAt(int x, int y) {
        LinkedList buttons = this.guiButtons;
        GUIButtonAbstract found = null;
        if (buttons == null) {
            return null;
        }
        // Touch coordinates are moved into GUI space by cameraOffset before hit-testing.
        int touchX = (int) (x + cameraOffset.x);
        int touchY = (int) (y + cameraOffset.y);
        Iterator iterator = new Iterator<>(buttons.getList());
        while (iterator.hasNext()) {
            GUIButtonAbstract button = (GUIButtonAbstract) iterator.next();
            // buttons without a collision polygon are only hit-tested for these IDs
            if (button.collisionPoly == null) {
                int id = button.ID;
                if (id != 1006 && id != 1007 && id != 1009) {
                    continue;
                }
            }
            if (button.isPointInside(touchX, touchY)) {
                // A later hit replaces the current one when the current one has no polygon, or
                // when the new button's polygon z, or its position z if it has none, is greater
                // than the current polygon's z. Example: current z 2 and new z 3 replaces it;
                // equal z keeps the earlier button.
                if (found != null) {
                    CollisionPoly foundPoly = found.collisionPoly;
                    if (foundPoly != null) {
                        CollisionPoly poly = button.collisionPoly;
                        if ((poly != null || !(button.position.z > foundPoly.position[2])) && (poly == null || !(poly.position[2] > foundPoly.position[2]))) {
                            continue;
                        }
                    }
                }
                found = button;
            }
        }
        return found;
    }

    public final void addAdditiveObjects() {
        // One info object serves both managers: zero rotation, unit scale, white colour and no
        // attributes.
        EntityMapInfo dummyInfo = new EntityMapInfo();
        dummyInfo.rotation = new float[3];
        dummyInfo.scale = new float[]{1, 1, 1};
        dummyInfo.color = new float[]{1, 1, 1, 1};
        dummyInfo.attributes = new DictionaryKeyValue();
        // Two managers are placed one unit in front of and one behind the camera depth. The
        // position is given a new array for the second rather than changed in place.
        // The camera's depth is the depth of the player it follows.
        float cameraDepth = new PlayerQuery().getPlayer().position.z;
        dummyInfo.position = new float[]{CameraController.getCenterX(), CameraController.getCenterY(), cameraDepth - 1};
        AdditiveObjectManager additiveObjectManager = new AdditiveObjectManager(dummyInfo);

        // Added through getInstance, not this, so the managers land in the shared instance's
        // entity list.
        PolygonMap.getInstance().entities.add(additiveObjectManager);

        dummyInfo.position = new float[]{CameraController.getCenterX(), CameraController.getCenterY(), cameraDepth + 1};
        AdditiveObjectManager additiveObjectManager2 = new AdditiveObjectManager(dummyInfo);

        PolygonMap.getInstance().entities.add(additiveObjectManager2);

    }

    /**
     * Removes the entity from the UID map of each cell it lists. Cell ids outside the grid are
     * caught and logged, and the remaining cells are still handled. Targetable maps and enemy sets
     * are not touched here.
     */
    public void removeFromGrid(Entity entity) {
        for (int i = 0; i < entity.cellID.length; i++) {
            try {
                GridCell cell = this.grid.getCell(entity.cellID[i]);
                cell.getUidEntityMap().remove(entity.UIDInteger);
            } catch (java.lang.IndexOutOfBoundsException obe) {
                Debug.log("IndexOutOfBoundsException Caught : Removing " + entity.name + " from " + entity.cellID[i], (short) 4);
                obe.printStackTrace();
            }
        }
    }

    // creates a CollisionPoly from parsed data
    public final CollisionPoly createPoly(String name, float[] transformData, float[] posData, float[][] vertices, float[][] edges, DictionaryKeyValue attributes) {
        float minX, minY, maxX, maxY;

        // The vertices are replaced by the convex hull built from vertices and edges before the
        // polygon is made.
        vertices = Utility.convexHullVertices(vertices, edges);

        // Bounds are the position plus the bound offsets. Example: position (100, 50) and bounds
        // (-10, -5, 20, 15) give minX 90, minY 45, maxX 120, maxY 65.
        minX = transformData[0] + posData[0];
        minY = transformData[1] + posData[1];
        maxX = transformData[0] + posData[2];
        maxY = transformData[1] + posData[3];

        CollisionPoly polygon = new CollisionPoly(name, transformData, vertices, minX, maxX, minY, maxY, attributes);

        if (!Utility.isPolygonInside(polygon, 15)) {
            Debug.log("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }

        // hasComplexShape is set when the isPolygonInside check fails, the same condition that
        // logs the warning above.
        polygon.hasComplexShape = !Utility.isPolygonInside(polygon, 15);
        // Kept in collisionPolys so buildGrid places it into cells and paintCollisionPolys draws
        // it.
        this.collisionPolys.add(polygon);
        return polygon;
    }

    // creates Animation object from parsed data
    public Entity createDecorationAnimation(DictionaryKeyValue entityInfo, boolean custom) {

        // Returns null for assets reduced on low-end devices. The name checked is the resource
        // file name without "_skeleton", so "anims/tree_skeleton" is checked as "tree".
        EntityMapInfo info = new EntityMapInfo();
        info.loadWithFallback(this, entityInfo);
        String filename = info.resourcePath.substring(info.resourcePath.lastIndexOf("/") + 1).replace("_skeleton", "");
        if (LowEndDeviceConfigManager.isReducedAsset(filename))
            return null;

        // Entries with an isTimelineFX attribute, of any value, become timeline effects and skip
        // skeleton loading.
        if (info.attributes.get("isTimelineFX") != null) {
            return createDecorationTimelineFX(info);
        } else {
            String name = (String) entityInfo.get("name");
            Debug.log("createDecorationAnimation: " + name);

            SkeletonResources r = this.loadSkeletonResources(info.resourcePath, info.mapPath);
            DecorationAnimation decorationAnimation = createSkinAnimation(r, info);
            if (decorationAnimation == null) {

                String subType = (String) info.attributes.getOrDefault("subType", "---");
                subType = subType.toLowerCase();
                // Moving animations go into both entities and staticDecorations; others go to
                // staticDecorations on map 101 and to entities elsewhere. Both kinds are
                // registered by name.
                if (subType.equals("moving")) {
                    decorationAnimation = new DecorationAnimationMoving(r, info);
                    this.entities.add(decorationAnimation);
                    this.staticDecorations.add(decorationAnimation);
                } else {
                    decorationAnimation = new DecorationAnimation(r, info);
                    if (this.mapId == 101) {
                        this.staticDecorations.add(decorationAnimation);
                    } else {
                        this.entities.add(decorationAnimation);
                    }
                }

                entityMap.put(name, decorationAnimation);
            }

            return decorationAnimation;
        }

    }

    /**
     * Links parents, paths, colliders, cinematic nodes, waves and spawn points, then sizes the
     * grid from mapBounds and fills its cells. MAPINFO must already have set mapBounds, and every
     * entity must exist, for the links and placements to be complete.
     */
    public final void buildGrid() {
        ChildParentManager.link(this.entities, entityMap, this.staticDecorations, gameObjectMap);
        PathWay.registerAll(paths);
        CollisionPoly.finalizeAll(collisionPolys);
        CinematicManager.linkNodes();
        WaveManager.registerWaves(waveMap);
        WaveManager.registerSpawnPoints(spawnPointMap);

        Wave.linkEntitiesToWaves(gameObjectMap);


        grid = new Grid(this.mapBounds.getX(), this.mapBounds.getY(), this.mapBounds.getWidth(), this.mapBounds.getHeight());

        // Static decorations whose bounds leave mapBounds are logged and not placed in any cell,
        // so they are never painted through the paint cells.
        for (int i = 0; i < this.staticDecorations.size(); i++) {
            if (((Entity) this.staticDecorations.get(i)).areObjectBoundsInsideRect(mapBounds)) {
                grid.addEntityToCells((Entity) this.staticDecorations.get(i));
            } else {
                Debug.log(" Ignoring  " + ((Entity) this.staticDecorations.get(i)).name, (short) 1);
            }
        }
        // Each cell builds its entity arrays once every static decoration has been placed, before
        // colliders and game objects are added.
        for (int i = 0; i < grid.cells.length; ++i) {
            grid.cells[i].buildEntityArrays();
        }

        for (int i = 0; i < collisionPolys.size(); i++) {

            grid.addPolyToCells(((CollisionPoly) collisionPolys.get(i)));
        }
        // Bounds are refreshed and each object links gameObject to itself before it is placed, so
        // the grid sees its current bounds.
        for (int i = 0; i < gameObjectList.size(); i++) {

            if (((GameObject) gameObjectList.get(i)).ID == 9991)
                Debug.log("This is Wrong");


            ((GameObject) gameObjectList.get(i)).updateObjectBounds();
            ((GameObject) gameObjectList.get(i)).gameObject = ((GameObject) gameObjectList.get(i));
            grid.addGameObjectToCells(((GameObject) gameObjectList.get(i)));
        }
        // 10000 slots match the UID % 10000 indexing in updateEntities and addActiveEntity.
        // Example: UID 12345 uses slot 2345.
        entityUidSlots = new int[10000];

        for (int i = 0; i < entityUidSlots.length; i++) {
            entityUidSlots[i] = -1;
        }   //a value of -1 in this array indicates that uid is available (not registered)
        visibleSet = new java.util.HashSet<Integer>();
        globalUidSlots = new int[10000];
        for (int i = 0; i < globalUidSlots.length; i++) {
            globalUidSlots[i] = -1;
        }
    }


    /**
     * In-place quicksort on drawOrder between first and last inclusive, with the middle element as
     * pivot. It is not stable, so entities with equal drawOrder may change order between frames.
     * Example: [3,1,2] swaps to [1,3,2], then the right part swaps to [1,2,3].
     */
    public void sortByDrawOrder(final int first, final int last, ArrayList arr) {
        final int middle = (last - first) / 2 + first;
        final Entity pivot = ((Entity) arr.get(middle));

        int i = first, j = last;
        while (i <= j) {
            while (((Entity) arr.get(i)).drawOrder < pivot.drawOrder) {
                i++;
            }
            while (((Entity) arr.get(j)).drawOrder > pivot.drawOrder) {
                j--;
            }
            if (i <= j) {
                swapEntities(i, j, arr);
                i++;
                j--;
            }
        }

        if (first < j) {
            sortByDrawOrder(first, j, arr);
        }
        if (i < last) {
            sortByDrawOrder(i, last, arr);
        }
    }

    /**
     * Places the effect like createDecorationAnimation places animations: moving ones in both
     * lists, others in staticDecorations on map 101 and in entities elsewhere, always registered
     * by name.
     */
    public Entity createDecorationTimelineFX(EntityMapInfo info) {
        Entity gameObject;

        String name = info.name;
        Debug.log("createDecorationTimelineFX: " + name);

        String subType = (String) info.attributes.getOrDefault("subType", "---");
        subType = subType.toLowerCase();
        if (subType.equals("moving")) {
            gameObject = new DecorationTimelineFXMoving(info);
            entities.add(gameObject);
            staticDecorations.add(gameObject);
        } else {
            gameObject = new DecorationTimelineFX(info);

            if (mapId == 101) {
                staticDecorations.add(gameObject);
            } else {
                entities.add(gameObject);
            }
        }

        entityMap.put(name, gameObject);

        return gameObject;
    }

    /**
     * Per-frame step: derives the rects and cell ids from the camera, updates or sleeps each
     * entity and removes finished ones, then gathers what is inside paintRect into sorted active
     * and global lists. paintEntities and paintGui rely on these lists being rebuilt here every
     * frame.
     */
    public void updateEntities() {

        if (Debug.debugMode) {
            DebugScreenDisplay.entityCount = 0;
            DebugScreenDisplay.infoList.clear();
            DebugScreenDisplay.lineList.clear();
        }

        this.activeEntities.clear();
        this.globalEntities.clear();
        this.cachedPaintEntities.clear();
        this.overlayEntities.clear();

        this.activeCount = 0;

        // Without a camera this returns after clearing the lists, so nothing active is painted
        // that frame.
        if (CameraController.camera == null) {
            PlatformService.logException("CamNull ", new NullPointerException());
            return;
        }
        cameraRect = CameraController.camera;
        CameraController.getCameraRect(updateRect);
        CameraController.clampRectToCamera(updateRect);

        // subHD shrinks the vertical scale factors by the camera offset on both sides of a
        // 1280-wide design. Example: an offset of 40 gives 1200/1280 = 0.9375, so updateRect is
        // scaled by 1.8 across and 1.6875 down.
        float subHD = (1280f - (GameManager.cameraOffset * 2.0f)) / 1280f;
        updateRect.scaleBy(1.8f, 1.8f * subHD);

        CameraController.getCameraRect(soundRect);
        CameraController.clampRectToCamera(soundRect);
        // Entities are heard a little beyond the camera view: the sound rect is 1.01 times it.
        soundRect.scaleBy(1.01f, 1.01f * subHD);

        CameraController.getCameraRect(objectRemoveRect);
        CameraController.clampRectToCamera(objectRemoveRect);
        GameMode currentMode = LevelInfo.currentGameMode;
        // Game mode 1002 keeps objects alive farther out, scaling the remove rect by 1.3 instead
        // of 1.2.
        if (currentMode != null && currentMode.id == 1002) {
            objectRemoveRect.scaleBy(1.3f, 1.3f * subHD);
        } else {
            objectRemoveRect.scaleBy(1.2f, 1.2f * subHD);
        }
        CameraController.getCameraRect(bulletRemoveRect);
        CameraController.clampRectToCamera(bulletRemoveRect);
        bulletRemoveRect.inflate( .97f * subHD);

        // Unlike the other rects, paintRect is not clamped to the camera before scaling.
        CameraController.getCameraRect(paintRect);
        paintRect.scaleBy(1.1f, 1.1f * subHD);

        visibleCellIds = this.grid.getCellIDsForCamera();
        // The cells under the update and paint rects, wherever the camera is.
        targetCellIds = this.grid.getCellIDsForRect(updateRect.left, updateRect.right, updateRect.top, updateRect.bottom);
        paintCellIds = this.grid.getCellIDsForRect(paintRect.left, paintRect.right, paintRect.top, paintRect.bottom);
        // In the entity editor both rects cover the whole design screen in world coordinates, and
        // the target and paint cells are taken from that area instead.
        if (DebugEntityEditor.isEditing) {

            float left = Utility.toWorldX(0);
            float right = Utility.toWorldX(GameManager.designWidth);
            float top = Utility.toWorldY(0);
            float bottom = Utility.toWorldY(GameManager.screenHeight);
            float width = right - left;
            updateRect.inflate(width / updateRect.getWidth());
            paintRect.inflate(width / paintRect.getWidth());
            updateRect.left = left;
            updateRect.right = right;
            updateRect.top = top;
            updateRect.bottom = bottom;

            paintRect.left = left;
            paintRect.right = right;
            paintRect.top = top;
            paintRect.bottom = bottom;

            targetCellIds = this.grid.getCellIDsForRect(left, right, top, bottom);
            paintCellIds = this.grid.getCellIDsForRect(left, right, top, bottom);
        }



        WaveManagerSpawnPoint.updateCameraScale();

        Iterator entityIterator = new Iterator<>(this.entities.getList());
        entities.resetIterator();
        Entity gameObject;
        globalEntityCount = 0;
        while (entityIterator.hasNext()) {
            gameObject = (Entity) entityIterator.next();
            if (gameObject == null) continue;
            try {
                // The entity's own slot is freed first, so addActiveEntity or addGlobalEntity can
                // add it again this frame.
                if (!gameObject.isGlobalEntity) {

                    entityUidSlots[gameObject.UID % entityUidSlots.length] = -1;
                } else {

                    globalUidSlots[gameObject.UID % globalUidSlots.length] = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Entities inside updateRect and not disabled are woken if they slept last frame,
            // cleared from their cells and updated. In the editor only CustomVFX entities update.
            if ((gameObject.shouldUpdateObject(updateRect)) && !gameObject.isDisabled) {
                if (!gameObject.wasUpdatedLastFrame()) {
                    gameObject.wakeUp();
                }

                updateGridCell(gameObject);
                // With isSkipEntityChecks set, updates run without the try block, so an entity
                // exception propagates out of this method instead of being logged.
                if (Game.isSkipEntityChecks) {

                    if (!DebugEntityEditor.isEditing) {
                        gameObject.updateEntity();
                    }
                } else {
                    try {
                        if (!DebugEntityEditor.isEditing) {
                            gameObject.updateEntity();
                        } else {
                            if (gameObject instanceof CustomVFX) {
                                gameObject.updateEntity();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PlatformService.logException("EntityException", e);
                    }
                }
                if (Debug.debugMode) {
                    DebugScreenDisplay.entityCount++;
                    DebugScreenDisplay.trackEntity(gameObject);
                }
                // A removed entity is destroyed, taken out of the list through the iterator and
                // detached from its children and gameObjectList, and its bounds are not refreshed
                // or re-added to cells.
                if (gameObject.shouldRemove()) {
                    gameObject.destroy();
                    entityIterator.remove();

                    if (gameObject.gameObject != null) {
                        gameObject.gameObject.removeChildrenOnSelfRemove();
                        this.gameObjectList.remove(gameObject.gameObject);
                    }
                    continue;
                } else {
                    // Only entities whose bounds lie inside paintRect are drawn this frame;
                    // globals go to their own list.
                    if (gameObject.areObjectBoundsInsideRect(PolygonMap.paintRect)) {

                        if (!gameObject.isGlobalEntity) {
                            addActiveEntity(gameObject);
                        } else {
                            addGlobalEntity(gameObject);
                        }
                    }
                }

                // The cells were cleared by updateGridCell before the update, so a game object is
                // placed again here with its new bounds.
                gameObject.updateObjectBounds();
                if (gameObject.gameObject != null) {
                    this.grid.addGameObjectToCells(gameObject);
                }
                continue;
            } else {
                // Entities outside updateRect can still be removed; updateGridCell then clears
                // them from their cells. Otherwise sleep runs once, in the first frame after they
                // leave the rect.
                if (gameObject.shouldRemove()) {
                    gameObject.destroy();
                    entityIterator.remove();

                    if (gameObject.gameObject != null) {
                        gameObject.gameObject.removeChildrenOnSelfRemove();
                        this.gameObjectList.remove(gameObject.gameObject);
                    }
                    updateGridCell(gameObject);
                    continue;
                } else if (gameObject.wasUpdatedLastFrame()) {
                    gameObject.sleep();
                }
            }

            gameObject.updateObjectBounds();
        }

        CustomBulletManager.getInstance().updateBullets();
        if (!DebugEntityEditor.isEditing) {
            CinematicManager.update();
        }


        int i, j;
        // Special entities of each target cell are updated if their bounds are inside updateRect;
        // updatedIds keeps one that spans several cells to a single update.
        for (i = 0; i < targetCellIds.length; i++) {
            if (targetCellIds[i] < 0 || targetCellIds[i] > this.grid.cells.length - 1)
                continue;
            GridCell cell = this.grid.getCell(targetCellIds[i]);

            for (j = 0; j < cell.getSpecialEntityCount(); j++) {
                Entity specialEntity = cell.getSpecialEntity(j);
                specialEntity.updateObjectBounds();
                if (specialEntity.areObjectBoundsInsideRect(updateRect)) {
                    if (updatedIds.get(specialEntity.getUID()) != null)
                        continue;
                    updatedIds.put(specialEntity.getUID(), 1);
                    specialEntity.updateEntity();
                }
            }
        }
        updatedIds.clear();
        Entity decoEntity;
        // Static decorations are not in the update loop, so their slots are freed here before the
        // paint cells add them.
        for (i = 0; i < this.staticDecorations.size(); i++) {
            decoEntity = (Entity) this.staticDecorations.get(i);
            this.entityUidSlots[decoEntity.UID % entityUidSlots.length] = -1;
        }


        // Entities stored in the paint cells, such as static decorations placed by buildGrid, join
        // activeEntities when inside paintRect; the slot table stops duplicates across cells.
        for (i = 0; i < paintCellIds.length; i++) {

            if (paintCellIds[i] < 0 || paintCellIds[i] > this.grid.cells.length - 1)
                continue;

            GridCell cell = this.grid.getCell(paintCellIds[i]);


            for (j = 0; j < cell.getEntityCount(); j++) {
                Entity cellObj = cell.getEntity(j);
                if (cellObj.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                    this.addActiveEntity(cellObj);
                }
            }
        }

        // Sorting happens before GUI entities are moved out, and map 101 clears particle effects
        // instead of building the GUI list.
        sortEntities();
        entities.flush();
        lastEntityCount = activeEntities.size();
        if (this.mapId != 101) {
            moveGuiEntitiesToList();
        }
        else {
            ParticleEffectManager.clearEffects();
        }

    }

    public final void sortEntities() {
        // Skipped when empty because sortByDrawOrder reads the middle element.
        if (activeEntities.size() > 0) {
            sortByDrawOrder(0, activeEntities.size() - 1, this.activeEntities);
        }
    }

    public void addActiveEntity(Entity gameObject) {
        // Adds the entity only if its slot is free, then claims the slot with its UID, so cell and
        // update passes cannot add it twice in a frame.
        if (entityUidSlots[gameObject.UID % entityUidSlots.length] == -1) {
            this.activeEntities.add(gameObject);
            entityUidSlots[gameObject.UID % entityUidSlots.length] = gameObject.UID;
            if (Debug.debugMode) {
                DebugScreenDisplay.registerEntity(gameObject);
            }
        }
    }
    
    public void paint3D2(ModelBatch batch){
        // Draws in activeEntities order, which updateEntities has already sorted by draw order.
        int numAc=activeEntities.size();
         for (int j = 0; j < numAc; j++) {
            Entity entity = (Entity) activeEntities.get(j);
            entity.paint3D(batch, cameraPosition);

        }
    }

    public final void addGlobalEntity(Entity gameObject) {
        // Same slot rule as addActiveEntity, applied to globalUidSlots and globalEntities.
        if (globalUidSlots[gameObject.UID % globalUidSlots.length] == -1) {
            this.globalEntities.add(gameObject);
            globalUidSlots[gameObject.UID % globalUidSlots.length] = gameObject.UID;
            if (Debug.debugMode) {
                DebugScreenDisplay.registerEntity(gameObject);
            }
        }
    }

    public void addToGUIList(Entity obj) { addGuiEntity(obj); }

    public void addGuiEntity(Entity obj) {
        // contains is a linear search, so an entity already listed is not added again.
        if (!this.guiEntities.contains(obj)) {
            this.guiEntities.add(obj);
        }
    }

    public void paintCollisionPolys(PolygonSpriteBatch g) {
        // Every collision polygon is painted, whether or not it is in view.
        int cnt = this.collisionPolys.size();
        for (int i = 0; i < cnt; i++) {
            ((CollisionPoly) collisionPolys.get(i)).paint(g, this.cameraPosition);
        }
    }

    /**
     * Paint order: sorted active entities, then globals in insertion order, bullets, cached
     * entities, debug rects and grid, then collision polygons. Entities marked for removal since
     * the update are skipped.
     */
    public void paintEntities(PolygonSpriteBatch g) {
        if (Debug.debugMode) {
            DebugScreenDisplay.addInfo("total entities", "" + this.entities.size());
            if (mapId == 101 && LevelInfo.getCurrentLevel() != null) {
                DebugScreenDisplay.addLine("map ", LevelInfo.getCurrentLevel().getName());
            }
        }

        this.totalEntityCount = this.activeEntities.size() + globalEntities.size();
        int i;
        Entity obj;

        for (i = 0; i < activeEntities.size(); i++) {
            obj = (Entity) activeEntities.get(i);
            if (obj.shouldRemove()) {
                continue;
            }
            obj.paintEntity(g, this.cameraPosition);

            if (Debug.debugMode) {
                if (!DebugEntityEditor.isEditing) {
                    obj.entityPaintDebug(g, this.cameraPosition);
                }
            }
            if (Debug.debugMode && Debug.showProperties) {

                float posX = obj.position.x - this.cameraPosition.x;
                // Debug property lines start 100 units above the entity and move up 25 units per
                // line.
                float posY = obj.position.y - this.cameraPosition.y - 100;
                Iterator properties = obj.entityProperiesDebug.iterator();
                while (properties.hasNext()) {
                    Bitmap.drawTextScaled(g, (String) properties.next(), posX, posY, .9f);
                    posY -= 25;
                }

            }
            if (Debug.showNames) {
                if (obj.name != null && obj.position != null) {
                    Bitmap.drawTextRelative(g, obj.name, obj.position.x, obj.position.y, this.cameraPosition);
                }
            }
        }
        for (int j = 0; j < globalEntities.size(); ++j) {
            obj = (Entity) globalEntities.get(j);
            if (obj.shouldRemove()) {
                continue;
            }
            obj.paintEntity(g, this.cameraPosition);

            if (Debug.debugMode) {
                if (!DebugEntityEditor.isEditing) {
                    obj.entityPaintDebug(g, this.cameraPosition);
                }
            }
            if (Debug.debugMode && Debug.showProperties) {
                float posX = obj.position.x - this.cameraPosition.x;
                float posY = obj.position.y - this.cameraPosition.y - 100;
                Iterator properties = obj.entityProperiesDebug.iterator();
                while (properties.hasNext()) {
                    Bitmap.drawTextScaled(g, (String) properties.next(), posX, posY, .9f);
                    posY -= 25;
                }
            }

            if (Debug.showNames) {
                if (obj.name != null && obj.position != null) {
                    Bitmap.drawTextRelative(g, obj.name, obj.position.x, obj.position.y, this.cameraPosition);
                }
            }
        }
        CustomBulletManager.getInstance().paintBullets(g);

        for (i = 0; i < cachedPaintEntities.size(); i++) {
            obj = (Entity) cachedPaintEntities.get(i);
            if (obj.shouldRemove()) {
                continue;
            }

            obj.paintFromCache(g, this.cameraPosition);

            if (Debug.debugMode) {
                if (!DebugEntityEditor.isEditing) {
                    obj.entityPaintDebug(g, this.cameraPosition);
                }
            }
        }


        if (Debug.debugMode) {
            CinematicManager.paintBackground(g, cameraPosition);
            CinematicManager.paintForeground(g, cameraPosition);
        }
        if (Debug.debugMode) {
            if (!DebugEntityEditor.isEditing) {
                updateRect.drawDebug(g, "updateRect", this.cameraPosition, 0, 255, 0, 255, CameraController.scale);
                soundRect.drawDebug(g, "soundRect", this.cameraPosition, 0, 255, 255, 255, CameraController.scale);
                paintRect.drawDebug(g, "paintRect", this.cameraPosition, 0, 255, 0, 255, CameraController.scale);
                objectRemoveRect.drawDebug(g, "objectRemoveRect", this.cameraPosition, 255, 0, 0, 255, CameraController.scale);
                bulletRemoveRect.drawDebug(g, "bulletRemoveRect", this.cameraPosition, 255, 0, 0, 255, CameraController.scale);
            }
        }
        if (Debug.showGrid) {
            this.grid.paintGrid(g, this.cameraPosition);
        }
        paintCollisionPolys(g);
    }

    public void paintOverlay(PolygonSpriteBatch g) { paintGuiEntities(g); }

    /**
     * Each GUI entity is painted with the shared cameraOffset in list order.
     */
    public void paintGuiEntities(PolygonSpriteBatch g) {
        boolean inStack = false;
        for (int i = 0; i < this.guiEntities.size(); i++) {
            Entity entity = (Entity) guiEntities.get(i);
            if (entity.ID == 1007) {
                if (!inStack) {
                    inStack = true;
                }
            }
            else {
                if (inStack) {
                    inStack = false;
                }
            }

            entity.paint(g, PolygonMap.cameraOffset);
        }
    }

    /**
     * Moves GUI-flagged entities from activeEntities into guiEntities. i is decremented after each
     * removal because the next element shifts into index i; without that, two adjacent GUI
     * entities would leave the second unchecked.
     */
    public void moveGuiEntitiesToList() {
        this.guiEntities.clear();
        for (int i = 0; i < this.activeEntities.size(); i++) {
            Entity e = (Entity) activeEntities.get(i);
            if (e.isGUIEntity) {
                this.guiEntities.add(e);
                this.activeEntities.remove(e);
                i--;
            }
        }

    }

    /**
     * While a gameplay screen is current, nothing is painted and each entity's
     * ignoreGUIListFlagAfterAdding flag is reset. The list is cleared either way, so it must be
     * refilled by the next update.
     */
    public void paintGui(PolygonSpriteBatch g, Point o) {
        if (this.guiEntities == null) {
            return;
        }
        if (ViewGameplay.currentScreen != null) {
            for (int i = 0; i < this.guiEntities.size(); i++) {
                ((Entity) this.guiEntities.get(i)).ignoreGUIListFlagAfterAdding = false;
            }
            clearGuiEntities();
            return;
        }
        for (int i = 0; i < this.guiEntities.size(); i++) {
            ((Entity) this.guiEntities.get(i)).paint(g, o);
        }
        clearGuiEntities();
    }

    public void clearGuiEntities() {
        this.guiEntities.clear();
    }

    public void paintMessageQueue(PolygonSpriteBatch g) {
        // Counters are zeroed on every paint, before the queue is drawn.
        resetCounters();
        messageQueue.paint(g);
    }

    /**
     * Refreshes the entity's bounds and, if it has a game object, places it into the cells for
     * those bounds.
     */
    public void refreshEntityBounds(Entity entity) {
        entity.updateObjectBounds();
        if (entity.gameObject != null)  {
            this.grid.addGameObjectToCells(entity);
        }
    }

    public void addGameObject(Entity entity) { addEntity(entity); }

    /**
     * Before buildGrid has made the grid, the entity is only added to the list; buildGrid does not
     * place entities from this list, so it enters the grid after its first update.
     */
    public void addEntity(Entity entity) {
        this.entities.add(entity);
        if (grid != null)
            this.grid.addGameObjectToCells(entity);
    }

    public void updateGuiEntities() {
        Entity entity;
        // The message queue is reset before the GUI entities update. A removed entity is taken out
        // of the list and out of the UID map of every cell it lists.
        messageQueue.reset();
        int i, j;
        for (i = 0; i < this.guiEntities.size(); i++) {
            entity = (Entity) this.guiEntities.get(i);
            entity.updateEntity();
            if (entity.shouldRemove()) {
                this.guiEntities.removeAt(i);
                if (entity.cellID != null) {
                    for (j = 0; j < entity.cellID.length; j++) {
                        GridCell cell = this.grid.getCell(entity.cellID[j]);
                        cell.getUidEntityMap().remove(entity.UIDInteger);
                    }
                }

            }
        }
    }

    /**
     * Clears the entity from its cells before an update moves it; addGameObjectToCells puts it
     * back afterwards. It does nothing unless the entity needs a cell update or is being removed.
     */
    public void updateGridCell(Entity entity) {
        if (entity.cellID == null) {
            return;
        }
        GridCell cell;

        int newCellID;
        for (int i = 0; i < entity.cellID.length; ++i) {
            if (!entity.shouldUpdateGridCell() && !entity.shouldRemove()) {
                return;
            }
            // Counted once per listed cell, so a global entity in three cells adds three to
            // globalEntityCount.
            if (entity.isGlobalEntity) {
                globalEntityCount++;
            }
            newCellID = entity.cellID[i];

            // Leaving the grid marks any entity except ID 100 for removal and stops at that cell.
            if (newCellID < 0 || newCellID > this.grid.cells.length - 1) {
                // entities outside the grid are removed
                if(entity.ID != 100) {
                    entity.setRemove(true);
                }

                return;
            }

            if (entity.ID == 309) {
                this.grid.getCell(newCellID).getIdEntityMap().remove(entity.UIDInteger);
            }
            if (entity.isEnemy) {
                this.grid.getCell(entity.cellID[i]).getEnemySet().remove(entity);
            }
            // Only entities with a game object were placed in the UID and targetable maps, so only
            // those are removed from them.
            if (entity.gameObject != null) {
                cell = this.grid.getCell(entity.cellID[i]);
                cell.getUidEntityMap().remove(entity.UIDInteger);
                cell.getTargetableMap().remove(entity.UIDInteger);
            }
        }
    }

    /**
     * This method is used to registerEntityName names which has been used to load this map
     *
     * @param obj handle to Entity to which the name should be added
     */
    public void registerEntityName(Entity obj) {
        entityNames.add(obj.name);
    }

    public void onEvent(int eId) { sendGuiExternalEvent(eId); }

    /**
     * Delivers the event to every non-null entity in the update list, then to the tutorial if one
     * is shown.
     */
    public void sendGuiExternalEvent(int eId) {
        if (this.entities == null) {
            return;
        }
        Iterator entityIterator = new Iterator<>(this.entities.getList());
        Entity entity;
        while (entityIterator.hasNext()) {
            entity = (Entity) entityIterator.next();
            if (entity != null) {
                entity.onGUIExternalEvent(eId);
            }
        }
        GameTutorial tutorial = GUIGameView.tutorial;
        if (tutorial != null)
            tutorial.onGUIExternalEvent(eId);
    }


    /**
     * Map bounds are the vertex extents offset by the position. Example: vertices (0,0), (2000,0),
     * (2000,800), (0,800) at position (100,-50) give x 100, y -50, width 2000, height 800. At
     * least one vertex is required, and the camera starts at the bounds' top-left.
     */
    public final void parseMapInfo(DictionaryKeyValue entityInfo) {
        String name = (String) entityInfo.get("name");
        String transformStr = (String) entityInfo.get("position");
        float[] transformData = Utility.parseFloatList(transformStr);
        String shapeStr = (String) entityInfo.get("vertices");
        String[] lineStrs = Utility.splitByDelimiter(shapeStr, "),(");
        float[][] vertices = Utility.parseFloatMatrix(lineStrs);
        shapeStr = (String) entityInfo.get("attributes");
        String[] attrStrs = Utility.splitByDelimiter(shapeStr, ";");
        DictionaryKeyValue attributes = Utility.parseKeyValuePairs(attrStrs, "=");

        float minX = 0, minY = 0, maxX = 0, maxY = 0;
        float x, y;
        minX = vertices[0][0];
        maxX = minX;
        for (int i = 1; i < vertices.length; ++i) {
            x = vertices[i][0];
            if (x < minX) {
                minX = x;
            }
            if (x > maxX) {
                maxX = x;
            }
        }

        minY = vertices[0][1];
        maxY = minY;
        for (int i = 1; i < vertices.length; ++i) {
            y = vertices[i][1];
            if (y < minY) {
                minY = y;
            }
            if (y > maxY) {
                maxY = y;
            }
        }

        this.mapBounds = new Rect(transformData[0] + minX, transformData[1] + minY, maxX - minX, maxY - minY);
        this.cameraPosition.x = this.mapBounds.getX();
        this.cameraPosition.y = this.mapBounds.getY();
        // The attributes become mapInfo, replacing whatever it held.
        this.mapInfo = attributes;
    }

    /**
     * Builds one map entry by its upper-cased type. Entries with a lowEndDevice key, of any value,
     * are skipped entirely. Game objects, waves, spawn points, camera and cinematic nodes, GUI
     * types and unknown types are left wholly to levelCreator, so with a null creator they are not
     * built at all.
     */
    public final void createEntity(PolygonMapEntityCreator levelCreator, DictionaryKeyValue dictDataKeyValue) {
        String type = (String) dictDataKeyValue.get("type");
        type = type.trim().toUpperCase();

        Debug.log("createEntity:: type:" + type + ", name:" + ((String) dictDataKeyValue.get("name")));

        if (dictDataKeyValue.containsKey("lowEndDevice")) return;
        Entity entity;
        switch (type) {
            case "STATICLIGHT":
                entity = this.createStaticLight(dictDataKeyValue);
                entity.create();
                if (levelCreator != null) {
                    levelCreator.onEntityCreatedEvent(this, entity);
                }
                return;

            case "DECORATIONPOLYGON":
                DecorationPolygon decorationPolygon;
                Utility.parseKeyValuePairs(Utility.splitByDelimiter((String) dictDataKeyValue.get("attributes"), ";"), "=");

                decorationPolygon = createDecorationPolygon(dictDataKeyValue);
                if (decorationPolygon == null) return;
                decorationPolygon.create();
                if (levelCreator != null) {
                    levelCreator.onEntityCreatedEvent(this, decorationPolygon);
                }
                break;

            case "GAMEOBJECT":
            case "WAVE_MANAGER":
            case "WAVE":
            case "SPAWNPOINT":
            case "SPAWNPOINTPLAYER":
                if (levelCreator != null) {
                    levelCreator.createGameObject(this, dictDataKeyValue);
                }
                return;

            case "DECORATIONTEXT":
                entity = createDecorationText(dictDataKeyValue);
                entity.create();
                if (levelCreator != null) {
                    levelCreator.onEntityCreatedEvent(this, entity);
                }
                break;

            case "PATH":
                PathWay pathWay = new PathWay(dictDataKeyValue);
                paths.put(pathWay.name, pathWay);
                return;

            case "MAPINFO":
                this.parseMapInfo(dictDataKeyValue);
                return;

            case "COLLIDER":
                {
                    CollisionPoly collisionPoly = this.createCollisionPoly(dictDataKeyValue);
                    if (levelCreator != null) {
                        levelCreator.onColliderCreatedEvent(collisionPoly, dictDataKeyValue);
                    }
                }
                break;

            case "DECORATIONIMAGE":
                entity = this.createDecorationImage(dictDataKeyValue);
                if (entity == null) {
                    return;
                } else {
                    entity.create();
                    if (levelCreator != null) {
                        levelCreator.onEntityCreatedEvent(this, entity);
                    }
                }
                break;

            case "DECORATIONANIMATION":
                entity = this.createDecorationAnimation(dictDataKeyValue, true);
                if (entity != null) {
                    entity.create();
                    if (levelCreator != null) {
                        levelCreator.onEntityCreatedEvent(this, entity);
                    }
                }

                break;

            case "CAMRECT":
            case "CAMNODE":
                if (levelCreator != null) {
                    levelCreator.createCustomObject(this, dictDataKeyValue, type);
                }
                return;
            case "CINEMATICNODE":
                if (levelCreator != null) {
                    levelCreator.createCustomObject(this, dictDataKeyValue, type);
                }
                return;
            default:
                // Any type containing "GUI", for example "GUIBUTTON", goes to createGUIEntity; all
                // other unknown types go to createCustomObject.
                if (type.contains("GUI")) {
                    if (levelCreator != null) {
                        levelCreator.createGUIEntity(this, dictDataKeyValue, type);
                    }
                } else {

                    if (levelCreator != null) {
                        levelCreator.createCustomObject(this, dictDataKeyValue, type);
                    }
                }
                return;
        }
    }

    public SkeletonResources loadSkeletonResources(String fileName, String path) {
        String filePath = null;

        if (fileName.startsWith("/")) {
            filePath = fileName.substring(1, fileName.length() - 1);
        } else filePath = fileName;

        if (filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.length() - 2);
        }

        // Skeletons are cached under the fileName as passed. A new one is cached before initialize
        // runs, and any exception returns null.
        SkeletonResources spriteResources;
        try {
            spriteResources = (SkeletonResources) this.skeletonResources.get(fileName);
            if (spriteResources == null) {
                spriteResources = new SkeletonResources();
                spriteResources = this.loadSkeleton(spriteResources, fileName, path);
                this.skeletonResources.put(fileName, spriteResources);
                spriteResources.initialize(fileName);
                return spriteResources;
            } else {
                return spriteResources;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static lights always go to staticDecorations and are registered by name.
     */
    public final StaticLight createStaticLight(DictionaryKeyValue entityInfo) {
        EntityMapInfo info = new EntityMapInfo();
        info.load(this, entityInfo);
        StaticLight light = new StaticLight(info);
        this.staticDecorations.add(light);
        entityMap.put(info.name, light);
        return light;
    }


    public ArrayList getCustomBullets() {
        return CustomBulletManager.getInstance().getBullets();
    }

    public Entity createEnemyFromInfo(EntityMapInfo info) { return createEnemyAnimFromInfo(info); }

    /**
     * Returns the special enemy animation for the data value, or a plain EnemyCustomAnim
     * otherwise, so the result is never null; it is not added to any list here.
     */
    public Entity createEnemyAnimFromInfo(EntityMapInfo info) {
        SkeletonResources r = this.loadSkeletonResources(info.resourcePath, info.mapPath);
        EnemyCustomAnim anim = createEnemyAnim(r, info);
        return anim == null ? new EnemyCustomAnim(r, info) : anim;
    }

    /**
     * Same choice as createEnemyAnimFromInfo, but loads the info with loadWithFallback from the
     * raw dictionary first.
     */
    public Entity createEnemyCustomAnimation(DictionaryKeyValue entityInfo) {
        Debug.log("createEnemyCustomAnimation: " + (String) entityInfo.get("name"));
        EntityMapInfo info = new EntityMapInfo();
        info.loadWithFallback(this, entityInfo);
        SkeletonResources r = this.loadSkeletonResources(info.resourcePath, info.mapPath);
        EnemyCustomAnim anim = createEnemyAnim(r, info);
        ((String) info.attributes.getOrDefault("subType", "---")).toLowerCase();
        return anim == null ? new EnemyCustomAnim(r, info) : anim;
    }

    // used to create Polygons decoration from dictionaryKeyValue
    public DecorationPolygon createDecorationPolygon(DictionaryKeyValue entityInfo) {
        // Polygons with subType "Moving", ignoring case, go only into entities and are returned
        // before entityMap registration and resetPacking. All others are registered by name and
        // placed in staticDecorations.
        if (this.mapId == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }

        String name = (String) entityInfo.get("name");

        EntityMapInfo info = new EntityMapInfo();

        info.load(this, entityInfo);
        DecorationPolygon decoPolygon;

        decoPolygon = new DecorationPolygon(info);
        DictionaryKeyValue attribute = info.attributes;
        if (attribute != null) {
            String temp = ((String) attribute.get("subType"));

            if (temp != null && temp.equalsIgnoreCase("Moving")) {
                this.entities.add(decoPolygon);
                return decoPolygon;
            }
        }

        entityMap.put(name, decoPolygon);
        staticDecorations.add(decoPolygon);
        Bitmap.resetPacking();

        return decoPolygon;
    }

    public final void swapEntities(final int a, final int b, ArrayList arr) {
        // Swaps inside the list's backing items, so sortByDrawOrder reorders the list in place.
        Collections.swap(arr.items, a, b);
    }
}
