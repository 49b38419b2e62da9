/*
 * The contract ButtonSelector relies on to move keyboard or controller focus between buttons. It
 * covers a button's centre and size for comparing positions, flags for skipping it, a zoom pulse
 * to show focus, and callbacks for losing focus and for the select key.
 */
package com.taltavik.newgameproject.menu;

/**
 * A button that ButtonSelector can move between with keys or a controller. X and Y are the
 * button's centre; the offset is an extra vertical shift (e.g. of a scrolled list) added to Y when
 * the selector compares positions.
 */
public interface SelectableButton {
    float getX();

    float getY();

    float getWidth();

    float getHeight();

    float getOffset();

    /**
     * Hidden, disabled and inactive buttons are skipped when the selector looks for the next
     * button.
     */
    boolean isHidden();

    boolean isEnabled();

    boolean isInactive();

    /**
     * The selector pulses the selected button through the zoom and puts it back with resetZoom.
     */
    void setZoom(float zoom);

    void resetZoom(boolean dontResetImmediately);

    /**
     * Called when the selection moves away from this button.
     */
    void onDeselect();

    /**
     * Called when the select key is released over this button.
     */
    void release();
}
