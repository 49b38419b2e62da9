package com.taltavik.localization;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Shared state of the localised strings drawn over bitmaps and skeletons.
 */
public class StringsOnBitmapManager {

    /** Fonts of those strings by font name, so each font is loaded once. */
    public static DictionaryKeyValue loadedFonts = new DictionaryKeyValue();

    /** The strings (StringOnBitmap[]) drawn over a bitmap, by the bitmap's path without extension. */
    public static DictionaryKeyValue stringsOnBitmaps = new DictionaryKeyValue();
}
