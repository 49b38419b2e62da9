/*
 * Loads the player-gun spawner map and groups its BulletSpawner objects by their "namespace"
 * attribute. Namespaces prefixed "new_" and legacy ones go into separate dictionaries, and every
 * namespaced spawner is also registered in PolygonMap.bulletSpawners. Legacy groups get a DPS
 * taken from powerValues, which is loaded lazily from GameConfigManager.dpsJson. loadSpawners must
 * run before the getters and getRandomNamespace, since it fills the dictionaries and
 * namespacePool. unload clears only the legacy groups and the power values.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletSpawnerPowerUpVariants {
    /**
     * Only used while loadSpawners runs, and nulled at its end.
     */
    public static PolygonMap spawnerMap;
    /**
     * Built from the legacy namespace names only.
     */
    public static NumberPool namespacePool;

    public static DictionaryKeyValue legacySpawnerGroups;

    public static DictionaryKeyValue newSpawnerGroups;
    /**
     * Maps a namespace to its power, with a "default" entry as the fallback.
     */
    public static DictionaryKeyValue powerValues;

    public static void unload() {
        if (legacySpawnerGroups != null) {
            legacySpawnerGroups.clear();
            legacySpawnerGroups = null;
        }
        powerValues = null;
    }
    /**
     * These getters read fields that stay null until loadSpawners has run.
     */
    public static Object[] getNewNamespaces() {
        return newSpawnerGroups.getAllKeys();
    }
    public static Object[] getLegacyNamespaces() {
        return legacySpawnerGroups.getAllKeys();
    }

    public static ArrayList getLegacySpawners(String namespace) {
        return  (ArrayList) legacySpawnerGroups.get(namespace);
    }

    public static ArrayList getNewSpawners(String namespace) {
        return  (ArrayList) newSpawnerGroups.get(namespace);
    }

    /**
     * Looks up the key, falls back to "default", and returns 30 if anything throws, such as a null
     * unboxing when neither entry exists or when powerValues is null.
     */
    public static float getPowerValue(String key) {
        try {
            if (powerValues.get(key) != null) {
                return (float) powerValues.get(key);
            } else {
                return (float) powerValues.get("default");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 30f;
        }
    }

    /**
     * A draw of "deathNova" or the player's current namespace is redrawn once; the second draw is
     * returned without a check.
     */
    public static String getRandomNamespace() {
        String namespace = (String) namespacePool.getNext();
        if (namespace.equals("deathNova") || namespace.equals(Player.currentPowerUpNamespace)) {
            //RETRY
            namespace = (String) namespacePool.getNext();
        }
        return namespace;
    }

    public static void loadPowerValues() {
        powerValues = new DictionaryKeyValue();

        AbilityInfo[] abilityJsonArray = null;
        JsonValue anArray = GameConfigManager.dpsJson;
        abilityJsonArray = new AbilityInfo[anArray.size];
        // Each child of dpsJson becomes name→float; a non-numeric value throws
        // NumberFormatException here.
        for (int i = 0; i < anArray.size; i++) {
            String key = anArray.get(i).name;
            float value = Float.parseFloat(anArray.getString(i));
            powerValues.put(key, value);

        }

        // On desktop in debug mode, writes every legacy namespace with its current power, or "50"
        // when it has none. It needs legacySpawnerGroups to be filled, which holds when called
        // from loadSpawners.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (Debug.debugMode) {
                Object[] namespaces = legacySpawnerGroups.getAllKeys();
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < namespaces.length; i++) {
                    if (!powerValues.containsKey((String) namespaces[i])) {
                        try {
                            jsonObject.put(((String) namespaces[i]), "50");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            jsonObject.put(((String) namespaces[i]), "" + powerValues.get((String) namespaces[i]));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LoadResources.savePreference("jsonFiles/sf2/dps.json", jsonObject.toString());
            }
        }
    }


    public static void loadSpawners() {
        // Clears the global registry so spawners from a previous load are not kept.
        PolygonMap.bulletSpawners = null;
        spawnerMap = PolygonMap.createInstance();

        String path ="maps/playerGuns/playerGuns.map";
        // The level's bundle copy replaces the default map only when the level has a manifest and
        // the bundled file exists.
        if(ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getId()))
        {
            String bundlePath = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getId()) + "/playerGuns/playerGuns.map";
            if(AssetsBundleManager.resolveBundleFile(bundlePath).exists()){
                path =bundlePath;
            }
        }

        spawnerMap.load(102, new String[]{path}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        ArrayList spawners = new ArrayList();
        for (int i = 0; i < spawnerMap.gameObjectList.count(); i++) {
            GameObject object = (GameObject) spawnerMap.gameObjectList.get(i);
            // Selected by name only; the loop below casts each one to BulletSpawner.
            if (object.name.contains("BulletSpawner")) {
                spawners.add(object);
            }
        }

        newSpawnerGroups = new DictionaryKeyValue();
        legacySpawnerGroups = new DictionaryKeyValue();

        //put them on object map
        for (int i = 0; i < spawners.size(); i++) {
            BulletSpawner bulletSpawner = (BulletSpawner) spawners.get(i);

            String namespace = (String) bulletSpawner.entityMapInfo.attributes.get("namespace");
            if (namespace != null) {
                if (namespace.startsWith("new_")) {
                    ArrayList namespaceBulletSpawners = (ArrayList) newSpawnerGroups.get(namespace);
                    // A list is created the first time a namespace is seen; putting it again just
                    // stores the same list.
                    if (namespaceBulletSpawners == null) {
                        namespaceBulletSpawners = new ArrayList();
                    }
                    namespaceBulletSpawners.add(bulletSpawner);
                    newSpawnerGroups.put(namespace, namespaceBulletSpawners);

                } else {
                    ArrayList namespaceBulletSpawners =(ArrayList) legacySpawnerGroups.get(namespace);
                    if (namespaceBulletSpawners == null) {
                        namespaceBulletSpawners = new ArrayList();
                    }
                        namespaceBulletSpawners.add(bulletSpawner);
                        legacySpawnerGroups.put(namespace, namespaceBulletSpawners);
                }

                if (PolygonMap.bulletSpawners == null) {
                    PolygonMap.bulletSpawners = new DictionaryKeyValue();
                }
                // Keyed by name plus namespace, so equal names in different namespaces stay
                // separate, while a repeat of both overwrites.
                PolygonMap.bulletSpawners.put(bulletSpawner.name + namespace, bulletSpawner);
            }
        }

        // Loaded once; unload clears it so the next load reads it again.
        if (powerValues == null) {
            loadPowerValues();
        }

        Object[] namespaces = legacySpawnerGroups.getAllKeys();
        for (int i = 0; i < namespaces.length; i++) {
            float power = getPowerValue((String) namespaces[i]);
            if (power > 0) {
                ArrayList primarySpawners = new ArrayList();
                ArrayList namespaceBulletSpawners = (ArrayList) legacySpawnerGroups.get((String) namespaces[i]);

                for (int j = 0; j < namespaceBulletSpawners.size(); j++) {
                    BulletSpawner spawner = ((BulletSpawner) namespaceBulletSpawners.get(j));
                    // Primary means a repeating timer that fires bullets, or a laser.
                    boolean repeatSpawnerPresent = spawner.spawnTimer.getTime() != 0 && spawner.simultaneousBullets > 0;
                    boolean laserSpawnerPresent = spawner.shouldSpawnLaser();
                    if (repeatSpawnerPresent || laserSpawnerPresent) primarySpawners.add(spawner);
                }

                // Without a primary spawner, the namespace's spawners get no DPS from this loop.
                if (primarySpawners.size() == 0) {
                    if (Debug.debugMode) {
                        DebugScreenDisplay.addMessage("Error:- No primary spawner for this name space " + namespaces[i], 5000);
                    }
                    continue;
                }

                // the namespace's power is shared among its primary spawners
                power = (float) power / primarySpawners.size();
                // Every spawner in the group gets the share, primary or not; 60 over 3 primaries
                // sets 20 on each member.
                for (int j = 0; j < namespaceBulletSpawners.size(); j++) {
                    ((BulletSpawner) namespaceBulletSpawners.get(j)).setDps(power);
                }
            }
        }

        // Only legacy namespaces can be drawn at random.
        namespacePool = new NumberPool(legacySpawnerGroups.getAllKeys());
        spawnerMap = null;
    }
}
