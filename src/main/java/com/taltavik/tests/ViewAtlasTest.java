/*
 * A GameView with no drawing or input handling of its own: every input, paint and update callback
 * is empty, and the other overrides only forward to GameView. Its only work is teardown, where
 * deallocate drops the items reference through clearSubViews and then runs
 * DeallocateStatic.deallocateAll.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;

public class ViewAtlasTest extends GameView {
    public Array items;
    public boolean toBeDeallocated;

    @Override
    public void onPointerDown(int firstFingerX, int firstFingerY) {

    }

    @Override
    public void onPointerUp(int firstFingerX, int firstFingerY) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void onKeyDown(int key, int x, int y) {

    }

    @Override
    public void onKeyUp(int key, int x, int y) {

    }

    @Override
    public void onPointerMove(int id, int x, int y) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void setPendingLevel(int level) {
        // Forwards the level unchanged; this override adds no behavior of its own.
        super.setPendingLevel(level);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void deallocate() {
        // Per-view references are dropped before the static teardown runs.
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void clearSubViews() {
        // When toBeDeallocated is set the call returns without touching items; otherwise items
        // becomes null and the flag is left false, so a repeated call only sets items to null
        // again.
        if (this.toBeDeallocated) {
            return;
        }

        this.items = null;

        this.toBeDeallocated = false;
    }

    @Override
    public void onCommand(String command) {
        super.onCommand(command);
    }

    @Override
    public void onMessage(String message) {
        super.onMessage(message);
    }

    @Override
    public void onEventFired(int eventCode, String eventName) {

    }

    @Override
    public void onCommandArgs(int eventCode, int intArg, String[] stringArgs) {

    }

    @Override
    public int getEndId() {
        return super.getEndId();
    }

    @Override
    public void onTap(int x, int y) {

    }
}
