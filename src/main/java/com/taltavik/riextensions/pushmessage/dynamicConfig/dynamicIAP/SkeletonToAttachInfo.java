/*
 * Filled by DynamicIAPManager.readProduct from one "skeletonsToAttach" entry; files not listed
 * stay null, and boneName is an empty string when absent.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

/**
 * A skeleton shown on a bone of an offer's skeleton: its files, animation, its own scale, the
 * scale it is attached with and the bone.
 */
public class SkeletonToAttachInfo {
    public File atlasFile;
    public File jsonFile;
    public File binaryFile;
    /** Id of the looping animation (the name hashed as the game hashes animation names). */
    public int animation;
    public float skeletonScale = 1;
    public float attachScale = 1;
    public String boneName;
}
