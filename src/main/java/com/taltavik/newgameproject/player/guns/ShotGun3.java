package com.taltavik.newgameproject.player.guns;

public class ShotGun3 extends ShotGun {
    public boolean releasing;

    @Override
    public void releaseBullet() {
        // Never calls the base release, so bulletData is never freed here.
        if (!this.releasing) {
            this.releasing = false;
        }
    }
}
