/*
 * An on/off button. A click flips `on`, plays the click sound and then runs the callback, so the
 * callback always sees the new state. draw shows a shaded box with the label on the left and the
 * state on the right.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

/**
 * An on/off button: its label with the current state beside it. A click flips the state and runs
 * the toggle action, which applies the new state.
 */
public class GUIButtonToggle extends GUIButtonAbstract {
    /**
     * Index 0 is the off label and index 1 the on label. It is static and shared by all toggles.
     */
    public static String[] stateLabels = {"OFF", "ON"};

    public String label;
    public boolean on;
    public Runnable onToggle;

    public GUIButtonToggle(int id, String label, boolean on, float x, float y, float width, float height, Runnable onToggle) {
        super(id, label, x, y, width, height);
        this.label = label;
        this.on = on;
        this.onToggle = onToggle;
    }

    public static void _initStatic() {
        // Restores the default labels in case the shared array was replaced.
        stateLabels = new String[]{"OFF", "ON"};
    }

    @Override
    public void onClick() {
        on = !on;
        Game.playClickSound();
        if (onToggle != null) {
            // The callback is optional; a toggle without one only flips its flag.
            onToggle.run();
        }
    }

    @Override
    public void draw(PolygonSpriteBatch batch, float x, float y) {
        // The box is lighter while pressed.
        int shade = pressed ? 90 : 50;
        Bitmap.drawRect(batch, x - width / 2, y - height / 2, width, height, shade, shade, shade, 200);
        String state = stateLabels[on ? 1 : 0];
        // Shifts the text up by half a line so it is vertically centred on the button.
        float textY = y - Game.gameFont.getLineHeight() / 2.0f;
        Game.gameFont.drawString(label, batch, x - width / 2 + 20, textY);
        if (on) {
            // Right-aligned 20 pixels in from the right edge, green when on and red when off.
            Game.gameFont.drawString(state, batch, x + width / 2 - 20 - Game.gameFont.getStringWidth(state), textY, 0, 255, 0, 255, 1);
        } else {
            Game.gameFont.drawString(state, batch, x + width / 2 - 20 - Game.gameFont.getStringWidth(state), textY, 255, 80, 80, 255, 1);
        }
    }

    @Override
    public void _deallocateClass() {
        // The callback is dropped before the base class cleans up.
        onToggle = null;
        super._deallocateClass();
    }
}
