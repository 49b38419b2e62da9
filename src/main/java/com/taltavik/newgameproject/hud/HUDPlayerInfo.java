/*
 * Holds a player info panel's font, positions and bitmaps, plus a static counter that
 * resetSharedCounter sets to 0. deallocate disposes the font and each bitmap, then empties the
 * bitmap cache if there is one and nulls every reference. energyBitmap is the only bitmap checked
 * for null before dispose, so all the other bitmaps and the font must be loaded before deallocate
 * runs.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;

public class HUDPlayerInfo {
    public static int sharedCounter;

    public GameFont font;
    public Point avatarPosition;
    public Point healthPosition;
    public Point energyPosition;
    public Point scorePosition;
    public Point namePosition;
    public Bitmap avatarBitmap;
    public Bitmap nameBarBitmap;
    public Bitmap healthBarBitmap;
    public Bitmap healthFillBitmap;
    public Bitmap energyBitmap;
    public Bitmap energyFillBitmap;
    public Bitmap scoreBarBitmap;
    public Bitmap scoreFillBitmap;
    public Bitmap frameBitmap;
    public Bitmap iconBitmap;
    public Bitmap badgeBitmap;
    public Bitmap portraitBitmap;

    public DictionaryKeyValue bitmapCache;

    public static void resetSharedCounter() {
        sharedCounter = 0;
    }

    public static void prepare() {

    }

    public void deallocate() {

        avatarBitmap.dispose();
        nameBarBitmap.dispose();
        healthBarBitmap.dispose();
        healthFillBitmap.dispose();
        if (energyBitmap != null) {
            energyBitmap.dispose();
        }
        energyFillBitmap.dispose();
        scoreBarBitmap.dispose();
        scoreFillBitmap.dispose();
        frameBitmap.dispose();
        iconBitmap.dispose();
        badgeBitmap.dispose();
        portraitBitmap.dispose();
        font.dispose();

        // Each cached bitmap is disposed and its key removed through the iterator, so entries are
        // not removed behind the loop's back. Any exception here is caught so the references below
        // are still nulled.
        try {
            if (bitmapCache != null) {
                Iterator iterator = bitmapCache.keyIterator();
                while (iterator.hasNext()) {
                    ((Bitmap) bitmapCache.get(iterator.next())).dispose();
                    iterator.remove();
                }
                bitmapCache.clear();
            }
        } catch (Exception e) {

        }

        // After this block every bitmap and position field is null, so the panel cannot draw again
        // until its fields are assigned anew.
        avatarBitmap = null;
        nameBarBitmap = null;
        healthBarBitmap = null;
        healthFillBitmap = null;
        energyBitmap = null;
        energyFillBitmap = null;
        scoreBarBitmap = null;
        scoreFillBitmap = null;
        frameBitmap = null;
        iconBitmap = null;
        badgeBitmap = null;
        bitmapCache = null;
        font = null;

        namePosition = null;
        healthPosition = null;
        portraitBitmap = null;
        energyPosition = null;
        avatarPosition = null;
        scorePosition = null;

    }
}
