package com.taltavik.newgameproject.sf2.particleSystem;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;

/**
 * The {@code GdxParticleEffect} class represents a particle based effect.
 *
 * It holds acquired {@link ParticleEffect } and handle lifecycle of a {@code ParticleEffect}.
 */
public class GdxParticleEffect {
    /**
     * Underlying effect, usually provided by pool.
     */
    public ParticleEffect effect;
    /**
     * Position local to the parent {@code PolygonMap}.
     */
    public Point position;
    /**
     * Pool this effect is allocated from.
     */
    public ObjectPool pool;

    /**
     * Time value last applied through setTime; setTime offsets emitter rotation by the difference
     * from this value.
     */
    public float lastUpdateTime;

    public float currentTime;

    /**
     * Remaining plays; -1 means loop forever, 0 means the effect stops at its next completion.
     */
    public int remainingLoops;

    public boolean finished;

    /**
     * Returns this effect to its pool, if it has one.
     */
    public void release() {
        if (pool != null) {
            effect.flipY();
            effect.setPosition(-9999, -9999);
            pool.returnObject(this);
        }
    }

    /**
     * Prepares the effect for a new run: resets it (and its scaling), flips it into the game's
     * y-down space (release flips it back), mirrors it horizontally when asked and scales it.
     */
    public void start(boolean flipX, float scale) {
        effect.reset();
        effect.flipY();
        effect.setFlip(flipX,false);
        effect.scaleEffect(scale);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Called each time the effect reports completion. Decrements first, so setLoops(1) plays once:
     * 1 becomes 0 and the effect finishes. A value of -1 is never decremented, so it restarts
     * forever.
     */
    public final void tick() {
        if (remainingLoops > 0) {
            remainingLoops--;
        }
        if (remainingLoops > 0) {
            //we have more loops remaining
            effect.reset(false);
        } else if (remainingLoops == -1) {
            //loop indefinitely
            effect.reset(false);
        } else {
            finished = true;
            stop();
        }
    }

    /**
     * Dispose underlying effect.
     */
    public void dispose() {
        if (effect != null) {
            effect.dispose();
        }
    }

    /**
     * Rendering this effect.
     *
     * @param batch  the sprite batch to use.
     * @param camera the position should be offset by specified camera.
     */
    public void draw(PolygonSpriteBatch batch, Point camera) {
        effect.setPosition(position.x - camera.x, position.y - camera.y);
        effect.draw(batch);
    }

    /**
     * Shifts every emitter's rotation ranges by the change since the previous call, so repeated
     * calls with the same time leave rotation unchanged. Example: last 10, new 30 gives dur = -20,
     * adding 20 to each bound.
     */
    public void setTime(float time) {
        this.currentTime = time;
        float dur = lastUpdateTime - time;
        for (int i = 0; i < effect.getEmitters().size; i++) {
            ParticleEmitter emitter = effect.getEmitters().get(i);
            ParticleEmitter.ScaledNumericValue rot = emitter.getRotation();
            rot.setHigh(rot.getHighMin() - dur, rot.getHighMax() - dur);
            rot.setLow(rot.getLowMin() - dur, rot.getLowMax() - dur);
        }
        lastUpdateTime = time;

    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;

    }

    public void setLoops(int numLoops) {
        this.remainingLoops = numLoops;

    }

    public void restart() {
        this.finished = false;
        effect.start();

    }

    /**
     * Clearing remainingLoops makes a later tick finish instead of restarting.
     */
    public void stop() {
        remainingLoops = 0;
        effect.allowCompletion();
    }

    /**
     * Advances by the frame delta, then handles completion through tick.
     */
    public void update() {
        effect.update(Gdx.graphics.getDeltaTime());
        if (effect.isComplete()) {
            tick();
        }
    }
}
