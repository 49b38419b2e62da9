/*
 * Holds trail settings as public fields filled by name. type and additive are single values, and
 * the other settings come as min and max pairs, with the counts and the animation time as ints.
 */
package com.taltavik.newgameproject;

/**
 * Settings of one kind of trail, read from JSON by Trail. Each value is a range; a trail picks a
 * random value between min and max when it starts.
 */
public class TrailJsonData {
    public int type;
    public boolean additive;
    public float intervalMin, intervalMax;
    public float gravityMin, gravityMax;
    public float maxVelocityMin, maxVelocityMax;
    public int noOfTrailsMin, noOfTrailsMax;
    public float horizontalSpeedMin, horizontalSpeedMax;
    public float upwardVelocityMin, upwardVelocityMax;
    public float scaleMin, scaleMax;
    public int noOfParticlesMin, noOfParticlesMax;
    public int animationTimeMin, animationTimeMax;
}
