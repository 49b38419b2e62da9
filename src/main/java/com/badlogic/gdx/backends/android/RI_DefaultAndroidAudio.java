/*
 * Default Android audio whose resume is handed to GameGDX.runLater instead of running at once.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;

import com.taltavik.platform.GameGDX;

public class RI_DefaultAndroidAudio extends DefaultAndroidAudio {
    public RI_DefaultAndroidAudio (Context context, AndroidApplicationConfiguration config) {
        super(context, config);
    }

    @Override
    public void resume () {
        GameGDX.runLater(new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches DefaultAndroidAudio.resume from inside the
                // Runnable.
                RI_DefaultAndroidAudio.super.resume();
            }
        });
    }
}
