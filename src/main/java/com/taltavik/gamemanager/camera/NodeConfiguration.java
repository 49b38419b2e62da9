/*
 * Holds one camera node's settings, either left at the defaults or parsed from map attribute text.
 * CameraController reads them on every update, and copyFrom lets a node take another's settings in
 * place.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Camera behaviour of one camera node: how it scrolls, where it keeps its target and how fast it
 * eases there.
 */
public class NodeConfiguration {
    /** Keep the player inside the view horizontally / vertically. */
    public boolean isTrapPlayerX;
    public boolean isTrapPlayerY;
    /** 1 locks scrolling along the axis, -1 leaves it free. */
    public byte lockScrollX = -1;
    public byte lockScrollY = -1;
    /** Index into CamNode.scrollFunctionNames. */
    public int scrollFunction;
    /** Where the target sits relative to the view centre. */
    public float offsetX;
    public float offsetY;
    /** Share of the remaining distance covered per frame. */
    public float lerp = 0.1f;
    /** View size relative to the design size; 1 shows the design size. */
    public float scaleMax = 1f;
    /** Auto-scroll speed in units per frame. */
    public float scrollSpeed = 2f;

    /**
     * Defaults: no trapping, both axes free, scroll function 0, no offset, lerp 0.1, scale 1 and
     * speed 2.
     */
    public NodeConfiguration() {
    }

    /**
     * The configuration a map camera node gives in its attributes, under the names the switch
     * events that change a node use ("scrollFunction" by name, "lockScrollX" true or false, ...);
     * what it does not give keeps the defaults.
     */
    public NodeConfiguration(DictionaryKeyValue attributes) {
        // A missing value or any text other than "true" in any case leaves trapping off.
        isTrapPlayerX = "true".equalsIgnoreCase((String) attributes.get("isTrapPlayerX"));
        isTrapPlayerY = "true".equalsIgnoreCase((String) attributes.get("isTrapPlayerY"));
        // The lock changes only when the attribute is present, so a missing one keeps -1 (free).
        if (attributes.get("lockScrollX") != null) {
            lockScrollX = (byte) ("true".equalsIgnoreCase((String) attributes.get("lockScrollX")) ? 1 : -1);
        }
        if (attributes.get("lockScrollY") != null) {
            lockScrollY = (byte) ("true".equalsIgnoreCase((String) attributes.get("lockScrollY")) ? 1 : -1);
        }
        String scroll = (String) attributes.get("scrollFunction");
        // Names match case-insensitively. The loop has no break, so the last matching index wins,
        // and an unknown or missing name keeps function 0.
        for (int i = 0; scroll != null && i < CamNode.scrollFunctionNames.length; i++) {
            if (scroll.equalsIgnoreCase(CamNode.scrollFunctionNames[i])) {
                scrollFunction = i;
            }
        }
        // Each number falls back to its current value as text; text that is not a number makes
        // Float.parseFloat throw NumberFormatException.
        offsetX = Float.parseFloat((String) attributes.getOrDefault("offsetX", offsetX + ""));
        offsetY = Float.parseFloat((String) attributes.getOrDefault("offsetY", offsetY + ""));
        lerp = Float.parseFloat((String) attributes.getOrDefault("lerp", lerp + ""));
        scaleMax = Float.parseFloat((String) attributes.getOrDefault("scaleMax", scaleMax + ""));
        scrollSpeed = Float.parseFloat((String) attributes.getOrDefault("scrollSpeed", scrollSpeed + ""));
    }

    /**
     * Copies every field, all of them primitives, so the two configurations share no state
     * afterwards.
     */
    public void copyFrom(NodeConfiguration other) {
        isTrapPlayerX = other.isTrapPlayerX;
        isTrapPlayerY = other.isTrapPlayerY;
        lockScrollX = other.lockScrollX;
        lockScrollY = other.lockScrollY;
        scrollFunction = other.scrollFunction;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        lerp = other.lerp;
        scaleMax = other.scaleMax;
        scrollSpeed = other.scrollSpeed;
    }
}
