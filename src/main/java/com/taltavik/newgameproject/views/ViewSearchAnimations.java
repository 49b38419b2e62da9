/*
 * Holds animation search state (loaded animations, results, filtered results and files) with no
 * input or drawing of its own. deallocate releases that state through clearSubViews and then runs
 * DeallocateStatic.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class ViewSearchAnimations extends GameView {
    public Array animations;
    public ArrayList results;
    public ArrayList filteredResults;
    public FileHandle[] animationFiles;
    public boolean disposing;

    @Override
    public void onPointerDown(int i, int i1) {

    }

    @Override
    public void onPointerUp(int i, int i1) {

    }

    @Override
    public void onTap(int i, int i1) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float v) {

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
    public void onKeyDown(int i, int i1, int i2) {

    }

    @Override
    public void onKeyUp(int i, int i1, int i2) {

    }

    @Override
    public void onPointerMove(int i, int i1, int i2) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onEventFired(int i, String s) {

    }

    @Override
    public void onCommandArgs(int i, int i1, String[] strings) {

    }

    @Override
    public void deallocate() {
        // Fields are released before the shared static deallocation runs.
        clearSubViews();

        DeallocateStatic.deallocateAll();
    }

    @Override
    public void clearSubViews() {
        // disposing blocks re-entry while the fields are released and is reset at the end, so
        // later calls work again.
        if (disposing)
            return;

        disposing = true;
        animations = null;

        // Lists are emptied before being dropped, so any other holder of the same list sees it
        // empty.
        if (results != null)
            results.clear();
        results = null;

        if (filteredResults != null)
            filteredResults.clear();
        filteredResults = null;

        animationFiles = null;
        disposing = false;
    }
}
