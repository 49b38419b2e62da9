/*
 * Draws a sign-in prompt and handles touches on its two buttons: SIGN IN starts a cloud sync
 * sign-in and LATER only closes the popup. Whether the player has signed in is a static flag
 * cached from Storage and shared by every instance. show reads that flag, the sign-in listener
 * sets it on success, and update then closes any popup still open. The many one-line methods
 * forward input, skeleton and GUI events from the owner into the same show, hide, release and
 * event handling.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.SignInListener;

/**
 * Asks the player to sign in so progress is saved to the cloud. It shows a panel with a "SIGN IN"
 * and a "LATER" button; signing in goes through Google sign-in of the cloud sync, and once signed
 * in the popup is not offered again.
 */
public class SaveYourProgressPopUp {
    private static final String SIGNED_IN_KEY = "saveProgressSignedIn";
    private static boolean signedIn;

    public int id;
    public GameView view;
    public String name;
    // The screen that opened the popup, or null when a view opened it.
    public Object owner;
    public boolean isShowing;
    public boolean isShown;

    private final Rect panel = new Rect();
    private final Rect signInButton = new Rect();
    private final Rect laterButton = new Rect();

    public SaveYourProgressPopUp(int id, GameView view, String name, Object owner) {
        this.id = id;
        this.view = view;
        this.name = name;
        this.owner = owner;
        // All sizes and panel coordinates come from screenHeight: with screenHeight 1000 the panel
        // is 500 by 400 at (250, 300), and each button is 175 by 80, side by side 65% of the way
        // down.
        float width = GameManager.screenHeight * 0.5f;
        float height = GameManager.screenHeight * 0.4f;
        panel.set((GameManager.screenHeight - width) / 2f, (GameManager.screenHeight - height) / 2f, width, height);
        signInButton.set(panel.left + width * 0.1f, panel.top + height * 0.65f, width * 0.35f, height * 0.2f);
        laterButton.set(panel.left + width * 0.55f, panel.top + height * 0.65f, width * 0.35f, height * 0.2f);
    }

    public static void initialize() {
        refreshLoginState();
    }

    public static void refreshLoginState() {
        // parseBoolean gives false for anything other than "true" (ignoring case), so a missing
        // key means not signed in.
        signedIn = Boolean.parseBoolean(Storage.getString(SIGNED_IN_KEY, "false"));
    }

    /**
     * Shows the popup unless the player has already signed in or cloud saving is off.
     */
    public void show() {
        if (signedIn || !Game.isSaveProgressEnabled()) {
            return;
        }
        isShowing = true;
        isShown = true;
    }

    public void onEnter() { show(); }

    public void hide() {
        isShowing = false;
        isShown = false;
    }

    public void onBack() { hide(); }

    public void onBackPressed() { hide(); }

    public void update() {
        if (signedIn && isShowing) {
            hide();
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        if (!isShowing || Game.gameFont == null) {
            return;
        }
        Game.gameFont.drawString("SAVE YOUR PROGRESS", batch, panel.left + 20, panel.top + 20);
        Game.gameFont.drawString("SIGN IN", batch, signInButton.left + 10, signInButton.top + 10);
        Game.gameFont.drawString("LATER", batch, laterButton.left + 10, laterButton.top + 10);
    }

    public void render(PolygonSpriteBatch batch) { paint(batch); }

    /**
     * Buttons act on release only; a press does nothing.
     */
    public void pointerPressed(int pointerId, int x, int y) {
    }

    public void pointerReleased(int pointerId, int x, int y) {
        if (!isShowing) {
            return;
        }
        if (signInButton.contains(x, y)) {
            Game.playClickSound();
            // The listener may run after hide; only a successful sign-in stores the flag, so after
            // a failure the popup can be shown again.
            CloudSyncManager.signInWithGoogle(new SignInListener() {
                @Override
                public void onSignInComplete(boolean success, boolean restored) {
                    if (success) {
                        Storage.putString(SIGNED_IN_KEY, "true");
                        refreshLoginState();
                    }
                }
            });
            hide();
        } else if (laterButton.contains(x, y)) {
            Game.playClickSound();
            hide();
        }
    }

    /**
     * Touch-down goes to the release handler, so through this path a button acts as soon as it is
     * touched.
     */
    public void onTouchDown(int pointerId, int x, int y) { pointerReleased(pointerId, x, y); }

    public void onRatingClick(int pointerId, int x, int y) { pointerReleased(pointerId, x, y); }

    /**
     * Events from the owner's skeleton or GUI: "saveProgress" opens the popup.
     */
    public void onEvent(String event) {
        if ("saveProgress".equals(event)) {
            show();
        }
    }

    public void forwardStringEvent(String event) { onEvent(event); }

    /**
     * Only the first string is taken as the event name; id and type are not used.
     */
    public void forwardArrayEvent(int id, int type, String[] data) {
        if (data != null && data.length > 0) {
            onEvent(data[0]);
        }
    }

    public void onCommandArgs(int id, int type, String[] args) { forwardArrayEvent(id, type, args); }

    public void onSkeletonEvent(int trackIndex, float time, String eventName) { onEvent(eventName); }

    public void onAnimationEvent(int trackIndex, float time, String eventName) { onEvent(eventName); }

    /**
     * isShown is left as it was; only the references and isShowing are cleared.
     */
    public void deallocate() {
        view = null;
        owner = null;
        isShowing = false;
    }
}
