/*
 * Runs the gameplay update and draws the map's entities while a boss cinematic is active. Any
 * pointer release or key press, when the static cinematic is set, skips it and clears the gameplay
 * screen; with no cinematic such input is ignored.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;

public class ScreenBossFight extends Screen {
    /**
     * Assigned outside this class; update calls through it, so it must be set before the first
     * update.
     */
    public ViewGameplay gameView;
    /**
     * Static, so shared by every instance; releaseCinematic deallocates it, resetStatics only
     * drops the reference.
     */
    public static Cinematic cinematic;


    @Override
    public void onCommand(String command) {
    }

    @Override
    public void init() {
    }

    @Override
    public void update() {
        updateGameplay();
    }

    public final void updateGameplay() {
        gameView.updateGameplay();
    }

    @Override
    public void paintBackground (PolygonSpriteBatch ex) {
        PolygonMap.getInstance().paintEntities(ex);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch ex) {
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Release and key press share this skip path.
        if(cinematic != null) {
            cinematic.skip();
            ViewGameplay.changeScreen(null);
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void onKeyDown(int keyCode) {
        if(cinematic != null) {
            cinematic.skip();
            ViewGameplay.changeScreen(null);
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUserSelection(int pluginID, int buttonID, String[] extraData) {
    }

    @Override
    public void onAnimationEvent(int trackIndex) {

    }

    /**
     * Protected, and built with id 0 and no view.
     */
    protected ScreenBossFight() {
        super(0, null);
    }

    public static void releaseCinematic() {
        if(cinematic != null) cinematic._deallocateClass();
        cinematic = null;
    }

    public static void resetStatics() {
        cinematic = null;
    }

    public boolean disposing = false;

    @Override
    public void dispose() {
        // The flag blocks re-entry; the gameplay view is disposed along with the screen.
        if (disposing) return;
        disposing = true;
        if (gameView != null) {
            gameView.dispose();
        }
        gameView = null;
        super.dispose();
        disposing = false;
    }
}
