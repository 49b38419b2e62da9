/*
 * Holds the two static switches of entity editing: active gates all key handling, and isEditing is
 * the freeze flag the world reads. The lazily created singleton receives key events. Pressing E
 * toggles editing and releasing Escape only clears it, and each change prints the new state.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Input;

/**
 * Entity editor of the debug layer. While editing, the game world stands still (PolygonMap skips
 * entity and cinematic updates) and every entity on screen is handled, so entities can be
 * inspected where they are. E starts and stops editing; releasing Escape stops it.
 */
public class DebugEntityEditor {

    /** The "Entity Editor" option is on. */
    public static boolean active;
    /** The world is frozen for editing. */
    public static boolean isEditing;

    public static DebugEntityEditor instance;

    public static DebugEntityEditor getInstance() {
        if (instance == null) {
            instance = new DebugEntityEditor();
        }
        return instance;
    }

    public void keyPressed(int keyCode, int info) {
        // Returns before the key is looked at while the option is off, whatever isEditing holds.
        if (!active) return;
        if (keyCode == Input.Keys.E) {
            isEditing = !isEditing;
            Debug.print("Entity editor " + (isEditing ? "editing" : "stopped"), Debug.INFO);
        }
    }

    public void keyReleased(int keyCode, int info) {
        if (!active) return;
        // Escape acts on release and only while editing, so releasing it at other times prints
        // nothing.
        if (keyCode == Input.Keys.ESCAPE && isEditing) {
            isEditing = false;
            Debug.print("Entity editor stopped", Debug.INFO);
        }
    }
}
