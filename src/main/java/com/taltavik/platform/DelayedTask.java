/*
 * Sleeps delayMillis on whatever thread runs it, then posts task to the libGDX application thread.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

class DelayedTask implements Runnable {
    public Runnable task;
    public int delayMillis;

    public void run() {
        PlatformService.sleepThread(delayMillis);
        Gdx.app.postRunnable(task);
    }
}
