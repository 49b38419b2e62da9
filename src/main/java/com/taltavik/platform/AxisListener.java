/*
 * One callback carrying the controller, the axis code from its mapping and the axis value.
 */
package com.taltavik.platform;

import com.badlogic.gdx.controllers.Controller;

/**
 * Takes over controller stick movement from the input mapper while set on GameGDX.axisListener.
 */
public interface AxisListener {

    void onAxisMoved(Controller controller, int axisCode, float value);
}
