/*
 * Provides a gamepad vibration test view whose only behaviour is in onPointerUp. Releasing id 109
 * asks for a long, weak vibration (0.2, 0.2, 5000), and releasing id 108 asks for a short, strong
 * one (0.9, 0.9, 200). Any other id, and every other callback, does nothing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.PlatformService;

class ViewVibrateTest extends GameView {
    ViewVibrateTest() {
    }

    @Override
    public void onPointerDown(int id, int pointerType) {
    }

    @Override
    public void onPointerUp(int id, int pointerType) {
        // Vibration starts on release, not on press. pointerType is ignored, and the two ids are
        // checked exclusively, so one release starts at most one vibration.
        if (id == 109) {
            PlatformService.vibrateGamePad(0.2f, 0.2f, 5000);
        } else if (id == 108) {
            PlatformService.vibrateGamePad(0.9f, 0.9f, 200);
        }
    }

    @Override
    public void onBack() {
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch spriteBatch, float alpha) {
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
