/*
 * Creates the shared loading spinner as a ProgressBar stored in AndroidLauncher.progressSpinner,
 * tinted cyan. It also creates wrap-content layout params, which setScreenSize fills with margins
 * before adding the spinner to the root layout.
 */
package com.taltavik.newgameproject.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressSpiner {
    /**
     * Static and shared; its margins are overwritten each time the spinner is positioned.
     */
    public static RelativeLayout.LayoutParams layoutParams;
    public static void createSpinner(RelativeLayout rootLayout, Context context) {
        AndroidLauncher.progressSpinner = new ProgressBar(context);
        // Apply the color filter to the indeterminate progress drawable
        AndroidLauncher.progressSpinner.getIndeterminateDrawable().setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);

        // Create LayoutParams with the desired size
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

    }
}
