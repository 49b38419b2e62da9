/*
 * Turns pixmap into a GL texture and publishes it as PlatformService.serverBitmap, then sets
 * PlatformService.requestDone so a thread polling that flag can read the result. If creating the
 * texture fails, the bitmap is set to null instead.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.debug.Debug;

class BitmapLoadTask implements Runnable {
    /**
     * Must be assigned before run, and run does not dispose it.
     */
    public Pixmap pixmap;

    public void run() {
        try {
            TextureRegion region = new TextureRegion(new Texture(pixmap), 0, 0, pixmap.getWidth(), pixmap.getHeight());
            PlatformService.setServerBitmap(new Bitmap(region.getTexture()));
        } catch (Exception e) {
            Debug.printError("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.logException("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.setServerBitmap(null);
            PlatformService.setRequestDone(true);
        }
        PlatformService.setRequestDone(true);
    }
}
