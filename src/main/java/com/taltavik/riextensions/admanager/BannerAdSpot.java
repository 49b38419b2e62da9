/*
 * Immutable value built once per configured spot. All fields are final and only size has a getter,
 * the rest being read directly. No field is checked here, so callers must handle an empty size or
 * -1 themselves.
 */
package com.taltavik.riextensions.admanager;

/**
 * Where and how big a banner spot shows its banner, from the remote config's bannerSpots: the key
 * ("bannerAd0" ...), the size name ("adaptive", "large", "smart", "default", or "" for a custom
 * width and height), the config name of the screen, and the position in screen pixels. A width or
 * height of -1 means not given.
 */
public class BannerAdSpot {
    public final String key;
    public final String size;
    public final String name;
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public BannerAdSpot(String key, String size, String name, int x, int y, int width, int height) {
        this.key = key;
        this.size = size;
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getSize() {
        return size;
    }
}
