/*
 * Builds booster entities at the player's current position from generated map info and keeps the
 * most recent one in the static field current. createBooster maps a case-insensitive name to one
 * of four booster classes, or hands "drone1" and "drone2" to createDrone with side offsets from
 * the booster config. createDrone builds a DroneBooster, stores the offsets in its properties,
 * then applies bullet settings from getDroneProperties. Because getDroneProperties reads
 * current.name, current must be assigned before it is called. activateCurrent forwards activation
 * to whatever current holds.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.sf2.activeAbilities.DroneBooster;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class Boosters {
    /**
     * The most recent booster built. Each create call first resets it to null, so an unknown name
     * leaves it null.
     */
    public static BoosterParent current;

    public static BoosterParent createBooster(String attribute) {
        // Clearing first makes an unrecognised attribute return null rather than the previous
        // booster.
        current = null;
        EntityMapInfo newInfo = new EntityMapInfo();
        Point playerPos = ViewGameplay.playerManager.getPlayer().position;
        float xPos = playerPos.x;
        float yPos = playerPos.y;
        DictionaryKeyValue properties = new DictionaryKeyValue();
        // A random int suffix keeps names distinct between boosters; drones later use this name as
        // their parent reference.
        properties.put("name", "BoosterVariant_" + attribute + "_" + PlatformService.randomInt());
        // Built as a tuple string: a player at (120.5, 300.0) gives "(120.5, 300.0 , 9.0)". Drones
        // use 16.0 as the third value instead.
        properties.put("position", "(" + xPos + ", " + yPos + " , 9.0)");
        properties.put("type", "gameObject");
        properties.put("mapPath", EntityMapInfo.DEFAULT_MAP_PATH);
        properties.put("scale", "(" + 1.0f + ", " + 1.0f + ", " + 1.0f + ")");
        properties.put("rotation", "(" + 0 + ", " + 0 + ", " + 270 + ")");
        newInfo.load(PolygonMap.getInstance(), properties);
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        dictionaryKeyValue.put("enableButton", "true");
        // After load has read the position and transform, the properties are replaced by a
        // dictionary holding only enableButton, so booster classes that look up other map keys
        // fall back to their config.
        newInfo.properties = dictionaryKeyValue;

        // Lower-casing lets "AirStrike" and "airstrike" match the same case.
        switch (attribute.toLowerCase()) {
            case "shield":
                current = new ShieldBooster(303030, newInfo);
                break;
            case "airstrike":
                current = new AirstrikeBooster(101010, newInfo);
                break;
            case "laser":
                current = new LaserBooster(404040, newInfo);
                break;
            case "magnet":
                current = new MagnetBooster(202020, newInfo);
                break;
            case "drone1":
                // "drone1" and "drone2" return straight from createDrone, which sets current
                // itself. Missing offset keys default to 0. Of the drone types, only the two
                // machine-gun drones are reachable through this method.
                return createDrone("machineGunDroneLeft", BitmapCacher.boosterConfig.getFloat("LeftOffsetX", 0), BitmapCacher.boosterConfig.getFloat("LeftOffsetY", 0));
            case "drone2":
                return createDrone("machineGunDroneRight", BitmapCacher.boosterConfig.getFloat("RightOffsetX", 0), BitmapCacher.boosterConfig.getFloat("RightOffsetY", 0));
        }
        return current;
    }

    /**
     * Returns a new dictionary of string settings for a drone, or null for an unknown name. Each
     * Left/Right pair carries identical values, and every entry's parent is current.name, so
     * current must be non-null when this runs.
     */
    public static DictionaryKeyValue getDroneProperties(String droneName) {
        DictionaryKeyValue droneAttributes = new DictionaryKeyValue();
        switch (droneName) {
            case "chaserDroneLeft":
                droneAttributes.put("parent", current.name);
                droneAttributes.put("activate", "true");
                // Chaser drones list three angles, "80,90,100"; every other drone type uses the
                // single value "90".
                droneAttributes.put("angleRange", "80,90,100");
                droneAttributes.put("animation", "missileChaserDrone");
                droneAttributes.put("bulletDamage", "2");
                droneAttributes.put("bulletSpeedRange", "15");
                droneAttributes.put("isAdditiveAnim", "false");
                droneAttributes.put("parentBone", "shoot");
                droneAttributes.put("playerBullets", "true");
                droneAttributes.put("spawnInterval", "5");
                droneAttributes.put("simultaneousBullets", "3");
                droneAttributes.put("isChaser","true");
                break;
            case "laserDroneLeft":
                droneAttributes.put("parent", current.name);
                droneAttributes.put("angleRange", "90");
                droneAttributes.put("animation", "laserBeam");
                droneAttributes.put("bulletDamage", "0.05");
                droneAttributes.put("bulletSpeedRange", "30");
                droneAttributes.put("isAdditiveAnim", "false");
                droneAttributes.put("parentBone", "shoot");
                droneAttributes.put("playerBullets", "true");
                droneAttributes.put("spawnInterval", "0.1");
                // Laser drones set no bullets per spawn and instead turn on spawnLaser with a
                // length of 2200. They also omit the activate entry that the other types set.
                droneAttributes.put("simultaneousBullets", "0");
                droneAttributes.put("spawnLaser","true");
                droneAttributes.put("laserLenght","2200");
                droneAttributes.put("dontRotateWithParentBone", "true");
                break;
            case "machineGunDroneLeft":
                droneAttributes.put("parent", current.name);
                droneAttributes.put("activate", "true");
                droneAttributes.put("angleRange", "90");
                droneAttributes.put("animation", "playerBulletMGDrone");
                droneAttributes.put("bulletDamage", "0.3");
                droneAttributes.put("bulletSpeedRange", "35");
                droneAttributes.put("isAdditiveAnim", "false");
                droneAttributes.put("parentBone", "shoot");
                droneAttributes.put("playerBullets", "true");
                droneAttributes.put("spawnInterval", "0.1");
                droneAttributes.put("simultaneousBullets", "2");
                // The machine-gun drones also set an x gap of 30 and a count of 2 for offset
                // bullets.
                droneAttributes.put("offsetXGap","30");
                droneAttributes.put("offsetXNoOfBullets","2");
                break;
            case "targetingDroneLeft":
                droneAttributes.put("parent", current.name);
                droneAttributes.put("activate", "true");
                // Only targeting drones set an activation timer (3), nearest-enemy targeting and a
                // cap of 5 bullets.
                droneAttributes.put("activationTimer", "3");
                droneAttributes.put("angleRange", "90");
                droneAttributes.put("animation", "missileTargetingDrone");
                droneAttributes.put("bulletDamage", "5");
                droneAttributes.put("bulletSpeedRange", "20");
                droneAttributes.put("isAdditiveAnim", "false");
                droneAttributes.put("parentBone", "shoot");
                droneAttributes.put("playerBullets", "true");
                droneAttributes.put("spawnInterval", "0.2");
                droneAttributes.put("simultaneousBullets", "1");
                droneAttributes.put("targetNearestEnemy", "true");
                droneAttributes.put("maxNoOfBullets", "5");
                break;
            case "chaserDroneRight":
                droneAttributes.put("parent", current.name);
                droneAttributes.put("activate", "true");
                droneAttributes.put("angleRange", "80,90,100");
                droneAttributes.put("animation", "missileChaserDrone");
                droneAttributes.put("bulletDamage", "2");
                droneAttributes.put("bulletSpeedRange", "15");
                droneAttributes.put("isAdditiveAnim", "false");
                droneAttributes.put("parentBone", "shoot");
                droneAttributes.put("playerBullets", "true");
                droneAttributes.put("spawnInterval", "5");
                droneAttributes.put("simultaneousBullets", "3");
                droneAttributes.put("isChaser","true");
                break;
            case "laserDroneRight":
                droneAttributes.put("parent", current.name);
                droneAttributes.put("angleRange", "90");
                droneAttributes.put("animation", "laserBeam");
                droneAttributes.put("bulletDamage", "0.05");
                droneAttributes.put("bulletSpeedRange", "30");
                droneAttributes.put("isAdditiveAnim", "false");
                droneAttributes.put("parentBone", "shoot");
                droneAttributes.put("playerBullets", "true");
                droneAttributes.put("spawnInterval", "0.1");
                droneAttributes.put("simultaneousBullets", "0");
                droneAttributes.put("spawnLaser","true");
                droneAttributes.put("laserLenght","2200");
                droneAttributes.put("dontRotateWithParentBone", "true");
                break;
            case "machineGunDroneRight":
                droneAttributes.put("parent", current.name);
                droneAttributes.put("activate", "true");
                droneAttributes.put("angleRange", "90");
                droneAttributes.put("animation", "playerBulletMGDrone");
                droneAttributes.put("bulletDamage", "0.3");
                droneAttributes.put("bulletSpeedRange", "35");
                droneAttributes.put("isAdditiveAnim", "false");
                droneAttributes.put("parentBone", "shoot");
                droneAttributes.put("playerBullets", "true");
                droneAttributes.put("spawnInterval", "0.1");
                droneAttributes.put("simultaneousBullets", "2");
                droneAttributes.put("offsetXGap","30");
                droneAttributes.put("offsetXNoOfBullets","2");
                break;
            case "targetingDroneRight":
                droneAttributes.put("parent", current.name);
                droneAttributes.put("activate", "true");
                droneAttributes.put("activationTimer", "3");
                droneAttributes.put("angleRange", "90");
                droneAttributes.put("animation", "missileTargetingDrone");
                droneAttributes.put("bulletDamage", "5");
                droneAttributes.put("bulletSpeedRange", "20");
                droneAttributes.put("isAdditiveAnim", "false");
                droneAttributes.put("parentBone", "shoot");
                droneAttributes.put("playerBullets", "true");
                droneAttributes.put("spawnInterval", "0.2");
                droneAttributes.put("simultaneousBullets", "1");
                droneAttributes.put("targetNearestEnemy", "true");
                droneAttributes.put("maxNoOfBullets", "5");
                break;
            default:
                return null;
        }
        return droneAttributes;
    }
    public static DroneBooster createDrone(String droneName, float offsetX, float offsetY) {
        // An unknown drone name matches no case, so current stays null and the method returns
        // null.
        current = null;
        EntityMapInfo newInfo = new EntityMapInfo();
        Point playerPos = ViewGameplay.playerManager.getPlayer().position;
        float xPos = playerPos.x;
        float yPos = playerPos.y;
        DictionaryKeyValue properties = new DictionaryKeyValue();
        properties.put("name", "BoosterVariant_" + droneName + "_" + PlatformService.randomInt());
        properties.put("position", "(" + xPos + ", " + yPos + " , 16.0)");
        properties.put("type", "gameObject");
        properties.put("mapPath", EntityMapInfo.DEFAULT_MAP_PATH);
        properties.put("scale", "(" + 1.0f + ", " + 1.0f + ", " + 1.0f + ")");
        properties.put("rotation", "(" + 0 + ", " + 0 + ", " + 270 + ")");
        newInfo.load(PolygonMap.getInstance(), properties);
        // The loaded properties are swapped for a fresh dictionary holding only the side-specific
        // offset keys, stored as strings (offset 12.5 becomes "12.5").
        newInfo.properties = new DictionaryKeyValue();

        switch (droneName) {
            case "chaserDroneRight": {
                newInfo.properties.put("RightOffsetX",""+offsetX);
                newInfo.properties.put("RightOffsetY",""+offsetY);
                // Right drones use ID 606060 and left drones 505050. The order matters: current
                // must be set before setBulletConfig, because getDroneProperties reads
                // current.name; respawnSpawner runs last, after the bullet config is set.
                current = new DroneBooster(606060, newInfo,droneName);
                ((DroneBooster) current).setBulletConfig(current, getDroneProperties(droneName));
                ((DroneBooster) current).respawnSpawner();
                break;
            }
            case "chaserDroneLeft": {
                newInfo.properties.put("LeftOffsetX",""+offsetX);
                newInfo.properties.put("LeftOffsetY",""+offsetY);
                current = new DroneBooster(505050, newInfo,droneName);
                ((DroneBooster) current).setBulletConfig(current, getDroneProperties(droneName));
                ((DroneBooster) current).respawnSpawner();
                break;
            }
            case "laserDroneRight": {
                newInfo.properties.put("RightOffsetX",""+offsetX);
                newInfo.properties.put("RightOffsetY",""+offsetY);
                current = new DroneBooster(606060, newInfo,droneName);
                ((DroneBooster) current).setDroneScale(1f);
                ((DroneBooster) current).setBulletConfig(current, getDroneProperties(droneName));
                ((DroneBooster) current).respawnSpawner();
                break;
            }
            case "laserDroneLeft": {
                newInfo.properties.put("LeftOffsetX",""+offsetX);
                newInfo.properties.put("LeftOffsetY",""+offsetY);
                current = new DroneBooster(505050, newInfo,droneName);
                ((DroneBooster) current).setDroneScale(1f);
                ((DroneBooster) current).setBulletConfig(current, getDroneProperties(droneName));
                ((DroneBooster) current).respawnSpawner();
                break;
            }
            case "machineGunDroneRight": {
                newInfo.properties.put("RightOffsetX",""+offsetX);
                newInfo.properties.put("RightOffsetY",""+offsetY);
                current = new DroneBooster(606060, newInfo,droneName);
                ((DroneBooster) current).setBulletConfig(current, getDroneProperties(droneName));
                ((DroneBooster) current).respawnSpawner();
                break;
            }
            case "machineGunDroneLeft": {
                newInfo.properties.put("LeftOffsetX",""+offsetX);
                newInfo.properties.put("LeftOffsetY",""+offsetY);
                current = new DroneBooster(505050, newInfo,droneName);
                ((DroneBooster) current).setBulletConfig(current, getDroneProperties(droneName));
                ((DroneBooster) current).respawnSpawner();
                break;
            }
            case "targetingDroneRight": {
                newInfo.properties.put("RightOffsetX",""+offsetX);
                newInfo.properties.put("RightOffsetY",""+offsetY);
                current = new DroneBooster(606060, newInfo,droneName);
                ((DroneBooster) current).setBulletConfig(current, getDroneProperties(droneName));
                ((DroneBooster) current).respawnSpawner();
                break;
            }
            case "targetingDroneLeft": {
                newInfo.properties.put("LeftOffsetX",""+offsetX);
                newInfo.properties.put("LeftOffsetY",""+offsetY);
                current = new DroneBooster(505050, newInfo,droneName);
                ((DroneBooster) current).setBulletConfig(current, getDroneProperties(droneName));
                ((DroneBooster) current).respawnSpawner();
                break;
            }
        }
        return (DroneBooster) current;
    }

    public static void activateCurrent() {
        // Does nothing when no booster has been created or the last create call returned null.
        if (current != null) {
            current.activate();
        }
    }
}
