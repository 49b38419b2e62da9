/*
 * Caches libGDX particle effects by file path and keeps the list of playing ParticleEffect
 * wrappers. prototype loads a file on first request and returns the cached object after that.
 * createEffect and the ParticleEffect constructor build playing copies from it and register them.
 * The game loop calls update and paint, which walk the registered list in order. clearEffects
 * drops playing effects, and reset also disposes every cached prototype.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Loads libGDX particle effects once per file, hands out playing copies, and updates and paints
 * every playing effect.
 */
public class ParticleEffectManager {
    /**
     * Only load is an instance method; everything else is static.
     */
    public static ParticleEffectManager instance;

    /** Loaded effects by file path. */
    public static DictionaryKeyValue prototypes = new DictionaryKeyValue();
    /**
     * Playing ParticleEffect objects, updated and painted in insertion order.
     */
    public static ArrayList effects = new ArrayList();

    public static ParticleEffectManager getInstance() {
        if (instance == null) {
            instance = new ParticleEffectManager();
        }
        return instance;
    }

    /** Folder part of a path, with its trailing slash ("" for none). */
    public static String folderOf(String path) {
        // For example, "fx/fire.p" gives "fx/" and "fire.p" gives "".
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash + 1);
    }

    /** The effect file for a path inside a folder: its last part, with ".p" when it has no extension. */
    public static String effectFile(String folder, String path) {
        // Only the last part of path is kept, so effectFile("fx", "a/b/spark") gives "fx/spark.p".
        // A dot anywhere in that part counts as an extension.
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (file.indexOf('.') < 0) {
            file += ".p";
        }
        if (!folder.isEmpty() && !folder.endsWith("/")) {
            folder += "/";
        }
        return folder + file;
    }

    /** Loads (once) the effect file with its images from imagesFolder. */
    public static com.badlogic.gdx.graphics.g2d.ParticleEffect prototype(String file, String imagesFolder) {
        // The cache key is the file alone. A later call with a different images folder gets the
        // effect loaded with the first one.
        com.badlogic.gdx.graphics.g2d.ParticleEffect effect = (com.badlogic.gdx.graphics.g2d.ParticleEffect) prototypes.get(file);
        if (effect == null) {
            effect = new com.badlogic.gdx.graphics.g2d.ParticleEffect();
            // An empty folder becomes "." so the images resolve from the internal root.
            FileHandle images = Gdx.files.internal(imagesFolder.isEmpty() ? "." : imagesFolder);
            effect.load(Gdx.files.internal(file), images);
            prototypes.put(file, effect);
            Debug.print("Particle effect loaded: " + file);
        }
        return effect;
    }

    /** Loads every effect file in the folder ahead of use. */
    public void load(String folder) {
        FileHandle dir = Gdx.files.internal(folder);
        FileHandle[] files = dir.list(".p");
        for (int i = 0; i < files.length; i++) {
            // name() keeps the ".p" extension, so effectFile adds nothing and the key matches
            // later lookups.
            prototype(effectFile(folder, files[i].name()), folder);
        }
    }

    /**
     * Starts a copy of the effect path from folder at x, y: turned to angle, played loops times
     * (-1 forever), scaled, with the sound groups that go with it, flipped upside down when the
     * effect was made for a y-up view, and reporting to source when it is a listener.
     */
    public static ParticleEffect createEffect(String folder, String path, float x, float y, float angle, int loops, float scaleX, float scaleY, Integer[][] soundIds, boolean flipY, Object source) {
        ParticleEffect effect = new ParticleEffect(folder, prototype(effectFile(folder, path), folder));
        if (flipY) {
            // The flip applies to this copy only; the cached prototype is untouched.
            effect.effect.flipY();
        }
        // Scaling is uniform, taken from the larger axis. For example, scaleX 2 and scaleY 0.5
        // give 2.
        effect.setScale(Math.max(scaleX, scaleY));
        if (angle != 0) {
            // The angle is truncated to whole degrees. 0 leaves the authored emitter angles as
            // they are.
            effect.setAngle((int) angle);
        }
        effect.loops = loops;
        effect.soundIds = soundIds;
        if (source instanceof ParticleEffectEventListener) {
            effect.setListener((ParticleEffectEventListener) source);
        }
        effect.setPosition(x, y);
        add(effect);
        return effect;
    }

    public static void add(ParticleEffect effect) {
        // The contains check keeps an effect from being updated twice a frame when add is called
        // again for it.
        if (!effects.contains(effect)) {
            effects.add(effect);
        }
    }

    public static void remove(ParticleEffect effect) {
        effects.remove(effect);
    }

    public static void update() {
        for (int i = 0; i < effects.size(); i++) {
            ((ParticleEffect) effects.get(i)).update();
        }
    }

    public static void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        for (int i = 0; i < effects.size(); i++) {
            ((ParticleEffect) effects.get(i)).paint(batch, cameraPoint);
        }
    }

    /** Drops every playing effect; the loaded files stay. */
    public static void clearEffects() {
        effects.clear();
    }

    /** Drops every playing effect and frees every loaded file. */
    public static void reset() {
        effects.clear();
        // The playing copies were cleared first; then the prototypes' resources are disposed and
        // the cache replaced.
        Object[] loaded = prototypes.values();
        for (int i = 0; i < loaded.length; i++) {
            ((com.badlogic.gdx.graphics.g2d.ParticleEffect) loaded[i]).dispose();
        }
        prototypes = new DictionaryKeyValue();
    }
}
