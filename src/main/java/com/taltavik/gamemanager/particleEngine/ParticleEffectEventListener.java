/*
 * Receives the end of a particle effect's last loop; by default the finished effect is paused.
 */
package com.taltavik.gamemanager.particleEngine;

/**
 * Hears when a particle effect has played all its loops. Implementers that need it override the
 * callback; the others leave it as it is.
 */
public interface ParticleEffectEventListener {
    default void onParticleEffectFinished(ParticleEffect effect) {
        effect.pause();
    }
}
