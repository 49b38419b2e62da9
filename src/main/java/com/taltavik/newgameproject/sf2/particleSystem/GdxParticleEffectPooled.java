package com.taltavik.newgameproject.sf2.particleSystem;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.taltavik.gamemanager.ObjectPool;

/**
 * A pooled version of {@link GdxParticleEffect}. As it is acquired from {@link com.badlogic.gdx.graphics.g2d.ParticleEffectPool}.
 */
public class GdxParticleEffectPooled extends GdxParticleEffect {
    /**
     * Underlying effect obtained from the pool.
     */
    public ParticleEffectPool.PooledEffect pooledEffect;

    /**
     * Returns the wrapper to its pool first, then frees the pooled libGDX effect itself.
     */
    @Override
    public void release() {
        super.release();
        pooledEffect.free();
    }

    /**
     * effect and pooledEffect point to the same object; pool is what release hands this wrapper
     * back to.
     */
    public void assign(ParticleEffectPool.PooledEffect pooledEffect, ObjectPool pool) {
        this.pooledEffect = pooledEffect;
        this.effect = pooledEffect;
        this.pool = pool;
    }
}
