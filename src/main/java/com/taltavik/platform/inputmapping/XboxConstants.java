/*
 * Only A, X and Y have constants; B and the other buttons have none here.
 */
package com.taltavik.platform.inputmapping;

/**
 * Button codes of an Xbox layout controller as gdx-controllers reports them on desktop.
 */
public class XboxConstants {

    public static final int BUTTON_A = 0;
    public static final int BUTTON_X = 2;
    public static final int BUTTON_Y = 3;
}
