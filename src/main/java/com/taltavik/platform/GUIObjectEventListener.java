/*
 * Every handler has a body, so an implementation overrides only what it uses, and the defaults
 * report a touch as not consumed.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Receives the touches of GUI objects. Each callback returns true when it consumed the touch; a
 * listener implements only the callbacks it needs.
 */
public interface GUIObjectEventListener {

    /**
     * false means this press was not consumed.
     */
    default boolean onGUIObjectPressed(GUIObject object) {
        return false;
    }

    default boolean onGUIObjectReleased(GUIObject object) {
        return false;
    }

    default boolean onGUIObjectClicked(GUIObject object) {
        return false;
    }

    /**
     * An animated GUI object finished its closing animation.
     */
    default void onGUIObjectFinished(GUIObject object) {
    }
}
