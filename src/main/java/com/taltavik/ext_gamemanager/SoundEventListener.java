/*
 * Holds a single callback that carries no details about the sound or why it stopped.
 */
package com.taltavik.ext_gamemanager;

/**
 * Told by a Sound when it stops playing, whether it ran out or was stopped.
 */
public interface SoundEventListener {

    void onSoundEvent();
}
