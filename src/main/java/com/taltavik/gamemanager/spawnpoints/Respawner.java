/*
 * Clears state kept across levels; for now, only the current music node.
 */
package com.taltavik.gamemanager.spawnpoints;

import com.taltavik.gamemanager.sound.MusicNode;

/**
 * What a respawn at a checkpoint restores comes from the level being played: a new start or the
 * end of a level clears what was kept from before.
 */
public class Respawner {

    /** Forgets the music node of the previous level, so a checkpoint never saves a stale one. */
    public static void reset() {
        MusicNode.currentMusic = null;
    }
}
