/*
 * Animates and draws one SpineSkeleton per CharacterSlot every frame, and tracks game controllers
 * as a ControllerListener. A connection wraps the Controller in an InputDevice stored in both
 * deviceMap and slotList; a disconnection removes it from both. Button and axis events are not
 * handled.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Screen;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenCharSelect extends Screen implements ControllerListener {
    /**
     * Holds the InputDevice of each connected controller, in connection order.
     */
    public ArrayList slotList;

    /**
     * Pairs a skeleton with its per-frame step and draw; the skeleton must be set before either is
     * called.
     */
    public class CharacterSlot {
        public SpineSkeleton skeleton;

        public void draw(PolygonSpriteBatch ex) {
            SpineSkeleton.drawAtOrigin(ex, skeleton.skeleton);
        }
        public void animate( ){
            skeleton.update();
        }

    }

    protected ScreenCharSelect() {
        super(0, null);
    }

    /**
     * Maps each Controller to the InputDevice made for it, so disconnected can find the same
     * object to remove.
     */
    public DictionaryKeyValue deviceMap;


    @Override
    public void init() {

    }

    /**
     * None of slots, slotList or deviceMap is assigned in this class, so each must be set before
     * update, paint or a connection event uses it.
     */
    public CharacterSlot[] slots;

    /**
     * Computed once at class load from the string "run" by PlatformService.hashStringKey.
     */
    public static final int runKey = PlatformService.hashStringKey("run");

    @Override
    public void update() {
        // Every slot advances once per update, before the paint pass draws it.
        for (int i = 0; i < slots.length; i++) {
            slots[i].animate();
        }

    }

    @Override
    public void onCommand(String command) {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch ex) {
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch ex) {

        for (int i = 0; i < slots.length; i++) {


            slots[i].draw(ex);
        }

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void enter() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onUserSelection(int pluginID, int buttonID, String[] extraData) {

    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        // Returning false leaves the event unconsumed for other libGDX controller listeners.
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        return false;
    }

    @Override
    public void connected(Controller controller) {
        InputDevice inputDevice = new InputDevice(controller);
        deviceMap.put(controller, inputDevice);
        slotList.add(inputDevice);
    }

    @Override
    public void disconnected(Controller controller) {
        // The device is looked up before the map entry is removed, so the same object leaves
        // slotList.
        InputDevice inputDevice = (InputDevice) deviceMap.get(controller);
        slotList.remove(inputDevice);
        deviceMap.remove(controller);
    }
}
