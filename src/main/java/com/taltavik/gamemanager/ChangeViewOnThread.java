/*
 * Queues a view change onto the libGDX application thread with Gdx.app.postRunnable, and keeps at
 * most one request waiting by holding it in pendingView and searching the platform's runnable
 * queue for it. When it runs, changeViewSafe applies the change, catching and logging any
 * Throwable only when feature flag 16 is on, and the runnable then clears pendingView. applyView
 * chooses an action from the current view and Game.gameState.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ScreenReset;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.debug.Debug;

public class ChangeViewOnThread {

    public static Runnable pendingView;

    public static Runnable setPendingView(Runnable runnable) {
        pendingView = runnable;
        return runnable;
    }

    public static synchronized void changeView(final int id) {
        Debug.log("changinggggggggg");
        // While an earlier request is still queued, this call's id is dropped, not swapped in.
        if (isChangePending()) return;

        pendingView = setPendingView(new Runnable() {
            @Override
            public void run() {
                changeViewSafe(id);
                setPendingView(null);
            }
        });

        Gdx.app.postRunnable(pendingView);
    }

    public static boolean isChangePending() {
        Array<Runnable> postRunnables = GameGDX.instance.platform.getRunnables();
        if (postRunnables == null)
            return false;
        for (Runnable runnable : postRunnables) {
            // The anonymous Runnable does not override equals, so this is an identity check
            // against the queued request.
            if (runnable.equals(pendingView)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void changeViewSafe(int id) {
        if (GameManager.featureFlags[16]) {
            try {
                applyView(id);
            } catch (Throwable tr) {
                PlatformService.logThrowable("CHANGE_VIEW_SET_VIEW", tr);
            }
        } else {
            applyView(id);
        }
    }

    public static void applyView(int id) {
        if (GameManager.currentView instanceof ViewGameplay) {
            // Inside gameplay, states 51 to 53 start a reset animation or a fade, and every
            // gameplay case then sets the state to 50.
            switch (Game.gameState) {
                case 51:
                    ((ScreenReset) ViewGameplay.currentScreen).resetAnim();
                    break;
                case 52:
                    ViewGameplay.getInstance().startRoomFade();
                    break;
                case 53:
                    ViewGameplay.getInstance().startPlayerFade();
                    break;
            }
            Game.gameState = 50;
        } else if (Game.gameState == 54) {
            Game.gameState = 50;
        } else {
            if (GameManager.currentView != null) {
                GameManager.currentView.onResume();
            } else {
                // A request for id 500 is ignored while loading is active.
                if (id == 500 && GameGDX.instance.loadingActive) return;
                Game.setView(id);
            }
        }
    }
}
