/*
 * Builds a small level from in-memory rows and drives its wave manager frame by frame to check how
 * waves spawn and follow each other. loadMap does the setup a level needs first, puts the wave,
 * manager and enemy configs into LoadResources.cache, and hands the rows to PolygonMap through
 * EntityCreatorAlphaGuns2 before building the grid. The test then activates the manager, runs
 * map.updateEntities through frames, kills enemies with damage equal to their HP, and reads which
 * of them are on the map. Almost everything involved is static, so resetStatics clears it after
 * each test.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.GameGDX;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A map with a wave manager and two waves of enemies, built and run the way PolygonMap loads and
 * updates a level: each wave spawns its enemies, and the next wave starts once they are gone.
 */
@RunWith(RobolectricTestRunner.class)
public class WaveTest {
    /**
     * The map built in loadMap, whose update loop and object list the helpers use; the entities
     * themselves are found by name through PolygonMap's static maps.
     */
    private PolygonMap map;

    /**
     * Every row sits at the same position with the same box from -10 to 10, so only type, name and
     * attributes differ between entities.
     */
    private static DictionaryKeyValue row(String type, String name, String attributes) {
        DictionaryKeyValue row = new DictionaryKeyValue();
        row.put("type", type);
        row.put("name", name);
        row.put("position", "(0, 0, 1)");
        row.put("bounds", "(-10, -10, 10, 10)");
        row.put("attributes", attributes);
        return row;
    }

    /**
     * Reads the arguments as key, value, key, value; an odd count throws on the last key, since
     * keyValues[i + 1] is then out of range.
     */
    private static DictionaryKeyValue config(String... keyValues) {
        DictionaryKeyValue values = new DictionaryKeyValue();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        return values;
    }

    @Before
    public void loadMap() {
        // What the game sets up before a level (Game.initManagers): storage, files, levels, abilities.
        Application app = RuntimeEnvironment.getApplication();
        // Storage gets its own preferences file, so the test reads none of the game's saved
        // values.
        Storage.preferences = new AndroidPreferences(app.getSharedPreferences("waveTest", Context.MODE_PRIVATE));
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
        GameConfigManager.load();
        LevelInfo.initForMode(1);
        AbilityManager.load();
        new GameGDX(null);
        // The design size is set before applyDesignSize; resetStatics sets both back to 0 and
        // applies again.
        GameManager.designWidth = 1280;
        GameManager.designHeight = 720;
        GameManager.applyDesignSize();
        LevelInfo.currentGameMode = new GameMode(GameMode.LEVELS);
        // The game objects' config files, as read before.
        LoadResources.cache = new DictionaryKeyValue();
        LoadResources.cache.put("Configs/GameObjects/Wave.csv", config("intervals", "0-0"));
        LoadResources.cache.put("Configs/GameObjects/WaveManager.csv", config("intervals", "0.1-0.1"));
        // HP 10 here is the value checked on DamagingObject.003 once it has spawned.
        LoadResources.cache.put("Configs/GameObjects/enemies/DamagingObject.csv", config("HP", "10", "damage", "1", "animationName", "hit"));

        ArrayList rows = new ArrayList();
        DictionaryKeyValue mapInfo = row("MAPINFO", "MapInfo", "cashMultiplier=5");
        // The map outline is a square from -2000 to 2000 on both axes, well around the enemies at
        // the origin.
        mapInfo.put("vertices", "(-2000,-2000),(2000,-2000),(2000,2000),(-2000,2000)");
        rows.add(mapInfo);
        // The manager's isLoop=false and each wave's waveNumber give the order the test checks:
        // wave 1, then wave 2, then nothing more.
        rows.add(row("WAVE_MANAGER", "Wave_Manager.001", "isSequence=true;isLoop=false;intervalBetweenTwoWaves=0.1-0.1;spawnlocations="));
        // Only Wave.001 sets isSequence, the case in which the test expects its enemies to appear
        // in turn.
        rows.add(row("WAVE", "Wave.001", "belongsTo=Wave_Manager.001;waveNumber=1;delayForNextWave=0.1;isSequence=true"));
        rows.add(row("WAVE", "Wave.002", "belongsTo=Wave_Manager.001;waveNumber=2;delayForNextWave=0.1"));
        // Listed out of order: order_in_wave puts DamagingObject.002 first in its sequence wave.
        rows.add(row("GAMEOBJECT", "DamagingObject.001", "parentWave=Wave.001;spawnlocations=;order_in_wave=1"));
        rows.add(row("GAMEOBJECT", "DamagingObject.002", "parentWave=Wave.001;spawnlocations=;order_in_wave=0"));
        rows.add(row("GAMEOBJECT", "DamagingObject.003", "parentWave=Wave.002;spawnlocations=;order_in_wave=0"));
        rows.add(row("GAMEOBJECT", "DamagingObject.004", "parentWave=Wave.002;spawnlocations=;order_in_wave=1"));

        // The order matters: the collections exist before entities are added, and the grid is
        // built once all of them are in.
        map = PolygonMap.createInstance();
        map.initCollections();
        map.createEntities(new EntityCreatorAlphaGuns2(), rows);
        map.buildGrid();
        // The camera controller is given this map and a camera rectangle around the origin.
        CameraController.polygonMap = map;
        CameraController.camera = new Rect(-1000, -1000, 2000, 2000);
    }

    @After
    public void resetStatics() {
        // Every static set in loadMap, and the statics of the wave classes, go back to their start
        // so the next test loads a fresh level.
        CameraController.camera = null;
        CameraController.polygonMap = null;
        PolygonMap.resetStatic();
        Wave._initStatic();
        WaveManager._initStatic();
        EnemyDamagingObject.config = null;
        LoadResources.cache = null;
        LevelInfo.currentGameMode = null;
        GameManager.designWidth = 0;
        GameManager.designHeight = 0;
        GameManager.applyDesignSize();
        GameGDX.instance = null;
        Gdx.files = null;
        Storage.preferences = null;
    }

    private GameObject enemy(String name) {
        // Looks up by name in PolygonMap's static map, so it still finds an enemy that is not on
        // the map.
        return (GameObject) PolygonMap.gameObjectMap.get(name);
    }

    private boolean onMap(String name) {
        // True only while the object is in the map's live list, which is how the test tells
        // spawned from not yet spawned or removed.
        return map.gameObjectList.contains(enemy(name));
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            map.updateEntities();
        }
    }

    private void kill(String name) {
        GameObject enemy = enemy(name);
        // Damage equal to the current HP kills in one call; the source passed is null.
        enemy.takeDamage(null, enemy.currentHP);
    }

    @Test
    public void nextWaveStartsOnlyWhenTheEnemiesOfTheLastAreGone() {
        WaveManager manager = (WaveManager) PolygonMap.entitiesByName.get("Wave_Manager.001");
        assertFalse(onMap("DamagingObject.001"));
        // The activation event starts the manager and its first wave at once: DamagingObject.002,
        // with order_in_wave 0, is on the map before any frame runs.
        manager.entitySwitchEvent(null, "activation", 1f);
        assertTrue(onMap("DamagingObject.002"));
        assertFalse("a sequence wave spawns in its order", onMap("DamagingObject.001"));

        // 60 frames let the sequence wave bring in its second enemy.
        frames(60);
        assertTrue(onMap("DamagingObject.001"));
        assertTrue(onMap("DamagingObject.002"));
        assertFalse("the next wave waits while enemies of this one are alive", onMap("DamagingObject.003"));
        assertFalse(onMap("DamagingObject.004"));

        // Killing one of the two leaves Wave.001 with an enemy alive, so Wave.002 must keep
        // waiting.
        kill("DamagingObject.001");
        frames(60);
        assertFalse(onMap("DamagingObject.001"));
        assertFalse(onMap("DamagingObject.003"));

        kill("DamagingObject.002");
        frames(60);
        // With both gone, wave 2 brings in both of its enemies at full HP, the 10 from the
        // DamagingObject config.
        assertTrue(onMap("DamagingObject.003"));
        assertTrue(onMap("DamagingObject.004"));
        assertEquals(10f, enemy("DamagingObject.003").currentHP, 0.01f);

        kill("DamagingObject.003");
        kill("DamagingObject.004");
        frames(60);
        assertFalse(onMap("DamagingObject.003"));
        // With both waves spent and isLoop=false, shouldRemove reports the manager as finished.
        assertTrue("the manager ends after its last wave", manager.shouldRemove());
    }
}
