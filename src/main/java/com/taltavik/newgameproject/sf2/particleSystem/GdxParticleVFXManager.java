package com.taltavik.newgameproject.sf2.particleSystem;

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
        // If either pool lookup after pool.g() returns null, the effect already obtained is not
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
            return null;
        }
        proxy.setup(effectP, x, y, followPosition, loop, rotation, isAntiClock, fixedScale, directedRotation, inFront, enemyHit, randomTint, bone, parent);
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().entities.add(proxy);
        }

        return proxy;
    }

    public static void preload(String particleEffectPath) {
        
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

    public static void deallocate() {
        
    }
}
