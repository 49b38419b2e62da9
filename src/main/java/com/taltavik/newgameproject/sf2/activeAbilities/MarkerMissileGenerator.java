/*
 * Holds a static pool of MarkerMissle objects: initPool loads the missile assets and creates 15
 * pooled missiles, returnMissile puts a missile back, and deallocate releases the pool and sets it
 * to null. Errors while filling the pool are printed and swallowed. returnMissile needs initPool
 * to have run, with no deallocate since.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.newgameproject.BitmapCacher;

public class MarkerMissileGenerator
{
    public static MarkerMissileGenerator instance;
    public static ObjectPool missilePool;

    public static MarkerMissileGenerator getInstance()
    {
        if(instance==null)
        {
            instance= new MarkerMissileGenerator();
        }
        return instance;
    }
    public static void initialize() { initPool(); }

    public static void initPool()
    {
        BitmapCacher.loadMarkerMissileAssets();
        try {
            missilePool=new ObjectPool();
            missilePool.createObjects(MarkerMissle.class, 15);
        }catch (Exception e) {e.printStackTrace();}
    }
    public void returnMissile(MarkerMissle missle)
    {
        missilePool.returnObject(missle);
    }
    public void deallocate() {
        if(missilePool != null)
        {
            missilePool.deallocate();
        }
        missilePool =null;
    }
}
