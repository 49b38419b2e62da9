package com.taltavik.ext_gamemanager;

/**
 * Callback run after SoundManager.play completes on the async executor.
 */
public interface SoundCallBack {

    /**
     * Fired after a sound has been played through {@link SoundManager#play(int, float, boolean, SoundCallBack)}
     * or {@link SoundManager#playWithCallback(int, float, boolean, String, SoundCallBack)}.
     *
     * @param index accepts the index used as the identifier for the sound
     * @param id    accepts the id of the looping sound instance played, or -1 when the sound does not loop
     */
    void onPlayed(int index, long id);
}
