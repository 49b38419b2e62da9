/*
 * A placeholder view that draws the word TEST and ignores all other input, except that a key-up
 * with x below 100 switches to view 505 through Game.showView.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

public class ViewBlank extends GameView {

    @Override
    public void onPointerDown(int key, int arg) {

    }

    @Override
    public void onPointerUp(int key, int arg) {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int key, int x, int y) {

    }

    @Override
    public void onKeyUp(int key, int x, int y) {
        // Only x is tested, so a key-up anywhere in the strip left of x 100 navigates, whatever y
        // is; 505 is also the id that ViewCredits passes to Game.changeView when it leaves.
        if(x < 100) {
            Game.showView(505);
        }
    }

    @Override
    public void onPointerMove(int key, int x, int y) {

    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch g, float alpha) {
        // Centres on half of GameManager.designWidth and half of GameManager.screenHeight, the same
        // pair the credits view uses for its background.
        Bitmap.drawText(g,"TEST",GameManager.designWidth/2,GameManager.screenHeight/2);
    }

    @Override
    public void paint3D(ModelBatch batch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch g) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onEventFired(int eventId, String param) {

    }

    @Override
    public void onCommandArgs(int cmdType, int argument, String[] params) {

    }

    @Override
    public void onTap(int x, int y) {

    }

    /**
     * Holds no resources, so teardown releases nothing and does not call
     * DeallocateStatic.deallocateAll as several sibling views do.
     */
    @Override
    public void deallocate() {

    }
}
