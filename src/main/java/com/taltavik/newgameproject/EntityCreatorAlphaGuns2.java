/*
 * Turns parsed map rows into live entities. Each row is first loaded into an EntityMapInfo. Waves
 * and spawn points then only go into their name tables. Other game objects get their class from
 * getGameObject by name, are created, stored in gameObjectMap and, unless they wait for a wave,
 * joined to the map through addToList. Camera, cinematic and music nodes and GUI entities take
 * their own paths. The static add helpers route bullets and particles into the same map lists.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapEntityCreator;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.NodeConfiguration;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.permanence.PermanenceParticle;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Builds the game objects of a level map. PolygonMap hands over the rows of type GAMEOBJECT,
 * WAVE_MANAGER, WAVE, SPAWNPOINT and SPAWNPOINTPLAYER, the map nodes and the GUI entities; the
 * kind of a game object is read from its name (e.g. "BulletSpawner.003", "Coin.012"). Objects
 * that belong to a wave ("parentWave" attribute) are only registered and enter the map when their
 * wave spawns them. The player ("Player") and its rides ("PlayerAircraft", "PlayerTank",
 * "PlayerSubmarine") are made from their rows too.
 */
public class EntityCreatorAlphaGuns2 extends PolygonMapEntityCreator {

    @Override
    public void createGameObject(PolygonMap map, DictionaryKeyValue row) {
        EntityMapInfo info = new EntityMapInfo();
        // load() also updates EntityMapInfo.currentMapPath when the row names its map, so later
        // rows and run-time entities see that path.
        info.load(map, row);
        // load() turns a missing type into an empty string, so type is never null here.
        // Upper-casing makes "wave" and "Wave" match too.
        String type = info.type.toUpperCase();
        if (type.equals("WAVE")) {
            Wave wave = new Wave(info);
            // Waves are only stored by name. They are not created as entities and are not added to
            // any of the map's lists.
            PolygonMap.waveMap.put(info.name, wave);
            return;
        }
        if (type.equals("SPAWNPOINT") || type.equals("SPAWNPOINTPLAYER")) {
            WaveManagerSpawnPoint spawnPoint = new WaveManagerSpawnPoint(info);
            PolygonMap.spawnPointMap.put(info.name, spawnPoint);
            return;
        }
        // Every other type arrives here, including WAVE_MANAGER rows and plain game objects, and
        // getGameObject decides the class from the name.
        Entity entity = getGameObject(map, info);
        if (entity == null) {
            Debug.print("Unknown game object in map: " + info.name);
            return;
        }
        // create() runs before the entity is stored or added. Every object in gameObjectMap is
        // therefore already created, including wave members that are not yet in the map.
        entity.create();
        PolygonMap.gameObjectMap.put(info.name, entity);
        // Objects with a parentWave attribute stay in gameObjectMap only, out of the map's name
        // table, entity list and collision list.
        if (!info.attributes.containsKey("parentWave")) {
            addToList(map, entity, info.name, info.attributes);
        }
    }

    /**
     * Map nodes: camera nodes (CAMNODE, CAMRECT) register with the camera by name, cinematic nodes
     * with the cinematic manager, and music nodes (MUSICNODE) go into the map's entity names,
     * where a checkpoint restore finds them again.
     */
    @Override
    public void createCustomObject(PolygonMap map, DictionaryKeyValue row, String type) {
        EntityMapInfo info = new EntityMapInfo();
        info.load(map, row);
        // Tested in order: a CAM prefix first, then the exact CINEMATICNODE, then any type
        // containing MUSIC. Only music nodes are kept in entityMap here; camera and cinematic
        // objects are not stored by this method.
        if (type.startsWith("CAM")) {
            new CamNode(info.name, new NodeConfiguration(info.attributes));
        } else if (type.equals("CINEMATICNODE")) {
            new Cinematic(info.name, info.attributes);
        } else if (type.contains("MUSIC")) {
            PolygonMap.entityMap.put(info.name, new MusicNode(info.name, info.attributes));
        } else {
            Debug.print("Unknown map entry " + type + ": " + info.name);
        }
    }

    /**
     * A game object drawn and updated with the GUI instead of the world.
     */
    @Override
    public void createGUIEntity(PolygonMap map, DictionaryKeyValue row, String type) {
        EntityMapInfo info = new EntityMapInfo();
        info.load(map, row);
        // The same name rules as for map game objects decide the class, so a GUI row named
        // "SimpleObject.002" becomes a SimpleObject.
        Entity entity = getGameObject(map, info);
        if (entity == null) {
            Debug.print("Unknown GUI entity in map: " + type + " " + info.name);
            return;
        }
        // Unlike createGameObject, this path never calls create() and never puts the entity in
        // gameObjectMap or the map's entity and collision lists.
        entity.isGUIEntity = true;
        PolygonMap.entityMap.put(info.name, entity);
        map.addGuiEntity(entity);
    }

    /**
     * Decorations and lights are complete when the map makes them; debug runs list them.
     */
    @Override
    public void onEntityCreatedEvent(PolygonMap map, Entity entity) {
        // This hook and the collider hook below only log, and only in debug mode; they change no
        // map state.
        if (Debug.debugMode) {
            Debug.log("map entity created: " + entity.name);
        }
    }

    @Override
    public void onColliderCreatedEvent(CollisionPoly collider, DictionaryKeyValue row) {
        if (Debug.debugMode) {
            Debug.log("map collider created: " + collider.name);
        }
    }

    /**
     * The object named by the map row, or null for a name of no known kind.
     */
    public Entity getGameObject(PolygonMap map, EntityMapInfo info) {
        String name = info.name;
        Entity entity;
        // && binds tighter than ||. A type of WAVE_MANAGER in any case, or a name containing
        // Wave_Manager or WaveManager, gives a wave manager. A null type only skips the first
        // test.
        if (info.type != null && info.type.equalsIgnoreCase("WAVE_MANAGER") || name.contains("Wave_Manager") || name.contains("WaveManager")) {
            entity = new WaveManager(info);
        } else if (name.contains("BulletSpawner")) {
            entity = new BulletSpawner(info);
        } else if (name.contains("ObjectSpawner")) {
            entity = new ObjectSpawner(info);
        } else if (name.contains("PowerUp")) {
            entity = new PowerUps(info);
        } else if (name.contains("BombSite")) {
            entity = new BombSite(info);
        } else if (name.contains("Parachute")) {
            entity = new Parachute(info);
        } else if (name.contains("Checkpoint")) {
            entity = new Checkpoint(info);
        } else if (name.contains("CameraObject") || name.contains("Camera")) {
            entity = new CameraObject(info);
        } else if (name.contains("DamagingObject")) {
            entity = new EnemyDamagingObject(info);
        } else if (name.contains("DirectionPointer")) {
            entity = new DirectionPointer(info);
        } else if (name.contains("BubbleGenerator")) {
            entity = new BubbleGenerator(info);
        } else if (name.contains("RewardBasket")) {
            entity = new RewardBasket(360, info);
        } else if (name.contains("SimpleObject")) {
            entity = new SimpleObject(info);
        } else if (name.contains("Switch")) {
            entity = new Switch_v2(info);
        } else if (name.contains("EmptyObject")) {
            entity = new EmptyObject(info);
        } else if (name.contains("PlayerAircraft")) {
            // The ride faces the way its map entry does: a scale of (-1, 1, 1) gives facing -1.
            entity = new PlayerAircraft(41, facing(info), new BulletData());
        } else if (name.contains("PlayerTank")) {
            entity = new PlayerTank(19, facing(info), new BulletData(), info);
        } else if (name.contains("PlayerSubmarine")) {
            entity = new PlayerSubmarine(52, facing(info), new BulletData());
        } else if (name.contains("Player")) {
            // Only names that contain Player but none of the three ride names reach this branch.
            entity = new Player(Player.PLAYER_ID, new BulletData(), info);
        } else if (info.resourcePath != null) {
            // Anything else with a skeleton is an enemy.
            entity = map.createEnemyAnimFromInfo(info);
        } else {
            // Names of no known kind that also have no resource path give null, which both callers
            // report with Debug.print and then skip.
            return null;
        }
        // The rides are built without their map entry; they take it, with its position, scale
        // and properties, here, as the player does in its constructor.
        if (entity instanceof Player && entity.ID != Player.PLAYER_ID) {
            entity.entityMapInfo = info;
            ((Player) entity).loadMapInfo(info, false);
        }
        // Every created entity, ride or not, keeps its map entry here.
        entity.storedEntityMapInfo = info;
        return entity;
    }

    /**
     * The way the map entry faces: -1 when its x scale is negative, else 1.
     */
    public static int facing(EntityMapInfo info) {
        // A null scale counts as facing right, and only the x component is read. A scale of (-2,
        // 1, 1) gives -1, while (0, 1, 1) gives 1.
        return info.scale != null && info.scale[0] < 0 ? -1 : 1;
    }

    /**
     * Puts an object into the map: by name, in the entity list, and, for game objects, in the
     * list that collisions are tested on.
     */
    public static void addToList(PolygonMap map, Entity entity, String name, DictionaryKeyValue attributes) {
        if (name != null) {
            // Bullets and particles come in without a name, so they stay out of the name table.
            PolygonMap.entityMap.put(name, entity);
        }
        map.addEntity(entity);
        // The contains check keeps an entity that is handed in again from being listed twice for
        // collisions. addEntity above runs every time regardless.
        if (entity instanceof GameObject && !map.gameObjectList.contains(entity)) {
            map.gameObjectList.add(entity);
        }
    }

    public static void addElementEntityList(PolygonMap map, PermanenceParticle particle, String name) {
        addToList(map, particle, name, null);
    }

    /**
     * Bullets join the map unnamed, through the same path as map objects.
     */
    public static void addtoEntityAndCollisionList(PolygonMap map, Bullet bullet, Object unused) {
        addToList(map, bullet, null, null);
    }

    public static void addToPlayerCustomBulletList(PolygonMap map, CustomBullet bullet, Object unused) {
        addToList(map, bullet, null, null);
    }

    public static void addElementToCustomBulletList(CustomBulletManager manager, CustomBullet bullet, Object unused) {
        // Unlike the helpers above, this only adds the bullet to the manager's own list and leaves
        // the map untouched.
        manager.getBullets().add(bullet);
    }
}
