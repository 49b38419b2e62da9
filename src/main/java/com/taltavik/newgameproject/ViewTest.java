/*
 * Provides a minimal test view. It draws the word "TEST" at a fixed spot during the alpha paint
 * pass and asks Game for a 500 vibration when a key is released with y below 100. All other
 * callbacks are empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

class ViewTest extends GameView {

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
    public void paintWithAlpha(PolygonSpriteBatch spriteBatch, float alpha) {
        // The position is fixed and alpha is not passed on, so the text is drawn the same way at
        // any fade level.
        Bitmap.drawText(spriteBatch, "TEST", 100, 100);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int keyCode, int x, int y) {

    }

    @Override
    public void onKeyUp(int keyCode, int x, int y) {
        // The comparison is strict, so y = 100 does not vibrate, and keyCode plays no part.
        if(y < 100){
        Game.vibrate(500);
        }

    }

    @Override
    public void onPointerMove(int x, int y, int pointerID) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onEventFired(int eventId, String eventName) {

    }

    @Override
    public void onTap(int x, int y) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onCommandArgs(int argCount, int viewID, String[] args) {

    }
}
