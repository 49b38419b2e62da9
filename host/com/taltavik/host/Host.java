/*
 * Drives AndroidLauncher under Robolectric from the calling thread, which draws every frame
 * itself. launch clears the libGDX and Utility statics and then calls open. open builds the
 * activity, gives its AndroidGraphics StandInGL's GL objects and sizes the surface. frame then
 * runs the main looper's pending work and draws one frame. close lets pending loading end,
 * finishes the activity and runs its teardown while a short-lived thread draws frames, after which
 * glThreadId names the caller again. touch and describeDialog both find the showing Android dialog
 * through dialog(), and touchedDialog keeps a whole touch in one window.
 */
package com.taltavik.host;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.utilities.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import javax.microedition.khronos.opengles.GL10;

import standin.gl.StandInGL;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for AndroidLauncher under Robolectric: the GL thread (surface and
 * frames through libGDX's Android graphics, with the GL stand-in), the touch screen (taps as
 * MotionEvents to the window on top: a dialog when one shows, else the game's view), the media
 * player (it knows the game's music files), and the player leaving the game and opening it again
 * (the process and its files stay).
 */
public class Host {
    /**
     * Surface size in pixels; it equals the 360x640 dp xhdpi device that Start configures (twice
     * the dp in pixels), so surface pixels and screen pixels agree.
     */
    public static final int WIDTH = 720, HEIGHT = 1280;

    /**
     * Replaced by open on every run, including a relaunch; null before the first launch.
     */
    public ActivityController<AndroidLauncher> controller;
    public AndroidGraphics graphics;
    /**
     * One GL10 object passed to every onSurfaceCreated, onSurfaceChanged and onDrawFrame call made
     * here.
     */
    public final GL10 gl10 = StandInGL.gl10();

    /**
     * A fresh process: no libGDX statics from an earlier run in this JVM, and no level of that run
     * still loading (its loading thread would update the next game along with its own thread).
     */
    public void launch() {
        // The previous run's loading thread, read before the Gdx statics are cleared below; null
        // on the first launch, when there is no instance.
        Thread loading = GameGDX.instance == null ? null : GameGDX.instance.loadingThread;
        if (loading != null) GameGDX.instance.loadingActive = false;
        // Drawing frames after clearing loadingActive lets the old loading thread run to its end.
        // The loop is capped at 3000 frames and stops as soon as that thread dies or Gdx.graphics
        // is no longer an AndroidGraphics.
        for (int i = 0; i < 3000 && loading != null && loading.isAlive() && Gdx.graphics instanceof AndroidGraphics; i++) {
            ((AndroidGraphics) Gdx.graphics).onDrawFrame(gl10);
        }
        // With every Gdx static nulled, the next setup fills them from the new activity instead of
        // reusing the previous run's objects.
        Gdx.app = null; Gdx.graphics = null; Gdx.input = null; Gdx.files = null; Gdx.audio = null; Gdx.net = null; Gdx.gl = null; Gdx.gl20 = null;
        // The services' preferences and install id that the earlier run read are that process's.
        Utility.extensionPrefs = null; Utility.appPrefs = null; Utility.workerStatsPrefs = null; Utility.riUuid = null;
        open();
    }

    /** Starts the activity and brings up its GL surface. */
    void open() {
        // The device knows the app as installed from no store (sideloaded).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setInstallSourceInfo(RuntimeEnvironment.getApplication().getPackageName(), null, null);
        // The device's media player knows the game's music files (a minute each, ready at once).
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // setup drives the activity through create, start, resume and visible, so its
        // AndroidGraphics exists by the next line.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        graphics = (AndroidGraphics) controller.get().getGraphics();
        // The GL20 is swapped in before the surface callbacks, so those callbacks and every later
        // frame issue their GL calls to StandInGL's objects.
        graphics.setGL20(StandInGL.gl20());
        graphics.onSurfaceCreated(gl10, null);
        // Gives the surface its 720x1280 size; taps and describeDialog's places use these same
        // pixels.
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    public void frame() {
        // Runs everything posted to the main looper so far, so the frame sees the results of that
        // work.
        shadowOf(Looper.getMainLooper()).idle();
        // The caller's thread acts as the GL thread for this frame.
        graphics.onDrawFrame(gl10);
    }

    /**
     * The player closes the game and opens it again. The activity finishes; libGDX's pause and
     * destroy wait for the GL thread, which keeps drawing frames meanwhile.
     */
    public void relaunch() throws InterruptedException {
        // Unlike launch, no statics are cleared between close and open, so the reopened activity
        // finds the state the last one left.
        close();
        open();
    }

    /** The player closes the game: the activity finishes and is destroyed. */
    public void close() throws InterruptedException {
        // A level or view still loading finishes first (its loads wait for frames): its thread
        // would otherwise go on into the next run.
        for (int i = 0; i < 3000 && GameGDX.instance.loadingActive; i++) frame();
        // A dialog left showing is dismissed before finish; otherwise dialog() would still find it
        // on show during the next run.
        Dialog dialog = dialog();
        if (dialog != null) dialog.dismiss();
        controller.get().finish();
        // A one-element array so the lambda sees the change; it is set only after destroy has
        // returned.
        final boolean[] closed = {false};
        Thread glThread = new Thread(() -> {
            // While teardown runs, GameGDX.glThreadId names this drawing thread, since it, not the
            // caller, draws the frames.
            GameGDX.glThreadId = Thread.currentThread().getId();
            while (!closed[0]) {
                graphics.onDrawFrame(gl10);
                // At most about 200 frames a second while pause, stop and destroy wait.
                SystemClock.sleep(5);
            }
        });
        glThread.start();
        controller.pause().stop().destroy();
        closed[0] = true;
        // join waits for the last frame to finish, so no frame overlaps the next run's setup.
        glThread.join();
        // Hands glThreadId back to the calling thread, which draws in frame() from here on.
        GameGDX.glThreadId = Thread.currentThread().getId();
        // Runs what the teardown posted to the main looper before open or a later frame.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window that the last touch down went to: the rest of that touch goes there too. */
    Dialog touchedDialog;

    /** A touch at surface pixels, to the dialog on show or else to the game's view. */
    public void touch(int action, int x, int y) {
        // The game's GL view, used unless a dialog took the touch.
        View target = graphics.getView();
        // Only a down looks up the showing dialog; move and up reuse it, so a dialog that opens
        // mid-touch does not get the rest of a touch that began on the game.
        Dialog dialog = action == MotionEvent.ACTION_DOWN ? (touchedDialog = dialog()) : touchedDialog;
        if (dialog != null) {
            // Coordinates become relative to the dialog's window: a decor view at (40, 400) on
            // screen turns a tap at (360, 640) into (320, 240).
            target = dialog.getWindow().getDecorView();
            int[] at = new int[2];
            target.getLocationOnScreen(at);
            x -= at[0];
            y -= at[1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the last argument is metaState 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(e);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        e.recycle();
    }

    /** The dialog on show, if any. */
    public Dialog dialog() {
        // getLatestDialog keeps returning the last dialog created even after it closes, so
        // isShowing filters out a dismissed one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The dialog on show as its title and its buttons with their places on screen, or null. */
    public String describeDialog() {
        Dialog dialog = dialog();
        if (dialog == null) return null;
        StringBuilder sb = new StringBuilder();
        View decor = dialog.getWindow().getDecorView();
        // AlertDialog layouts keep the title under the framework's alertTitle id when
        // android.R.id.title is absent; with neither, the title prints as "".
        TextView title = decor.findViewById(android.R.id.title);
        if (title == null) title = decor.findViewById(decor.getResources().getIdentifier("alertTitle", "id", "android"));
        sb.append('"').append(title == null ? "" : title.getText()).append('"');
        // The positive, negative and neutral buttons of an AlertDialog; absent or hidden ones are
        // skipped.
        for (int id : new int[]{android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
            View v = decor.findViewById(id);
            if (v instanceof Button && v.getVisibility() == View.VISIBLE) {
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                // Each button is given by its centre: a 200x96 button at (460, 900) shows as [OK
                // at 560,948], a point that can be passed straight to -Dtaps.
                sb.append(" [").append(((Button) v).getText()).append(" at ").append(at[0] + v.getWidth() / 2).append(',').append(at[1] + v.getHeight() / 2).append(']');
            }
        }
        return sb.toString();
    }
}
