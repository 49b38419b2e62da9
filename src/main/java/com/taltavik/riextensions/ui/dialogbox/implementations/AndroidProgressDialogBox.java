/*
 * Keeps one lazily created instance whose dialog and bar are built by show and dropped by hide,
 * both run through Utility.runOnUiThread2. setProgress is an instance method, so callers go
 * through getInstance, and it does nothing while no bar exists.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ProgressBar;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * A progress dialog (0 to 100) over the game, for downloads; one at a time.
 */
public class AndroidProgressDialogBox {

    public static AndroidProgressDialogBox instance;

    public AlertDialog dialog;
    public ProgressBar bar;

    public static synchronized AndroidProgressDialogBox getInstance() {
        if (instance == null) instance = new AndroidProgressDialogBox();
        return instance;
    }

    public static void show() {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                AndroidProgressDialogBox box = getInstance();
                // A second show while a dialog is visible is ignored, so there is only ever one
                // dialog.
                if (box.dialog != null && box.dialog.isShowing()) return;
                Activity activity = (Activity) ExtensionManager.activityContext;
                box.bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                // setProgress values are out of 100, so 40 shows the bar 40% full.
                box.bar.setMax(100);
                // Not cancelable, so only hide removes the dialog.
                box.dialog = new AlertDialog.Builder(activity).setTitle("Downloading").setView(box.bar).setCancelable(false).create();
                box.dialog.show();
            }
        });
    }

    public static void hide() {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                AndroidProgressDialogBox box = getInstance();
                if (box.dialog != null) box.dialog.dismiss();
                box.dialog = null;
                box.bar = null;
            }
        });
    }

    public void setProgress(int progress) {
        if (bar != null) bar.setProgress(progress);
    }
}
