/*
 * Callback for the outcome of an audio focus request, passed as the raw int code.
 */
package com.taltavik.riextensions.interfaces;

/**
 * Told the result of an audio focus request (one of AudioManager's AUDIOFOCUS_REQUEST_* codes).
 */
public interface AudioFocusListener {
    void onAudioFocusResult(int result);
}
