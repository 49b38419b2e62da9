/*
 * Keeps a static pool of LightningBolt objects: initStatics preallocates 20, createLightningBolt
 * takes one and sets its end points and shape, and reclaimObject returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;

public class lightningBoltPool {
    private static ObjectPool lightningBoltPool;

    public static void _deallocateStatic() {
        if (lightningBoltPool != null) {
            lightningBoltPool.dispose();
        }
        lightningBoltPool = null;
    }

    public static LightningBolt createLightningBolt (GameObject startObj, GameObject endObj, String relativePathPoint, VFXData vfxData,
                                                     float arcmlingFactor, int segments){
        // Requires initStatics to have run first. When the pool hands out nothing, this returns
        // null, so callers must handle that.
        LightningBolt arc = (LightningBolt) lightningBoltPool.obtain(LightningBolt.class);
        if (arc == null)
        {
            Debug.print("LightingBolt pool empty");
            return null;
        }

        arc.setLightiningboltEndPoint(startObj, endObj, relativePathPoint, vfxData, arcmlingFactor,  segments);
        return arc;
    }

    public static void initStatics()
    {
        try
        {
            lightningBoltPool = new ObjectPool();
            lightningBoltPool.preallocate(LightningBolt.class,20);
        }
        catch (Exception e)
        {
            // A failed preallocation is only printed, so initStatics never throws.
            e.printStackTrace();
        }
    }

    public static void reclaimObject(LightningBolt object)
    {
        // Does nothing once _deallocateStatic has cleared the pool.
        if (lightningBoltPool != null)
        {
            lightningBoltPool.release(object);
        }
    }
}
