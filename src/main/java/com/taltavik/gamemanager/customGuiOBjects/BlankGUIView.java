/*
 * A GUI sub-view that draws nothing and ignores all input: every paint, update and event callback
 * is empty, and the key and touch handlers return false, so events are never consumed. Its only
 * behaviour is managing whether it is attached. getInstance lazily creates one shared instance
 * with view id 4. isShowing looks for that id among GameManager.currentView's sub-views, and
 * showIfNotShown adds the instance to the current view when that check fails.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class BlankGUIView extends GuiSubGameView {
    /**
     * Shared instance; it stays null until getInstance is first called.
     */
    public static BlankGUIView instance;
    /**
     * Creates the instance with view id 4 on the first call and returns the same object
     * afterwards; that id is what isShowing matches on.
     */
    public static BlankGUIView getInstance(){
        if(instance == null){
            instance = new BlankGUIView(4);
        }
        return instance;
    }

    public BlankGUIView( int viewId) {
        this.viewId = viewId;
    }

    @Override
    public void onTap(int x, int y) {

    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float alphaValue) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int keyCode, int id, int modifier) {

    }

    @Override
    public void onKeyUp(int keyCode, int id, int modifier) {

    }

    @Override
    public void onPointerMove(int x, int y, int dragged) {

    }

    public void onRelease() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onEventFired(int eventId, String arg) {

    }

    @Override
    public void onCommandArgs(int cmd, int done, String[] args) {

    }

    @Override
    public boolean onKeyPressed(int key) {
        return false;
    }

    @Override
    public boolean onKeyReleased(int key) {
        return false;
    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public boolean onTouchDown(int pointer, int x, int y) {
        return false;
    }

    @Override
    public boolean onTouchUp(int pointer, int x, int y) {
        return false;
    }

    /**
     * Matches by viewId, not by identity, so any sub-view carrying the same id counts as showing.
     * It returns true when there is no current view, which makes showIfNotShown skip addSubView
     * instead of calling it on null.
     */
    public boolean isShowing() {
        GameView currentView = GameManager.currentView;
        if(currentView == null) return true;
        ArrayList<GuiSubGameView> subGameViews = currentView.getSubViews();
        for(int i = 0; i < subGameViews.size(); i++){
            if(subGameViews.get(i).viewId == viewId) return true;
        }
        return false;
    }

    public void showIfNotShown() {
        if(!isShowing()) {
            GameManager.currentView.addSubView(this);
        }
    }
}
