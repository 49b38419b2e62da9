/*
 * All methods are static. Every report goes through report, which logs a warning for WARNING and
 * an error for any other severity. The show variants log first, and only then, when
 * Debug.debugMode is set, open a platform alert titled by severity. The overloads without a
 * severity use ERROR.
 */
package com.taltavik.debug;

import com.taltavik.platform.PlatformService;

/**
 * Errors in the game's content (missing entities, items, backgrounds, bad map values). They are
 * always logged; in debug mode the "show" kinds also open a dialog, so they are noticed while
 * testing.
 */
public class GameError {

    public static final int WARNING = 0;
    public static final int ERROR = 1;

    /**
     * Logs the error; the severity is WARNING or ERROR.
     */
    public static void report(String message, int severity) {
        // Only WARNING logs as a warning; any other value, such as 2, is logged as an error.
        if (severity == WARNING) {
            Debug.warn(message);
        } else {
            Debug.printError(message);
        }
    }

    public static void report(String message) {
        report(message, ERROR);
    }

    public static void reportError(String message) {
        report(message, ERROR);
    }

    /**
     * Reports the error and, in debug mode, shows it in a dialog.
     */
    public static void showError(String message, int severity) {
        report(message, severity);
        // The alert comes after logging, so the message is in the log even when no dialog opens.
        if (Debug.debugMode) {
            // The dialog is titled "Warning" only for WARNING, and "Error" for every other
            // severity.
            PlatformService.showSimpleAlert(severity == WARNING ? "Warning" : "Error", message);
        }
    }

    public static void showError(String message) {
        showError(message, ERROR);
    }

    public static void show(String message) {
        showError(message, ERROR);
    }
}
