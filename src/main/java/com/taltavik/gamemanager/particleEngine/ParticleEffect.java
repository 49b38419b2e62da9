package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionAABB;

/**
 * A playing libGDX particle effect placed in the world. It advances by a fixed frame time (times
 * its speed), repeats for its loop count, and writes the box around its particles into its
 * collision when it has one.
 */
public class ParticleEffect {
    /** Seconds one update advances the effect by. */
    public static float frameTime = 1f / 60f;
    private static final Matrix4 SAVED_TRANSFORM = new Matrix4();
    private static final Matrix4 SHIFTED_TRANSFORM = new Matrix4();

    public com.badlogic.gdx.graphics.g2d.ParticleEffect effect;
    /** Folder the effect's images (and further effects played by name) are read from. */
    public String folder;
    public float x;
    public float y;
    public float speed = 1f;
    public float scale = 1f;
    public float opacity = 1f;
    /** Plays left: -1 repeats forever. */
    public int loops = -1;
    public boolean paused;
    public boolean finished;
    public CollisionAABB collision;
    public Integer[][] soundIds;
    public ParticleEffectEventListener listener;
    /** Transparency highs of each emitter as loaded, scaled by the opacity. */
    public float[][] baseTransparency;

    /** Plays the effect file at path, every emitter lasting durationMs. */
    public ParticleEffect(String path, int durationMs) {
        this(ParticleEffectManager.folderOf(path), ParticleEffectManager.prototype(path, ParticleEffectManager.folderOf(path)));
        for (ParticleEmitter emitter : effect.getEmitters()) {
            emitter.duration = durationMs;
            emitter.durationTimer = 0;
        }
        ParticleEffectManager.add(this);
    }

    public ParticleEffect(String folder, com.badlogic.gdx.graphics.g2d.ParticleEffect prototype) {
        this.folder = folder;
        use(prototype);
    }

    private void use(com.badlogic.gdx.graphics.g2d.ParticleEffect prototype) {
        effect = new com.badlogic.gdx.graphics.g2d.ParticleEffect(prototype);
        Array<ParticleEmitter> emitters = effect.getEmitters();
        baseTransparency = new float[emitters.size][];
        for (int i = 0; i < emitters.size; i++) {
            ParticleEmitter.ScaledNumericValue t = emitters.get(i).getTransparency();
            baseTransparency[i] = new float[]{t.getHighMin(), t.getHighMax()};
        }
        if (scale != 1f) {
            effect.scaleEffect(scale);
        }
        applyOpacity();
        effect.setPosition(x, y);
        effect.start();
        finished = false;
    }

    /** Switches to another effect from the same folder and starts it. */
    public void playEffect(String path) {
        use(ParticleEffectManager.prototype(ParticleEffectManager.effectFile(folder, path), folder));
        paused = false;
    }

    public static void setFrameRate(float framesPerSecond) {
        frameTime = 1f / framesPerSecond;
    }

    public void setListener(ParticleEffectEventListener listener) {
        this.listener = listener;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        effect.setPosition(x, y);
    }

    public void setAngle(int degrees) {
        for (ParticleEmitter emitter : effect.getEmitters()) {
            centre(emitter.getAngle(), degrees);
        }
    }

    /** Turns every particle to the given rotation, keeping each emitter's spread around it. */
    public void setRotation(int degrees) {
        for (ParticleEmitter emitter : effect.getEmitters()) {
            emitter.getRotation().setActive(true);
            centre(emitter.getRotation(), degrees);
        }
    }

    /** Centres the value's high range on degrees, keeping its spread, and sets its low to degrees. */
    private static void centre(ParticleEmitter.ScaledNumericValue value, int degrees) {
        float spread = (value.getHighMax() - value.getHighMin()) / 2;
        value.setHigh(degrees - spread, degrees + spread);
        value.setLow(degrees);
    }

    public void setScale(float newScale) {
        if (newScale > 0 && newScale != scale) {
            effect.scaleEffect(newScale / scale);
            scale = newScale;
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        applyOpacity();
    }

    private void applyOpacity() {
        Array<ParticleEmitter> emitters = effect.getEmitters();
        for (int i = 0; i < emitters.size && i < baseTransparency.length; i++) {
            emitters.get(i).getTransparency().setHigh(baseTransparency[i][0] * opacity, baseTransparency[i][1] * opacity);
        }
    }

    public void start() {
        paused = false;
        finished = false;
        effect.start();
    }

    public void restart() {
        effect.reset(false);
        start();
    }

    /** Lets the particles alive finish without emitting new ones. */
    public void stop() {
        loops = 0;
        effect.allowCompletion();
    }

    public void pause() {
        paused = true;
    }

    public void update() {
        if (paused || finished) {
            return;
        }
        effect.update(frameTime * speed);
        if (collision != null) {
            BoundingBox box = effect.getBoundingBox();
            collision.left = box.min.x;
            collision.right = box.max.x;
            collision.top = box.min.y;
            collision.bottom = box.max.y;
        }
        if (effect.isComplete()) {
            if (loops > 0) {
                loops--;
            }
            if (loops != 0) {
                effect.reset(false);
            } else {
                finished = true;
                if (listener != null) {
                    listener.onParticleEffectFinished(this);
                }
            }
        }
    }

    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        if (finished) {
            return;
        }
        // The particles live in world space, so the batch is moved by the camera instead of them.
        SAVED_TRANSFORM.set(batch.getTransformMatrix());
        batch.setTransformMatrix(SHIFTED_TRANSFORM.set(SAVED_TRANSFORM).translate(-cameraPoint.x, -cameraPoint.y, 0));
        effect.draw(batch);
        batch.setTransformMatrix(SAVED_TRANSFORM);
    }

    public void deallocate() {
        ParticleEffectManager.remove(this);
        listener = null;
        collision = null;
        soundIds = null;
    }
}
