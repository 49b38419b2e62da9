/*
 * Plain data holder: id, value, string data, the frame it sits on, and its fired flag.
 */
package com.taltavik.platform;

/**
 * An event keyed on a frame of a 3D model animation. Model3D fires it once per loop, when the
 * animation time passes the frame (60 frames a second).
 */
public class Event {

    public int id;
    public float value;
    public String data;
    public float frame;
    public boolean fired;
}
