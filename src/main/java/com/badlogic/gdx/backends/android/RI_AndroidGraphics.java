package com.badlogic.gdx.backends.android;

import com.taltavik.newgameproject.Game;

public class RI_AndroidGraphics extends AndroidGraphics {

    protected RI_AndroidGraphics() {
        // The superclass receives nulls for all three arguments.
        super(null, null, null);
    }

    // Queues one more frame on the GL thread (unless the game flag is set) and blocks until y is cleared.
    @Override
    public void pause () {
        synchronized (synch) {
            running = false;
            pause = true;
            if (!Game.skipPauseFrame) {
                view.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the frame if y was cleared before the queued task ran.
                        if (!y) return;
                        try {
                            onDrawFrame(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Loops so that an interrupt or a spurious wakeup does not end the wait while y is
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
