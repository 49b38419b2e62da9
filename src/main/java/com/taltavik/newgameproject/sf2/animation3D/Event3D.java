/*
 * A Spine Event built with no event data, adding an index and an active flag.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.esotericsoftware.spine.Event;

public class Event3D extends Event {

    public int index;
    public boolean active;

    protected Event3D() {
        super(0, null);
    }
}
