/*
 * Static registry of texture atlases and bitmaps recorded while tracking is enabled, so a whole
 * view's textures can be disposed at once. Callers turn tracking on, loaders call addAtlas or
 * addBitmap, and disposeAll releases everything and empties both lists. clearLists forgets the
 * entries without releasing them.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Disposable;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Records the textures a view loads (atlases, bitmaps) while tracking is on,
 * so they can all be disposed together when the view is left.
 */
public class ListsToDisposeLists {
    public static boolean enabled;
    public static final ArrayList<TextureAtlas> atlases = new ArrayList<>();
    public static final ArrayList<Object> bitmaps = new ArrayList<>();

    public static void setEnabled(boolean enabled) {
        ListsToDisposeLists.enabled = enabled;
    }

    public static void setTracking(boolean enabled) { setEnabled(enabled); }

    public static void addAtlas(TextureAtlas atlas) {
        // Nothing is recorded while tracking is off or for null; the contains check keeps an atlas
        // from being disposed twice.
        if (enabled && atlas != null && !atlases.contains(atlas)) {
            atlases.add(atlas);
        }
    }

    public static void addTextureAtlas(TextureAtlas atlas) { addAtlas(atlas); }

    /**
     * Takes a platform or services-layer Bitmap.
     */
    public static void addBitmap(Object bitmap) {
        // Bitmaps are kept as plain objects because two different Bitmap types and Disposable are
        // all accepted; dispose sorts them out later.
        if (enabled && bitmap != null && !bitmaps.contains(bitmap)) {
            bitmaps.add(bitmap);
        }
    }

    /**
     * Disposes everything recorded and empties the lists.
     */
    public static void disposeAll() {
        // Bitmaps are released before atlases; each goes through dispose, which logs a failure and
        // lets the loop go on.
        for (int i = 0; i < bitmaps.size(); i++) {
            dispose(bitmaps.get(i));
        }
        for (int i = 0; i < atlases.size(); i++) {
            atlases.get(i).dispose();
        }
        // Emptied afterwards so a second disposeAll finds nothing; enabled is left as it was.
        clearLists();
    }

    /**
     * Disposes everything recorded; tracking then stays on only with keepTracking.
     */
    public static void disposeAll(boolean keepTracking) {
        disposeAll();
        enabled = keepTracking;
    }

    public static void disposeLists(boolean keepTracking) { disposeAll(keepTracking); }

    /**
     * Forgets what was recorded without disposing it (its owner releases it, or it was already
     * lost with a reset).
     */
    public static void clearLists() {
        atlases.clear();
        bitmaps.clear();
    }

    public static void clearAll() { clearLists(); }

    public static void prepare() { clearLists(); }

    public static void dispose(Object resource) {
        try {
            // Disposable is checked first; an object of none of the three kinds is left alone.
            if (resource instanceof Disposable) {
                ((Disposable) resource).dispose();
            } else if (resource instanceof com.taltavik.platform.Bitmap) {
                ((com.taltavik.platform.Bitmap) resource).dispose();
            } else if (resource instanceof com.taltavik.ext_gamemanager.Bitmap) {
                ((com.taltavik.ext_gamemanager.Bitmap) resource).dispose();
            }
        } catch (Exception e) {
            Debug.log("ListsToDisposeLists: could not dispose " + resource + ": " + e.getMessage());
        }
    }
}
