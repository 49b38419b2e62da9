/*
 * No result is passed, so the callback cannot tell whether a review was left.
 */
package com.taltavik.riextensions.utilities;

/**
 * Told when the in-app review dialog has closed.
 */
public interface RateMeDialogueListener {
    void onDialogueClosed();
}
