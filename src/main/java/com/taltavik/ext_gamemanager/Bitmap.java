/*
 * Loads images as libGDX sprites and draws them, along with lines, rectangles, polylines,
 * selection corners and text, onto a PolygonSpriteBatch. A requested path is first mapped through
 * locationMap, then looked up as a region in the registered atlasPackages, and only then loaded as
 * a standalone Texture. Texture work is done directly when the current thread's id equals
 * ExtensionGDX.frameTime. From any other thread it is posted with ExtensionGDX.postRunnable, and
 * the caller sleeps in a loop until a flag such as loaded, disposed or atlasLoaded flips.
 * initialize has to run first, because the drawing helpers use the static tintColor, sx,
 * pixelBitmap and font that it creates.
 */
package com.taltavik.ext_gamemanager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class Bitmap {

	public static Bitmap pixelBitmap;
	public static boolean initialized;
	/**
	 * Maps requested image paths to the paths actually loaded; the path constructor skips the
	 * lookup while this is null.
	 */
	public static DictionaryKeyValueTyped locationMap;

	public static float[] floatBuffer = new float[500];
	public static boolean mipMapsEnabled;
	public boolean flagged;
	public static int instanceCount;
	/**
	 * Overwritten with the requested tint on every drawTinted call and handed to the sprite being
	 * drawn.
	 */
	public static com.badlogic.gdx.graphics.Color tintColor;
	/**
	 * Scratch sprite that drawTinted points at the source bitmap's texture for each sub-image
	 * draw.
	 */
	public static Sprite sx;

	/**
	 * Taken from instanceCount, which each constructor increments; the path constructor assigns it
	 * only after loading finishes.
	 */
	public int instanceId;
	/**
	 * Extra factor that drawTinted multiplies into the caller's scaleX and scaleY.
	 */
	public float scale = 1;
	public Sprite sprite;

	public Texture texture;
	public String path = "";
	/**
	 * True when the sprite comes from an atlas region, in which case texture is the atlas page
	 * texture shared with other regions.
	 */
	public boolean fromAtlas;

	/**
	 * Registered atlases keyed by a path; the folder part of each key, up to its last '/', is
	 * removed from a lookup path before findRegion is called.
	 */
	public static DictionaryKeyValueTyped atlasPackages;
	public static boolean atlasLoaded;
	public static TextureAtlas currentAtlas;
	public static boolean flagU;
	public static boolean flagV;
	public static int platformDensity;
	public static boolean flagX;

	public static GameFont font;
	/**
	 * Set while loadTextureAtlas runs; other calls to loadTextureAtlas sleep in 2 ms steps until
	 * it clears.
	 */
	public static boolean atlasLoading;
	/**
	 * Handshake flag: cleared before work is posted and set by the posted runnable. The
	 * constructor, setFilter and setWrap all reuse it.
	 */
	public boolean loaded = false;
	public boolean disposed = false;

	/**
	 * Resets the shared state and creates the built-in assets. The maps are created before the
	 * Bitmap constructors run, because those constructors consult locationMap and atlasPackages.
	 * Any exception while loading the pixel, the font or the corner image is only logged, so the
	 * fields not yet assigned stay unset; drawSelectionCorners checks for that.
	 */
	public static void initialize() {
		setClearColor(ColorRGBA.BLACK);
		atlasLoading = false;
		instanceCount = 0;
		tintColor =new Color(Color.WHITE);
		locationMap = new DictionaryKeyValueTyped();
		platformDensity = (int) Gdx.graphics.getDensity();
		atlasPackages = new DictionaryKeyValueTyped();
		try {
			sx=new Sprite();
			initialized = false;
			pixelBitmap = new Bitmap("donotdelete/pixel.png");
			ExtensionGDX.font = font = new GameFont("/donotdelete/font");
			selectionCorner = new Bitmap("/extensionRequiredAssets/selectionCorner.png");
		} catch (Exception e) {
			Debug.printError("Bitmap->static initializer", e);
		}
	}

	/**
	 * Sets the application clear color. The clear color is the color the framework will
	 * use to clear the screen in between frames.
	 * 
	 * @param color
	 *            The color to set.
	 */
	public static void setClearColor(ColorRGBA color) {
		// Converts 0–255 channels to the 0–1 floats OpenGL expects; for example, 255 becomes 1.0
		// and 128 becomes about 0.502.
		Gdx.gl.glClearColor(color.red / 255.0f, color.green / 255.0f, color.blue / 255.0f, color.alpha / 255.0f);
	}

	public int getWidth() {
		return (int) sprite.getHeight();
	}

	public int getHeight() {
		return (int) sprite.getWidth();
	}

	/**
	 * Creates a TextureAtlas from a bundle-resolved path and registers it with
	 * ListsToDisposeLists. currentAtlas and atlasLoaded are static and shared by every call. When
	 * the work is posted, the caller polls every 10 ms.
	 */
	public static TextureAtlas loadAtlas(final String path) {
		currentAtlas = null;

		// Off the GL thread the atlas is created there and this thread waits for it
		if (Thread.currentThread().getId() != ExtensionGDX.frameTime) {
			// Reset before posting so the wait below does not end on a flag left true by an
			// earlier load.
			atlasLoaded = false;
			ExtensionGDX.postRunnable(new Runnable() {

				@Override
				public void run() {
					currentAtlas = new TextureAtlas(AssetsBundleManager.resolveBundleFile(path));
					atlasLoaded = true;
				}
			});
			while (!atlasLoaded) {
				PlatformService.sleep(10);
			}
		} else {

			currentAtlas = new TextureAtlas(AssetsBundleManager.resolveBundleFile(path));

		}

		ListsToDisposeLists.addTextureAtlas(currentAtlas);

		return currentAtlas;

	}

	/**
	 * Bare instance with no sprite or texture, filled in by createSubBitmap; it is still
	 * registered for disposal.
	 */
	public Bitmap() {
		instanceId = instanceCount++;
		ListsToDisposeLists.addBitmap(this);
	}

	public Bitmap(final String initPath) {
		this(initPath, 2, 2);
	}

	/**
	 * Resolves initPath to a file path, then builds the sprite from a matching atlas region or
	 * from a new Texture. wrapU and wrapV go to setWrap, where 1 means Repeat and any other value
	 * means ClampToEdge.
	 */
	public Bitmap(final String initPath, final int wrapU, final int wrapV) {
		ListsToDisposeLists.addBitmap(this);
		String path = initPath.substring(0);
		FileHandle handle = null;

		// The lookup order is the exact path, then the path plus .png, then a .tex path rewritten
		// to .png. The last one can yield null, which falls back to initPath below.
		if (locationMap != null) {
			if (locationMap.containsKey(path)) {
				path = (String) locationMap.get(path);
				Debug.log("/*-/*-/*-/-" + initPath + " found on location " + path + ".tex");
			} else if (locationMap.containsKey(path + ".png")) {
				path = (String) locationMap.get(path + ".png");
			}

			else if (path.endsWith(".tex")) {
				path = path.replace(".tex", "") + ".png";
				path = (String) locationMap.get(path);
			}
		}

		if (path != null) {
		} else {
			path = initPath;
		}

		// Example: "/ui/icon" with no map entry becomes "/ui/icon.png", then loses its leading
		// slash to give "ui/icon.png".
		if (path.endsWith(".png") || path.endsWith(".tex")) {

		} else {
			path = path + ".png";

		}

		if (path.endsWith(".png") || path.endsWith(".tex")) {

		}

		else {
			path = path + ".png";
		}

		// Removes every occurrence of "Content/", not only a leading one.
		if (path.startsWith("Content/")) {
			path = path.replace("Content/", "");
		}

		if (path.startsWith("/")) {
			path = path.substring(1);
		}

		Debug.print("Loading Bitmap..." + path, Debug.LOADING);

		this.path = path;
		path.replace('/', '\\');

		TextureAtlas.AtlasRegion tr;

		// An atlas region takes priority over a file; its Sprite shares the atlas page texture,
		// and no setFilter or setWrap is applied to it here.
		if (sprite == null && (tr = Bitmap.findAtlasRegion(path)) != null) {
			
			this.sprite = new Sprite(tr);
			this.texture = this.sprite.getTexture();
			fromAtlas = true;
		}

		else if (Thread.currentThread().getId() != ExtensionGDX.frameTime) {
			// Cleared before posting so the wait loop below blocks until the runnable sets it. The
			// catch sets it too, so a failed load still releases the waiting thread.
			loaded = false;

			final String capturedPath = path;
			ExtensionGDX.postRunnable(new Runnable() {
				public boolean ready = true;

				@Override
				public void run() {
					try {
						FileHandle handle = AssetsBundleManager.resolveBundleFile(capturedPath);
						texture = new Texture(handle);

						sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
						// Filter code 2 selects Linear, or MipMapLinearNearest when mipmaps are
						// enabled.
						setFilter(2, 2);
						setWrap(wrapU, wrapV);

						loaded = true;
					} catch (Exception e) {
						loaded = true;
						return;
					}
				}
			});
			while (!loaded) {
				PlatformService.sleep(1);
			}
		} else {
			handle = AssetsBundleManager.resolveBundleFile(path);
			texture = new Texture(handle);

			sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
			setFilter(2, 2);
			setWrap(wrapU, wrapV);
		}

		// Every sprite is flipped vertically, atlas ones included; drawTinted's sub-image path
		// repeats this flip on sx.
		sprite.flip(false, true);

		instanceId = instanceCount++;
	}

	/**
	 * Applies getFilter's mapping to both codes. Off that thread the change is posted and the
	 * caller polls loaded every 1 ms, sharing that flag with the constructor.
	 */
	public void setFilter(final int minFilter, final int magFilter) {
		if (Thread.currentThread().getId() != ExtensionGDX.frameTime) {
			loaded = false;
			ExtensionGDX.postRunnable(new Runnable() {

				@Override
				public void run() {
					texture.setFilter(getFilterFor(Bitmap.this, minFilter), getFilterFor(Bitmap.this, magFilter));
					loaded = true;

				}
			});
			while (!loaded) {
				PlatformService.sleep(1);
			}
		} else {
			texture.setFilter(getFilter(minFilter), getFilter(magFilter));
		}
	}

	/**
	 * Maps each code to Repeat when it is 1 and to ClampToEdge otherwise; the default of 2 from
	 * the one-argument constructor gives ClampToEdge on both axes.
	 */
	public void setWrap(final int u, final int v) {
		if (Thread.currentThread().getId() != ExtensionGDX.frameTime) {
			loaded = false;
			ExtensionGDX.postRunnable(new Runnable() {

				@Override
				public void run() {
					texture.setWrap(u == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, v == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
					loaded = true;
				}
			});
			while (!loaded) {
				PlatformService.sleep(1);
			}
		} else {
			texture.setWrap(u == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, v == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
		}

	}

	/**
	 * Code 1 selects nearest sampling and any other value linear. With mipMapsEnabled, the mipmap
	 * variants are returned instead, and both of them pick the nearest mip level.
	 */
	public final Texture.TextureFilter getFilter(int c) {
		if (mipMapsEnabled) {
			return c == 1 ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest;
		}
		return c == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
	}

	public static Texture.TextureFilter getFilterFor(Bitmap bm, int c) {
		return bm.getFilter(c);
	}

	/**
	 * Releases the texture at most once, tracked by disposed. A GdxRuntimeException is logged and
	 * still marks the bitmap disposed. Sub-bitmaps from createSubBitmap hold the same Texture, so
	 * disposing any one of them releases it for all.
	 */
	public void dispose() {

		if (texture != null) {

			if (!disposed) {
				if (Thread.currentThread().getId() != ExtensionGDX.frameTime) {
					disposed = false;
					ExtensionGDX.postRunnable(new Runnable() {

						@Override
						public void run() {
							try {
								texture.dispose();
							} catch (GdxRuntimeException e) {
								Debug.log("Already disposed");
							}
							disposed = true;

						}
					});
					while (!disposed) {
						PlatformService.sleep(1);
					}
				} else {
					try {
						texture.dispose();
					} catch (GdxRuntimeException e) {
						Debug.log("Already disposed");
					}
					disposed = true;
				}
			}
		}
	}

	/**
	 * Draws the whole bitmap untinted; x and y are truncated to whole pixels first.
	 */
	public static void drawRegion(PolygonSpriteBatch sb, Bitmap bmp, float x, float y, float rx, float ry, float angle, float scaleX, float scaleY) {
		drawTinted(sb, bmp, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, rx, ry, angle, scaleX, scaleY);
	}

	/**
	 * Draws bmp with a 0–255 RGBA tint, rotated about origin (rx, ry) and scaled. Passing -1 for
	 * all four source values draws the whole sprite. Otherwise srcX and srcY are offsets within
	 * the bitmap's own region, so sub-images of atlas bitmaps land on the right part of the page.
	 */
	public static void drawTinted(PolygonSpriteBatch sb, Bitmap bmp, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight, int r, int g, int b, int a, float rx, float ry, float angle, float scaleX, float scaleY) {
		// Negated to match the vertically flipped sprites; drawLine negates its angle too, so the
		// two negations cancel.
		angle = -angle;
		tintColor.r = (float) r / 255.0f;
		tintColor.g = (float) g / 255.0f;
		tintColor.b = (float) b / 255.0f;
		tintColor.a = (float) a / 255.0f;

		// All four values must be -1 for the full-image path; a single -1 among real values still
		// takes the sub-image path.
		if (srcX == -1 && srcY == -1 && srcWidth == -1 && srcHeight == -1) {
			// draw full image
			bmp.sprite.setColor(tintColor);

			bmp.sprite.setPosition(x, y);
			if (bmp.sprite.getOriginX() != rx || bmp.sprite.getOriginY() != ry)
				bmp.sprite.setOrigin(rx, ry);
			if (bmp.sprite.getRotation() != angle)
				bmp.sprite.setRotation(angle);
			// Scale is reset whenever bmp.scale is not 1, because the stored sprite scale already
			// includes that factor and would never equal the raw scaleX; for example, scale 2 with
			// scaleX 1 gives a sprite scale of 2.
			if (bmp.sprite.getScaleX() != scaleX || bmp.sprite.getScaleY() != scaleY || bmp.scale != 1) {
				bmp.sprite.setScale(bmp.scale * scaleX, bmp.scale * scaleY);
			}

			bmp.sprite.draw(sb);
		} else {

			// draw sub image

			boolean flipX = bmp.sprite.isFlipX();
			boolean flipY = bmp.sprite.isFlipY();

			// Flip is cleared while the region origin is read, because a flipped sprite reports
			// its origin from swapped texture coordinates; the original flip is restored
			// afterwards.
			bmp.sprite.setFlip(false, false);
			sx.setTexture(bmp.texture);

			sx.setRegion((int) (srcX + bmp.sprite.getRegionX()), (int) (srcY + bmp.sprite.getRegionY()), (int) srcWidth, (int) srcHeight);
			// Uses the absolute source extents, so negative widths or heights still give a
			// positive size.
			sx.setSize(Math.abs(srcWidth), Math.abs(srcHeight));

			sx.flip(false, true);
			bmp.sprite.setFlip(flipX, flipY);


			sx.setColor(tintColor);

			sx.setPosition(x, y);

			if (sx.getOriginX() != rx || sx.getOriginY() != ry)
				sx.setOrigin(rx, ry);
			if (sx.getRotation() != angle)
				sx.setRotation(angle);
			if (sx.getScaleX() != scaleX || sx.getScaleY() != scaleY || bmp.scale != 1) {
				sx.setScale(bmp.scale * scaleX, bmp.scale * scaleY);
			}

			sx.draw(sb);
			

		}

	}

	/**
	 * Draws the segment as pixelBitmap rotated about its top-left corner and scaled by length and
	 * width. Example: (0,0) to (3,4) gives length 5 and angle -53.13 degrees, which drawTinted
	 * negates back to 53.13.
	 */
	public static void drawLine(PolygonSpriteBatch sb, float x1, float y1, float x2, float y2, int width, int r, int g, int b, int a) {
		float angle = (float) (-(Math.atan2(y2 - y1, x2 - x1) * 180) / Math.PI);
		float length = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
		drawTinted(sb, pixelBitmap, (int) x1, (int) y1, -1, -1, -1, -1, r, g, b, a, 0.0f, 0.0f, angle, length, width);
	}

	/**
	 * Returns a bitmap that holds the same Texture object as source, with its region offset by
	 * source's region origin and flipped vertically like loaded bitmaps.
	 */
	public static Bitmap createSubBitmap(Bitmap source, int x, int y, int width, int height) {
		Bitmap toReturn = new Bitmap();
		toReturn.path = source.path;
		toReturn.texture = source.texture;
		toReturn.sprite = new Sprite(toReturn.texture, x + source.sprite.getRegionX(), source.sprite.getRegionY() - source.getWidth() + y, width, height);
		toReturn.sprite.flip(false, true);
		return toReturn;
	}

	public static Bitmap selectionCorner;

	/**
	 * polyLine holds count packed x,y pairs, all shifted by (xPoint, yPoint). It draws count-1
	 * joining segments plus a closing segment from the last point back to the first. Example:
	 * count 3 draws 0→1 and 1→2 in the loop, then 2→0. Count 1 draws only a zero-length segment,
	 * and count 0 or less draws nothing.
	 */
	public static void drawPolyline(PolygonSpriteBatch sb, float[] polyLine, int width, int count, int r, int g, int b, int a, float xPoint, float yPoint) {
		if (count > 0) {

			// Draw polygon outline
			for (int i = 0; i < count * 2 - 2; i += 2) {
				Bitmap.drawLine(sb, polyLine[i] + xPoint, polyLine[i + 1] + yPoint, polyLine[i + 2] + xPoint, polyLine[i + 3] + yPoint, width, r, g, b, a);
			}

			Bitmap.drawLine(sb, polyLine[count * 2 - 2] + xPoint, polyLine[count * 2 - 1] + yPoint, polyLine[0] + xPoint, polyLine[1] + yPoint, width, r, g, b, a);
		}
	}

	/**
	 * Draws selectionCorner at the four corners of a width-by-height box centred on (xPoint,
	 * yPoint). Each copy is mirrored horizontally, vertically or both with -1 scales about the
	 * image centre, which is passed as the origin.
	 */
	public static void drawSelectionCorners(PolygonSpriteBatch sb, float xPoint, float yPoint, float width, float height) {

		if (selectionCorner == null)
			return;

		float cornerX1 = xPoint - width / 2 - (selectionCorner.getHeight() / 2);
		float cornerX2 = xPoint + width / 2 - (selectionCorner.getHeight() / 2);

		float cornerY1 = yPoint - height / 2 - (selectionCorner.getWidth() / 2);
		float cornerY2 = yPoint + height / 2 - (selectionCorner.getWidth() / 2);

		Bitmap.drawTinted(sb, selectionCorner, cornerX1, cornerY1, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getHeight() / 2, selectionCorner.getWidth() / 2, 0, 1, 1);
		Bitmap.drawTinted(sb, selectionCorner, cornerX1, cornerY2, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getHeight() / 2, selectionCorner.getWidth() / 2, 0, 1, -1);
		Bitmap.drawTinted(sb, selectionCorner, cornerX2, cornerY1, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getHeight() / 2, selectionCorner.getWidth() / 2, 0, -1, 1);
		Bitmap.drawTinted(sb, selectionCorner, cornerX2, cornerY2, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getHeight() / 2, selectionCorner.getWidth() / 2, 0, -1, -1);

	}

	public static void drawText(PolygonSpriteBatch sb, String text, float x, float y, int r, int g, int b, int a, float scale) {
		font.drawString(text, sb, x, y, r, g, b, a, scale);
	}

	public static void drawTextScaled(PolygonSpriteBatch sb, String text, float x, float y, int r, int g, int b, int a, float hscale, float vscale, float scaleX, float scaleY) {
		font.drawStringScaled(text, sb, x, y, r, g, b, a, hscale, vscale, scaleX, scaleY);
	}

	public static void drawTextPlain(PolygonSpriteBatch sb, String text, int x, int y, int r, int g, int b, int a) {
		font.drawStringInt(text, sb, x, y, r, g, b, a);
	}

	public static void drawTextAtPoint(PolygonSpriteBatch sb, String text, float cx, float cy, Point anchor) {
		drawTextAtPointScaled(sb, text, cx, cy, anchor, 1.0f);
	}

	/**
	 * Centres the scaled text on (cx - anchor.x, cy - anchor.y) by subtracting half its measured
	 * width and line height; for example, width 100 at scale 1 places it at cx - anchor.x - 50.
	 * The colour is fixed at opaque red.
	 */
	public static void drawTextAtPointScaled(PolygonSpriteBatch sb, String text, float cx, float cy, Point anchor, float scale) {
		int x, y;
		x = (int) (font.getStringWidth(text) * scale);
		y = (int) (font.getLineHeight() * scale);

		Bitmap.drawText(sb, text, (int) cx - anchor.x - (x / 2), (int) cy - anchor.y - (y / 2), 255, 0, 0, 255, scale);
	}

	public static int getFontHeight() {
		return font.getLineHeight();
	}

	/**
	 * x is the right edge: the scaled string width is subtracted before rendering.
	 */
	public static void drawTextRightAligned(PolygonSpriteBatch sb, String text, float x, float y, float scale) {

		float width = font.getStringWidth(text) * scale;
		font.getLineHeight();
		font.renderString(sb,text, x - width, y, scale);

	}

	/**
	 * Same right alignment as drawTextRightAligned, with a 0–255 RGBA colour.
	 */
	public static void drawTextRightAlignedColored(PolygonSpriteBatch sb, String text, float x, float y, float scale, int r, int g, int b, int a) {

		float width = font.getStringWidth(text) * scale;
		font.getLineHeight();
		font.renderStringColored(sb,text, x - width, y, scale, r, g, b, a);

	}

	/**
	 * Fills the rectangle by scaling pixelBitmap by width and height, with no rotation and its
	 * origin at (x1, y1).
	 */
	public static void drawRect(PolygonSpriteBatch sb, int x1, int y1, int width, int height, int r, int g, int b, int a) {
		drawTinted(sb, pixelBitmap, x1, y1, -1, -1, -1, -1, r, g, b, a, 0.0f, 0.0f, 0.0f, width, height);

	}

	/**
	 * Each flag setter returns its argument so the call can sit inside an expression.
	 */
	public static boolean setFlagV(boolean b) {
		flagV = b;
		return b;
	}

	public static boolean setFlagU(boolean b) {
		flagU = b;
		return b;
	}

	public static boolean setFlagX(boolean b) {
		flagX = b;
		return b;
	}

	/**
	 * Returns the first region found while walking atlasPackages in keys() order. The path is
	 * normalised to forward slashes and stripped of .png, then each key's folder is removed from
	 * it; for example, key "ui/pack.atlas" with path "ui\buttons\ok.png" looks up "buttons/ok". A
	 * key without '/' leaves the path unchanged.
	 */
	public static TextureAtlas.AtlasRegion findAtlasRegion(String path) {

		if (atlasPackages == null)
			return null;

		path = path.replace('\\', '/');

		path = path.replace(".png", "");

		Object[] list = atlasPackages.keys();
		for (int i = 0; i < list.length; i++) {
			TextureAtlas atlas = (TextureAtlas) atlasPackages.get((String) list[i]);
			String key = (String) list[i];
			// Region names inside a package are relative to the package folder
			String regionName = path.replace(key.substring(0, key.lastIndexOf("/") + 1), "");

			TextureAtlas.AtlasRegion ar = atlas.findRegion(regionName);
			if (ar != null) {
				Debug.print("***Found in package: Bitmap: " + path + ", Package:" + list[i], Debug.LOADING);
				return ar;
			}
		}

		return null;
	}

	/**
	 * Loads an atlas with doubled slashes collapsed, waiting on atlasLoading for other loads. If
	 * the atlas's own .png is itself a region of a registered package, every region is re-pointed
	 * at that package's texture and shifted by the packed image's origin.
	 */
	public static TextureAtlas loadTextureAtlas(final String path2) {

		String path = path2;

		if (path.contains("//")) 
			path = path.replace("//", "/");
		

		String atlasFile = path;

		long time = System.currentTimeMillis();
		Debug.log("loadTextuerAtlas: " + path2);

		while (atlasLoading) {
			PlatformService.sleep(2);
		}

		atlasLoading = true;

		TextureAtlas atlas = loadAtlas(path);

		if (hasAtlasRegion(path.replace(".atlas", ".png"))) {

			TextureRegion original = Bitmap.findAtlasRegion(path.replace(".atlas", ".png"));
			Array<TextureAtlas.AtlasRegion> regions2 = atlas.getRegions();
			// With preScale 1, the size factor is 1 for every region: a region of 50 pixels or
			// smaller gets min(1, 1 × 0.96 / 0.5 = 1.92) = 1, and a larger one gets 1 directly.
			float preScale = 1.0f;
			String[] spl = path.split("/");
			spl[spl.length - 2].replace("_skeleton", "");

			for (int i = 0; i < regions2.size; i++) {
				TextureAtlas.AtlasRegion region = regions2.get(i);

				// Offsets come from Utility.scaledRotateX and scaledRotateY with angle 0 and scale
				// 1, and are added to the package region origin and rounded up.
				float offsetX = Utility.scaledRotateX(0, 0, region.getRegionX(), region.getRegionY(), 0, 1, 1);
				float offsetY = Utility.scaledRotateY(0, 0, region.getRegionX(), region.getRegionY(), 0, 1, 1);

				int x = (int) Math.ceil(original.getRegionX() + offsetX);
				int y = (int) Math.ceil(original.getRegionY() + offsetY);
				int width = 0;
				{
					float w = region.getRegionWidth();
					{
						width = (int) Math.ceil(region.getRegionWidth() * preScale * (w > 50 ? 1 : Math.min(1, (preScale * 0.96 / 0.5))));
					}
				}
				int height = 0;
				{
					float h = region.getRegionHeight();

					{
						height = (int) Math.ceil(region.getRegionHeight() * preScale * (h > 50 ? 1 : Math.min(1, (preScale * 0.96 / 0.5))));
					}
				}
				region.setTexture(original.getTexture());
				region.setRegion(x, y, width, height);
			}
		

			atlasLoading = false;
			return atlas;
		}
		Debug.log("ATLAS " + atlasFile + ":" + (System.currentTimeMillis() - time));
		atlasLoading = false;
		return atlas;
	}

	/**
	 * Same lookup as findAtlasRegion, reporting only whether any registered package contains the
	 * region.
	 */
	public static boolean hasAtlasRegion(String path) {

		path = path.replace('\\', '/');

		if (atlasPackages == null)
			return false;
		path = path.replace(".png", "");

		Object[] list = atlasPackages.keys();
		for (int i = 0; i < list.length; i++) {
			TextureAtlas atlas = (TextureAtlas) atlasPackages.get((String) list[i]);

			String key = (String) list[i];

			TextureAtlas.AtlasRegion ar = atlas.findRegion(path.replace(key.substring(0, key.lastIndexOf("/") + 1), ""));
			if (ar != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return super.toString() + " : " + path;
	}

}
