/*
 * Base for full-screen transitions. initialize() clears counter and finished, then calls the
 * subclass load(), which sets the first state through setState. paint() and dispose() forward to
 * the subclass draw() and unloadBitmaps().
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A full-screen transition drawn over a screen, run as a small state machine: a subclass moves
 * through its states in update() and reacts to each change in onStateChanged().
 */
public abstract class ScreenAnim {
    public int counter;
    public boolean finished;
    private int state;

    /**
     * Starts the animation from the beginning: load() takes the bitmaps and sets the first state.
     */
    public void initialize() {
        counter = 0;
        finished = false;
        load();
    }

    public abstract void load();

    public abstract void update();

    public abstract void draw(PolygonSpriteBatch batch);

    public abstract void onStateChanged(int state);

    public abstract void unloadBitmaps();

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // The state is stored before onStateChanged runs, so the callback can also read it through
        // getState(). Setting the same state again still fires the callback.
        this.state = state;
        onStateChanged(state);
    }

    public void paint(PolygonSpriteBatch batch) {
        draw(batch);
    }

    public void dispose() {
        unloadBitmaps();
    }
}
