/*
 * Extends VFX so that animation completion and events go to a GameObject caller's fire handlers.
 * Completion also marks the effect for removal, and _initStatic drops the cached fire skeleton.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;

/**
 * A VFX of the fire skeleton (BitmapCacher.fireVfxSkeleton). It plays and pools like VFX, and
 * reports to its caller through the fire callbacks.
 */
public class FireVFX extends VFX {
    public static void _initStatic() {
        BitmapCacher.fireVfxSkeleton = null;
    }

    @Override
    public void animationStateComplete(int animationId) {
        // A caller that is not a GameObject gets no callback, but the effect is still removed.
        if (getCaller() instanceof GameObject) {
            ((GameObject) getCaller()).onFireVFXComplete(this, animationId);
        }
        setRemove(true);
    }

    @Override
    public void animationEvent(int trackIndex, float value, String event) {
        if (getCaller() instanceof GameObject) {
            ((GameObject) getCaller()).onFireVFXEvent(this, trackIndex, value, event);
        }
    }
}
