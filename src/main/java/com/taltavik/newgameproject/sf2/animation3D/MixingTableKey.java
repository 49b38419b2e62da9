/*
 * A hashable key made of two ints. Equality is ordered, so (1,2) differs from (2,1). Changing
 * either field after insertion into a map breaks lookups of that entry.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.gamemanager.Utility;

public class MixingTableKey{
    public int fromId, toId;

    @Override
    public boolean equals(Object other) {
        boolean rsl = false;
        if(other instanceof MixingTableKey){
            MixingTableKey mak = (MixingTableKey)other;
            rsl = mak.fromId==fromId && mak.toId==toId;
        }
        return rsl;
    }

    @Override
    public int hashCode() {
        return Utility.pairIndex(fromId,toId);
    }


}
