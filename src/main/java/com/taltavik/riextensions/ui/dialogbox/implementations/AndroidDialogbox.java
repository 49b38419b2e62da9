/*
 * Builds an AlertDialog from a title, a message and the buttons. The work is handed to
 * Utility.runOnUiThread2, because Android views are built on the main thread. The static isShowing
 * flag is set just before the dialog appears and cleared by its dismiss listener.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * A dialog as an Android AlertDialog (up to three buttons), for when the game's own dialog view
 * is not there. While it shows, isShowing holds the game's updates.
 */
public class AndroidDialogbox {

    /**
     * volatile, so a value written on the UI thread is visible to other threads.
     */
    public static volatile boolean isShowing;

    public static void show(final String title, final String message, final boolean cancelable, final DialogBoxButtonInfo... buttons) {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder((Activity) ExtensionManager.activityContext)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(cancelable)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isShowing = false;
                            }
                        });
                // Buttons beyond the third are dropped, because AlertDialog has only three slots:
                // index 0 is positive, 1 negative and 2 neutral.
                for (int i = 0; i < buttons.length && i < 3; i++) {
                    final DialogBoxButtonInfo button = buttons[i];
                    DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each click listener calls its own button's invoke; AlertDialog then
                            // dismisses the dialog, which clears isShowing.
                            button.invoke();
                        }
                    };
                    if (i == 0) builder.setPositiveButton(button.text, click);
                    else if (i == 1) builder.setNegativeButton(button.text, click);
                    else builder.setNeutralButton(button.text, click);
                }
                // Set before show, so readers see true from the moment the dialog can appear.
                isShowing = true;
                builder.show();
            }
        });
    }
}
