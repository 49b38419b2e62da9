/*
 * Loads one level's definition from its bundle JSON and runs it as a sequence of waves, along with
 * scrolling backgrounds and level and boss music. The constructor builds every JSONLevelWave up
 * front, then picks a decoration set and music pools from the shared manifest. loadAssets must run
 * before startWaves: it prepares each wave's enemies and packs the skeleton, coin and power-up
 * textures into one batch. During play, waveIndex selects the wave that restartWave drives, and
 * waves call moveToNextWave as they empty. The static pools and the static instance outlive a
 * single level; deallocate resets the decoration pool but not the music pools.
 */
package com.taltavik.newgameproject.jsonGeneratedLevels;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;

public class JSONLevelMap {

    /**
     * Built from the manifest's decoSets only while null, so it is shared across levels until
     * deallocate nulls it.
     */
    public static NumberPool<JsonValue> decoSetPool;
    /**
     * Maps each decoration set's JSON name to its value, so a level can ask for a specific set by
     * name.
     */
    public static DictionaryKeyValue<String, JsonValue> decoSetMap;
    /**
     * Music pools are filled once from the manifest and never reset here, so later levels keep
     * drawing from the same pools.
     */
    public static NumberPool<String> bossMusicPool;
    public static NumberPool<String> levelMusicPool;
    public static JSONLevelMap instance;
    public DictionaryKeyValue<String, DictionaryKeyValue> objectMap;
    public DictionaryKeyValue<String, DictionaryKeyValue> entityMap;
    public Music music;


    public ArrayList backgrounds;
    public ArrayList<JSONLevelWave> waves;
    public int waveIndex;

    /**
     * Filled through addMapInfo; loadAssets turns each entry into a texture path.
     */
    public final ArrayList<DictionaryKeyValue> mapInfos;
    public final ArrayList<String> loadedMapPaths;
    public final ArrayList bitmaps;

    /**
     * Debug-only button, drawn by renderDebugInfo and hit-tested by handleTouch.
     */
    public GUIObject nextWaveButton = GUIObject.createText(0,"Next Wave",(int)(GameManager.screenHeight*.79f),(int)(GameManager.screenHeight*.85f),300,100);

    /**
     * The static instance is set first, so code reached while the waves are being built can
     * already find this map through getInstance.
     */
    public JSONLevelMap() {
        instance = this;
        JsonReader jsonReader = new JsonReader();
        String bundleName = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex());
        // The file name is one-based while the level index is zero-based: index 0 reads
        // levels/level1.json inside that level's bundle.
        JsonValue root = jsonReader.parse(AssetsBundleManager.resolveBundleFile(bundleName + "/levels/level" + (LevelInfo.getCurrentLevel().getIndex() + 1) + ".json"));

        JsonValue waveInfoRoot = root.get("waveInfo");

        waves = new ArrayList<>();

        for (int i = 0; i < waveInfoRoot.size; i++) {
            waves.add(new JSONLevelWave(this,waveInfoRoot.get(i)));
        }
        JsonValue manifestRoot = ManifestReader.getManifest();
        loadBackgrounds(root, manifestRoot);

        loadMusicSets(manifestRoot);

        mapInfos = new ArrayList<>();
        loadedMapPaths = new ArrayList<>();
        bitmaps = new ArrayList<>();
    }
    public static JSONLevelMap getInstance() {
        return instance;
    }
    public void addMapInfo(DictionaryKeyValue info)
    {
        mapInfos.add(info);
    }

    /**
     * With no decoSets in the manifest, the pool stays null and the level gets an empty background
     * list.
     */
    public final void loadBackgrounds(JsonValue root, JsonValue manifestRoot) {
        if (decoSetPool == null && manifestRoot.has("decoSets")) {
            decoSetMap = new DictionaryKeyValue<>();
            JsonValue decoSets = manifestRoot.get("decoSets");
            // An empty decoSets array leaves the pool null, and a later call tries to build it
            // again.
            if (decoSets.size > 0) {
                JsonValue[] values = new JsonValue[decoSets.size];
                for (int i = 0; i < decoSets.size; i++) {
                    values[i] = decoSets.get(i);
                    decoSetMap.put(values[i].name(),values[i]);
                }
                decoSetPool = new NumberPool<>(values);

            }


        }
        backgrounds = new ArrayList<>();
        if (decoSetPool != null) {
            JsonValue decoSet;
            // A level may name its set; otherwise the next set is drawn from the pool.
            if (root.has("decoSet")) {
                decoSet = decoSetMap.get(root.getString("decoSet"));
            } else {
                decoSet = decoSetPool.getNext();
            }

            for (int i = 0; i < decoSet.size; i++) {
                JsonValue background = decoSet.get(i);
                UVScrollingBackground ref = new UVScrollingBackground(background);
                backgrounds.add(ref);
            }
        }

    }

    /**
     * Both musicSets.bossMusic and musicSets.levelMusic are read whenever musicSets exists.
     */
    public final void loadMusicSets(JsonValue manifestRoot) {
        if (manifestRoot.has("musicSets")) {
            if (bossMusicPool == null) {
                JsonValue bossMusicSet = manifestRoot.get("musicSets").get("bossMusic");
                String[] bossMusic = new String[bossMusicSet.size];
                for (int i = 0; i < bossMusicSet.size; i++) {
                    bossMusic[i] = bossMusicSet.getString(i);
                }
                bossMusicPool = new NumberPool<>(bossMusic);
            }

            if (levelMusicPool == null) {
                JsonValue levelMusicSet = manifestRoot.get("musicSets").get("levelMusic");
                String[] levelMusic = new String[levelMusicSet.size];
                for (int i = 0; i < levelMusicSet.size; i++) {
                    levelMusic[i] = levelMusicSet.getString(i);
                }
                levelMusicPool = new NumberPool<>(levelMusic);
            }
        }
    }

    /**
     * Nulls the static instance first, so getInstance returns null from here on.
     */
    public void deallocate() {
        instance = null;
        for (int i = 0; i <backgrounds.size(); i++) {
            ((UVScrollingBackground)backgrounds.get(i)).deallocate();
        }
        backgrounds = null;
        for (int i = 0; i < waves.count(); i++) {
            waves.get(i).deallocate();
        }
        // Clearing and nulling the pool makes the next level's loadBackgrounds rebuild both
        // decoSetPool and decoSetMap.
        if (decoSetPool != null) decoSetPool.clear();
        decoSetPool = null;
        entityMap = null;
        objectMap = null;
        waves = null;
    }

    /**
     * Debug skip: any live EnemyCustomAnim in view takes a 999 hit from the player, then the index
     * moves on but is clamped; with 5 waves, index 4 stays 4.
     */
    public void advanceWave() {
        ArrayList enemies = PolygonMap.getInstance().getEnemiesInView();
        for (int i = 0; i < enemies.size(); i++) {
            GameObject GO = (GameObject)enemies.get(i);
            if(GO instanceof EnemyCustomAnim)
            {
                EnemyCustomAnim en = (EnemyCustomAnim)GO;
                if(!en.isDead)
                    en.takeHit(ViewGameplay.playerManager.getPlayer(),999.0f);


            }
        }
        waveIndex++;
        if(waveIndex>waves.size()-1)
            waveIndex = waves.size()-1;
    }

    /**
     * Each map info contributes at most one skeleton.png. For a mapPath "a/b/map.json" and entity
     * name "X", the image is "a/b/gameData/X/skeleton.png", and repeated entity names are skipped
     * through loadedMapPaths.
     */
    public void loadAssets() {
        for (int i = 0; i < waves.size(); i++) {
            waves.get(i).updateElements();
        }

        for (int i = 0; i < mapInfos.size(); i++) {

            DictionaryKeyValue gameObjects = mapInfos.get(i);
            EntityMapInfo entityMapInfo = new EntityMapInfo();
            entityMapInfo.initialize(PolygonMap.getInstance(), gameObjects);
            String mapPath = (String) gameObjects.get("mapPath");
            String gameData = mapPath.substring(0,mapPath.lastIndexOf("/")) + "/gameData/" + entityMapInfo.name;
            if(!loadedMapPaths.contains(gameData))
            {
                loadedMapPaths.add(gameData);
                String imagePath = gameData + "/skeleton.png";
                bitmaps.add(AssetsBundleManager.resolveBundleFile(imagePath));
            }


        }
        GameGDX.instance.fileSystem.addFilesFromFolder("Images/GameObjects/coinSprites", bitmaps, true);
        GameGDX.instance.fileSystem.addFilesFromFolder("Images/GameObjects/PowerUp", bitmaps, true);
        // Coin and power-up images are added to the same list, so all of them are packed in one
        // call.
        Bitmap.packTextures(bitmaps);
    }

    /**
     * Level music starts right away, and the boss track is created and kept in music for
     * stopLevelMusic.
     */
    public void startWaves() {

        long current = System.currentTimeMillis();

        MusicManager.playMusicWithFadeIn(1.0f, levelMusicPool.getNext(), -1);
        System.out.println("<<LOADING>> MUSIC " + (System.currentTimeMillis() - current));
        music = MusicManager.createMusic(1.0f,bossMusicPool.getNext(),-1);

        for (int i = 0; i < waves.size(); i++) {
           // Every wave except those at indices 0, 3, 6 and so on is marked delayed before
           // activation; with 5 waves, waves 1, 2 and 4 are delayed.
           if(i%3 != 0)
               waves.get(i).delayed = true;
           waves.get(i).activateElements();
        }
    }

    /**
     * Past the last wave, the level ends through the player unless it has already finished.
     */
    public void moveToNextWave() {

        if (waveIndex < waves.size() - 1)
            waveIndex++;
        else if(!ViewGameplay.levelFinished)
            ViewGameplay.playerManager.getPlayer().finishLevel(false);

    }

    /**
     * Releases the current track and fades in the boss track created by startWaves.
     */
    public void stopLevelMusic() {
        MusicManager.releaseMusic();
        MusicManager.fadeInMusic(music);

    }

    public void resumeMusic() {
        MusicManager.fadeOutAndPause();
    }

    public void renderBackgrounds(PolygonSpriteBatch spriteBatch) {
        for (int i = 0; i < backgrounds.size(); i++) {
            ((UVScrollingBackground)backgrounds.get(i)).draw(spriteBatch, CameraController.getCenterX(),CameraController.getCenterY());
        }
    }

    public void renderDebugInfo(PolygonSpriteBatch polygonSpriteBatch) {
        if (Debug.debugMode) {
            // The wave number shown is one-based: index 2 of 5 reads as 3/5.
            Bitmap.drawText(polygonSpriteBatch,"Wave : -"+(waveIndex+1)+"/"+waves.size(),GameManager.screenHeight*.78f,GameManager.screenHeight*.78f);
            nextWaveButton.render(polygonSpriteBatch);
        }
    }

    public void handleTouch(int x, int y) {
        if(Debug.debugMode && nextWaveButton.containsPoint(x,y))
            advanceWave();
    }

    /**
     * Both setters write to the static instance rather than to this, so they act on whichever map
     * getInstance returns.
     */
    public void setEntityMap(DictionaryKeyValue entityMap) {
        JSONLevelMap.getInstance().entityMap = entityMap;
    }
    public void setObjectMap(DictionaryKeyValue objectMap) {
        JSONLevelMap.getInstance().objectMap = objectMap;
    }

    /**
     * Scrolls every background's UV, then updates only the wave at waveIndex.
     */
    public void restartWave() {
        for (int i = 0; i < backgrounds.size(); i++) {
            ((UVScrollingBackground)backgrounds.get(i)).scrollUv();
        }
        JSONLevelWave currentWave = waves.get(waveIndex);
        currentWave.updateSkeleton();
    }
}
