/*
 * Builds a texture atlas on demand by packing images into the pages of a PixmapPacker and copying
 * the packed regions into a TextureAtlas. Images come either from internal asset files, named by
 * their path, or from pixmaps passed in with a name. A name already in the atlas is never packed
 * twice. After each new image the atlas is refreshed from the packer, with mipmapped or linear
 * filtering chosen by Bitmap.mipMaps. Once dispose has run, packer and atlas are null and no other
 * method may be called.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class PixmapAtlas {
    public PixmapPacker packer;
    public TextureAtlas atlas;
    public boolean ready = false;
    public String name;

    public PixmapAtlas(String name, int pageWidth, int pageHeight, int padding, boolean leaveEdgePixels, boolean rotate) {
        this.name = name;
        // rotate only chooses the packing strategy: skyline when true, guillotine when false.
        // Every page is RGBA8888.
        packer = new PixmapPacker(pageWidth, pageHeight, Pixmap.Format.RGBA8888, padding, leaveEdgePixels,
                rotate ? new PixmapPacker.SkylineStrategy() : new PixmapPacker.GuillotineStrategy());

        atlas = new TextureAtlas();
    }

    /**
     * Looks the name up first. On a miss it loads the internal file at that path, packs it,
     * refreshes the atlas and looks it up again, so the first call for each name pays for a file
     * read and a texture upload.
     */
    public TextureAtlas.AtlasRegion getRegion(String regionName) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(regionName);
        if (region == null)
        {
            Pixmap pixmap = new Pixmap(Gdx.files.internal(regionName));
            try {
                packer.pack(regionName, pixmap);
            } finally {
                pixmap.dispose();
            }
            if (Bitmap.mipMaps)
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            else packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);

            region = atlas.findRegion(regionName);
        }
        return region;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void packFile(String filePath) {
        if (atlas.findRegion(filePath) == null) {
            Pixmap pixmap = new Pixmap(Gdx.files.internal(filePath));
            try {
                packer.pack(filePath, pixmap);
            } finally {
                pixmap.dispose();
            }
            if (Bitmap.mipMaps)
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            else packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        }
    }

    /**
     * Unlike packFile, this leaves the pixmap for the caller to dispose.
     */
    public void packPixmap(String name, Pixmap pixmap) {
        if (atlas.findRegion(name) == null) {
            packer.pack(name, pixmap);
            if (Bitmap.mipMaps)
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            else packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        }
    }

    public void dispose() {
        atlas.dispose();
        packer.dispose();
        atlas = null;
        packer = null;
    }

    /**
     * Writes each atlas page to basePath followed by its index and .png, counting from 0. Texture
     * data that is not yet prepared is prepared before its pixmap is taken.
     */
    public void exportPages(String basePath) {
        int pageIndex = 0;
        for (Texture texture : atlas.getTextures()) {
            FileHandle file = new FileHandle(basePath + pageIndex++ + ".png");
            if (!texture.getTextureData().isPrepared()) {
                texture.getTextureData().prepare();
            }
            PixmapIO.writePNG(file, texture.getTextureData().consumePixmap());
        }
    }
}
