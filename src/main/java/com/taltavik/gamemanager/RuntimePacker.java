/*
 * Collects scene images into 2048-pixel RGBA pages through libGDX's PixmapPacker and exposes them
 * as one TextureAtlas. addPixmap copies each image into a page, pack creates the atlas on its
 * first call and adds new regions on later calls, and findRegion looks images up by name. Every
 * method is synchronized on this object, so threads adding images cannot interleave with pack or
 * with disposal. After disposePixmaps, adding and packing do nothing, while the atlas stays usable
 * until dispose.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Packs loose images of a scene into shared texture pages at load time: pixmaps are added (scaled
 * down for reduced assets) from any thread, pack() then turns the pages into textures on the
 * render thread, and each image is found again as a region under the name it was added with.
 */
public class RuntimePacker {
    public static final int PAGE_SIZE = 2048;

    /**
     * Leaves 2 pixels of padding between images and duplicates no border pixels.
     */
    public PixmapPacker packer = new PixmapPacker(PAGE_SIZE, PAGE_SIZE, Pixmap.Format.RGBA8888, 2, false);
    public TextureAtlas atlas;

    /**
     * Copies the pixmap into a page under the name; the caller keeps ownership of the pixmap.
     */
    public synchronized void addPixmap(String name, Pixmap pixmap, float scale) {
        if (packer == null) {
            return;
        }
        // A scale of 1 or a non-positive scale packs the pixmap unchanged; any other positive
        // value resizes it, values above 1 included.
        if (scale == 1 || scale <= 0) {
            packer.pack(name, pixmap);
            return;
        }
        // Rounded, and never below 1 pixel: a 301x100 image at 0.5 becomes 151x50, and a 1x1 image
        // at 0.1 stays 1x1.
        int width = Math.max(1, Math.round(pixmap.getWidth() * scale));
        int height = Math.max(1, Math.round(pixmap.getHeight() * scale));
        Pixmap scaled = new Pixmap(width, height, pixmap.getFormat());
        scaled.setFilter(Pixmap.Filter.BiLinear);
        scaled.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, width, height);
        packer.pack(name, scaled);
        // The packer has already drawn the scaled copy into its page, so the temporary pixmap can
        // be freed at once.
        scaled.dispose();
    }

    /**
     * Builds the page textures; must run on the render thread.
     */
    public synchronized void pack() {
        if (packer == null) {
            return;
        }
        if (atlas == null) {
            atlas = packer.generateTextureAtlas(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        } else {
            // Later calls add only the regions packed since the last call to the existing atlas,
            // so images added after the first pack still become findable.
            packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        }
    }

    /**
     * The packed image added under this name, or null before pack() or for an unknown name.
     */
    public synchronized TextureAtlas.AtlasRegion findRegion(String name) {
        if (atlas == null) {
            return null;
        }
        return atlas.findRegion(name);
    }

    public synchronized ObjectSet<Texture> getTextures() {
        // Before pack, each call returns a new empty set rather than null.
        return atlas == null ? new ObjectSet<Texture>() : atlas.getTextures();
    }

    /**
     * Frees the page pixmaps once the textures exist; no more images can be added afterwards.
     */
    public synchronized void disposePixmaps() {
        if (packer != null) {
            packer.dispose();
        }
        packer = null;
    }

    public synchronized void dispose() {
        disposePixmaps();
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;
    }
}
