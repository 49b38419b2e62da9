/*
 * Lets up to four players claim input devices. init makes the keyboard the first pending device,
 * and controller connect or disconnect events add or remove pending devices keyed by Controller. A
 * press of A, or key 118 for the keyboard, moves a device into the first free player slot or back
 * out; Y hands the slots to GameGDX and sets ready, and X when ready starts multiplayer with view
 * 505. Each update rebuilds slotList as pending devices not in a slot, and paintOverlay lists
 * those beside the four slots.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.XboxConstants;

public class ScreenControllerConfig extends Screen implements ControllerListener {
    /**
     * Rebuilt from pendingDevices on every update, so direct edits last only one frame.
     */
    public ArrayList slotList;
    public ArrayList pendingDevices;
    public InputDevice keyboardDevice;


    public DictionaryKeyValue deviceMap;
    /**
     * Index is player number minus one and null is an empty slot; gaps can appear, since removal
     * only nulls one entry.
     */
    public InputDevice[] devices;


    public final void refreshDeviceList() {
        // Example: pending [keyboard, padA, padB] with slots [padA, null, null, null] gives
        // [keyboard, padB].
        slotList.clear();
        slotList.addAllFrom(pendingDevices);
        for (int i = 0; i < devices.length; i++) {
            if (devices[i] != null) {
                slotList.remove(devices[i]);
            }
        }
    }

    @Override
    public void init() {
        devices = new InputDevice[4];
        slotList = new ArrayList();
        deviceMap = new DictionaryKeyValue();
        pendingDevices = new ArrayList();
        keyboardDevice = new InputDevice(true);
        pendingDevices.add(keyboardDevice);
    }

    @Override
    public void update() {
        refreshDeviceList();
    }
    /**
     * Fills the first null entry; with all four taken it returns without assigning.
     */
    public final void assignDevice(InputDevice[] devices,InputDevice inputDevice) {
        for (int i = 0; i < devices.length; i++) {
            if (devices[i] == null) {
                devices[i] = inputDevice;
                return;
            }
        }
    }
    /**
     * Compares by identity and returns -1 when absent; a null device matches the first empty slot.
     */
    public final int indexOfDevice(InputDevice[] devices,InputDevice inputDevice) {
        for (int i = 0; i < devices.length; i++) {
            if (devices[i] == inputDevice) {
                return i;
            }
        }
        return -1;

    }
    /**
     * Gates the start on X; any A toggle clears it, so a changed lineup needs another Y.
     */
    public boolean ready = false;

    @Override
    public void onCommand(String command) {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch ex) {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch ex) {
        for (int i = 0; i < slotList.size(); i++) {
            // Each unassigned device is listed by its toString, one row per 50 units.
            Bitmap.drawText(ex, "" + ((InputDevice) slotList.get(i)), 100, 100 + i * 50);
        }
        for (int i = 0; i < devices.length; i++) {
            if (devices[i] == null) {
                // Rows are 50 apart: player 1 at y 100, player 4 at y 250.
                Bitmap.drawText(ex, "Player " + (i + 1) + ": " + "Empty", 700, 100 + i * 50);
            } else {
                Bitmap.drawText(ex, "Player " + (i + 1) + ": " + devices[i].toString(), 700, 100 + i * 50);
            }
        }
        Bitmap.drawText(ex, "Press A or Enter to activate", GameManager.screenHeight * .2f, GameManager.screenHeight * .4f);

        Bitmap.drawText(ex, ready?"Ready!":"Not Ready:: Press Y to confirm players", GameManager.screenHeight * .2f, GameManager.screenHeight * .7f);


        if (ready) {
            Bitmap.drawText(ex, "Press X To Start", GameManager.screenHeight * .2f, GameManager.screenHeight * .8f);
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


        // Key 118 toggles the keyboard device the same way A does for a controller, but leaves
        // ready unchanged.
        if (keyCode == 118) {
            int index = indexOfDevice(devices, keyboardDevice);
            if (index != -1) devices[index] = null;
            else assignDevice(devices,keyboardDevice);
        }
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
        if (buttonCode == XboxConstants.BUTTON_A) {
            InputDevice inputDevice = (InputDevice) deviceMap.get(controller);
            int index = indexOfDevice(devices, inputDevice);
            if (index != -1) devices[index] = null;
            else assignDevice(devices,inputDevice);
            ready = false;
        } else if (buttonCode == XboxConstants.BUTTON_X && ready) {
            // exit runs before multiplayer is set and the view changes.
            exit();
            Game.multiplayer = true;
            Game.changeView(505);
        } else if (buttonCode == XboxConstants.BUTTON_Y) {
            // Passes the current slots array to GameGDX.instance.setInputDevices before ready
            // allows X.
            submitDevices();
            Debug.log("submitted");
            ready = true;
        }
        // False in every branch, so the event is never consumed for other listeners.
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
        pendingDevices.add(inputDevice);
    }

    @Override
    public void disconnected(Controller controller) {
        // The device is looked up before its map entry is removed; a disconnected device also
        // loses its player slot.
        InputDevice inputDevice = (InputDevice) deviceMap.get(controller);
        pendingDevices.remove(inputDevice);
        deviceMap.remove(controller);
        int index = indexOfDevice(devices, inputDevice);
        if (index != -1) devices[index] = null;
    }

    public void submitDevices() {
        GameGDX.instance.setInputDevices(devices);
    }

    /**
     * Protected, and built with id 0 and no view.
     */
    protected ScreenControllerConfig() {
        super(0, null);
    }
}
