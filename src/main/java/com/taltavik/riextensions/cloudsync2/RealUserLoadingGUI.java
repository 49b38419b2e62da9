/*
 * Static state and drawing for a test-only button. paint and pointerPressed do not check showing
 * themselves, so the caller must consult isShowing before using them. A hit opens an Android
 * dialog on the UI thread, whose trimmed text is passed unparsed to
 * CloudSyncManager.retrieveRealUserData.
 */
package com.taltavik.riextensions.cloudsync2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * On a device the server marks as a test device, a button over the game that loads a real user's
 * saved data: a tap asks for the data's table id ("id" or "id,playground") and hands it to
 * CloudSyncManager.retrieveRealUserData. The button's position can come from remote config.
 */
public class RealUserLoadingGUI {

    public static final int BUTTON_WIDTH = 220;
    public static final int BUTTON_HEIGHT = 50;
    public static final String LABEL = "Load real user";

    public static boolean showing;
    /**
     * The position defaults to 10,10 until setButtonPosition is called, and it is read on every
     * paint and hit test.
     */
    public static int buttonX = 10;
    public static int buttonY = 10;

    public static void onTestDeviceDetected() {
        showing = true;
    }

    public static boolean isShowing() {
        return showing;
    }

    public static void setButtonPosition(int x, int y) {
        buttonX = x;
        buttonY = y;
    }

    public static void paint(PolygonSpriteBatch batch) {
        Bitmap.drawRect(batch, buttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT, 30, 30, 30, 200);
        // The label is drawn 10 right and 12 down from the button's corner, at scale 0.6.
        Bitmap.drawText(batch, LABEL, buttonX + 10, buttonY + 12, 255, 255, 255, 255, 0.6f);
    }

    /** True when the tap hit the button (and the id prompt opens). */
    public static boolean pointerPressed(float x, float y) {
        // Edges count as hits. With the default position, a tap at 230,60 hits (10+220, 10+50) and
        // one at 231,60 misses. Coordinates must be in the same space as paint.
        if (x < buttonX || x > buttonX + BUTTON_WIDTH || y < buttonY || y > buttonY + BUTTON_HEIGHT) return false;
        // The dialog is built on the UI thread. The method returns true at once, before the dialog
        // is shown.
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) ExtensionManager.activityContext;
                final EditText input = new EditText(activity);
                input.setHint("table id[,playground]");
                new AlertDialog.Builder(activity)
                        .setTitle(LABEL)
                        .setView(input)
                        .setPositiveButton("Load", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is only trimmed, so "12,dev" or an empty entry reaches
                                // retrieveRealUserData as typed.
                                CloudSyncManager.retrieveRealUserData(input.getText().toString().trim());
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
        return true;
    }
}
