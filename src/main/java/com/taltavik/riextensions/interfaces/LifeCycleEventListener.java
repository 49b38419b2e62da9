/*
 * Lets a service react to the activity's lifecycle and a few app events without implementing the
 * rest; parameters are typed Object, so a listener casts them to the type it expects.
 */
package com.taltavik.riextensions.interfaces;

/**
 * Activity lifecycle events that ExtensionManager passes on to the services registered in
 * ExtensionManager.lifeCycleListeners. Every event has an empty default, so a listener overrides
 * only the events it needs.
 */
public interface LifeCycleEventListener {
    default void onCreate(Object bundle) {}

    default void onStart() {}

    default void onResume(Object activity) {}

    default void onPause(Object activity) {}

    default void onStop() {}

    default void onRestart(Object activity) {}

    default void onDestroy(Object activity) {}

    default void onExit(Object activity) {}

    /**
     * Parameters follow Activity.onActivityResult, with the Intent passed as Object.
     */
    default void onActivityResult(int requestCode, int resultCode, Object data) {}

    default void onNewIntent(Object intent) {}

    default void onBackKey(Object controller) {}

    default void onFocusChanged(boolean hasFocus, String location) {}

    default void onConfigurationChanged(Object config) {}

    default void onSizeChanged(int width, int height, Object target) {}

    default void onPushTokenReceived(boolean success, String token) {}

    default void onUserStateChanged(boolean active, String userId) {}
}
