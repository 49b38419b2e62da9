/*
 * Holds an RGBA colour as four short channels, normally 0 to 255, and provides shared named
 * constants.
 */
package com.taltavik.gamemanager;

public class ColorRGBA {
    public short red;
    public short green;
    public short blue;
    public short alpha;
    public boolean dirty = false;

    public ColorRGBA(int red, int green, int blue, int alpha) {
        // The casts only narrow to short; values are not clamped, so 300 stays 300.
        this.red = (short) red;
        this.green = (short) green;
        this.blue = (short) blue;
        this.alpha = (short) alpha;
    }

    @Override
    public String toString() {
        return "Color (" + red + "," + green + "," + blue + "," + alpha + ")";
    }

    /**
     * The constants are shared, mutable objects: changing a field of WHITE changes it for every
     * user.
     */
    public static final ColorRGBA WHITE = new ColorRGBA(255, 255, 255, 255);
    public static final ColorRGBA RED = new ColorRGBA(255, 0, 0, 255);
    public static final ColorRGBA BLUE = new ColorRGBA(0, 0, 255, 255);
    public static final ColorRGBA YELLOW = new ColorRGBA(255, 255, 0, 255);
    public static final ColorRGBA LIGHT_GRAY = new ColorRGBA(211, 211, 211, 255);
    public static final ColorRGBA MAROON = new ColorRGBA(128, 0, 0, 255);
    public static final ColorRGBA GREEN = new ColorRGBA(0, 255, 0, 255);
    public static final ColorRGBA BLACK = new ColorRGBA(0, 0, 0, 255);
    public static final ColorRGBA TRANSPARENT = new ColorRGBA(0, 0, 0, 0);
    /**
     * Colour the screen is cleared to behind everything: black.
     */
    public static final ColorRGBA defaultBackground = new ColorRGBA(0, 0, 0, 255);
}
