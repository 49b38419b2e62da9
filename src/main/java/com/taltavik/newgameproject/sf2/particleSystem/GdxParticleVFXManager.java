package com.taltavik.newgameproject.sf2.particleSystem;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Manage {@code ParticleEffect} instances as well as pool of {@link GdxParticleEffect}.
 */
public class GdxParticleVFXManager {
    /**
     * Pool of {@link GdxParticleVFX}.
     */
    public static ObjectPool vfxPool;

    /**
     * Keyed by effect path; holds a libGDX ParticleEffectPool per effect.
     */
    public static DictionaryKeyValue effectPools;

    /**
     * Keyed by effect path; holds the ObjectPool of GdxParticleEffectPooled wrappers.
     */
    public static DictionaryKeyValue effectObjectPools;

    /**
     * Keyed by effect path; the loaded effect each pool copies, kept to dispose its textures.
     */
    public static DictionaryKeyValue effectPrototypes;

    public static final int EFFECTS_PER_PATH = 10;
    public static final int VFX_POOL_SIZE = 30;


    /**
     * Play a particle effect
     * @param particleEffectPath key of the particle effect pool
     * @param x the position
     * @param y the position
     * @param followPosition should the effect follow the bone
     * @param loop loops to run the particle for
     * @param rotation rotation of the particle
     * @param bone spine skeleton's bone to draw the particle effect at
     * @param parent the entity that initiated the particle effect
     * @return the spawned effect, or null if none could be obtained
     */
    public static GdxParticleVFX spawn(String particleEffectPath, float x, float y, boolean followPosition, int loop, float rotation, float isAntiClock, boolean fixedScale, int directedRotation, int inFront, int enemyHit, int randomTint, Bone bone, Entity parent) {
        //to prevent null pointer error
        ParticleEffectPool pool = (ParticleEffectPool) effectPools.get(particleEffectPath);
        // Returns null instead of growing the pool when no free effects remain or the path is
        // unknown.
        if (pool == null || pool.getFree() <= 0) {
            return null;
        }
        ParticleEffectPool.PooledEffect effect = pool.obtain();
        ObjectPool objectPool = (ObjectPool) effectObjectPools.get(particleEffectPath);
        if (objectPool == null) {
            return null;
        }
        // If either pool lookup after pool.obtain() returns null, the effect already obtained is not
        // handed back.
        GdxParticleEffectPooled effectP = (GdxParticleEffectPooled) objectPool.getObject(GdxParticleEffectPooled.class);
        if (effectP == null) {
            return null;
        }
        effectP.assign(effect, objectPool);
        GdxParticleVFX proxy = (GdxParticleVFX) vfxPool.getObject(GdxParticleVFX.class);
        if (proxy == null) {
            Debug.print("Gdx Particle GameObject Pool is empty");
            // Frees the obtained effect, since no VFX object will own it.
            if (effect != null) {
                effect.free();
            }
            objectPool.returnObject(effectP);
            return null;
        }
        proxy.setup(effectP, x, y, followPosition, loop, rotation, isAntiClock, fixedScale, directedRotation, inFront, enemyHit, randomTint, bone, parent);
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().entities.add(proxy);
        }

        return proxy;
    }

    /**
     * Creates an effect, loading its pools first if this path was not preloaded.
     */
    public static GdxParticleVFX createEffect(String particleEffectPath, float x, float y, boolean followPosition, int loop, float rotation, float isAntiClock, boolean fixedScale, int directedRotation, int inFront, int enemyHit, int randomTint, Bone bone, Entity parent) {
        preload(particleEffectPath);
        return spawn(particleEffectPath, x, y, followPosition, loop, rotation, isAntiClock, fixedScale, directedRotation, inFront, enemyHit, randomTint, bone, parent);
    }

    /**
     * Loads the effect file once (its images from the same folder) and fills a pool of
     * EFFECTS_PER_PATH copies with as many wrappers; the shared VFX pool is made on first use.
     */
    public static void preload(String particleEffectPath) {
        if (effectPools == null) {
            effectPools = new DictionaryKeyValue();
            effectObjectPools = new DictionaryKeyValue();
            effectPrototypes = new DictionaryKeyValue();
        }
        if (vfxPool == null) {
            vfxPool = new ObjectPool();
            vfxPool.createObjects(GdxParticleVFX.class, VFX_POOL_SIZE);
        }
        if (effectPools.hasKey(particleEffectPath)) {
            return;
        }
        FileHandle file = Gdx.files.internal(particleEffectPath);
        ParticleEffect prototype = new ParticleEffect();
        prototype.load(file, file.parent());
        ParticleEffectPool pool = new ParticleEffectPool(prototype, EFFECTS_PER_PATH, EFFECTS_PER_PATH);
        pool.fill(EFFECTS_PER_PATH);
        ObjectPool wrappers = new ObjectPool();
        wrappers.createObjects(GdxParticleEffectPooled.class, EFFECTS_PER_PATH);
        effectPrototypes.put(particleEffectPath, prototype);
        effectPools.put(particleEffectPath, pool);
        effectObjectPools.put(particleEffectPath, wrappers);
    }

    /**
     * Release {@link GdxParticleVFX} to pool.
     *
     * @param effect {@link GdxParticleVFX} to release.
     */
    public static void release(GdxParticleVFX effect) {
        GdxParticleEffect gdxEffect = effect.getEffect();
        if (gdxEffect != null) {
            gdxEffect.release();
        }
        vfxPool.returnObject(effect);
    }

    /**
     * Drops every pool and disposes the loaded effects' textures.
     */
    public static void deallocate() {
        if (effectPrototypes != null) {
            Object[] paths = effectPrototypes.keys();
            for (int i = 0; i < paths.length; i++) {
                ((ParticleEffectPool) effectPools.get(paths[i])).clear();
                ((ParticleEffect) effectPrototypes.get(paths[i])).dispose();
            }
        }
        effectPrototypes = null;
        effectPools = null;
        effectObjectPools = null;
        vfxPool = null;
    }
}
