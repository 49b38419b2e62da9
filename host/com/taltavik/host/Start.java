package com.taltavik.host;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import standin.gl.StandInGL;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches AndroidLauncher under Robolectric and plays the GL thread's part. It puts the
 * GL stand-in in place, drives frames through libGDX's Android graphics, passes taps to the
 * activity's view as MotionEvents, and prints what is on screen and what the player sees.
 * Run through the README's start command (-Dframes=N -Dtaps=frame:x:y,...); it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final int WIDTH = 720, HEIGHT = 1280;

    @Test
    public void run() {
        int frames = Integer.getInteger("frames", 600);
        List<int[]> taps = parseTaps(System.getProperty("taps", ""));
        Host host = new Host();
        host.launch();
        String last = "";
        for (int frame = 1; frame <= frames; frame++) {
            for (int[] tap : taps) {
                if (tap[0] == frame) {
                    host.touch(MotionEvent.ACTION_DOWN, tap[1], tap[2]);
                    System.out.println("[frame " + frame + "] tap " + tap[1] + "," + tap[2]);
                }
                if (tap[0] + 2 == frame) host.touch(MotionEvent.ACTION_UP, tap[1], tap[2]);
            }
            host.frame();
            String now = status();
            if (!now.equals(last) || frame % 120 == 0) {
                System.out.println("[frame " + frame + "] " + now);
                last = now;
            }
        }
    }

    static List<int[]> parseTaps(String s) {
        List<int[]> out = new ArrayList<>();
        for (String t : s.split(",")) {
            String[] p = t.trim().split(":");
            if (p.length == 3) out.add(new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])});
        }
        return out;
    }

    /** The view and screen on show, and the state a player sees. */
    static String status() {
        StringBuilder sb = new StringBuilder();
        GameView view = GameManager.currentView;
        sb.append("view=").append(view == null ? "-" : view.getClass().getSimpleName() + "(" + view.viewId + ")");
        sb.append(" screen=").append(view == null || view.screen == null ? "-" : view.screen.getClass().getSimpleName());
        if (view instanceof ViewGameplay) {
            sb.append(" level=").append(LevelInfo.getCurrentLevel() == null ? "-" : LevelInfo.getCurrentLevel().index + 1);
            sb.append(" score=").append(ScoreManager.score).append(" coins=").append(ScoreManager.coinsEarned);
            Player player = ViewGameplay.playerManager == null ? null : ViewGameplay.playerManager.getPlayer();
            sb.append(" health=").append(player == null ? "-" : (int) player.currentHP + "/" + (int) player.maxHP);
        }
        sb.append(" wallet=").append(PlayerWallet.getBalance(0));
        return sb.toString();
    }

    /** Plays the GL thread's and the window's part for one activity. */
    static class Host {
        ActivityController<AndroidLauncher> controller;
        AndroidGraphics graphics;
        GL10 gl10 = StandInGL.gl10();

        void launch() {
            Gdx.app = null; Gdx.graphics = null; Gdx.input = null; Gdx.files = null; Gdx.audio = null; Gdx.net = null; Gdx.gl = null; Gdx.gl20 = null;
            controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
            graphics = (AndroidGraphics) controller.get().getGraphics();
            graphics.setGL20(StandInGL.gl20());
            graphics.onSurfaceCreated(gl10, null);
            graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
        }

        void frame() {
            shadowOf(Looper.getMainLooper()).idle();
            graphics.onDrawFrame(gl10);
        }

        void touch(int action, int x, int y) {
            View view = graphics.getView();
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
