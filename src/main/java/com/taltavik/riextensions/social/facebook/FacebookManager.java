/*
 * Initializes the Facebook SDK with the shared activity context and, as a lifecycle listener,
 * hands activity results to a shared callback manager; every other lifecycle hook is empty.
 */
package com.taltavik.riextensions.social.facebook;

import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.debug.Debug;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

public class FacebookManager implements LifeCycleEventListener {
	/**
	 * Static and shared by all instances; onActivityResult can forward results only after this has
	 * been assigned.
	 */
	public static CallbackManager callbackManager;

	public static void log(final String message) {
		Debug.log("FacebookManager" + " > " + message);
	}

	/**
	 * Needs ExtensionManager.activityContext to hold a Context before it runs.
	 */
	public static void initialize() {
		FacebookSdk.sdkInitialize((Context) ExtensionManager.activityContext);
		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.fullyInitialize();
	}

	@Override
	public void onPause(final Object o) {

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Object data) {
		// Until a callback manager exists, results are logged and dropped.
		if (callbackManager == null) {
			log("Callbackmanager is null!!!");
			return;
		}
		callbackManager.onActivityResult(requestCode, resultCode, (Intent) data);
	}

	@Override
	public void onResume(final Object o) {

	}

	@Override
	public void onDestroy(final Object o) {

	}

	@Override
	public void onNewIntent(final Object o) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}
}
