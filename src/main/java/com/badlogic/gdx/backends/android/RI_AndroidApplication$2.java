package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.Gdx;

class RI_AndroidApplication$2 implements Runnable {
    public RI_AndroidApplication a;
    @Override
    public void run() {
        System.out.println("loading create files.");
        // Builds the files object and publishes it to Gdx.e. Field a must be set before this runs.
        a.files = a.x();
        Gdx.files = a.files;
    }
}
