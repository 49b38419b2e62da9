package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.taltavik.newgameproject.Game;

public class RI_AndroidGraphics extends AndroidGraphics {

    public RI_AndroidGraphics(AndroidApplicationBase application, AndroidApplicationConfiguration config, ResolutionStrategy resolutionStrategy) {
        super(application, config, resolutionStrategy);
    }

    // Queues one more frame on the GL thread (unless the game flag is set) and blocks until pause is cleared.
    @Override
    public void pause () {
        synchronized (synch) {
            running = false;
            pause = true;
            if (!Game.skipPauseFrame) {
                view.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the frame if pause was cleared before the queued task ran.
                        if (!pause) return;
                        try {
                            onDrawFrame(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Loops so that an interrupt or a spurious wakeup does not end the wait while pause is
            // still true.
            while (pause) {
                try {
                    synch.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
