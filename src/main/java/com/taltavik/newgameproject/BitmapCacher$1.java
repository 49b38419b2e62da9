package com.taltavik.newgameproject;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;

class BitmapCacher$1 implements Runnable {
    public String path;

    BitmapCacher$1() {
    }
    @Override
    public void run() {
        // Loads the model from an internal file on whichever thread runs this, then raises the
        // flag that reports loading has finished.
        BitmapCacher.setModel(BitmapCacher.getModelLoader().loadModel(Gdx.files.getFileHandle(this.path, Files.FileType.Internal)));
        BitmapCacher.setFlag(true);
    }
}
