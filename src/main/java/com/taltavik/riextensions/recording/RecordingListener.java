/*
 * A single-method callback, so a lambda or an anonymous class can implement it.
 */
package com.taltavik.riextensions.recording;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Told that the recording config allows recording this session, with the data it was given.
 */
public interface RecordingListener {
    void onRecordingAllowed(DictionaryKeyValue recordingData);
}
