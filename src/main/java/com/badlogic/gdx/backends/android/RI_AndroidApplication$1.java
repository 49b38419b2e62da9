package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.LifecycleListener;

/**
 * Forwards pause and dispose to a.c. Resume does nothing.
 */
class RI_AndroidApplication$1 implements LifecycleListener {

    public RI_AndroidApplication a;

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
        a.audio.pause();
    }

    @Override
    public void dispose() {
        a.audio.dispose();
    }

}
