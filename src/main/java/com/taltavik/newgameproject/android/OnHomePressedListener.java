/*
 * A callback with one no-argument method for each of the two system keys.
 */
package com.taltavik.newgameproject.android;

/**
 * Told by HomeWatcher when the system closes its dialogs because the home or recent-apps key was
 * pressed.
 */
public interface OnHomePressedListener {

    void onHomePressed();

    void onRecentAppsPressed();
}
