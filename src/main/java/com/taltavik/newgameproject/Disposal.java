/*
 * Guards sprite frame disposal with a static list of the arrays already released. An array handed
 * in by several owners is therefore disposed once, until reset() replaces the list for a new
 * session.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.SpriteFrame;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Releases sprite frames that several caches may hold. Each frame array is disposed once, however
 * many times it is handed in, until reset() starts a new session.
 */
public class Disposal {
    private static ArrayList<SpriteFrame[]> disposed = new ArrayList<>();

    public static void disposeFrames(SpriteFrame[] frames) {
        if (frames == null || disposed.contains(frames)) {
            return;
        }
        disposed.add(frames);
        SpriteFrame.disposeFrames(frames);
    }

    public static void reset() {
        disposed = new ArrayList<>();
    }
}
