package com.taltavik.ext_gamemanager.assetbundles;

/**
 * A view that can be identified and release its held resources.
 */
public interface GameViewInterface {

    /**
     * Returns the ID of this view
     */
    public int getViewId();

    /**
     * Releases any acquired resources or object references held by this view
     */
    void deallocate();
}
