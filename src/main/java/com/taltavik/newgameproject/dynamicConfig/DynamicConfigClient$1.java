package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.Utility;

class DynamicConfigClient$1 implements Runnable {
    public int delayMillis;
    public String title;
    public String message;

    @Override
    public void run() {
        // The loop sleeps 1 s per step, so 3000 steps wait up to about 50 minutes for the splash
        // view to end.
        int splashWaitTime = 3 * 1000;
        while (GameManager.currentView != null && GameManager.currentView.name.equalsIgnoreCase("SplashView") && splashWaitTime > 0) {
            splashWaitTime--;
            Utility.sleepMillis(1000);
        }
        // If the splash never ends within the limit, the dialog is skipped.
        if (splashWaitTime <= 0) {
            return;
        }
        Utility.sleepMillis(delayMillis);
        // The dialog is posted to the rendering thread, since this runnable runs on its own
        // thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                PlatformService.showDialogNoExtra(10022, title, message, new String[]{"OK"});
                return;
            }
        });
    }
}
