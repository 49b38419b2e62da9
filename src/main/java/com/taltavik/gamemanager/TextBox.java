/*
 * Holds a block of text and draws it with a GameFont in one of two layouts. The seven- and
 * nine-argument constructors localize the text and build a TextLine array with
 * TextLine.buildLines, which renderLines draws at per-line offsets. The five-argument constructor
 * instead wraps the text into a list of strings with wrapText, which drawText places by integer
 * alignment codes. draw picks the path by whether textLines is null. setText only stores the
 * string, so wrapText or relayout must run afterwards for new text to appear.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;

public class TextBox {
    /**
     * Fixed at construction: the seven- and nine-argument constructors take them as arguments, the
     * others use zero, and relayout passes them to buildLines again.
     */
    public final int paddingX;
    public final int paddingY;
    public final int lineSpacing;
    public String[] tags;
    public Color[] colors;

    public String text;
    public GameFont font;
    public int width;
    public int height;
    public float scale;
    public float lineScale;
    public int horizontalAlign;
    public int verticalAlign;
    public Point origin;
    public ArrayList lines;
    public int lineCount;

    public TextLine[] textLines;
    public float fontScale;
    public float baseFontScale;

    public void dispose() {}

    /**
     * Copies the wrap-path fields only. lines and origin are shared by reference, and textLines
     * stays null, so the copy draws through drawText.
     */
    @Override
    public TextBox clone() {
        TextBox textBox = new TextBox();
        textBox.text = text;
        textBox.font = font;
        textBox.lines = lines;
        textBox.lineScale = lineScale;
        textBox.scale = scale;
        textBox.width = width;
        textBox.height = height;
        textBox.lineCount = lineCount;
        textBox.horizontalAlign = horizontalAlign;
        textBox.verticalAlign = verticalAlign;
        textBox.origin = origin;
        return textBox;
    }

    public TextBox() {
        paddingX = 0;
        paddingY = 0;
        lineSpacing = 0;
    }

    /**
     * height is still zero when buildLines runs, so the box height is derived afterwards from the
     * number of lines built.
     */
    public TextBox(GameFont font, int width, String text, int paddingX, int paddingY, float fontScale, int lineSpacing) {
        text = LocalizationManager.localize(text);
        this.text = text;
        this.font = font;
        this.width = width;
        this.fontScale = fontScale;
        baseFontScale = fontScale;
        textLines = TextLine.buildLines(this.text, this.font, this.width, this.height, paddingX, paddingY, lineSpacing, fontScale, tags, colors);
        // Example: 3 lines, font height 20, lineSpacing 4 and fontScale 0.8 give 3 × 24 × 0.8 =
        // 57.6, truncated to 57.
        height = (int) ((float) (textLines.length) * ((float) (this.font.getFontHeight() + lineSpacing)) * fontScale);
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.lineSpacing = lineSpacing;
    }

    /**
     * Works like the seven-argument constructor, but tags and colors are stored first so that
     * buildLines receives them.
     */
    public TextBox(GameFont font, int width, String text, int paddingX, int paddingY, float fontScale, int lineSpacing, String[] tags, Color[] colors) {
        String localizedString = LocalizationManager.localize(text);
        this.font = font;
        this.width = width;
        this.fontScale = fontScale;
        this.tags = tags;
        this.colors = colors;
        textLines = TextLine.buildLines(localizedString, this.font, this.width, this.height, paddingX, paddingY, lineSpacing, fontScale, tags, colors);
        height = (int) ((float) (textLines.length) * ((float) (this.font.getFontHeight() + lineSpacing)) * fontScale);
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.lineSpacing = lineSpacing;
    }

    /**
     * Draws the first lineCount wrapped lines in white at lineScale × scale. horizontalAlign 1
     * centres a line in the box, 2 right-aligns it to the box, 3 centres it on x, and any other
     * value left-aligns it at x. Lines step by (lineHeight + 3) × scale, except with verticalAlign
     * 3, which steps by the font height and first moves y back by half of lines × font height ×
     * 1.5 × scale × lineScale.
     */
    public void drawText(PolygonSpriteBatch spriteBatch, float x, float y) {
        float renderHeight = height;
        float adjustWidth = (font.lineHeight + 3) * scale;
        float adjustHeight = lines.size() * font.getFontHeight() * 1.5f * scale * lineScale;
        if (verticalAlign == 3)
            y -= adjustHeight / 2.0f;
        for (int k = 0; k < lineCount; k++) {
            String line = (String) lines.get(k);
            float adjustedX;
            switch (horizontalAlign) {
                case 1:
                    // width / 2 is integer division. Example: x 10, width 200, string width 80 and
                    // both scales 1 give 10 + 100 − 40 = 70.
                    adjustedX = (x + (width / 2)) - ((font.getStringWidth(line) * lineScale * scale) * 0.5f);
                    break;
                case 2:
                    adjustedX = (x + width) - (font.getStringWidth(line) * lineScale * scale);
                    break;
                case 3:
                    adjustedX = x - ((font.getStringWidth(line) * lineScale * scale) * 0.5f);
                    break;
                default:
                    adjustedX = x;
                    break;
            }
            float adjustedY;
            switch (verticalAlign) {
                case 0:
                    adjustedY = y + (k * adjustWidth);
                    break;
                case 1:
                    adjustedY = ((y + (k * adjustWidth)) - ((lineCount * adjustWidth) * 0.5f)) + (height / 2);
                    break;
                case 2:
                    adjustedY = (y + (k * adjustWidth)) + renderHeight - (font.getFontHeight() * lineScale * scale);
                    break;
                case 3:
                    adjustedY = y + (k * 1.0f * font.getFontHeight() * scale * lineScale);
                    break;
                default:
                    adjustedY = y;
                    break;
            }
            font.drawString(line, spriteBatch, adjustedX, adjustedY, 255, 255, 255, 255, lineScale * scale);
        }

    }

    /**
     * Draws each TextLine at its offset from (x, y) with the font scaled by fontScale × f2. Lines
     * that carry their own colors ignore r, g, b and a.
     */
    public void renderLines(PolygonSpriteBatch spriteBatch, float x, float y, float f2, int r, int g, int b, int a) {
        for (TextLine textLine : textLines) {
            if (textLine.colors != null)
                this.font.drawColoredString(
                        textLine.text, spriteBatch, (textLine.x + x), (textLine.y + y), textLine.colors, this.fontScale * f2,
                        this.fontScale * f2);
            else
                this.font.drawString(textLine.text, spriteBatch, (textLine.x + x), (textLine.y + y), r, g, b, a, this.fontScale * f2);
        }
        // In debug mode, overlays a translucent grey rectangle the size of the box times
        // fontScale, centred on (x, y), and marks that point.
        if (Debug.debugMode) {
            Bitmap.fillRect(
                    spriteBatch,
                    (float) (x - ((float) (this.width) * this.fontScale) / 2),
                    (float) (y - ((float) (this.height) * this.fontScale) / 2),
                    (float) (this.width) * this.fontScale, (float) (this.height) * this.fontScale, 195, 195, 195, 150
            );
            Bitmap.drawPoint(spriteBatch, x, y);
        }
    }

    /**
     * Draws the box centred on (x, y) at the given scale and colour: the TextLine layout when it
     * was built, the wrapped lines otherwise.
     */
    public void draw(PolygonSpriteBatch spriteBatch, float x, float y, float scale, int r, int g, int b, int a) {
        if (textLines != null) {
            renderLines(spriteBatch, x, y, scale, r, g, b, a);
        } else {
            drawText(spriteBatch, x, y);
        }
    }

    public void paint(PolygonSpriteBatch spriteBatch, float x, float y, float scale, int r, int g, int b, int a) { draw(spriteBatch, x, y, scale, r, g, b, a); }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Stores the string only; it does no localization, wrapping or TextLine rebuild.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setHorizontalAlign(int align) {
        horizontalAlign = align;
    }

    public void setVerticalAlign(int align) {
        verticalAlign = align;
    }

    /**
     * Greedy wrap: words split on spaces are added to the line while its scaled font width stays
     * within width. Otherwise the line is split on newlines, each piece is trimmed and added, and
     * the word starts the next line. A newline therefore breaks a line only when that line is
     * flushed.
     */
    public void wrapText() {
        String[] words = text.split(" ");

        String line = "";
        lines = new ArrayList();
        for (String word : words) {
            if (font.getStringWidth(line + " " + word) * scale <= width)
                line += " " + word;
            else {
                String[] nLines = line.split("\n");
                for (String nLine : nLines)
                    lines.add(nLine.trim());
                line = word;
            }
        }

        String[] endLines = line.split("\n");
        for (String endLine : endLines)
            lines.add(endLine.trim());

        // If the first word is already too wide, the empty starting line was flushed as an entry.
        // It is dropped unless the text starts with a newline.
        if (((String) lines.get(0)).equals("") && !text.startsWith("\n"))
            lines.removeAt(0);
        // Number of lines that fit into the box height, capped at the number of wrapped lines
        lineCount = (int) (height / ((float) (font.lineHeight + 3) * lineScale));
        // Example: height 100, lineHeight 17 and lineScale 1 give 100 / 20 = 5; with 3 wrapped
        // lines, lineCount becomes 3.
        lineCount = (lineCount > lines.size()) ? lines.size() : lineCount;
    }

    /**
     * wrapText needs font, width, height and scale set before it runs. textLines stays null, so
     * draw uses drawText.
     */
    public TextBox(GameFont font, int width, int height, String text, float scale) {
        text = LocalizationManager.localize(text);
        this.text = text;
        this.font = font;
        this.width = width;
        this.height = height;
        this.scale = scale;
        lineScale = 1.0f;
        origin = new Point();
        setHorizontalAlign(0);
        setVerticalAlign(0);
        wrapText();
        paddingX = 0;
        paddingY = 0;
        lineSpacing = 0;
    }

    /**
     * Rebuilds textLines at newFontScale × baseFontScale and keeps width and height as they were.
     * Example: base 0.8 and argument 1.5 give 1.2.
     */
    public void relayout(float newFontScale) {
        fontScale = newFontScale * baseFontScale;
        int width = this.width;
        int height = this.height;
        textLines = TextLine.buildLines(text, font, width, height, paddingX, paddingY, lineSpacing, fontScale, tags, colors);
        font.getFontHeight();
        this.width = width;
        this.height = height;
    }
}
