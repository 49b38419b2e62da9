/*
 * Holds one map node's music settings and, on activation, plays that track and records the node as
 * the current music.
 */
package com.taltavik.gamemanager.sound;

import com.taltavik.newgameproject.MusicManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Map node that switches the level music: the "music" attribute names the track, "volume" and
 * "loop" (-1 forever) how it plays. Activating it (from the map or a checkpoint restore) starts
 * the track and makes it the music a checkpoint saves.
 */
public class MusicNode {
    public static MusicNode currentMusic;

    public String name;
    public String music;
    public float volume;
    public int loop;

    public MusicNode(String name, DictionaryKeyValue attributes) {
        this.name = name;
        music = (String) attributes.get("music");
        // Volume defaults to 1 and loop to -1. A value that is not a number throws during
        // construction.
        volume = Float.parseFloat((String) attributes.getOrDefault("volume", "1"));
        loop = Integer.parseInt((String) attributes.getOrDefault("loop", "-1"));
    }

    public static MusicNode getCurrentMusic() {
        return currentMusic;
    }

    public void activate() {
        // The node becomes current even with no "music" attribute, so a checkpoint can record a
        // silent node.
        currentMusic = this;
        if (music != null) {
            MusicManager.playMusicWithFadeIn(volume, music, loop);
        }
    }
}
