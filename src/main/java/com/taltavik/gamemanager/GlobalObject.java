/*
 * Level-map entity kept as a single shared instance that turns switch events into camera, warning
 * and enemy-blink changes, and paints the particle effects. getInstance builds it once, from the
 * given map info or from a default info named after the class that is then added to the polygon
 * map, and _deallocateClass clears the instance so the next call builds a fresh one. In the string
 * overload of onSwitchEvent, the camera settings apply only while CameraController has a current
 * node and are written to both the node's config and initialConfig. The warning and blink events
 * work even with no node. The float overload does the same for numeric camera settings and also
 * sets draw order.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.NodeConfiguration;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class GlobalObject extends Entity {
    public static GlobalObject instance = null;
    public GlobalObject(EntityMapInfo eo_info) {
        super(eo_info);
    }

    /**
     * The argument matters only on the first call; once an instance exists it is returned whatever
     * is passed.
     */
    public static GlobalObject getInstance(EntityMapInfo eoInfo) {
        if (instance == null) {
            if (eoInfo == null) {
                EntityMapInfo eo_info = new EntityMapInfo();
                eo_info.initialize();
                eo_info.name = GlobalObject.class.getSimpleName();
                instance = new GlobalObject(eo_info);
                // Only the default-info path adds the object to the polygon map; the path with
                // caller-supplied info does not.
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), instance, instance.name, eo_info.properties);
            }
            else
                instance = new GlobalObject(eoInfo);

        }
        return instance;
    }

    @Override
    public void animationStateComplete(int animEvent) {

    }

    @Override
    public void animationEvent(int animID, float time, String msg) {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        ParticleEffectManager.paint(polygonSpriteBatch, cameraPoint);
    }

    /**
     * Value is "key" or "key*count"; the asterisk is escaped because split takes a regex. For
     * "hit*3" the hash of "hit" plays with count 3, while a bare "hit" plays once, and a count
     * that is not an integer throws NumberFormatException. The label is built only in debug mode.
     */
    public final void shakeSpine(String value, CamNode node) {
        String[] args = value.split("\\*");
        if(args.length == 1)
            CameraController.playSpineShake(PlatformService.hashStringKey(args[0]), 1, Debug.debugMode ? node.name + " " + value : null);
        else
            CameraController.playSpineShake(PlatformService.hashStringKey(args[0]), Integer.parseInt(args[1]), Debug.debugMode ? node.name + " " + value : null);
    }

    @Override
    public void _deallocateClass() {
        // Cleared before the superclass teardown so getInstance never hands back a deallocated
        // object.
        instance = null;
        super._deallocateClass();
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchEntity, String name, String value) {
        // Every camera command in this block is skipped when no camera node is current.
        CamNode node = CameraController.getCurrentNode();
        if (node != null) {
            if (name.equalsIgnoreCase("setCamNode") || name.equalsIgnoreCase("set")) {
                // An unknown node name gives null, and then no transition happens.
                CamNode camNode = CameraController.getNode(value);
                if (camNode != null)
                    camNode.transitionFrom(CameraController.getCurrentNode());
            } else if (name.equalsIgnoreCase("setTargetObject")) {

                Entity settingTargetObject = (Entity) PolygonMap.entityMap.get(value);
                // The name "Player" overrides the map lookup with the player manager's player.
                if (value.equals("Player")) {
                    settingTargetObject = ViewGameplay.playerManager.getPlayer();
                }
                CameraController.setTarget(settingTargetObject);
            } else if (name.equalsIgnoreCase("isTrapPlayerX")) {
                // Each camera setting below is assigned to config and initialConfig in one chain,
                // so both hold the new value afterwards.
                node.config.isTrapPlayerX = node.initialConfig.isTrapPlayerX = value.equalsIgnoreCase("true");
            } else if (name.equalsIgnoreCase("isTrapPlayerY")) {
                node.config.isTrapPlayerY = node.initialConfig.isTrapPlayerY = value.equalsIgnoreCase("true");
            } else if (name.equalsIgnoreCase("lockScrollX")) {
                // Stored as byte 1 for "true", ignoring case, and -1 for any other text, including
                // typos.
                node.config.lockScrollX = node.initialConfig.lockScrollX = (byte) (value.equalsIgnoreCase("true") ? 1 : -1);
            } else if (name.equalsIgnoreCase("lockScrollY")) {
                node.config.lockScrollY = node.initialConfig.lockScrollY = (byte) (value.equalsIgnoreCase("true") ? 1 : -1);
            } else if (name.equalsIgnoreCase("scrollFunction")) {
                // The stored value is the index of the first name that matches, ignoring case; a
                // value with no match leaves the setting unchanged.
                for (int i = 0; i < CamNode.scrollFunctionNames.length; i++) {
                    if (value.equalsIgnoreCase(CamNode.scrollFunctionNames[i])) {
                        node.config.scrollFunction = node.initialConfig.scrollFunction = i;
                        break;
                    }
                }
            } else if (name.equalsIgnoreCase("spineShake")) {
                shakeSpine(value, node);
            }else if (name.equalsIgnoreCase("shake")) {
                // Expects three numbers joined by "-". The first and third are multiplied by 1000
                // and truncated, so "0.25-4-1.5" gives 250, 4.0 and 1500. Fewer than three parts
                // throws an index exception.
                String[] a = Utility.splitByRegex(value, "-");
                CameraController.shake((int) (Float.parseFloat(a[0]) * 1000), Float.parseFloat(a[1]), (int) (Float.parseFloat(a[2]) * 1000));
            } else if (name.equalsIgnoreCase("vibrate")) {
                Game.vibrate(Utility.splitByRegex(value, "-"));
            }
        }
        // Matched with contains, not equality; the text after the first 22 characters of the name
        // is taken as the key of the switch to hold, so the name must be at least that long.
        if (name.contains("showWarning")) {
            String warnSwitch = name.substring(22);
            Switch_v2 s = (Switch_v2) PolygonMap.entityMap.get(warnSwitch);
            ViewGameplay.showScreen(ViewGameplay.warningScreen);
            ScreenWarning.pendingSwitch = s;
        } else if (name.contains("enemyBlink")) {
            // Boolean.parseBoolean gives true only for "true" in any case; any other value turns
            // blinking off.
            Enemy.setBlinkEnabled(Boolean.parseBoolean(value));
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchEntity, String name, float value) {
        // Runs before the camera-node check, so draw order changes even when no node is current;
        // position.z gets the same value.
        switch (name) {
            case "drawOrder":
                position.z = drawOrder = value;
                break;
        }

        CamNode node = CameraController.getCurrentNode();
        if (node != null) {
            if (name.equalsIgnoreCase("offsetX")) {
                node.config.offsetX = node.initialConfig.offsetX = value;
            } else if (name.equalsIgnoreCase("offsetY")) {
                node.config.offsetY = node.initialConfig.offsetY = value;
            } else if (name.equalsIgnoreCase("lerp")) {
                node.config.lerp = node.initialConfig.lerp = value;
            } else if (name.equalsIgnoreCase("scaleMax")) {
                node.config.scaleMax = node.initialConfig.scaleMax = value;
            }
        }
        // Same warning handling as in the string overload, but driven by the float form of the
        // event.
        if (name.contains("showWarning")) {
            String warnSwitch = name.substring(22);
            Switch_v2 s = (Switch_v2) PolygonMap.entityMap.get(warnSwitch);
            ViewGameplay.showScreen(ViewGameplay.warningScreen);
            ScreenWarning.pendingSwitch = s;
        }
    }
}
