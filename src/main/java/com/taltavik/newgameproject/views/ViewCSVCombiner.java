/*
 * A view with empty input, update and drawing hooks that holds an item list, a file handle and a
 * dictionary of combined data, and releases them on teardown. deallocate drops those references
 * through clearSubViews before running DeallocateStatic.deallocateAll.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ViewCSVCombiner extends GameView {
    public ArrayList itemList;
    public FileHandle csvFile;
    public DictionaryKeyValue combinedData;
    /**
     * Re-entry guard for clearSubViews: true only while that method is running.
     */
    public boolean disposing;

    @Override
    public void onPointerDown(int type, int key){}

    @Override
    public void onPointerUp(int type, int arg){}

    @Override
    public void onUpdate(){}

    @Override
    public void onKeyDown(int type, int key, int arg){}

    @Override
    public void onKeyUp(int type, int key, int arg){}

    @Override
    public void onPointerMove(int type, int x, int y){}

    @Override
    public void paintWithAlpha(PolygonSpriteBatch g, float alpha){}

    @Override
    public void paint3D(ModelBatch modelBatch){}

    @Override
    public void paintUI(PolygonSpriteBatch g){}

    @Override
    public void onBack(){}

    @Override
    public void onRefresh(){}

    @Override
    public void onFinish(){}

    @Override
    public void onEventFired(int type, String event){}

    @Override
    public void onCommandArgs(int type, int key, String[] args){}

    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void clearSubViews() {
        if(disposing) return;
        disposing = true;

        // The list is emptied before the reference is dropped, so any other holder of the same
        // list instance also sees it empty; a null list is skipped.
        if(itemList != null){
            itemList.clear();
        }
        itemList = null;
        csvFile = null;
        combinedData = null;
        // Reset at the end so a later call clears again.
        disposing = false;
    }

    @Override
    public void onTap(int x, int y) {

    }
}
