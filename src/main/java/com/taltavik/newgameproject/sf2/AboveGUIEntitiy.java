/*
 * Acts as a shared parent entity, which AbilityChest passes to its side-confetti sprites. It sits
 * at Float.MAX_VALUE with a fixed draw order, and its update, paint and child overrides do
 * nothing.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class AboveGUIEntitiy extends Entity {
    /**
     * Set by every constructor call, so creating a second instance replaces the one getInstance
     * returns.
     */
    public static Entity instance;
    public boolean deallocating = false;
    public AboveGUIEntitiy(){
        ID = 369;
        name = "AboveGUI";
        instance = this;
        position = new Point(Float.MAX_VALUE,Float.MAX_VALUE);
        drawOrder = 25;
    }
    public static Entity getInstance(){
        if(instance == null) instance = new AboveGUIEntitiy();
        return instance;
    }
    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the base deallocation runs; a nested call returns at once.
        if(deallocating){
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void update() {
    }

    @Override
    public void updateChildren() {
    }

    @Override
    public void saveOldParameters() {

    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void setParentInvalid() {
        // The entity becomes its own parent, so a later setParentName renames this entity.
        parent = this;
    }

    @Override
    public void setParentName(DictionaryKeyValue obj) {
        parent.name = "InvalidParent";
        parentNameFromMap = "InvalidParent";
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point camera) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String c2) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    /**
     * Child calls are ignored, so nothing is attached or removed through this entity.
     */
    @Override
    public void addChild(Entity child) {

    }

    @Override
    public void removeChild(Entity child) {

    }

    @Override
    public void removeAllChildren() {

    }

    @Override
    public void breakFromParent() {

    }
}
