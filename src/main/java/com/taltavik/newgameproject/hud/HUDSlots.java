/*
 * Holds the slot HUD's font, slot images and three keyed bitmap dictionaries, plus static flags
 * for load state and an open quick shop. deallocate disposes the font and each bitmap in every
 * dictionary, walking the key iterator and removing entries as it goes. It then disposes the
 * overlay and slot images and nulls the references.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;

public class HUDSlots {
    public GameFont font;
    public Bitmap slotBackground;
    public Bitmap slotFrame;
    public Bitmap slotEmpty;
    public Bitmap slotSelected;
    public Bitmap overlayBitmap;
    public DictionaryKeyValue iconBitmaps;
    public DictionaryKeyValue labelBitmaps;

    public static boolean isLoaded;
    /**
     * Set while the in-game quick shop is open over the slots.
     */
    public static boolean isQuickShopOpen;

    public DictionaryKeyValue slotBitmaps;

    public static void prepare() {

    }

    public void deallocate() {
        font.dispose();
        font = null;

        // release slot bitmaps
        Iterator iterator = slotBitmaps.keyIterator();
        while (iterator.hasNext()) {
            ((Bitmap)slotBitmaps.get(iterator.next())).dispose();
            iterator.remove();
        }

        iterator = iconBitmaps.keyIterator();
        while (iterator.hasNext()) {
            ((Bitmap)iconBitmaps.get(iterator.next())).dispose();
            iterator.remove();
        }

        iterator = labelBitmaps.keyIterator();
        while (iterator.hasNext()) {
            ((Bitmap)labelBitmaps.get(iterator.next())).dispose();
            iterator.remove();
        }

        slotBitmaps.clear();

        labelBitmaps = null;
        slotBitmaps = null;
        iconBitmaps = null;

        overlayBitmap.dispose();
        overlayBitmap = null;

        slotBackground.dispose();
        slotFrame.dispose();
        slotEmpty.dispose();

        slotBackground = null;

        // slotSelected is the only slot image allowed to be missing, so it alone is checked before
        // dispose.
        if (slotSelected != null) {
            slotSelected.dispose();
        }
        slotSelected = null;
        // slotEmpty was already disposed above, so only its reference is cleared here.
        slotEmpty = null;
        slotSelected = null;
    }
}
