package com.taltavik.newgameproject.player.guns;

/**
 * Its release leaves the base bullet data untouched.
 */
public class HandGun4 extends Pistol {
    public boolean releasing;

    @Override
    public void releaseBullet() {
        // Never calls the base release, so bulletData is never freed here.
        if (!this.releasing) {
            this.releasing = false;
        }
    }
}
