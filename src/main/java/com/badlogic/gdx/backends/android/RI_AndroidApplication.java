package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Preferences;

public class RI_AndroidApplication extends AndroidApplication {

    @Override
    public SharedPreferences getSharedPreferences (String name, int tmp)
    {
        return super.getSharedPreferences(name, tmp);
    }

    @Override
    public Preferences getPreferences (String name)
    {
        // Preferences are always opened with MODE_PRIVATE and wrapped, so that flushes commit on a
        // background thread.
        return new RI_AndroidPreferences(getSharedPreferences(name, MODE_PRIVATE));
    }

    @Override
    public AndroidAudio w (Context context, AndroidApplicationConfiguration config)
    {
        // Swaps in audio whose resume is deferred through GameGDX.runLater.
        return new RI_DefaultAndroidAudio(context, config);
    }

    @Override
    public AndroidFiles x ()
    {
        getFilesDir();
        return new DefaultAndroidFiles(this.getAssets(), this, false);
    }
}
