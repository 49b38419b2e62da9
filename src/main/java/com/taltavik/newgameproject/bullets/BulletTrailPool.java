/*
 * Loads every trail image once into two static lookup tables, one of still bitmaps and one of
 * frame animations, both keyed by file name without extension, and keeps a pool of 60 BitmapTrail
 * objects. loadTrails must run before obtainTrail, which hands out a pooled trail already
 * initialized for a bullet; releaseTrail returns it, and unload frees all images and drops the
 * pool.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class BulletTrailPool
{
    /**
     * Maps a file name, such as 't3', to its Bitmap; read by BitmapTrail.initialize.
     */
    public static DictionaryKeyValue bitmapTrails;
    public static DictionaryKeyValue animatedTrails;
    public static ObjectPool trailObjectPool;

    /**
     * Frees the animation frames and bitmap textures, then nulls the tables and the pool so that a
     * later loadTrails builds them again.
     */
    public static void unload()
    {
        if (animatedTrails != null)
        {
            Object[] keys = animatedTrails.keys();
            for (int i = 0; i < keys.length; i++)
            {
                ((FrameAnimation) (animatedTrails.get((String) keys[i]))).deallocate();
            }
            animatedTrails = null;
        }
        if (bitmapTrails != null)
        {
            Object[] keys = bitmapTrails.keys();
            for (int i = 0; i < keys.length; i++)
            {
                ((Bitmap) (bitmapTrails.get((String) keys[i]))).dispose();
            }
            bitmapTrails = null;
        }

        if (trailObjectPool != null)
        {
            trailObjectPool.clear();
        }
        trailObjectPool = null;
    }

    public static void loadTrails()
    {
        Bitmap.loadPackage("Images/trails/package");
        animatedTrails = new DictionaryKeyValue();
        bitmapTrails = new DictionaryKeyValue();

        ArrayList arrayList1 = new ArrayList();
        // Still trails come from two sources: png files found on disk, and regions of the trails
        // atlas whose names lack 'animated'.
        collectFiles("Images/trails/", arrayList1);

        TextureAtlas textureAtlas = (TextureAtlas) Bitmap.packages.get("Images/trails/package.atlas");
        if (textureAtlas != null) {
            for (int j = 0; j < textureAtlas.getRegions().size; j++) {
                TextureAtlas.AtlasRegion ar = (TextureAtlas.AtlasRegion) textureAtlas.getRegions().get(j);
                if (!ar.name.contains("animated")) {
                    arrayList1.add("Images/trails/" + ar.name);
                }
            }
        }
        
        for (int i = 0; i < arrayList1.size(); i++)
        {
            if(arrayList1.contains("animated")){
                arrayList1.remove(arrayList1.get(i));
                i--;
                continue;
            }
            Bitmap trailBitmap = new Bitmap((String) arrayList1.get(i));
            String[] splitCode = ((String) arrayList1.get(i)).split("/");
            // The key is the last path segment, so 'Images/trails/t3' is stored as 't3'.
            String filename = splitCode[splitCode.length - 1];
            bitmapTrails.put(filename, trailBitmap);
        }

        arrayList1 = new ArrayList();
        collectFiles("Images/trails/animated", arrayList1);

        // Scans the regions of every loaded package, not just the trails atlas, for names
        // containing 'animated', and prefixes each with the trails folder.
        for (int frameSetIndex = 0; frameSetIndex < Bitmap.packages.keys().length; frameSetIndex++) {
            TextureAtlas textureAtlas1 = (TextureAtlas) Bitmap.packages.get((String) Bitmap.packages.keys()[frameSetIndex]);
            for (int j = 0; j < textureAtlas1.getRegions().size; j++) {
                TextureAtlas.AtlasRegion ar = (TextureAtlas.AtlasRegion) textureAtlas1.getRegions().get(j);
                if (ar.name.contains("animated")) {
                    arrayList1.add("Images/trails/" + ar.name);
                }
            }
        }

        for (int i = 0; i < arrayList1.size(); i++)
        {
            FrameAnimation trailAnimation = new FrameAnimation(null);
            try
            {
                // A trail whose frames fail to load with an IOException is skipped and left out of
                // animatedTrails.
                trailAnimation.addFrameSet(SpriteFrame.loadFrames((String) arrayList1.get(i)), 150);
                String[] splitCode = ((String) arrayList1.get(i)).split("/");
                String filename = splitCode[splitCode.length - 1];
                animatedTrails.put(filename, trailAnimation);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            trailObjectPool = new ObjectPool();
            // Fixed number of trails; when obtain yields null, obtainTrail reports an empty pool
            // and returns null, so callers must handle a missing trail.
            trailObjectPool.prefill(BitmapTrail.class, 60);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void releaseTrail(BitmapTrail trail)
    {
        // Does nothing once unload has cleared the pool.
        if (trailObjectPool != null)
        {
            trailObjectPool.release(trail);
        }
    }

    public static BitmapTrail obtainTrail(BulletTrailMetaData bulletTrailData, Entity entity)
    {
        BitmapTrail trail = (BitmapTrail) (trailObjectPool.obtain(BitmapTrail.class));
        if (trail == null)
        {
            Bullet.showBulletPoolEmptyMsg("BitmapTrail");
            return null;
        }
        trail.initialize(bulletTrailData, entity);
        return trail;
    }
    /**
     * Walks the directory tree depth first, adding each file whose extension contains 'png' as its
     * path with the extension removed.
     */
    public static void collectPngFiles(FileHandle root, ArrayList output) {
        for (FileHandle file : root.list()) {
            if (file.isDirectory()) {
                collectPngFiles(file, output); // Recursive
            } else if (file.extension().contains("png")) {
                output.add(file.pathWithoutExtension());
            }
        }
    }
    /**
     * Lists png files under the path, from the local extracted bundle folder when present and
     * otherwise from internal assets; the returned value is always false.
     */
    public static boolean collectFiles(String path, ArrayList fileList)
    {
        // Prefer the extracted asset bundle folder when it exists
        if(Gdx.files.local("assets_bundles_extracted/"+path).exists()) {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + path), fileList);
        } else {
            collectPngFiles(Gdx.files.internal(path), fileList);
        }
        return false;
    }
}
