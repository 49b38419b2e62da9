/*
 * Builds the gun-try range in its constructor and then runs it each frame like a level. update
 * steps, in a fixed order, the player's input, the controllers, the map's entities, the camera,
 * the collisions and the HUD; paint draws the entities and then the HUD over them. The player
 * manager, camera and collisions are static, shared with the gameplay view, and deallocate
 * releases them.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerManager;

/**
 * The firing range of the gun try: the range's map (a player and targets, named after the gun
 * slot being tried, e.g. "maps/gunTry/primaryGun.map") is loaded when the view builds its screen,
 * and then runs like a level: the player's input, the entities, the camera, the collisions and
 * the HUD.
 */
public class GunTryScreen extends Screen {
    public String slotName;
    public ViewGunTry gunTryView;
    public PolygonMap map;

    public GunTryScreen(int id, String slotName, ViewGunTry gunTryView) {
        super(id, gunTryView, "gunTry");
        this.slotName = slotName;
        this.gunTryView = gunTryView;
        // Loading in the constructor means the map, player manager and camera exist before the
        // first update or paint.
        loadRange();
    }

    public String getMapPath() {
        return "maps/gunTry/" + slotName + ".map";
    }

    public final void loadRange() {
        map = PolygonMap.createInstance();
        // The map's objects are created before the PlayerManager and camera are set up, and the
        // camera then follows the manager's player.
        map.load(101, new String[]{getMapPath()}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        map.createAllObjects();
        // Stored in the gameplay view's static field, so code reading ViewGameplay.playerManager,
        // such as InputToGameMapper, drives this range's player.
        ViewGameplay.playerManager = new PlayerManager();
        CameraController.initialize(false);
        CameraController.setTarget(ViewGameplay.playerManager.getPlayer());
    }

    @Override
    public void update() {
        super.update();
        // Player and controller input come before the entities move; the camera, collisions and
        // HUD then work on the moved positions.
        ViewGameplay.playerManager.update();
        ControllerManager.update();
        map.updateEntities();
        map.updateGuiEntities();
        CameraController.update();
        CollisionManager.update();
        HUDManager.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Entities first, so the HUD is drawn on top of them.
        map.paintEntities(batch);
        HUDManager.render(batch);
    }

    /**
     * Tears the range down: its collisions, the camera, the players and the map.
     */
    @Override
    public void deallocate() {
        // After this map and the player manager are null, so update and paint must not run again.
        CollisionManager.deallocate();
        CameraController.deallocate();
        ViewGameplay.playerManager = null;
        PolygonMap.disposeStatic();
        map = null;
    }
}
