/*
 * SMG variant with a flag-guarded release that defers to Smg.
 */
package com.taltavik.newgameproject.player.guns;

public class Smg5 extends Smg {
    public boolean releasing;

    @Override
    public void releaseBullet() {
        if (!this.releasing) {
            this.releasing = true;
            super.releaseBullet();
            this.releasing = false;
        }
    }
}
