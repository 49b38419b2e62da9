/*
 * When destroyed, an instance goes back to its own static pool instead of the parent's, so that
 * pool has to be assigned before any instance is destroyed.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.ObjectPool;

/**
 * The jump boss's energy wave: an EnergyWave kept in its own pool, so the boss's waves never take
 * the ordinary ones.
 */
public class EnergyWaveJumBoss extends EnergyWave {
    public static ObjectPool pool;

    public EnergyWaveJumBoss() {
        super();
    }

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }
}
