/*
 * Loads an AngelCode bitmap font with libGDX and draws strings through one shared BitmapFont, one
 * GlyphLayout and two scratch matrices. Every drawing path sets the font's data scale and colour,
 * draws, and then puts the scale back to 1, so stringWidth always measures at the font's own size.
 * Most draw methods are other names for one of a few core routines: drawString, drawStringScaled,
 * drawCenteredColored, drawColoredString and drawStringBox. Because the fields are shared, calls
 * must not overlap, and what they hold lasts only until the next call.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;

import java.io.IOException;

/**
 * A bitmap font (AngelCode .fnt with its page images) drawn with libGDX's BitmapFont. Coordinates
 * grow downwards like the rest of the game, and (x, y) is the top left corner of the text unless a
 * method says it centres. Colours are 0 to 255; scale 1 is the font's own size. The font keeps its
 * own colour, so the batch colour is left as it was.
 */
public class GameFont {
    /**
     * Put in front of every font path (a folder with other fonts), empty for the paths as given.
     */
    public static String fontPathPrefix = "";

    /**
     * Loaded flipped in the constructor so y grows downwards; set to null by dispose.
     */
    public BitmapFont font;
    /**
     * Scratch layout reused by both measuring and drawing; its width and runs are valid only until
     * the next call that sets text.
     */
    public final GlyphLayout layout = new GlyphLayout();
    /**
     * Copy of the batch's transform, taken by drawRotatedString so the transform can be put back
     * after the rotated draw.
     */
    public final Matrix4 savedTransform = new Matrix4();
    public final Matrix4 rotatedTransform = new Matrix4();
    /**
     * Height of a line of text at scale 1.
     */
    public float lineHeight;
    /**
     * Extra space between lines of drawStringBox.
     */
    public int lineSpacing;

    /**
     * Loads "path.fnt" (a leading "/" is ignored) from the internal files.
     *
     * @throws IOException when the font file is missing or cannot be read
     */
    public GameFont(String path) throws IOException {
        // The prefix is added after a leading slash is cut, so "/ui/big" with prefix "fonts/"
        // becomes "fonts/ui/big", and then ".fnt" is appended.
        String fontPath = fontPathPrefix + (path.startsWith("/") ? path.substring(1) : path);
        if (!fontPath.endsWith(".fnt")) {
            fontPath = fontPath + ".fnt";
        }
        FileHandle file = Gdx.files.internal(fontPath);
        // Checked up front so a missing file is reported as an IOException that names the path,
        // rather than as whatever the font loader throws.
        if (!file.exists()) {
            throw new IOException("Font not found: " + fontPath);
        }
        try {
            // The true argument flips the font for a y-down camera, matching the top-left origin
            // the draw methods use; a failed parse is rethrown as IOException with its cause.
            font = new BitmapFont(file, true);
        } catch (RuntimeException e) {
            throw new IOException("Font " + fontPath + " could not be read: " + e.getMessage(), e);
        }
        // Keeps fractional positions, so scaled, centred or moving text is not snapped to whole
        // pixels.
        font.setUseIntegerPositions(false);
        // Read while the scale is 1, so lineHeight is the unscaled height that the centring code
        // multiplies by scale.
        lineHeight = font.getLineHeight();
    }

    // ---------------------------------------------------------------- measuring

    public int getStringWidth(String text) {
        // Rounded up so a box sized from it always holds the text: 12.3 gives 13.
        return (int) Math.ceil(stringWidth(text));
    }

    public float stringWidth(String text) {
        // Forced to 1 so the width is the unscaled one, whatever scale was set before; callers
        // multiply by their own scale.
        font.getData().setScale(1);
        layout.setText(font, text);
        return layout.width;
    }

    public int getLineHeight() {
        return (int) Math.ceil(lineHeight);
    }

    public float getFontHeight() {
        return lineHeight;
    }

    public int getHeight() { return getLineHeight(); }

    public float textHeight() { return getFontHeight(); }

    // ---------------------------------------------------------------- drawing

    /**
     * Draws text with its top left corner at (x, y).
     */
    public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        if (text == null) {
            return;
        }
        // Scale and colour live on the shared font, so they are set right before the draw, and the
        // scale is restored to 1 afterwards for the measuring methods.
        font.getData().setScale(scale);
        // Channels from 0 to 255 map to 0 to 1: 255 gives 1, and 128 gives about 0.5.
        font.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        font.draw(batch, text, x, y);
        font.getData().setScale(1);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y) {
        drawString(text, batch, x, y, 255, 255, 255, 255, 1);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a) {
        drawString(text, batch, x, y, r, g, b, a, 1);
    }

    public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawString(text, batch, x, y, 255, 255, 255, 255, scale);
    }

    public void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        drawString(text, batch, x, y, r, g, b, a, scale);
    }

    public void drawStringInt(String text, PolygonSpriteBatch batch, int x, int y, int r, int g, int b, int a) { drawString(text, batch, x, y, r, g, b, a, 1); }

    public void drawStringScaled(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) { drawString(text, batch, x, y, r, g, b, a, scale); }

    public void drawStringColored(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) { drawString(text, batch, x, y, r, g, b, a, scale); }

    public void drawTextScaled(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) { drawString(text, batch, x, y, r, g, b, a, scale); }

    public void drawText(String text, PolygonSpriteBatch batch, float x, float y) { drawString(text, batch, x, y); }

    public void drawColoredString(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) { drawString(text, batch, x, y, r, g, b, a, scale); }

    public void renderString(PolygonSpriteBatch batch, String text, float x, float y, float scale) { drawString(batch, text, x, y, scale); }

    public void renderStringColored(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) { drawString(text, batch, x, y, r, g, b, a, scale); }

    public void drawScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) { drawString(batch, text, x, y, scale); }

    public void drawScaledTinted(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) { drawString(text, batch, x, y, r, g, b, a, scale); }

    /**
     * Draws with a horizontal and a vertical scale of its own; each is multiplied by the overall
     * scale of the same axis.
     */
    public void drawStringScaled(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY, float overallScaleX, float overallScaleY) {
        if (text == null) {
            return;
        }
        // Per-axis scale times overall scale: scaleX 2 with overallScaleX 1.5 draws the text 3
        // times as wide.
        font.getData().setScale(scaleX * overallScaleX, scaleY * overallScaleY);
        font.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        font.draw(batch, text, x, y);
        font.getData().setScale(1);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY) { drawStringScaled(text, batch, x, y, r, g, b, a, scaleX, scaleY, 1, 1); }

    /**
     * Draws text with its top left corner at (x, y) at (scaleX, scaleY), then scales it once more
     * by scale about the centre of its width x height box, so a pulsing bone scale grows the text in
     * place.
     */
    public void drawStringTransformed(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY, float width, float height, float scale) {
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        // Moves the top left corner away from the box centre by scale so the scaled text stays
        // centred. For example, x 100, y 50, width 40, height 20 and scale 2 give centre (120, 60)
        // and corner (80, 40), and the glyphs are drawn at scaleX times 2.
        drawStringScaled(text, batch, centerX + (x - centerX) * scale, centerY + (y - centerY) * scale, r, g, b, a, scaleX, scaleY, scale, scale);
    }

    /**
     * Draws text centred on (x, y).
     */
    public void drawCenteredColored(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        if (text == null) {
            return;
        }
        // Width is measured at scale 1, because stringWidth resets the scale, and is then
        // multiplied by scale before drawString sets the scale for the draw. Width 60 at scale 2,
        // centred on x 200, starts at 140. Height uses the line height, not the glyphs' own
        // height.
        drawString(text, batch, x - stringWidth(text) * scale / 2f, y - lineHeight * scale / 2f, r, g, b, a, scale);
    }

    public void drawCentered(PolygonSpriteBatch batch, String text, float x, float y, float scale) { drawCenteredColored(batch, text, x, y, scale, 255, 255, 255, 255); }

    public void drawCenteredScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale) { drawCentered(batch, text, x, y, scale); }

    public void drawStringCentered(PolygonSpriteBatch batch, String text, float x, float y, float scale) { drawCentered(batch, text, x, y, scale); }

    public void drawStringTransformed(PolygonSpriteBatch batch, String text, float x, float y, float scale) { drawCentered(batch, text, x, y, scale); }

    public void drawStringCenteredColored(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) { drawCenteredColored(batch, text, x, y, scale, r, g, b, a); }

    /**
     * Draws text centred on a skeleton bone, at the bone's world scale times scale.
     */
    public void drawStringAtBone(PolygonSpriteBatch batch, String text, Bone bone, float scale) {
        // The absolute value keeps a mirrored bone (negative world scale X) from giving a negative
        // scale that would flip the text: world scale -1.5 with scale 2 draws at 3.
        drawCentered(batch, text, bone.getWorldX(), bone.getWorldY(), Math.abs(bone.getWorldScaleX()) * scale);
    }

    public void drawStringAtBone(PolygonSpriteBatch batch, String text, Bone bone) { drawStringAtBone(batch, text, bone, 1); }

    public void drawAtBone(PolygonSpriteBatch batch, String text, Bone bone) { drawStringAtBone(batch, text, bone, 1); }

    /**
     * Draws text centred on (x, y), turned by rotation degrees about that point.
     */
    public void drawRotatedString(PolygonSpriteBatch batch, String text, float x, float y, float scale, float rotation) {
        if (text == null) {
            return;
        }
        // set copies the values, so the saved state survives the batch getting the rotated matrix.
        savedTransform.set(batch.getTransformMatrix());
        // Translate then rotate: the text is drawn centred on the local origin, which lands on (x,
        // y) and turns about that point.
        rotatedTransform.set(savedTransform).translate(x, y, 0).rotate(0, 0, 1, rotation);
        batch.setTransformMatrix(rotatedTransform);
        drawCentered(batch, text, 0, 0, scale);
        // Restored after every call so later draws on the batch are not rotated.
        batch.setTransformMatrix(savedTransform);
    }

    /**
     * Draws text with one colour per character (null entries keep the previous colour).
     */
    public void drawColoredString(String text, PolygonSpriteBatch batch, float x, float y, Color[] colors, float scaleX, float scaleY) {
        if (text == null) {
            return;
        }
        // Scale is set before the loop so each character's measured advance matches its drawn
        // size.
        font.getData().setScale(scaleX, scaleY);
        // Starts white; a null or short colors array leaves the remaining characters in the last
        // colour given.
        Color color = Color.WHITE;
        float cursor = x;
        for (int i = 0; i < text.length(); i++) {
            if (colors != null && i < colors.length && colors[i] != null) {
                color = colors[i];
            }
            // Each character is drawn and measured on its own, and the cursor moves by its width,
            // so the colour can change per character.
            String character = text.substring(i, i + 1);
            font.setColor(color);
            font.draw(batch, character, cursor, y);
            layout.setText(font, character);
            cursor += layout.width;
        }
        font.getData().setScale(1);
    }

    /**
     * Draws text wrapped into a box of targetWidth at (x, y), shrunk when needed so its lines fit
     * targetHeight. align: 0 left, 1 centre, 2 right. width and height are the box's own size,
     * justify and spacing are kept for layouts that set them (the box wraps at word boundaries).
     */
    public void drawStringBox(String text, PolygonSpriteBatch batch, float width, float height, int align, int justify, int spacing, int lineSpacing, float x, float y, float targetWidth, float targetHeight) {
        if (text == null) {
            return;
        }
        // Any align value other than 1 or 2 falls back to left.
        int halign = align == 1 ? Align.center : align == 2 ? Align.right : Align.left;
        float scale = 1;
        font.getData().setScale(scale);
        // Wrapping is on, so the text breaks into lines no wider than targetWidth.
        layout.setText(font, text, Color.WHITE, targetWidth, halign, true);
        // Adds both the argument's spacing and the field's spacing for each gap between runs:
        // layout height 90, 3 runs and spacings 3 and 2 give 100.
        float linesHeight = layout.height + (layout.runs.size - 1) * (lineSpacing + this.lineSpacing);
        // With targetHeight 80, that 100 shrinks the text to scale 0.8, and it is laid out again
        // at that scale because narrower glyphs can wrap differently. A targetHeight of 0 or less
        // never shrinks.
        if (targetHeight > 0 && linesHeight > targetHeight) {
            scale = targetHeight / linesHeight;
            font.getData().setScale(scale);
            layout.setText(font, text, Color.WHITE, targetWidth, halign, true);
        }
        font.setColor(Color.WHITE);
        // Draws the prepared layout, which carries the white colour passed to setText.
        font.draw(batch, layout, x, y);
        font.getData().setScale(1);
    }

    public void dispose() {
        if (font != null) {
            font.dispose();
        }
        // Cleared so a second dispose call does nothing.
        font = null;
    }
}
