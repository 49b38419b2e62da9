/*
 * Holds a dialog button's label and optional action. invoke does nothing without an action;
 * otherwise it passes the action to Utility.runOnMainThread when onMainThread is set, or runs it
 * on the calling thread.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.utilities.Utility;

public class DialogBoxButtonInfo {

	public String text;
	public Runnable action;
	public boolean onMainThread;

	public DialogBoxButtonInfo(String text) {
		this.text = text;
	}

	public DialogBoxButtonInfo(String text, Runnable action, boolean onMainThread) {
		this.text = text;
		this.onMainThread = onMainThread;
		this.action = action;
	}

	public void invoke() {
		if (action == null)
			return;

		if (onMainThread) {
			Utility.runOnMainThread(action);
		} else {
			action.run();
		}
	}
}
