/*
 * Holds two static speed switches that the gameplay view reads; this class neither sets nor checks
 * them.
 */
package com.taltavik.debug;

/**
 * Game speed switches of the debug layer, toggled by the gameplay view's debug speed buttons.
 */
public class DebugSpeedController {

    public static boolean slowMotion;
    public static boolean fastForward;
}
