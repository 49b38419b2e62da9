/*
 * Hosts the tutorial while the world stays drawn beneath it; the panel and scene are static, set
 * from outside, and are painted and updated each frame. A tap or key press ends the tutorial only
 * once the scene has no animation playing. Sound resumes on enter and pauses on exit, and leaving
 * the drone tutorial grants a drone when the player has none.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class ScreenTutorial extends Screen{
    public static TutorialPanel tutorialPanel;
    public static TutorialScene tutorialScene;
    /**
     * Only drops the references, whereas deallocateTutorials first releases each non-null object.
     */
    public static void clearTutorials(){
        tutorialPanel = null;
        tutorialScene = null;
    }
    public static void deallocateTutorials(){
        if(tutorialPanel!=null){
            tutorialPanel._deallocateClass();
        }
        tutorialPanel =null;
        if(tutorialScene!=null){
            tutorialScene._deallocateClass();
        }
        tutorialScene = null;
    }



    @Override
    public void pointerPressed(int x, int y, int pointer) {

    }

    @Override
    public void pointerReleased(int x, int y, int pointer) {
        // skip the tutorial once no animation is playing
        if(tutorialScene.animation.currentAnimation==-1){
            // Event 12 goes to the scene before the screen is removed; unlike keyPressed, a tap
            // also resets the controllers.
            tutorialScene.onExternalEvent(12,null);
            ViewGameplay.changeScreen(null);
            ControllerManager.reset();
        }
    }

    @Override
    public void pointerDragged(int x, int y, int pointer) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        PolygonMap.getInstance().paintEntities(spriteBatch);
        // Uses the map's camera position for both, panel first so the scene is drawn over it.
        tutorialPanel.paint(spriteBatch, PolygonMap.getInstance().cameraPosition);
        tutorialScene.paint(spriteBatch, PolygonMap.getInstance().cameraPosition);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void keyReleased(int eventId) {

    }

    @Override
    public void keyPressed(int eventId) {
        if(tutorialScene.animation.currentAnimation==-1){
            tutorialScene.onExternalEvent(12,null);
            ViewGameplay.changeScreen(null);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        tutorialPanel.update();
        tutorialScene.update();
    }

    @Override
    public void onMessage(int type, int state, String[] message) {

    }

    public void onPurchaseComplete(String pid) {

    }

    @Override
    public void enter() {
        ControllerManager.reset();
        SoundManager.resumeAll();
    }

    @Override
    public void exit() {
        ControllerManager.reset();
        SoundManager.pauseAll();

        if(tutorialScene.sceneId==PlatformService.hashStringKey("drone")){
            // Grants a drone only when the inventory holds no machineGunDrone, so repeating the
            // tutorial does not stack drones.
            if(PlayerInventory.getItemCount("machineGunDrone",null)==0){
                PlayerInventory.grantDrone(1,true,null);
            }
        }
    }

    public boolean disposing;

    @Override
    public void dispose() {
        // Guards against re-entry while super.dispose runs; the flag is reset afterwards.
        if(disposing)
            return;
        disposing = true;
        super.dispose();

        disposing = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    /**
     * Built with id 0 and no game view; being protected, it is reachable only from subclasses and
     * this package.
     */
    protected ScreenTutorial(){
        super(0,null);
    }
}
