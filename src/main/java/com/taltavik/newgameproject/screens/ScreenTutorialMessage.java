/*
 * Draws a tutorial hint popup. show stores two unit lists and the player's allowed actions for a
 * new message id, then plays popUp at posX, posY. paintGUI draws the skeleton and paints the units
 * at the anchor bone, choosing the alternate list while GameGDX.inputActive is set. skeleton and
 * anchorBone are not assigned here and must be set before show or any paint with units.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.TutorialMessage;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class ScreenTutorialMessage extends Screen{

    public int currentId;
    public SpineSkeleton skeleton;
    public Bone anchorBone;

    public float posX,posY;


    @Override
    public void pointerPressed(int x, int y, int pointer) {

    }

    @Override
    public void pointerReleased(int x, int y, int pointer) {

    }

    @Override
    public void pointerDragged(int x, int y, int pointer) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        // Nothing is drawn unless an alternate list was given, even when default units exist.
        if(unitsAlternate!=null) {

            SpineSkeleton.drawAtOrigin(spriteBatch,skeleton.skeleton);
            float x = anchorBone.getWorldX();
            float y = anchorBone.getWorldY();
            if(GameGDX.inputActive)
                paintUnits(spriteBatch,x,y, unitsAlternate);
            else
                paintUnits(spriteBatch,x,y, unitsDefault);
        }
    }



    @Override
    public void keyReleased(int eventId) {

    }

    @Override
    public void keyPressed(int eventId) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    public ArrayList unitsDefault,unitsAlternate;

    public final void paintUnits(PolygonSpriteBatch s, float x, float y, ArrayList unitList){
        if(unitList!=null) {
            Iterator it = unitList.iterator();
            while (it.hasNext()) {
                TutorialMessage.ITutorialMessageUnit unit = (TutorialMessage.ITutorialMessageUnit) it.next();
                unit.paint(s,x,y);
            }
        }
    }
    /**
     * Unlike paintUnits, this needs a non-null list; update checks before calling it.
     */
    public final void hideUnits(ArrayList unitList){
        Iterator it = unitList.iterator();
        while (it.hasNext()) {
            TutorialMessage.ITutorialMessageUnit unit = (TutorialMessage.ITutorialMessageUnit) it.next();
            unit.hide();
        }
    }
    @Override
    public void update() {
        // Each frame the default units are hidden first, then the skeleton advances; both are
        // skipped with no default list.
        if(unitsDefault!=null){
            hideUnits(unitsDefault);
            skeleton.update();
        }
    }

    @Override
    public void onMessage(int type, int state, String[] message) {

    }

    public void onPurchaseComplete(String pid) {

    }

    @Override
    public void init() {

    }

    @Override
    public void deinit() {

    }
    public void show(ArrayList units, ArrayList unitsAlternate, int id, AG2Action[] actions){
        // Repeating the current id is ignored, as is any call during a camera transition;
        // currentId starts at 0, so an id of 0 is ignored until another id has been shown. With a
        // null default list the state is stored but no popup plays.
        if(id!=currentId&&!CameraController.isInTransition()) {
            ViewGameplay.playerManager.getActivePlayer().setTutorialActions(actions);
            unitsDefault = units;
            this.unitsAlternate = unitsAlternate;
            currentId = id;
            if(unitsDefault!=null)
                showPopUp();
        }
    }
    private void showPopUp(){
        skeleton.skeleton.setPosition(posX,posY);
        skeleton.setAnimationByNameLooped("popUp",false);
        skeleton.update();
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    /**
     * Built with id 0 and no game view; being protected, it is reachable only from subclasses and
     * this package.
     */
    protected ScreenTutorialMessage(){
        super(0,null);
    }
}
