/*
 * Wraps either the keyboard flag or a libGDX Controller; toString gives the name shown for the
 * device.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;

/**
 * One input source a player can join with: the keyboard, or a connected controller. The
 * controller select screens list these and hand the chosen ones to GameGDX.
 */
public class InputDevice {
    public boolean keyboard;
    public Controller controller;

    public InputDevice(boolean keyboard) {
        this.keyboard = keyboard;
    }

    public InputDevice(Controller controller) {
        this.controller = controller;
    }

    @Override
    public String toString() {
        // A controller takes precedence over the keyboard flag, and a device with neither shows
        // "None".
        if (controller != null) {
            return controller.getName();
        }
        return keyboard ? "Keyboard" : "None";
    }
}
