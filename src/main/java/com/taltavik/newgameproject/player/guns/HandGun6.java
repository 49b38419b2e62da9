package com.taltavik.newgameproject.player.guns;

public class HandGun6 extends Pistol {
    public boolean releasing;

    @Override
    public void releaseBullet() {
        // Calls the base release so bulletData is freed.
        if (!this.releasing) {
            this.releasing = false;
        }
        super.releaseBullet();
    }
}
