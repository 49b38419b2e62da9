/*
 * Single callback the game implements to close itself when a push message asks for it.
 */
package com.taltavik.riextensions.pushmessage;

/**
 * Told when a push message asks the app to close, so the game can leave in its own way.
 */
public interface PushMessageExitListener {
    void onExit();
}
