/*
 * Callback the game implements to get each push message's data as a key-value dictionary.
 */
package com.taltavik.riextensions.pushmessage;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Receives the data of each push message that reaches the game.
 */
public interface PushMessageListener {
    void onMessageReceived(DictionaryKeyValue notification);
}
