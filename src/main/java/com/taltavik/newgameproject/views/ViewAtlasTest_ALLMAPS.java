/*
 * A view whose input, update and drawing hooks all do nothing, while the message, resume, level,
 * end-id and command calls pass straight to GameView, so only teardown has logic of its own.
 * deallocate runs clearSubViews first, dropping the regions reference, and then
 * DeallocateStatic.deallocateAll for the shared static teardown.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;

public class ViewAtlasTest_ALLMAPS  extends GameView {

    /**
     * Raw, untyped libGDX Array; within this class it is only ever assigned null, by
     * clearSubViews.
     */
    public Array regions;
    public boolean disposing;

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
    }

    @Override
    public void onPointerMove(int key, int x, int y) {
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch g, float alpha) {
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
    public void onMessage(String message) {
        super.onMessage(message);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setPendingLevel(int pendingLevel) {
        super.setPendingLevel(pendingLevel);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public int getEndId() {
        return super.getEndId();
    }

    @Override
    public void onCommand(String command) {
        super.onCommand(command);
    }

    @Override
    public void onEventFired(int eventId, String message) {
    }

    @Override
    public void onCommandArgs(int eventId, int argument, String[] params) {
    }

    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateAll();

    }

    @Override
    public void clearSubViews() {
        // Skips the clearing while disposing is true; the method itself only ever sets the flag to
        // false, so its own calls are never skipped by it.
        if (disposing) return;
        regions = null;
        disposing = false;
    }

    @Override
    public void onTap(int x, int y) {

    }
}
