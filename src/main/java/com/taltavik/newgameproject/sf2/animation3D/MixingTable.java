package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.utils.ObjectFloatMap;

/**
 * Maps a MixingTableKey pair to a float weight, and getWeight falls back to defaultWeight for
 * pairs never set; weights must be assigned first.
 */
public class MixingTable {


    public float defaultWeight;
    public ObjectFloatMap<MixingTableKey> weights;

    public float getWeight(MixingTableKey key) {
        return weights.get(key,defaultWeight );
    }
    public void setWeight(MixingTableKey key,float weight) {
        weights.put(key,weight );
    }
}
