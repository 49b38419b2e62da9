package com.taltavik.riextensions.ui.dialogbox;

/**
 * Marker type of the game's localized-text provider held in ExtensionManager.localizedTextProvider;
 * the services layer keeps the reference and clears it on each start.
 */
public interface GetLocalizedText {
}
