/*
 * Android application that repeats AndroidApplication's setup with the game's own graphics, audio,
 * files and preferences classes. initialize checks the API level, loads natives, and builds
 * graphics first because input needs graphics.view, then audio, files and networking. It publishes
 * them all to the Gdx statics, and only then sets up the window, content view, wake lock and
 * immersive mode.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class RI_AndroidApplication extends AndroidApplication {

    @Override
    public SharedPreferences getSharedPreferences (String name, int tmp)
    {
        return super.getSharedPreferences(name, tmp);
    }

    @Override
    public Preferences getPreferences (String name)
    {
        // Every call wraps the named private SharedPreferences in a new RI_AndroidPreferences,
        // each with its own pending editor and commit thread.
        return new RI_AndroidPreferences(getSharedPreferences(name, MODE_PRIVATE));
    }

    @Override
    public AndroidAudio createAudio (Context context, AndroidApplicationConfiguration config)
    {
        return new RI_DefaultAndroidAudio(context, config);
    }

    @Override
    public AndroidFiles createFiles ()
    {
        getFilesDir();
        return new DefaultAndroidFiles(this.getAssets(), this, false);
    }

    /**
     * Sets the application up as AndroidApplication does, with the game's own graphics
     * (RI_AndroidGraphics), audio and files, and its own audio lifecycle listener.
     */
    @Override
    public void initialize (ApplicationListener listener, AndroidApplicationConfiguration config)
    {
        // Anything below MINIMUM_SDK stops setup with a GdxRuntimeException before any native code
        // is loaded.
        if (this.getVersion() < MINIMUM_SDK) {
            throw new GdxRuntimeException("libGDX requires Android API Level " + MINIMUM_SDK + " or later.");
        }
        GdxNativesLoader.load();
        setApplicationLogger(new AndroidApplicationLogger());
        graphics = new RI_AndroidGraphics(this, config,
                config.resolutionStrategy == null ? new FillResolutionStrategy() : config.resolutionStrategy);
        // Input attaches to graphics.view, so graphics must be created first.
        input = createInput(this, this, graphics.view, config);
        audio = createAudio(this, config);

        System.out.println("loading create files.");
        // Builds the files object and publishes it to Gdx.files.
        files = createFiles();
        Gdx.files = files;

        net = new AndroidNet(this, config);
        this.listener = listener;
        this.handler = new Handler();
        this.useImmersiveMode = config.useImmersiveMode;
        this.clipboard = new AndroidClipboard(this);

        // Forwards pause and dispose to the audio. Resume does nothing here: the application
        // resumes the audio itself on resume, or once the window has the focus again.
        addLifecycleListener(new LifecycleListener() {
            @Override
            public void resume () {
            }

            @Override
            public void pause () {
                audio.pause();
            }

            @Override
            public void dispose () {
                audio.dispose();
            }
        });

        // From here the Gdx statics point at this application and the subsystems built above.
        Gdx.app = this;
        Gdx.input = this.getInput();
        Gdx.audio = this.getAudio();
        Gdx.files = this.getFiles();
        Gdx.graphics = this.getGraphics();
        Gdx.net = this.getNet();

        // Android accepts requestWindowFeature only before content is added, so it precedes
        // setContentView; if it throws anyway, the error is logged and setup carries on.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
            log("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
        }
        // The window is made fullscreen, and the flag forcing non-fullscreen is cleared so it
        // cannot override that.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(graphics.getView(), createLayoutParams());

        createWakeLock(config.useWakelock);
        useImmersiveMode(this.useImmersiveMode);
        // The visibility listener is registered only with immersive mode on and on KitKat or
        // later.
        if (this.useImmersiveMode && getVersion() >= Build.VERSION_CODES.KITKAT) {
            new AndroidVisibilityListener().createListener(this);
        }

        // A keyboard already connected (e.g. over bluetooth) counts as available.
        if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS) input.setKeyboardAvailable(true);
    }
}
