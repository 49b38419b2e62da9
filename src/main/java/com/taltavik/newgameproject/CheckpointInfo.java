/*
 * Holds what a checkpoint restores: a position, the switch names to activate again and the name of
 * the music node that was playing.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.sound.MusicNode;

/**
 * What a checkpoint restores when the player comes back to it: where, which switches to activate
 * again and which music node was playing.
 */
public class CheckpointInfo {
    public String[] switchNames;
    public float x;
    public float y;
    public String musicNodeName;

    public CheckpointInfo(String[] switchNames, float x, float y) {
        this.switchNames = switchNames;
        this.x = x;
        this.y = y;
    }

    /**
     * Requires other.switchNames to be non-null; the clone gives this copy its own array, so later
     * edits to one checkpoint's array do not reach the other.
     */
    public CheckpointInfo(CheckpointInfo other) {
        this.switchNames = other.switchNames.clone();
        this.x = other.x;
        this.y = other.y;
        this.musicNodeName = other.musicNodeName;
    }

    public void setMusic(MusicNode musicNode) {
        // Only the node's name is kept, and null is stored when no node is given.
        musicNodeName = musicNode != null ? musicNode.name : null;
    }

    public String getMusicNodeName() {
        return musicNodeName;
    }

    /**
     * Returns the held array itself, not a copy, so edits by the caller change this checkpoint.
     */
    public String[] getSwitchNames() {
        return switchNames;
    }
}
