package com.taltavik.riextensions.iap;

/**
 * The game side of the store: IAP keeps it (IAP.setMessageListener) as the receiver of the
 * store's messages, which it shows through the game's dialogs.
 */
public interface MessageListener {
}
