/*
 * Wraps a libGDX texture and sprite as one drawable image, and holds the static machinery that
 * loads, packs and frees those images, plus immediate-mode helpers that draw rectangles, lines,
 * polygons, meshes and text through a PolygonSpriteBatch. An image comes from a loaded atlas
 * package, from the runtime packer, or from a file loaded as its own texture, and the path
 * constructor picks among these from the path and the static flags. GL work runs on the thread
 * whose id is GameGDX.glThreadId: a call from any other thread posts a runnable there and sleeps
 * in a loop until the runnable sets a flag such as loaded, atlasReady or atlasDisposed. initialize
 * must run before drawing, because it creates the shared tint colour, the pixel bitmap that lines
 * and rectangles stretch, the font and the scratch sprite. Nearly every draw helper ends in
 * renderBitmap, which rewrites shared state (tintColor, tempSprite and the bitmap's own sprite) on
 * each call.
 */
package com.taltavik.platform;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ScreenUtils;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugDrawable;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RuntimePacker;
import com.taltavik.gamemanager.Utility;
import com.taltavik.localization.StringOnBitmap;
import com.taltavik.localization.StringsOnBitmapManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Bitmap {

    /**
     * Region that renderBitmap draws. Every constructor flips it vertically once, and partial
     * draws and cloneRegion read its region corners with that flip taken into account.
     */
    public Sprite sprite;
    /**
     * Texture behind sprite. For a bitmap taken from a package or from the runtime packer this is
     * the whole page texture that other regions also use, and dispose frees it whatever its
     * source.
     */
    public Texture texture;
    /**
     * Normalised path: after the locations lookup, with a .png or .tex extension, and without a
     * leading "Content/" or slash. Debug labels and the strings-on-bitmap lookup use it.
     */
    public String path;
    /**
     * Copy of the static packing value, taken at the end of the path constructor and copied again
     * by cloneRegion.
     */
    public Packing packingMode;
    /**
     * Localised strings drawn over this image. If the first entry has hideBitmap set, renderBitmap
     * skips the whole draw unless Game.alwaysDrawBitmaps is set.
     */
    public StringOnBitmap[] stringsOnBitmap;

    /**
     * Taken from instanceCount when the bitmap is built. initialize sets the counter back to 0, so
     * ids repeat after a re-initialisation.
     */
    public int instanceId;
    /**
     * True only when the path constructor found the region in a loaded package atlas.
     */
    public boolean fromPackage;
    /**
     * Extra factor that renderBitmap multiplies into both scale axes. Any value other than 1 makes
     * it call setScale on every draw.
     */
    public float scale = 1;

    public float angle;
    /**
     * Handshake flag for GL work posted by the path constructor, setFilter and setWrap. It is
     * cleared before posting and set by the runnable, and the caller sleeps until it turns true.
     */
    public boolean loaded = false;
    /**
     * Set once the texture has been disposed. dispose also uses it as the handshake flag while it
     * waits for the render thread.
     */
    public boolean disposed = false;

    public static int instanceCount;
    /**
     * Scratch colour that renderBitmap overwrites on each call with the caller's 0 to 255
     * channels, scaled to 0 to 1.
     */
    public static Color tintColor;

    /**
     * Maps a requested path to the path that is actually loaded. The path constructor looks up the
     * key as given, then with ".png" added. initialize creates it empty.
     */
    public static DictionaryKeyValue locations;
    /**
     * Reported by the platform. createAtlases uses 4096 pixel pages when this is at least 4096,
     * and 2048 otherwise.
     */
    public static int maxTextureSize;

    /**
     * Packing mode to PixmapAtlas. createAtlases fills the DEFAULT and HUD entries.
     */
    public static DictionaryKeyValue atlases;
    /**
     * Normalised ".atlas" path to loaded TextureAtlas. disposeAtlases sets it to null, and then
     * findRegion returns null and hasRegion returns false until loadPackage creates the map again.
     */
    public static DictionaryKeyValue packages;

    public static GameFont font;
    /**
     * Stretched by the draw helpers: a rectangle or line is this bitmap drawn with the wanted
     * width and height passed as the scale factors.
     */
    public static Bitmap pixel;
    public static Bitmap selectionCorner;
    public static GameGDX gameGdx;
    /**
     * Incremented for each debug outline label, so labels drawn in one frame can be told apart.
     */
    public static int debugCounter;
    /**
     * Simple busy-wait lock around loadTextureAtlas. It is set before loadAtlas and cleared on
     * both return paths, so calls that go through it use currentAtlas one at a time.
     */
    public static boolean atlasLoading;
    public static boolean secondaryFlag;
    /**
     * When set, getFilter returns mipmap filter modes instead of plain Nearest and Linear.
     */
    public static boolean mipMaps;
    public static boolean keepPixmaps;

    /**
     * Current packing mode, read into packingMode by each path constructor. Both this and
     * defaultPacking start at NONE because the assignment on the next line sets both.
     */
    public static Packing packing;
    public static Packing defaultPacking = packing = Packing.NONE;

    /**
     * Built by packTextures. The path constructor, hasRegion and findRegion look up packed paths
     * in it, and disposeAll drops it.
     */
    public static RuntimePacker runtimePacker;
    /**
     * One-shot handoff between calls. hasRegion sets it when the packer holds the path, and the
     * next findRegion reads the packer and clears it. The path constructor sets it directly from
     * the path.
     */
    public static boolean packedRegionFlag;

    /**
     * When set, hasRegion and the path constructor never consult the runtime packer.
     */
    public static boolean skipPackedLookup = false;
    /**
     * When set, packTextures keeps the packer's pixmaps after packing and writes every packed page
     * to local PNG files.
     */
    public static boolean dumpAtlases = false;
    /**
     * Draws an outline and a label over each bitmap and mesh. renderBitmap and the mesh draws
     * clear it while drawing that outline, so the nested line and text draws do not outline
     * themselves.
     */
    public static boolean debugDraw = false;

    public boolean pendingFlag;
    /**
     * Completion flag for work posted by disposePixmapAtlas and reinitAtlases. The caller clears
     * it and sleeps until the runnable sets it.
     */
    public static boolean atlasDisposed = false;
    /**
     * Completion flag for the atlas loads posted by loadAtlas and loadPackage.
     */
    public static boolean atlasReady;
    /**
     * Result slot that loadAtlas's posted runnable writes into. Because it is static, one load at
     * a time can use it.
     */
    public static TextureAtlas currentAtlas;
    /**
     * Scratch sprite for partial draws, reused on every call so that no sprite is allocated per
     * draw.
     */
    public static Sprite tempSprite;
    /**
     * Four workers that decode files in parallel for packTextures.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(4);
    /**
     * Single consumer that hands decoded pixmaps to the runtime packer in file order.
     */
    public static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    /**
     * Builds an empty bitmap with no texture or sprite, used by cloneRegion, which fills those
     * fields in. It still takes an id and joins the dispose list.
     */
    public Bitmap() {
        instanceId = instanceCount++;
        ListsToDisposeLists.addBitmap(this);
    }

    public static boolean setSecondaryFlag(boolean b) {
        secondaryFlag = b;
        return b;
    }

    /**
     * Static bridge so that the runnable posted by setFilter can reach getFilter on the enclosing
     * bitmap.
     */
    public static Texture.TextureFilter filterOf(Bitmap bitmap, int i) {
        return bitmap.getFilter(i);
    }

    /**
     * Resets every static table, then loads the pixel bitmap, the font and the selection corner.
     * The tables are created first, so the path constructors inside find locations and packages
     * present.
     */
    public static void initialize() {
        atlasLoading = false;
        instanceCount = 0;
        tintColor = new Color(Color.WHITE);
        locations = new DictionaryKeyValue();
        maxTextureSize = PlatformService.getMaxTextureSize();

        setPacking(Packing.NONE);
        atlases = new DictionaryKeyValue();
        packages = new DictionaryKeyValue();
        // An IOException here is logged and reported, and whatever follows the failing step is
        // never assigned. For example, a failed font load leaves selectionCorner, gameGdx and
        // tempSprite unset.
        try {
            pixel = new Bitmap("donotdelete/pixel.png");
            font = new GameFont("/donotdelete/font");
            selectionCorner = new Bitmap("selectionCorner.png");
            gameGdx = GameGDX.instance;
            tempSprite = new Sprite();
            debugDraw = false;
        } catch (IOException ex) {
            Debug.printError("Bitmap->static initializer", ex);
            PlatformService.logException("Bitmap->static initializer", ex);
        }
    }


    /**
     * The argument is not read: every call sets packing to NONE.
     */
    public static void setPacking(Packing state) {
        packing = Packing.NONE;
    }

    public static void resetPacking() {
        packing = Packing.NONE;
    }

    /**
     * Sets both the current and the default packing mode to NONE.
     */
    public static void resetPackingDefaults() {
        packing = defaultPacking = Packing.NONE;
    }

    /**
     * Returns its argument so it can be called from a posted runnable that signals a waiting
     * thread.
     */
    public static boolean setAtlasDisposed(boolean disposed) {
        atlasDisposed = disposed;
        return disposed;
    }

    /**
     * Drops the old map entries, then builds two atlases. DEFAULT is square and sized from
     * maxTextureSize: 8192 gives 4096, while 2048 or 3000 gives 2048. HUD is always 2048 by 2048.
     */
    public static void createAtlases() {
        atlases.clear();

        int i = maxTextureSize >= 4096 ? 4096 : 2048;

        Debug.print("Using Atlas Size Of : " + i);
        Debug.print("Creating ATLAS: DEFAULT");
        PixmapAtlas defaultAtlas = new PixmapAtlas("DEFAULT", i, i, 2, true, true);
        Debug.print("Creating ATLAS: HUD");
        PixmapAtlas defaultHUDAtlas = new PixmapAtlas("HUD", 2048, 2048, 2, true, false);

        atlases.put(Packing.DEFAULT, defaultAtlas);
        atlases.put(Packing.HUD, defaultHUDAtlas);
    }

    public static void recreateAtlases() {
        createAtlases();
    }

    /**
     * Shows an error when atlases still holds entries, then clears the map without disposing those
     * atlases. Off the GL thread, the atlases are created on the render thread, and atlasDisposed
     * serves as the done flag the caller waits on.
     */
    public static void reinitAtlases() {
        if (!isAtlasEmpty()) {
            GameError.show("ATLAS INITIALZIED WITHOUT DEALLOCATING PREVIOUS");
        }
        atlases.clear();

        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            atlasDisposed = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    recreateAtlases();
                    setAtlasDisposed(true);
                }
            });
            while (!atlasDisposed) {
                PlatformService.sleepThread(5);
            }
        } else {
            createAtlases();
        }
    }

    /**
     * True when no atlas entry exists, which also holds just after clearAtlases or disposeAll.
     */
    public static boolean isAtlasEmpty() {
        return atlases.size() == 0;
    }

    /**
     * Reduced-quality textures get 16-bit pixels: RGB565 when opaque, RGBA4444 otherwise. Every
     * other texture gets RGBA8888.
     */
    public static Pixmap.Format chooseFormat(String path) {
        if (Game.isReducedQualityTexture(path)) {
            if (Game.isOpaqueTexture(path)) {
                return Pixmap.Format.RGB565;
            } else {
                return Pixmap.Format.RGBA4444;
            }
        } else {
            return Pixmap.Format.RGBA8888;
        }
    }

    /**
     * Returns at once when AssetsBundleManager.ensureAssetBundled reports true. Otherwise it
     * gathers every file under the bundle folder and under two fixed game-object folders,
     * searching recursively, and packs them all into a new runtime packer.
     */
    public static void loadBundle(String bundleName) {
        if (AssetsBundleManager.ensureAssetBundled(bundleName)) {
            return;
        }
        long t = System.currentTimeMillis();
        ArrayList<FileHandle> files = new ArrayList<>();
        runtimePacker = new RuntimePacker();
        GameGDX.instance.platform.listFiles(bundleName, files, true);
        GameGDX.instance.platform.listFiles("Images/GameObjects/PowerUp", files, true);
        GameGDX.instance.platform.listFiles("Images/GameObjects/coinSprites", files, true);
        t = System.currentTimeMillis();
        packTextures(files);
    }

    /**
     * Decodes files on four pool threads while the single executor feeds finished pixmaps to the
     * packer in file order, then runs the packing itself on the render thread. The calling thread
     * sleeps through both waits, so it must not be the render thread. Otherwise the posted pack
     * would never run while it waits. A file that fails to decode is marked failed and skipped.
     */
    public static void packTextures(final ArrayList<FileHandle> files) {
        runtimePacker = new RuntimePacker();
        final Pixmap pixmaps[] = new Pixmap[files.size()];
        final boolean[] failed = new boolean[files.size()];
        // Split of the work across the workers: worker w decodes indices from w·chunk up to
        // (w+1)·chunk, and the last worker runs to the end. With 10 files, chunk is 2, so the
        // workers take 0–1, 2–3, 4–5 and 6–9. With fewer than 4 files, chunk is 0 and the last
        // worker decodes all of them.
        final int chunk = files.size() / 4;
        // One done flag per worker plus one for the consumer. Index 0 is reused later as the done
        // flag for the packing step.
        boolean[] doneCheck = new boolean[]{false, false, false, false, false};
        for (int t = 0; t < 4; t++) {
            final int worker = t;

            // Each worker loads its share of the files; the last one takes the remainder
            threadPool.submit(new Runnable() {
                @Override
                public void run() {
                    int i = worker * chunk;
                    while (i < ((worker + 1 >= 4) ? files.size() : ((worker * chunk) + chunk))) {
                        try {
                            FileHandle file = files.get(i);
                            Pixmap pixmap = new Pixmap(files.get(i));
                            String path = file.path();
                            String name = path.toLowerCase();
                            // Paths containing "texture" or "cloud", and files that are not
                            // reduced quality, keep their decoded format. Any other file is
                            // redrawn into the smaller format chosen by pixelFormat.
                            if (name.contains("texture") || name.contains("cloud") || !Game.isReducedQualityTexture(path)) {
                                pixmaps[i] = pixmap;
                            } else {
                                // Redrawing into a new pixmap of the target format converts the
                                // pixels. The decoded original is then disposed, and only the
                                // converted copy goes on.
                                Pixmap converted = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), pixelFormat(path));
                                converted.drawPixmap(pixmap, 0, 0);
                                pixmap.dispose();
                                pixmaps[i] = converted;
                            }
                        } catch (Exception ex) {
                            Debug.printError("Bitmap->packTextures", ex);
                            // Marks the slot so that the consumer stops waiting on it. Without
                            // this, the consumer would wait forever on a null slot.
                            failed[i] = true;
                        }

                        i++;
                    }
                    doneCheck[worker] = true;
                }
            });
        }

        singleExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Walks the slots in index order, sleeping until each one is filled or marked
                // failed. The packer therefore receives pixmaps in file order, whichever worker
                // finishes first.
                for (int q = 0; q < files.size(); q++) {
                    while (pixmaps[q] == null && !failed[q]) {
                        PlatformService.sleepThread(2);
                    }
                    if (failed[q]) {
                        continue;
                    }

                    /** Add pixmap to runtime packer
                     * */
                    String path = files.get(q).path();
                    // The scene name is the folder that holds the file, so the path needs at least
                    // one folder. For example, "Images/Forest_skeleton/tree.png" gives "Forest".
                    String[] pathComponents = path.split("/");
                    /** Scene name is the parent folder, without the _skeleton suffix
                     * **/
                    String sceneName = pathComponents[pathComponents.length - 2].replace("_skeleton", "");
                    float assetScale = LowEndDeviceConfigManager.getAssetScale(sceneName);

                    // Coin sprites always use scale 1, overriding the scene's asset scale.
                    if (path.contains("coinSprites")) {
                        assetScale = 1; //coin sprites are not scaled down
                    }

                    // Files in reduced scenes are left out of the packer, but their pixmaps are
                    // still freed below.
                    if (!LowEndDeviceConfigManager.isReducedAsset(sceneName)) {
                        // The key drops the "assets_bundles_extracted/" prefix, so that later
                        // lookups by asset path find the region.
                        runtimePacker.addPixmap(files.get(q).path().replace("assets_bundles_extracted/", ""), pixmaps[q], assetScale);
                    }

                    // Frees the slot's pixmap and clears the slot.
                    pixmaps[q].dispose();
                    pixmaps[q] = null;
                }
                doneCheck[4] = true;
            }
        });

        // The caller sleeps until all four workers and the consumer have finished.
        while (!doneCheck[0] || !doneCheck[1] || !doneCheck[2] || !doneCheck[3] || !doneCheck[4]) {
            PlatformService.sleepThread(5);
        }

        // Reuses slot 0 as the completion flag for the packing posted to the render thread.
        doneCheck[0] = false;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                runtimePacker.pack();
                if (!dumpAtlases) {
                    // Pixmaps are kept only when dumpAtlases is set, so that dumpAtlasPages below
                    // can write the pages.
                    runtimePacker.disposePixmaps();
                }
                doneCheck[0] = true;
            }
        });
        while (!doneCheck[0]) {
            PlatformService.sleepThread(5);
        }

        if (dumpAtlases) {
            dumpAtlasPages();
        }
    }

    /**
     * Writes each packed page texture to local storage as "1.png", "2.png" and so on, in the order
     * the set iterates. It prepares the texture data first when that data is not yet prepared,
     * because consumePixmap needs prepared data.
     */
    public static void dumpAtlasPages() {
        ObjectSet.ObjectSetIterator<Texture> iterator = runtimePacker.getTextures().iterator();
        int i = 0;
        while (iterator.hasNext) {
            i++;
            FileHandle atlasImage = Gdx.files.local(i + ".png");
            Texture t = iterator.next();
            if (!t.getTextureData().isPrepared()) {
                t.getTextureData().prepare();
            }
            PixmapIO.writePNG(atlasImage, t.getTextureData().consumePixmap());
        }
    }

    /**
     * Makes a new bitmap over part of another bitmap's region, sharing its texture. The source
     * sprite is flipped vertically, so its getRegionY reads the bottom edge. Subtracting the
     * height gives back the top. Example: a region whose top is at 100 and height is 50 reads 150,
     * and 150 - 50 + offsetY is the top of the sub-region.
     */
    public static Bitmap cloneRegion(Bitmap bitmap, int offsetX, int offsetY, int bitmapWidth, int bitmapHeight) {
        Bitmap cloneBitmap = new Bitmap();
        cloneBitmap.path = bitmap.path;
        cloneBitmap.texture = bitmap.texture;
        cloneBitmap.sprite = new Sprite(cloneBitmap.texture, bitmap.sprite.getRegionX() + offsetX, bitmap.sprite.getRegionY() - bitmap.getHeight() + offsetY, (bitmapWidth), (bitmapHeight));
        // Flipped like every other bitmap, so that renderBitmap treats the clone the same way.
        cloneBitmap.sprite.flip(false, true);
        cloneBitmap.packingMode = bitmap.packingMode;

        return cloneBitmap;
    }

    /**
     * Reads the back buffer with the rows flipped, copies the bytes into an RGBA8888 pixmap of the
     * same size, and wraps that pixmap in a new texture. This is GL work, so it belongs on the
     * render thread.
     */
    public static Bitmap captureScreen() throws Exception {
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);
        Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
        Texture texture = new Texture(pixmap);
        return new Bitmap(texture);
    }

    public static boolean setKeepPixmaps(boolean keep) {
        keepPixmaps = keep;
        return keep;
    }

    public static void setDebugDraw(boolean b) {
        debugDraw = b;
    }


    /**
     * Empties the atlas map without disposing the atlases in it.
     */
    public static void clearAtlases() {
        atlases.clear();
    }

    /**
     * Disposes the texture once. A null texture, or a bitmap already marked disposed, does
     * nothing. Off the GL thread, the disposal is posted to the render thread and the caller
     * sleeps until disposed turns true. A GdxRuntimeException from the texture is only logged, and
     * the bitmap is still marked disposed.
     */
    public void dispose() {
        if (texture != null && !disposed) {
            if (Thread.currentThread().getId() != GameGDX.glThreadId) {
                disposed = false;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Debug.print("Disposing: " + path + " packing: " + packingMode);
                        try {
                            texture.dispose();
                        } catch (GdxRuntimeException er) {
                            Debug.print("Already disposed");
                        }
                        disposed = true;
                    }
                });
                while (!disposed) {
                    PlatformService.sleepThread(1);
                }
            } else {
                Debug.print("Disposing: " + path + " packing: " + packingMode);
                try {
                    texture.dispose();
                } catch (GdxRuntimeException er) {
                    Debug.print("Already disposed");
                }
                disposed = true;
            }
        }
    }

    /**
     * Disposes the runtime packer, then every loaded package atlas, and finally sets packages to
     * null. Any lookup made after this finds no package until loadPackage runs again.
     */
    public static void disposeAtlases() {
        if (runtimePacker != null) {
            runtimePacker.dispose();
        }

        if (packages == null) {
            return;
        }
        Object[] packageNames = packages.getAllKeys();
        for (int i = 0; i < packageNames.length; i++) {
            disposeAtlas((String) packageNames[i]);
        }
        packages = null;
    }

    /**
     * A null atlas is ignored. Off the GL thread, the disposal is posted and the caller waits on
     * atlasDisposed. On the GL thread it happens directly, and atlasDisposed is left unchanged.
     */
    public static void disposePixmapAtlas(final PixmapAtlas atlas) {
        if (atlas == null) {
            return;
        }

        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            atlasDisposed = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Debug.print("Disposing Atlas: " + atlas.getName());
                    atlas.dispose();
                    setAtlasDisposed(true);
                }
            });
            while (!atlasDisposed) {
                PlatformService.sleepThread(1);
            }
        } else {
            Debug.print("Disposing Atlas: " + atlas.getName());
            atlas.dispose();
        }
    }

    /**
     * Each atlas disposal has its own try, so a GdxRuntimeException from DEFAULT still lets HUD be
     * disposed. Afterwards the map is emptied and the runtime packer is disposed and dropped.
     */
    public static void disposeAll() {
        try {
            disposePixmapAtlas((PixmapAtlas) atlases.get(Packing.DEFAULT));
        } catch (GdxRuntimeException ex) {
            Debug.print("already Disposed");
        }

        try {
            disposePixmapAtlas((PixmapAtlas) atlases.get(Packing.HUD));
        } catch (GdxRuntimeException ex) {
            Debug.print("already Disposed");
        }

        if (atlases != null) {
            atlases.clear();
        }

        if (runtimePacker != null) {
            runtimePacker.dispose();
        }
        runtimePacker = null;
    }

    /**
     * Finds a region for a path. If packedRegionFlag was set by hasRegion or by the path
     * constructor, only the runtime packer is asked, and the flag is cleared. Otherwise the ".png"
     * is removed and each package is tried in key order, and the first match is returned.
     */
    public static TextureAtlas.AtlasRegion findRegion(String path) {
        if (packages == null) {
            return null;
        }

        // Backslashes become forward slashes, so that Windows-style paths match the stored keys.
        path = path.replace('\\', '/');

        if (packedRegionFlag) {
            packedRegionFlag = false;
            return runtimePacker.findRegion(path);
        } else {
            if (path.contains(".png")) {
                path = path.replace(".png", "");
            }

            Object[] keys = packages.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                TextureAtlas atlas = (TextureAtlas) packages.get((String) keys[i]);
                // Removes the package's folder from the path, because atlas regions are named
                // relative to it. For example, key "Images/ui/menu.atlas" and path
                // "Images/ui/play" give "play". String.replace removes every occurrence of the
                // folder, not only the leading one.
                String temp = path.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), "");
                if (atlas.findRegion(temp) != null) {
                    Debug.print("***Found in package: Bitmap: " + path + ", Package:" + keys[i], (short) 64);
                    return atlas.findRegion(temp);
                }
            }
        }
        return null;
    }

    /**
     * Normalises the name the way loadPackage does, so that both use the same key: "/ui/menu.png"
     * becomes "ui/menu.atlas". When packages is null nothing is disposed. Any exception from
     * removing or disposing is printed and swallowed.
     */
    public static void disposeAtlas(String packageName) {

        if (packageName.endsWith(".png")) {
            packageName = packageName.replace(".png", "");
        }

        if (!packageName.endsWith(".atlas")) {
            packageName += ".atlas";
        }

        if (packageName.startsWith("/")) {
            packageName = packageName.substring(1);
        }

        if (packages == null || packages.containsKey(packageName)) {
            try {
                if (packages != null) {
                    TextureAtlas atlas = (TextureAtlas) packages.remove(packageName);
                    atlas.dispose();
                    Debug.print("***Removed package");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Debug.print("***Package not found: " + packageName, (short) 2);
        }
    }

    /**
     * Loads an atlas file. If its page image was packed at runtime, each region is moved onto the
     * packed page and shrunk by the scene's asset scale. Concurrent calls queue on atlasLoading,
     * because loadAtlas hands its result back through the static currentAtlas.
     */
    public static TextureAtlas loadTextureAtlas(String path) {
        String atlasPath = path;
        // Collapses a doubled slash, so that "a//b.atlas" is looked up as "a/b.atlas".
        if (path.contains("//")) {
            atlasPath = path.replace("//", "/");
        }
        Debug.print("loadTextuerAtlas: " + path);
        while (atlasLoading) {
            PlatformService.sleepThread(2);
        }
        atlasLoading = true;
        TextureAtlas spriteAtlas = loadAtlas(atlasPath);
        // hasRegion sets packedRegionFlag when the packer holds the page, so the findRegion call
        // next returns the packed location of the page.
        if (hasRegion(atlasPath.replace(".atlas", ".png"))) {
            // The atlas page was packed at runtime: remap every region into the packed page
            TextureAtlas.AtlasRegion atlasRegion = findRegion(atlasPath.replace(".atlas", ".png"));
            Array frames = spriteAtlas.getRegions();
            String[] pathComponents = atlasPath.split("/");

            /** Scene name is the parent folder, without the _skeleton suffix
             * **/
            String sceneName = pathComponents[pathComponents.length - 2].replace("_skeleton", "");
            for (int i = 0; i < frames.size; i++) {
                TextureAtlas.AtlasRegion region = (TextureAtlas.AtlasRegion) frames.get(i);
                float assetScale = LowEndDeviceConfigManager.getAssetScale(sceneName);
                // The region's own x and y are passed through Utility.scaledRotateX/Y with zero
                // rotation and the scene scale. They are added to the packed page's corner and
                // rounded up.
                float rPartXOffset = Utility.scaledRotateX(0, 0, region.getRegionX(), region.getRegionY(), 0, assetScale, assetScale);
                float rPartYOffset = Utility.scaledRotateY(0, 0, region.getRegionX(), region.getRegionY(), 0, assetScale, assetScale);
                int rX = (int) Math.ceil(atlasRegion.getRegionX() + rPartXOffset);
                int rY = (int) Math.ceil(+atlasRegion.getRegionY() + rPartYOffset);

                float qq = region.getRegionWidth();
                float eq = region.getRegionHeight();

                // Width and height are scaled by assetScale. Sides of 50 pixels or less get a
                // further factor of min(1, assetScale·0.96/0.5). For example, at scale 0.5 a 40
                // pixel side gives ceil(40·0.5·0.96) = 20, and a 100 pixel side gives 50. At scale
                // 1 the extra factor is 1.
                int x1 = (int) Math.ceil(region.getRegionWidth() * assetScale * ((qq > 50) ? 1 : Math.min(1, ((assetScale * 0.96) / 0.50))));
                int y1 = (int) Math.ceil(region.getRegionHeight() * assetScale * ((eq > 50) ? 1 : Math.min(1, ((assetScale * 0.96) / 0.50))));

                // The texture must be set before setRegion, because the integer setRegion measures
                // its coordinates against the current texture's size.
                region.setTexture(atlasRegion.getTexture());
                region.setRegion((int) rX, (int) rY, x1, y1);
            }
            atlasLoading = false;

            return spriteAtlas;
        } else {
            atlasLoading = false;

            return spriteAtlas;
        }
    }


    /**
     * Returns null when AssetsBundleManager.ensureAssetBundled reports true. Otherwise it builds
     * the TextureAtlas on the render thread, posting and waiting on atlasReady when called from
     * another thread. The atlas is registered in the dispose lists before it is returned.
     */
    public static TextureAtlas loadAtlas(final String path) {
        currentAtlas = null;
        if (AssetsBundleManager.ensureAssetBundled(path)) {
            return null;
        }
        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            atlasReady = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    FileHandle fileHandle = AssetsBundleManager.resolveBundleFile(path);
                    currentAtlas = new TextureAtlas(fileHandle);
                    atlasReady = true;
                }
            });

            while (!atlasReady) {
                PlatformService.sleepThread(1);
            }
        } else {
            FileHandle fileHandle = AssetsBundleManager.resolveBundleFile(path);
            currentAtlas = new TextureAtlas(fileHandle);
        }
        ListsToDisposeLists.addAtlas(currentAtlas);
        return currentAtlas;
    }

    /**
     * Loads a package atlas once under a normalised key. "/ui/menu.png" becomes "ui/menu.atlas". A
     * key already loaded, a bundled asset or a file that does not exist makes it return without
     * loading. The atlas is created on the render thread and registered for disposal.
     */
    public static void loadPackage(String packageName) {
        if (packages == null) {
            packages = new DictionaryKeyValue();
        }

        if (packageName.endsWith(".png")) {
            packageName = packageName.replace(".png", "");
        }

        if (!packageName.endsWith(".atlas")) {
            packageName += ".atlas";
        }

        if (packageName.startsWith("/")) {
            packageName = packageName.substring(1);
        }

        if (packages.containsKey(packageName)) {
            return;
        }

        if (AssetsBundleManager.ensureAssetBundled(packageName)) {
            return;
        }

        if (!LoadResources.exists(packageName)) {
            return;
        }

        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            atlasReady = false;
            final String assetPath = packageName;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    FileHandle fileHandle = AssetsBundleManager.resolveBundleFile(assetPath);
                    // The key written here is the normalised name, so containsKey above finds it
                    // on the next call.
                    packages.put(assetPath, new TextureAtlas(fileHandle));
                    atlasReady = true;
                }
            });

            while (!atlasReady) {
                PlatformService.sleepThread(1);
            }
        } else {
            FileHandle fileHandle = AssetsBundleManager.resolveBundleFile(packageName);
            packages.put(packageName, new TextureAtlas(fileHandle));
        }
        ListsToDisposeLists.addAtlas((TextureAtlas) packages.get(packageName));
    }

    /**
     * Same search as findRegion, but it answers yes or no. When the runtime packer holds the path
     * it also sets packedRegionFlag, so that the next findRegion goes to the packer. Callers
     * therefore pair hasRegion with findRegion. A miss in the packer leaves the flag as it was.
     */
    public static boolean hasRegion(String path) {
        path = path.replace('\\', '/');
        if (!skipPackedLookup && runtimePacker != null && runtimePacker.findRegion(path) != null) {
            packedRegionFlag = true;
            return true;
        } else {
            if (packages == null) {
                return false;
            }
            String temp;
            if (path.contains(".png")) {
                path = path.replace(".png", "");
            }

            Object[] keys = packages.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                TextureAtlas atlas = (TextureAtlas) packages.get((String) keys[i]);
                temp = path.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), "");
                if (atlas.findRegion(temp) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies getFilter to both codes, for minification and magnification. Off the GL thread the
     * change is posted and the caller waits on loaded. When called from the path constructor's
     * runnable it is already on the GL thread and runs directly.
     */
    public void setFilter(final int x, final int y) {
        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            loaded = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setFilter(filterOf(Bitmap.this, x), filterOf(Bitmap.this, y));
                    loaded = true;
                }
            });
            while (!loaded) {
                PlatformService.sleepThread(1);
            }
        } else {
            texture.setFilter(getFilter(x), getFilter(y));
        }
    }

    /**
     * A code of 1 means Repeat, and any other value means ClampToEdge, for each axis.
     */
    public void setWrap(final int i, final int i2) {
        if (Thread.currentThread().getId() != GameGDX.glThreadId) {
            loaded = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setWrap(i == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, i2 == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
                    loaded = true;
                }
            });
            while (!loaded) {
                PlatformService.sleepThread(1);
            }
        } else {
            texture.setWrap(i == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, i2 == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
        }
    }

    /**
     * Uses the whole texture as the region. The bitmap joins the dispose list before the null
     * check, so a null texture throws after registration.
     */
    public Bitmap(Texture texture) throws Exception {
        ListsToDisposeLists.addBitmap(this);
        if (texture == null) {
            throw new Exception("texture2d null");
        }
        this.texture = texture;
        this.sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
        sprite.flip(false, true);
        instanceId = instanceCount++;
    }


    /**
     * The sprite's unscaled size, truncated. Neither scale nor renderBitmap's scale arguments
     * change it.
     */
    public int getWidth() {
        return (int) (sprite.getWidth());
    }


    public int getHeight() {
        return (int) (sprite.getHeight());
    }

    /**
     * Code 1 gives nearest sampling and any other code gives linear sampling. mipMaps chooses
     * between the mipmap and plain variants of these.
     */
    public final Texture.TextureFilter getFilter(int i) {
        if (mipMaps) {
            return i == 1 ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest;
        } else {
            return i == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
        }
    }

    /**
     * Resolves the path and then takes the image, in this order: a package region, a
     * runtime-packer region, or a texture loaded from the file. Afterwards it attaches any
     * localised strings and flips the sprite.
     */
    public Bitmap(String path) {
        ListsToDisposeLists.addBitmap(this);
        String newPath = path.substring(0);
        // First the path as given, then the path with ".png" added. A ".tex" path is looked up as
        // its ".png" form. That last lookup can return null, and then the path is kept unchanged.
        if (locations != null) {
            if (locations.containsKey(newPath)) {
                newPath = (String) locations.get(newPath);
                Debug.print("/*-/*-/*-/-" + path + " found on location " + newPath + ".tex");
            } else if (locations.containsKey(newPath + ".png")) {
                newPath = (String) locations.get(newPath + ".png");
            } else if (newPath.endsWith(".tex")) {
                newPath = (String) locations.get(newPath.replace(".tex", "") + ".png");
            }
        }
        if (newPath != null) {
            path = newPath;
        }
        // Adds ".png" when the path has neither extension, so "ui/button" becomes "ui/button.png".
        // This also makes sure the lastIndexOf(".") used below finds a dot.
        if (!path.endsWith(".png") && !path.endsWith(".tex")) {
            path += ".png";
        }

        if (!path.endsWith(".png") && !path.endsWith(".tex")) {
            path += ".png";
        }

        // A leading "Content/" is removed, and String.replace also removes any later copy of it in
        // the path.
        if (path.startsWith("Content/")) {
            path = path.replace("Content/", "");
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Debug.print("Loading Bitmap..." + path, (short) 64);

        this.path = path;
        path.replace('/', '\\');

        // Paths under "map" and the coin-sprite folder are looked up in the runtime packer, unless
        // skipPackedLookup is set or the path is a ".tex" file.
        if (path.startsWith("map") || path.contains("Images/GameObjects/coinSprites")) {
            packedRegionFlag = !skipPackedLookup && !path.endsWith(".tex");
        } else {
            packedRegionFlag = false;
        }

        final String finalPath = path;
        TextureAtlas.AtlasRegion r;
        //is part of package
        if (sprite == null && (!packedRegionFlag) && (r = findRegion(path)) != null) {
            sprite = new Sprite(r);
            texture = sprite.getTexture();
            fromPackage = true;
        } else {
            // When the asset is bundled, the constructor returns early with no sprite or texture,
            // and it skips the strings, the flip, the id and the packing mode.
            if (AssetsBundleManager.ensureAssetBundled(finalPath)) {
                return;
            }
            if (Thread.currentThread().getId() != GameGDX.glThreadId) {
                if (packedRegionFlag) {
                    TextureAtlas.AtlasRegion rp = runtimePacker.findRegion(finalPath);
                    if (rp != null) {
                        sprite = new Sprite(rp);
                        texture = sprite.getTexture();
                    }
                } else {
                    loaded = false;
                    final Exception[] loadError = new Exception[1];
                    // The texture is created on the render thread. Any exception is stored in
                    // loadError and loaded is set anyway, so the waiting thread wakes and rethrows
                    // the error as a GdxRuntimeException.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileHandle fileHandle = AssetsBundleManager.resolveBundleFile(finalPath);
                                texture = new Texture(fileHandle, Bitmap.pixelFormat(finalPath), false);
                                Bitmap.this.sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                                // Code 2 gives linear, or mipmap linear, filtering and
                                // clamp-to-edge wrapping on both axes.
                                Bitmap.this.setFilter(2, 2);
                                Bitmap.this.setWrap(2, 2);
                                // loaded is set on failure as well, so the waiting thread never
                                // hangs. A failure is passed back and rethrown on the waiting thread.
                                loaded = true;
                            } catch (Exception e) {
                                loadError[0] = e;
                                loaded = true;
                            }
                        }
                    });
                    while (!loaded) {
                        PlatformService.sleepThread(1);
                    }
                    if (loadError[0] != null) {
                        throw new GdxRuntimeException("Failed to load bitmap: " + finalPath, loadError[0]);
                    }
                }
            } else {
                if (packedRegionFlag) {
                    TextureAtlas.AtlasRegion rp = runtimePacker.findRegion(finalPath);
                    if (rp != null) {
                        sprite = new Sprite(rp);
                        texture = sprite.getTexture();
                    }
                } else {
                    FileHandle fileHandle = AssetsBundleManager.resolveBundleFile(finalPath);
                    // Uses chooseFormat, the same format that pixelFormat gives on the other
                    // thread.
                    texture = new Texture(fileHandle, chooseFormat(finalPath), false);
                    sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                    setFilter(2, 2);
                    setWrap(2, 2);
                }
            }
        }
        // Strings are keyed by the path without its extension, so "ui/button.png" is looked up as
        // "ui/button". Each string found is initialised once, here.
        if (StringsOnBitmapManager.stringsOnBitmaps.containsKey(path.substring(0, path.lastIndexOf(".")))) {
            stringsOnBitmap = (StringOnBitmap[]) StringsOnBitmapManager.stringsOnBitmaps.get(path.substring(0, path.lastIndexOf(".")));
            for (int i = 0; i < stringsOnBitmap.length; i++) {
                stringsOnBitmap[i].initialize();
            }
        }
        // The vertical flip applies to this sprite's copy of the region's coordinates. The shared
        // atlas region is left unchanged.
        sprite.flip(false, true);
        instanceId = instanceCount++;
        packingMode = packing;
    }

    /**
     * Draws the pixel bitmap with w and h as its scale factors. The position is truncated to whole
     * pixels first.
     */
    public static void drawRect(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float w, float h, int r, int g, int b, int a) {
        renderBitmap(polygonSpriteBatch, pixel, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    public static void drawRectColored(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float width, float height, ColorRGBA rgba) {
        renderBitmap(polygonSpriteBatch, pixel, (int) x, (int) y, -1, -1, -1, -1, rgba.red, rgba.green, rgba.blue, rgba.alpha, 0, 0, 0, width, height);
    }

    public static void drawRectInt(PolygonSpriteBatch polygonSpriteBatch, int x, int y, int w, int h, int r, int g, int b, int a) {
        renderBitmap(polygonSpriteBatch, pixel, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    public static void clearColorBuffer() {
        Gdx.gl.glClear(16384);
    }

    /**
     * Sets only the clear colour, converting 0 to 255 channels to 0 to 1. Nothing is cleared here.
     */
    public static void clearScreenColor(ColorRGBA rgba) {
        Gdx.gl.glClearColor(rgba.red / 255.0f, rgba.green / 255.0f, rgba.blue / 255.0f, rgba.alpha / 255.0f);
    }

    public static void fillScreen(PolygonSpriteBatch polygonSpriteBatch) {
        drawBitmapTinted(polygonSpriteBatch, pixel, 0, 0, 0, 0, 0, GameManager.screenHeight, GameManager.screenHeight, 0, 0, 0, 255);
    }

    /**
     * Mirrors one corner image into the four corners by scaling it with -1. The origin is at the
     * image's centre, so each mirrored copy stays centred on its corner. Example: at x = 200,
     * width 100 and a 16 pixel corner, left is 142 and right is 242, and the images centre on 150
     * and 250.
     */
    public static void drawSelectionCorners(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float width, float height) {
        float halfWidth = width / 2.0f;
        float left = x - halfWidth - selectionCorner.getWidth() / 2;
        float right = x + halfWidth - selectionCorner.getWidth() / 2;
        float halfHeight = height / 2.0f;
        float top = y - halfHeight - selectionCorner.getHeight() / 2;
        float bottom = y + halfHeight - selectionCorner.getHeight() / 2;
        // One corner image, mirrored into each corner
        renderBitmap(polygonSpriteBatch, selectionCorner, left, top, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, 1);
        renderBitmap(polygonSpriteBatch, selectionCorner, left, bottom, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, -1);
        renderBitmap(polygonSpriteBatch, selectionCorner, right, top, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, 1);
        renderBitmap(polygonSpriteBatch, selectionCorner, right, bottom, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, -1);
    }

    /**
     * array holds x, y pairs for i points, shifted by m1, n1. It draws the i - 1 edges in order,
     * then a closing edge from the last point to the first. For i = 4, the loop draws edges 0–1,
     * 1–2 and 2–3, then 3–0. With i of 0 or less nothing is drawn.
     */
    public static void drawPolyline(PolygonSpriteBatch polygonSpriteBatch, float[] array, int thickness, int i, int a, int b, int c, int d, float m1, float n1) {
        int i2;
        if (i > 0) {
            for (int i3 = 0; i3 < ((i * 2) - 2); i3 = i2) {
                float f5 = array[i3] + m1;
                float f6 = array[i3 + 1] + n1;
                i2 = i3 + 2;
                float f7 = array[i2] + m1;
                int i4 = i3 + 3;
                drawLine(polygonSpriteBatch, f5, f6, f7, array[i4] + n1, thickness, a, b, c, d);
            }
            drawLine(polygonSpriteBatch, array[(i * 2) - 2] + m1, array[(i * 2) - 1] + n1, array[0] + m1, array[1] + n1, thickness, a, b, c, d);
        }
    }

    public static void drawSegment(PolygonSpriteBatch polygonSpriteBatch, float x1, float y1, float x2, float y2, Point camera, int r, int g, int b) {
        // x2 is added to x1 to make an end point that has not been turned. Utility.rotatePointX/Y
        // then move that point using y2. Both ends are shifted by the camera and drawn 4 pixels
        // thick and fully opaque.
        float x = Utility.rotatePointX(x1, y1, x1 + x2, y1, y2);
        float y = Utility.rotatePointY(x1, y1, x1 + x2, y1, y2);
        float ox = camera.x;
        float oy = camera.y;
        drawLine(polygonSpriteBatch, x1 - ox, y1 - oy, x - ox, y - oy, 4, r, g, b, 255);
    }

    /**
     * Draws the pixel bitmap stretched to the segment's length and the stroke thickness, about
     * origin 0,0, so the stroke grows to one side of the line. The angle is stored negated, and
     * renderBitmap negates it again. Example: from (0,0) to (3,4) the length is 5 and the angle is
     * -53.13 degrees.
     */
    public static void drawLine(PolygonSpriteBatch polygonSpriteBatch, float x1, float y1, float x2, float y2, int strokeThickness, int r, int g, int b, int a) {
        double m1 = y2 - y1;
        double m2 = x2 - x1;
        float angle = (float) (-(Math.atan2(m1, m2) * 180.0d) / 3.141592653589793d);
        float rh = (float) Math.sqrt(Math.pow(x2 - x1, 2.0d) + Math.pow(y2 - y1, 2.0d));
        renderBitmap(polygonSpriteBatch, pixel, (int) x1, (int) y1, -1, -1, -1, -1, r, g, b, a, 0, 0, angle, rh, strokeThickness);
    }

    /**
     * Same as drawLine after the camera position is subtracted from both ends. The start point is
     * truncated to whole pixels.
     */
    public static void drawLineRelative(PolygonSpriteBatch polygonSpriteBatch, float x1, float y1, float x2, float y2, int strokeThickness, int r, int g, int b, int a, Point camera) {
        float m1 = x1 - camera.x;
        float y = y1 - camera.y;
        double m3 = y2 - camera.y;
        double dx = (x2 - camera.x) - m1;
        float angle = (float) (-(Math.atan2(m3 - y, dx) * 180.0d) / 3.141592653589793d);

        renderBitmap(polygonSpriteBatch, pixel, (int) m1, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, angle, (float) Math.sqrt(Math.pow(dx, 2.0d) + Math.pow(m3 - y, 2.0d)), strokeThickness);
    }

    /**
     * Outlines the rectangle at (i, i2) of size i3 by i4 as a closed four-point polyline. i5 to i8
     * are the colour and i9 is the thickness.
     */
    public static void drawQuad(PolygonSpriteBatch polygonSpriteBatch, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
        float f5 = i;
        float f6 = i2;
        float f7 = i + i3;
        float f8 = i2 + i4;
        drawPolyline(polygonSpriteBatch, new float[]{f5, f6, f7, f6, f7, f8, f5, f8}, i9, 4, i5, i6, i7, i8, 0, 0);
    }

    public static void drawQuadAt(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float w, float h, int r, int g, int b, int a, int thickness) {
        drawQuad(polygonSpriteBatch, (int) x, (int) y, (int) w, (int) h, r, g, b, a, thickness);
    }

    /**
     * Joins the first i vertices in order and closes the shape back to vertex 0. With i of 0 or
     * less nothing is drawn.
     */
    public static void drawPolygon(PolygonSpriteBatch polygonSpriteBatch, Vector2[] vertices, int strokeThickness, int i, int r, int g, int b, int a) {
        if (i > 0) {
            for (int i2 = 0; i2 < i - 1; i2++) {
                Vector2 currentVector = vertices[i2];
                float f5 = currentVector.x;
                float f6 = currentVector.y;
                Vector2 nextVector = vertices[i2 + 1];
                drawLine(polygonSpriteBatch, f5, f6, nextVector.x, nextVector.y, strokeThickness, r, g, b, a);
            }
            Vector2 lastVector = vertices[i - 1];
            float f8 = lastVector.x;
            float f9 = lastVector.y;
            Vector2 firstVector = vertices[0];
            drawLine(polygonSpriteBatch, f8, f9, firstVector.x, firstVector.y, strokeThickness, r, g, b, a);
        }
    }

    /**
     * i is the line thickness and i2 is how many points to join. The edge from the last point back
     * to the first is drawn only when closed is true.
     */
    public static void drawPolygonPoints(PolygonSpriteBatch polygonSpriteBatch, Point[] array, int i, int i2, int r, int g, int b, int a, float offX, float offY, boolean closed) {
        if (i2 > 0) {
            for (int j = 0; j < i2 - 1; j++) {
                float f5 = array[j].x + offX;
                float f6 = array[j].y + offY;
                float f7 = array[j + 1].x + offX;
                float f8 = array[j + 1].y + offY;
                drawLine(polygonSpriteBatch, f5, f6, f7, f8, i, r, g, b, a);
            }
            if (closed) {
                float f5 = array[i2 - 1].x + offX;
                float f6 = array[i2 - 1].y + offY;
                float f7 = array[0].x + offX;
                float f8 = array[0].y + offY;
                drawLine(polygonSpriteBatch, f5, f6, f7, f8, i, r, g, b, a);
            }
        }
    }

    /**
     * Places segments points on the circle, starting at angle 0 (x + radius) and stepping by a
     * full turn divided by segments. They are shifted by the camera and joined as a closed
     * polygon. With 4 segments the points are at 0, 90, 180 and 270 degrees. With 0 segments
     * nothing is drawn.
     */
    public static void drawCircle(PolygonSpriteBatch polygonSpriteBatch, Point point, float radius, int strokeThickness, int segments, int r, int g, int b, int a, Point camera) {
        Vector2[] p = new Vector2[segments];
        double num = 6.283185307179586d / segments;
        double d2 = 0.0d;
        for (int i = 0; i < segments; i++) {
            p[i] = new Vector2((float) Math.cos(d2) * radius + point.x - camera.x, (float) Math.sin(d2) * radius + point.y - camera.y);
            d2 += num;
        }
        drawPolygon(polygonSpriteBatch, p, strokeThickness, segments, r, g, b, a);
    }

    /**
     * Same as drawCircle, centred on a vector, with no camera shift.
     */
    public static void drawCircleVector(PolygonSpriteBatch polygonSpriteBatch, Vector2 center, float radius, int strokeThickness, int segments, int r, int g, int b, int a) {
        Vector2[] p = new Vector2[segments];
        double num = 6.283185307179586d / segments;
        double d2 = 0.0d;
        for (int i = 0; i < segments; i++) {
            p[i] = new Vector2((float) Math.cos(d2) * radius + center.x, (float) Math.sin(d2) * radius + center.y);
            d2 += num;
        }
        drawPolygon(polygonSpriteBatch, p, strokeThickness, segments, r, g, b, a);
    }

    /**
     * Single path for drawing a bitmap. An active shader draws it instead. Otherwise the tint is
     * set and either a source rectangle or the whole sprite is drawn. After a whole-bitmap draw,
     * the debug outline, fill statistics and strings-on-bitmap follow. A null batch draws nothing,
     * but in debug mode it queues the vertices for DebugScreenDisplay.
     */
    public static void renderBitmap(PolygonSpriteBatch polygonSpriteBatch, Bitmap tempBitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight, int r, int g, int b, int a, float originX, float originY, float rotation, float scaleX, float scaleY) {

        /* An active skeleton shader takes over the drawing */
        RIShader rishader = RIShader.current;
        // The shader receives no source rectangle and no origin. Only position, rotation, scale
        // and colour reach it.
        if (rishader != null && rishader.isActive()) {
            rishader.drawBitmap(polygonSpriteBatch, tempBitmap, x, y, rotation, scaleX, scaleY, r, g, b, a);
            return;
        }
        // A hidden bitmap returns here, before its strings, so they are not drawn either.
        if (!Game.alwaysDrawBitmaps && tempBitmap.stringsOnBitmap != null && tempBitmap.stringsOnBitmap[0].hideBitmap) {
            return;
        }
        final float inverseRot = -rotation;

        // Tint color
        tintColor.r = r / 255.0f;
        tintColor.g = g / 255.0f;
        tintColor.b = b / 255.0f;
        tintColor.a = a / 255.0f;


        // Partial Render
        if (srcX != -1 || srcY != -1 || srcWidth != -1 || srcHeight != -1) {
            // The flips are cleared for a moment so that getRegionX/Y read the unflipped top-left
            // corner, and restored afterwards. Example: for a region at (64,128), a source of
            // (10,5,32,16) gives the scratch region (74,133,32,16).
            boolean originalFlipX = tempBitmap.sprite.isFlipX();
            boolean originalFlipY = tempBitmap.sprite.isFlipY();

            tempBitmap.sprite.setFlip(false, false);
            tempSprite.setTexture(tempBitmap.texture);
            tempSprite.setRegion((int) (srcX + tempBitmap.sprite.getRegionX()), (int) (srcY + tempBitmap.sprite.getRegionY()), (int) (srcWidth), (int) (srcHeight));
            // setRegion does not resize the sprite, so the size is set here. Math.abs keeps the
            // size positive when a negative width or height is passed.
            tempSprite.setSize(Math.abs(srcWidth), Math.abs(srcHeight));
            tempSprite.flip(false, true);
            tempBitmap.sprite.setFlip(originalFlipX, originalFlipY);

            // Render Common Props
            tempSprite.setColor(tintColor);
            tempSprite.setPosition(x, y);

            // Each setter is called only on a change, because Sprite setters mark the vertices for
            // recomputation. When bitmap.scale is not 1, the product never equals the stored
            // scale, so setScale runs on every draw.
            if (tempSprite.getOriginX() != originX || tempSprite.getOriginY() != originY) {
                tempSprite.setOrigin(originX, originY);
            }
            if (tempSprite.getRotation() != inverseRot) {
                tempSprite.setRotation(inverseRot);
            }
            if (tempSprite.getScaleX() != scaleX || tempSprite.getScaleY() != scaleY || tempBitmap.scale != 1) {
                tempSprite.setScale(scaleX * tempBitmap.scale, tempBitmap.scale * scaleY);
            }

            if (polygonSpriteBatch == null) {
                if (Debug.debugMode) {
                    DebugScreenDisplay.debugDrawables.add(new DebugDrawable(tempSprite.getTexture(), tempSprite.getVertices()));
                }
            } else {
                tempSprite.draw(polygonSpriteBatch);
            }
            // A partial draw stops here, so the outline, fill statistics and strings below apply
            // only to whole-bitmap draws.
            return;

        } else { // Global Render
            // Render Common Props
            tempBitmap.sprite.setColor(tintColor);
            tempBitmap.sprite.setPosition(x, y);

            if (tempBitmap.sprite.getOriginX() != originX || tempBitmap.sprite.getOriginY() != originY) {
                tempBitmap.sprite.setOrigin(originX, originY);
            }
            if (tempBitmap.sprite.getRotation() != inverseRot) {
                tempBitmap.sprite.setRotation(inverseRot);
            }
            if (tempBitmap.sprite.getScaleX() != scaleX || tempBitmap.sprite.getScaleY() != scaleY || tempBitmap.scale != 1) {
                tempBitmap.sprite.setScale(scaleX * tempBitmap.scale, tempBitmap.scale * scaleY);
            }

            if (polygonSpriteBatch == null) {
                if (Debug.debugMode) {
                    DebugScreenDisplay.debugDrawables.add(new DebugDrawable(tempBitmap.sprite.getTexture(), tempBitmap.sprite.getVertices()));
                }
            } else {
                tempBitmap.sprite.draw(polygonSpriteBatch);
            }
        }

        /** Note : This code block draws outlines polygon **/
        if (debugDraw && (polygonSpriteBatch != null) && !(tempBitmap.path.contains("pixel.png")) && !(tempBitmap.path.contains("font"))) {
            debugDraw = false;

            // A Sprite's vertex array holds 5 floats per corner, namely x, y, colour, u and v.
            // Indices 0,1, 5,6, 10,11 and 15,16 are therefore its four corner positions.
            float[] k = tempBitmap.sprite.getVertices();
            if (srcX != -1 || srcY != -1 || srcWidth != -1 || srcHeight != -1) {
                k = tempSprite.getVertices();
            }

            // Keeps the outline about one screen pixel wide: zoom 0.5 gives 2 and zoom 2 gives 1,
            // while zoom 4 rounds to 0.
            int line_width = Math.round(1f / GameManager.camera.getZoom());
            float[] pointArray = {k[0], k[1], k[5],
                    k[6], k[10], k[11], k[15], k[16]};
            drawPolyline(polygonSpriteBatch, pointArray, line_width, 4,
                    226, 70, 226, 255, 0, 0);
            if (tempBitmap.path != null) {
                drawTextColoredScaled(polygonSpriteBatch, debugCounter++ + ": " + tempBitmap.path, x, y, 0, 0, 255, 255, 0.5f);
            }

            debugDraw = true;
        }

        if (DebugScreenDisplay.showPixelStats && polygonSpriteBatch != null) {
            if (srcX == -1 && srcY == -1 && srcWidth == -1 && srcHeight == -1) {
                // A whole draw adds its scaled area: a 100 by 50 bitmap at scale 2 by 2 adds
                // 20000. The texture count adds the unscaled area every time.
                GameGDX.pixelFillCount += (tempBitmap.getWidth() * scaleX * tempBitmap.getHeight() * scaleY);
            } else {
                GameGDX.pixelFillCount += (srcWidth * srcHeight);
            }
            GameGDX.textureFillCount += tempBitmap.getWidth() * tempBitmap.getHeight();
        }


        // Each string is drawn at the bitmap's position and scale, over the image.
        if (tempBitmap.stringsOnBitmap != null) {
            for (int i = 0; i < tempBitmap.stringsOnBitmap.length; i++) {
                tempBitmap.stringsOnBitmap[i].draw(polygonSpriteBatch, tempBitmap, x, y, scaleX, scaleY);
            }
        }
    }

    public static Pixmap.Format pixelFormat(String path) {
        return chooseFormat(path);
    }

    /**
     * Whole bitmap, untinted and fully opaque.
     */
    public static void drawBitmapPlain(PolygonSpriteBatch polygonSpriteBatch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        renderBitmap(polygonSpriteBatch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY);
    }

    /**
     * Draws through drawTexturedMesh at (a6, b6), with b7 as the rotation, c7 and d7 as the scale,
     * and the origin at 0,0.
     */
    public static void drawMesh(PolygonSpriteBatch polygonSpriteBatch, float[] renderVertices, float a6, float b6, float a7, float b7, float c7, float d7, short[] indices, Bitmap tempBitmap, int r, int g, int b, int a) {

        drawTexturedMesh(polygonSpriteBatch, renderVertices, a6, b6, b7, c7, d7, 0, 0, indices, tempBitmap, r, g, b, a);

        /** Note : This Code Block Draws Outlines Mesh Polygon **/
        if (debugDraw && (polygonSpriteBatch != null) && !(tempBitmap.path.contains("pixel.png"))) {
            debugDraw = false;

            int line_width = Math.round(1f / GameManager.camera.getZoom());
            // The debug box uses the untransformed vertices shifted by (a6, b6), with no rotation
            // or scale. The first vertex seeds the bounds, so the scans start at the second
            // vertex's x (index 5) and y (index 6).
            float minX = renderVertices[0], maxX = renderVertices[0], minY = renderVertices[1], maxY = renderVertices[1];
            int vertexStride = 5; //Mesh vertex has five properties (x,y,color,tx,ty)

            for (int number = 5; number < renderVertices.length; number += vertexStride) {
                if (renderVertices[number] < minX) {
                    minX = renderVertices[number];
                }
                if (renderVertices[number] > maxX) {
                    maxX = renderVertices[number];
                }
            }

            for (int number = 6; number < renderVertices.length; number += vertexStride) {
                if (renderVertices[number] < minY) {
                    minY = renderVertices[number];
                }
                if (renderVertices[number] > maxY) {
                    maxY = renderVertices[number];
                }
            }
            minX += a6;
            maxX += a6;
            minY += b6;
            maxY += b6;

            float[] pointArray = {minX, minY, maxX, minY,
                    maxX, maxY, minX, maxY};
            drawPolyline(polygonSpriteBatch, pointArray, line_width, 4,
                    226, 70, 226, 255, 0, 0);
            drawTextColoredScaled(polygonSpriteBatch, debugCounter++ + ": " + tempBitmap.path, a6, b6, 0, 0, 255, 255, 0.5f);

            debugDraw = true;
        }
    }

    /**
     * Same as drawMesh, except that offsetX and offsetY are the origin for rotation and scale.
     */
    public static void drawMeshOffset(PolygonSpriteBatch z, float[] renderVertices, float a6, float b6, float a7, float b7, float c7, float d7, short[] indices, Bitmap tempBitmap, int r, int g, int b, int a, float offsetX, float offsetY) {

        drawTexturedMesh(z, renderVertices, a6, b6, b7, c7, d7, offsetX, offsetY, indices, tempBitmap, r, g, b, a);

        /** Note : This Code Block Draws Outlines Mesh Polygon **/
        if (debugDraw && (z != null) && !(tempBitmap.path.contains("pixel.png"))) {
            debugDraw = false;

            int line_width = Math.round(1f / GameManager.camera.getZoom());
            float minX = renderVertices[0], maxX = renderVertices[0], minY = renderVertices[1], maxY = renderVertices[1];
            int vertexStride = 5; //Mesh vertex has five properties (x,y,color,tx,ty)

            for (int number = 5; number < renderVertices.length; number += vertexStride) {
                if (renderVertices[number] < minX) {
                    minX = renderVertices[number];
                }
                if (renderVertices[number] > maxX) {
                    maxX = renderVertices[number];
                }
            }

            for (int number = 6; number < renderVertices.length; number += vertexStride) {
                if (renderVertices[number] < minY) {
                    minY = renderVertices[number];
                }
                if (renderVertices[number] > maxY) {
                    maxY = renderVertices[number];
                }
            }
            minX += a6;
            maxX += a6;
            minY += b6;
            maxY += b6;

            float[] pointArray = {minX, minY, maxX, minY,
                    maxX, maxY, minX, maxY};
            drawPolyline(z, pointArray, line_width, 4,
                    226, 70, 226, 255, 0, 0);
            drawTextColoredScaled(z, debugCounter++ + ": " + tempBitmap.path, a6, b6, 0, 0, 255, 255, 0.5f);

            debugDraw = true;
        }
    }

    /**
     * Shared output buffer for drawTexturedMesh. It grows to fit the largest mesh seen and never
     * shrinks. Its 500 starting floats hold 100 vertices.
     */
    public static float[] meshBuffer = new float[500];
    /**
     * Scratch colour for unpacking and tinting each vertex colour.
     */
    public static final Color meshColor = new Color();

    /**
     * Draws a mesh of the bitmap's texture. Vertices hold x, y, packed colour, u, v, with u and v
     * running 0 to 1 across the bitmap. Each vertex is scaled and rotated (degrees) about the
     * origin, then moved by x, y, and its colour is multiplied by the tint (0 to 255 per channel).
     */
    public static void drawTexturedMesh(PolygonSpriteBatch polygonSpriteBatch, float[] vertices, float x, float y, float rotation, float scaleX, float scaleY, float originX, float originY, short[] indices, Bitmap bitmap, int r, int g, int b, int a) {
        // With a null batch nothing is drawn, and there is no debug fallback as renderBitmap has.
        if (polygonSpriteBatch == null) {
            return;
        }
        if (meshBuffer.length < vertices.length) {
            meshBuffer = new float[vertices.length];
        }
        Sprite region = bitmap.sprite;
        // The mesh's 0 to 1 texture coordinates are mapped into the sprite's region. Because
        // sprites are flipped, v is greater than v2 and dv is negative. Example: a region spanning
        // 0.25 to 0.5 gives v = 0.5 and dv = -0.25, so a vertex v of 1 samples 0.25.
        float u = region.getU(), v = region.getV(), du = region.getU2() - u, dv = region.getV2() - v;
        // Stops before any trailing group of fewer than five floats, so an incomplete vertex is
        // ignored.
        for (int i = 0; i + 4 < vertices.length; i += 5) {
            meshBuffer[i] = x + Utility.scaledRotateX(originX, originY, vertices[i], vertices[i + 1], rotation, scaleX, scaleY);
            meshBuffer[i + 1] = y + Utility.scaledRotateY(originX, originY, vertices[i], vertices[i + 1], rotation, scaleX, scaleY);
            // Unpacks the vertex's packed colour, multiplies it by the tint (0 to 255 channels
            // divided by 255), and packs it again.
            Color.abgr8888ToColor(meshColor, vertices[i + 2]);
            meshBuffer[i + 2] = meshColor.mul(r / 255f, g / 255f, b / 255f, a / 255f).toFloatBits();
            meshBuffer[i + 3] = u + vertices[i + 3] * du;
            meshBuffer[i + 4] = v + vertices[i + 4] * dv;
        }
        // Reads vertices.length floats from the start of the buffer. Any longer tail left from an
        // earlier mesh is not drawn.
        polygonSpriteBatch.draw(bitmap.texture, meshBuffer, 0, vertices.length, indices, 0, indices.length);
    }

    /**
     * A 5 by 5 opaque red square, with its top-left corner at the point truncated to whole pixels.
     */
    public static void drawDot(PolygonSpriteBatch polygonSpriteBatch, float x, float y) {
        drawRectInt(polygonSpriteBatch, (int) x, (int) y, 5, 5, 255, 0, 0, 255);
    }

    /**
     * Point shifted by the camera before the dot is drawn.
     */
    public static void drawDotBetween(PolygonSpriteBatch z, Point position, Point camera) {
        drawDot(z, position.x - camera.x, position.y - camera.y);
    }

    public static void drawDotAt(PolygonSpriteBatch z, Point position) {
        drawDot(z, position.x, position.y);
    }

    public static void drawDotRelative(PolygonSpriteBatch z, float x, float y, Point camera) {
        drawDot(z, x - camera.x, y - camera.y);
    }

    public static void drawColoredDot(PolygonSpriteBatch z, float x, float y, ColorRGBA color) {
        drawRectInt(z, (int) x, (int) y, 5, 5, color.red, color.green, color.blue, color.alpha);
    }

    /**
     * The camera position is subtracted and a 5 by 5 square is drawn in the given colour.
     */
    public static void drawColoredDotRelative(PolygonSpriteBatch z, float x, float y, Point camera, ColorRGBA color) {
        drawRect(z, (int) x - camera.x, (int) y - camera.y, 5.0f, 5.0f, color.red, color.green, color.blue, color.alpha);
    }

    /**
     * Adds the frame's own offset, truncates to whole pixels, and draws untinted with the given
     * alpha.
     */
    public static void drawFrame(PolygonSpriteBatch polygonSpriteBatch, SpriteFrame spriteFrame, float x, float y, int alpha) {
        renderBitmap(polygonSpriteBatch, spriteFrame.image, (int) (x + spriteFrame.offsetX), (int) (y + spriteFrame.offsetY), -1, -1, -1, -1, 255, 255, 255, alpha, 0, 0, 0, 1, 1);
    }

    /**
     * The frame offset is scaled and turned by the same rotation as the image, so that it stays in
     * place around the anchor while rotating. Only the position is truncated.
     */
    public static void drawFrameRotated(PolygonSpriteBatch z, SpriteFrame frame, float x, float y, float originX, float originY, float scaleX, float scaleY, float rotation) {
        renderBitmap(z, frame.image, (int) (x + frame.offsetX * scaleX * Utility.cosDegrees(rotation) + frame.offsetY * scaleY * Utility.sinDegrees(rotation)), (int) (y - frame.offsetX * scaleX * Utility.sinDegrees(rotation) + frame.offsetY * scaleY * Utility.cosDegrees(rotation)), -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY);
    }

    /**
     * Adds the frame offset, subtracts the camera, truncates, and draws at unit scale.
     */
    public static void drawFrameAt(PolygonSpriteBatch spriteBatch, SpriteFrame spriteFrame, float x, float y, Point position) {
        renderBitmap(spriteBatch, spriteFrame.image, (int) ((x + spriteFrame.offsetX) - position.x), (int) ((y + spriteFrame.offsetY) - position.y), -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    /**
     * The frame offset is scaled before it is added, and the camera is subtracted.
     */
    public static void drawFrameScaledRelative(PolygonSpriteBatch spriteBatch, SpriteFrame spriteFrame, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, Point position) {
        renderBitmap(spriteBatch, spriteFrame.image, (int) ((x + (spriteFrame.offsetX * scaleX)) - position.x), (int) ((y + (spriteFrame.offsetY * scaleY)) - position.y), -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY);
    }

    /**
     * Like drawFrameScaledRelative, but the source rectangle is passed through for a partial draw.
     */
    public static void drawFrameTinted(PolygonSpriteBatch spriteBatch, SpriteFrame spriteFrame, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY, float rotation, float scaleX, float scaleY, Point position) {
        renderBitmap(spriteBatch, spriteFrame.image, (int) ((x + (spriteFrame.offsetX * scaleX)) - position.x), (int) ((y + (spriteFrame.offsetY * scaleY)) - position.y), srcX, srcY, srcWidth, srcHeight, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapCopy(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        renderBitmap(spriteBatch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY);
    }

    /**
     * Truncates the position to whole pixels before drawing, whereas drawBitmapCopy does not.
     */
    public static void drawBitmapRotated(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        renderBitmap(spriteBatch, bitmap, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY);
    }

    /**
     * Truncates the position and applies a 0 to 255 tint.
     */
    public static void drawBitmapTinted(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, int r, int g, int b, int a) {
        renderBitmap(spriteBatch, bitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, originX, originY, rotation, scaleX, scaleY);
    }

    /**
     * Uniform scale about the top-left origin, with no rotation.
     */
    public static void drawBitmapScaled(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float scale) {
        renderBitmap(spriteBatch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0f, 0f, 0f, scale, scale);
    }

    /**
     * The camera position is subtracted, and a source rectangle of -1 values draws the whole
     * bitmap.
     */
    public static void drawBitmapRelative(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY, float rotation, float scaleX, float scaleY, Point position) {
        renderBitmap(spriteBatch, bitmap, (int) (x - position.x), (int) (y - position.y), srcX, srcY, srcWidth, srcHeight, 255, 255, 255, 255, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapRelativeTinted(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY, float rotation, float scaleX, float scaleY, Point position, int r, int g, int b, int a) {
        renderBitmap(spriteBatch, bitmap, (int) (x - position.x), (int) (y - position.y), srcX, srcY, srcWidth, srcHeight, r, g, b, a, originX, originY, rotation, scaleX, scaleY);
    }

    /**
     * The origin is set to the bitmap's centre, using integer halves. That moves only the pivot
     * for rotation and scale, and x and y remain the sprite's corner.
     */
    public static void drawBitmapCentered(PolygonSpriteBatch z, Bitmap tempBitmap, float l0, float r0, int s0) {
        drawBitmapAlpha(z, tempBitmap, l0, r0, tempBitmap.getWidth() / 2, tempBitmap.getHeight() / 2, 0.0f, 1.0f, 1.0f, s0);
    }

    /**
     * Same pivot at the centre, with rotation and scale, and always fully opaque.
     */
    public static void drawBitmapCenteredAt(PolygonSpriteBatch z, Bitmap tempBitmap, float l0, float r0, float rotation, float scaleX, float scaleY, Point quadVertices) {
        drawBitmapAlpha(z, tempBitmap, l0, r0, tempBitmap.getWidth() / 2, tempBitmap.getHeight() / 2, rotation, scaleX, scaleY, 255.0f);
    }

    /**
     * The alpha is truncated to an integer from 0 to 255 before tinting.
     */
    public static void drawBitmapAlpha(PolygonSpriteBatch polygonSpriteBatch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY, float alpha) {
        renderBitmap(polygonSpriteBatch, bitmap, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, (int) alpha, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmapInt(PolygonSpriteBatch polygonSpriteBatch, Bitmap bitmap, int x, int y, int r, int g, int b, int a) {
        renderBitmap(polygonSpriteBatch, bitmap, (float) x, (float) y, -1f, -1f, -1f, -1f, r, g, b, a, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapAt(PolygonSpriteBatch z, Bitmap bitmap, float x, float y) {
        renderBitmap(z, bitmap, x, y, -1f, -1f, -1f, -1f, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    /**
     * Puts the shared font back to its plain state, white at scale 1, before a view draws its text.
     */
    public static void resetFont() {
        font.font.setColor(Color.WHITE);
        font.font.getData().setScale(1);
    }

    public static int getFontHeight() {
        return font.getHeight();
    }

    public static int getStringWidth(String text) {
        return font.getStringWidth(text);
    }

    /**
     * Default text colour is opaque red, and the position is truncated.
     */
    public static void drawText(PolygonSpriteBatch polygonSpriteBatch, String text, float x, float y) {
        drawTextInt(polygonSpriteBatch, text, (int) x, (int) y, 255, 0, 0, 255);
    }

    /**
     * Scaled text, also opaque red by default.
     */
    public static void drawTextScaled(PolygonSpriteBatch polygonSpriteBatch, String text, float x, float y, float scale) {
        font.drawStringScaled(text, polygonSpriteBatch, x, y, 255, 0, 0, 255, scale);
    }

    public static void drawTextColored(PolygonSpriteBatch polygonSpriteBatch, String text, float x, float y, int r, int g, int b, int a) {
        font.drawString(text, polygonSpriteBatch, (int) x, (int) y, r, g, b, a);
    }

    /**
     * a, b, c and d are the red, green, blue and alpha channels, from 0 to 255.
     */
    public static void drawTextColoredScaled(PolygonSpriteBatch polygonSpriteBatch, String text, float x, float y, int a, int b, int c, int d, float scale) {
        font.drawStringScaled(text, polygonSpriteBatch, x, y, a, b, c, d, scale);
    }

    public static void drawTextInt(PolygonSpriteBatch polygonSpriteBatch, String text, int x, int y, int r, int g, int b, int a) {
        font.drawString(text, polygonSpriteBatch, x, y, r, g, b, a);
    }

    /**
     * Lays text out inside a box through GameFont.drawStringBox. All settings are passed
     * unchanged.
     */
    public static void drawTextBox(PolygonSpriteBatch polygonSpriteBatch, String text, float width, float height, int align, int justify, int spacing, int lineSpacing, float x, float y, float targetWidth, float targetHeight) {
        font.drawStringBox(text, polygonSpriteBatch, width, height, align, justify, spacing, lineSpacing, x, y, targetWidth, targetHeight);
    }

    public static void drawTextWithColor(PolygonSpriteBatch z, String text, float l0, float r0, ColorRGBA color) {
        drawTextInt(z, text, (int) l0, (int) r0, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawTextWithColorScaled(PolygonSpriteBatch z, String text, float l0, float r0, ColorRGBA color, float scale) {
        drawTextColoredScaled(z, text, (int) l0, (int) r0, color.red, color.green, color.blue, color.alpha, scale);
    }

    /**
     * Subtracts the point's position and draws in opaque red.
     */
    public static void drawTextRelative(PolygonSpriteBatch z, String text, float w1, float h1, Point quadVertices) {
        drawTextColored(z, text, (int) w1 - quadVertices.x, (int) h1 - quadVertices.y, 255, 0, 0, 255);
    }

    /**
     * Text at the point shifted by the camera, in the default red.
     */
    public static void drawTextBetween(PolygonSpriteBatch polygonSpriteBatch, String text, Point position, Point camera) {
        drawText(polygonSpriteBatch, text, position.x - camera.x, position.y - camera.y);
    }

    public static void drawTextBetweenScaled(PolygonSpriteBatch polygonSpriteBatch, String text, Point position, Point camera, float scale) {
        drawTextScaled(polygonSpriteBatch, text, position.x - camera.x, position.y - camera.y, scale);
    }

    /**
     * Overload that takes every argument and calls renderBitmap directly.
     */
    public static void drawBitmap(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight, int r, int g, int b, int a, float originX, float originY, float rotation, float scaleX, float scaleY) {
        renderBitmap(spriteBatch, bitmap, x, y, srcX, srcY, srcWidth, srcHeight, r, g, b, a, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmap(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float originX, float originY, float rotation, float scaleX, float scaleY) {
        drawBitmapPlain(spriteBatch, bitmap, x, y, originX, originY, rotation, scaleX, scaleY);
    }

    public static void drawBitmap(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y) {
        drawBitmapAt(spriteBatch, bitmap, x, y);
    }

    /**
     * Same as drawBitmapRelative.
     */
    public static void drawScaledRotated(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY, float rotation, float scaleX, float scaleY, Point position) {
        drawBitmapRelative(spriteBatch, bitmap, x, y, srcX, srcY, srcWidth, srcHeight, originX, originY, rotation, scaleX, scaleY, position);
    }

    public static void drawStretched(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY, float rotation, float scaleX, float scaleY, Point position) {
        drawBitmapRelative(spriteBatch, bitmap, x, y, srcX, srcY, srcWidth, srcHeight, originX, originY, rotation, scaleX, scaleY, position);
    }

    public static void drawFrameWithAlpha(PolygonSpriteBatch spriteBatch, SpriteFrame spriteFrame, float x, float y, int alpha) {
        drawFrame(spriteBatch, spriteFrame, x, y, alpha);
    }

    public static void drawImage(PolygonSpriteBatch spriteBatch, SpriteFrame spriteFrame, float x, float y, Point position) {
        drawFrameAt(spriteBatch, spriteFrame, x, y, position);
    }

    public static void drawLine(PolygonSpriteBatch spriteBatch, float x1, float y1, float x2, float y2, int strokeThickness, int r, int g, int b, int a, Point camera) {
        drawLineRelative(spriteBatch, x1, y1, x2, y2, strokeThickness, r, g, b, a, camera);
    }

    public static void drawCircleAt(PolygonSpriteBatch spriteBatch, Vector2 center, float radius, int strokeThickness, int segments, int r, int g, int b, int a) {
        drawCircleVector(spriteBatch, center, radius, strokeThickness, segments, r, g, b, a);
    }

    public static void drawPoint(PolygonSpriteBatch spriteBatch, float x, float y) {
        drawDot(spriteBatch, x, y);
    }

    /**
     * A cross of two 40 pixel lines centred on the point.
     */
    public static void drawCrosshair(PolygonSpriteBatch spriteBatch, float x, float y) {
        drawLine(spriteBatch, x - 20, y, x + 20, y, 2, 255, 0, 0, 255);
        drawLine(spriteBatch, x, y - 20, x, y + 20, 2, 255, 0, 0, 255);
    }

    /**
     * Outline of the rectangle with the given line thickness.
     */
    public static void drawRectFloat(PolygonSpriteBatch spriteBatch, float x, float y, float w, float h, int r, int g, int b, int a, int thickness) {
        drawQuadAt(spriteBatch, x, y, w, h, r, g, b, a, thickness);
    }

    /**
     * Filled rectangle, drawn as the stretched pixel bitmap.
     */
    public static void fillRect(PolygonSpriteBatch spriteBatch, float x, float y, float w, float h, int r, int g, int b, int a) {
        drawRect(spriteBatch, x, y, w, h, r, g, b, a);
    }

    public static void fillRect(PolygonSpriteBatch spriteBatch, float x, float y, float w, float h, ColorRGBA color) {
        drawRectColored(spriteBatch, x, y, w, h, color);
    }

    /**
     * Integer form of the filled rectangle.
     */
    public static void fillRectangle(PolygonSpriteBatch spriteBatch, int x, int y, int w, int h, int r, int g, int b, int a) {
        drawRectInt(spriteBatch, x, y, w, h, r, g, b, a);
    }

    public static void drawString(PolygonSpriteBatch spriteBatch, String text, float x, float y) {
        drawText(spriteBatch, text, x, y);
    }

    public static void loadAtlasPackage(String packageName) {
        loadPackage(packageName);
    }

    /**
     * Passes to setPacking, which sets NONE whatever the argument.
     */
    public static void setPackingMode(Packing state) {
        setPacking(state);
    }

    public void setWrapMode(int u, int v) {
        setWrap(u, v);
    }

    /**
     * Coordinates are relative to the source bitmap's top-left corner, and the result shares its
     * texture.
     */
    public static Bitmap createSubBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        return cloneRegion(bitmap, x, y, width, height);
    }

    /**
     * A null atlas is ignored, so nameAtlases also works before the atlases are created.
     */
    public static void nameAtlas(PixmapAtlas atlas, String atlasName) {
        if (atlas == null) {
            return;
        }
        atlas.setName(atlasName);
    }

    /**
     * Names whichever of the DEFAULT and HUD atlases exist.
     */
    public static void nameAtlases() {
        PixmapAtlas defaultAtlas;
        defaultAtlas = (PixmapAtlas) atlases.get(Packing.DEFAULT);
        nameAtlas(defaultAtlas, "DEFAULT_ATLAS");

        defaultAtlas = (PixmapAtlas) atlases.get(Packing.HUD);
        nameAtlas(defaultAtlas, "HUD_ATLAS");
    }

    /**
     * Keys of the atlas map. NONE is the only value that packing takes in the shown code.
     */
    public enum Packing {
        NONE,
        HUD,
        DEFAULT;

        /**
         * Returns a new array on each call, in declaration order, so callers may change it freely.
         */
        public static Packing[] allValues() {
            return new Packing[]{NONE, HUD, DEFAULT};
        }
    }

    @Override
    public String toString() {
        // Adds the normalised path to the default object text, so that log lines name the image.
        return super.toString() + " : " + path;
    }
}
