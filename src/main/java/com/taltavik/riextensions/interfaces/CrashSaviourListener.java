package com.taltavik.riextensions.interfaces;

/**
 * Marker type of the game's crash-saviour hook held in ExtensionManager.crashSaviourListener; the
 * services layer keeps the reference and clears it on each start.
 */
public interface CrashSaviourListener {
}
