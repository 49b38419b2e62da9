/*
 * Pairs a name with a working configuration and its starting one. The constructor copies
 * initialConfig into a fresh config and registers the node with CameraController. transitionFrom
 * restores config before making the node current.
 */
package com.taltavik.gamemanager.camera;

/**
 * A named camera setting. config is what the camera uses now; initialConfig is what the node goes
 * back to when the camera enters it again. Every node is known to the camera by its name from
 * the moment it is made, so the map's camera nodes can be switched to by name.
 */
public class CamNode {
    public static final int SCROLL_FOLLOW = 0;
    public static final int SCROLL_AUTO_UP = 1;
    public static final int SCROLL_AUTO_RIGHT = 2;
    public static final int SCROLL_FIXED = 3;
    /**
     * Indexed by the SCROLL_ constants above, e.g. SCROLL_AUTO_RIGHT (2) names "autoScrollRight".
     */
    public static String[] scrollFunctionNames = {"follow", "autoScrollUp", "autoScrollRight", "fixed"};

    public String name;
    public NodeConfiguration config;
    public NodeConfiguration initialConfig;

    public CamNode(String name, NodeConfiguration initialConfig) {
        this.name = name;
        this.initialConfig = initialConfig;
        this.config = new NodeConfiguration();
        this.config.copyFrom(initialConfig);
        CameraController.addNode(this);
    }

    /** Makes this the camera's node, easing over from the previous one. */
    public void transitionFrom(CamNode previous) {
        config.copyFrom(initialConfig);
        // Easing is requested only for a distinct, non-null previous node; re-entering the same
        // node or starting with none switches without it.
        CameraController.setCurrentNode(this, previous != null && previous != this);
    }
}
