/*
 * Holds one laid-out line plus the static layout routine that produces lines. buildLines splits on
 * newlines, wraps words greedily, records per-character colours, then shifts every line so the
 * block is centred. newLine builds each entry, and indexOf matches words against tags.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

/**
 * One line of a TextBox, placed relative to the box's centre: its text, the offset of its top left
 * corner, and a colour per character when the text was tagged.
 */
public class TextLine {
    public String text;
    public float x;
    public float y;
    /**
     * One colour per character of text, or null when the line has no tags.
     */
    public Color[] colors;

    /**
     * Wraps text into lines no wider than width minus the horizontal padding at fontScale. A word
     * in tags[i] switches the colour to colors[i] from there on (the tag itself is not shown); a
     * newline always starts a new line. Each line is centred horizontally; the lines stack down,
     * each font height plus lineSpacing apart (scaled), with the block centred vertically and
     * moved by the padding.
     */
    public static TextLine[] buildLines(String text, GameFont font, int width, int height, int paddingX, int paddingY, int lineSpacing, float fontScale, String[] tags, Color[] colors) {
        java.util.ArrayList<TextLine> lines = new java.util.ArrayList<>();
        if (text == null) {
            return new TextLine[0];
        }
        // Lines may use the width left after padding on both sides, e.g. width 200 with paddingX
        // 10 gives 180.
        float maxWidth = width - 2 * paddingX;
        // The line pitch is scaled along with the font, so spacing grows with fontScale.
        float lineStep = (font.getFontHeight() + lineSpacing) * fontScale;
        // Colours are tracked only with non-empty tags and a colors array; otherwise every line's
        // colors is null.
        boolean tagged = tags != null && colors != null && tags.length > 0;
        // The tag colour carries across lines and paragraphs until another tag changes it; null
        // means no colour chosen yet.
        Color currentColor = null;
        // Limit -1 keeps trailing empty strings, so text ending in a newline yields a final empty
        // line.
        String[] paragraphs = text.split("\n", -1);
        for (String paragraph : paragraphs) {
            StringBuilder line = new StringBuilder();
            java.util.ArrayList<Color> lineColors = new java.util.ArrayList<>();
            // Splitting on single spaces leaves empty words for runs of spaces. These keep extra
            // spaces inside a line, while leading ones are dropped because an empty word adds
            // nothing to an empty line.
            String[] words = paragraph.split(" ");
            for (String word : words) {
                int tagIndex = tagged ? indexOf(tags, word) : -1;
                if (tagIndex >= 0) {
                    // A tag index past the end of colors sets the colour to null rather than
                    // failing.
                    currentColor = tagIndex < colors.length ? colors[tagIndex] : null;
                    continue;
                }
                String candidate = line.length() == 0 ? word : line + " " + word;
                // A word moves down only when the line already has text, so a single word wider
                // than maxWidth still gets a line of its own and is never split.
                if (line.length() > 0 && font.stringWidth(candidate) * fontScale > maxWidth) {
                    // Before centring, a line's y is paddingY plus its index times lineStep.
                    lines.add(newLine(line.toString(), lineColors, tagged, 0, paddingY + lines.size() * lineStep));
                    line.setLength(0);
                    lineColors.clear();
                }
                if (line.length() > 0) {
                    line.append(' ');
                    // The joining space gets a colour entry too, so colors stays one per character
                    // of text.
                    lineColors.add(currentColor);
                }
                line.append(word);
                for (int i = 0; i < word.length(); i++) {
                    lineColors.add(currentColor);
                }
            }
            // Each paragraph ends with a line even when it is empty, so blank lines keep their
            // height.
            lines.add(newLine(line.toString(), lineColors, tagged, 0, paddingY + lines.size() * lineStep));
        }
        float blockHeight = lines.size() * lineStep;
        for (TextLine line : lines) {
            // x puts the line's midpoint at paddingX relative to the box centre, e.g. text 100
            // wide at scale 1 with paddingX 0 gives -50.
            line.x = paddingX - font.stringWidth(line.text) * fontScale / 2f;
            // For two lines with lineStep 20 the block is 40 high, so y values 0 and 20 (paddingY
            // 0) become -20 and 0.
            line.y += -blockHeight / 2f;
        }
        return lines.toArray(new TextLine[0]);
    }

    public static TextLine newLine(String text, java.util.ArrayList<Color> lineColors, boolean tagged, float x, float y) {
        TextLine line = new TextLine();
        line.text = text;
        line.x = x;
        line.y = y;
        // toArray makes a new array, so clearing lineColors for the next line leaves a stored
        // line's colours intact.
        line.colors = tagged ? lineColors.toArray(new Color[0]) : null;
        return line;
    }

    public static int indexOf(String[] tags, String word) {
        for (int i = 0; i < tags.length; i++) {
            // Null tags are skipped. A word matches only by exact, case-sensitive equality, and
            // the first match wins.
            if (tags[i] != null && tags[i].equals(word)) {
                return i;
            }
        }
        return -1;
    }
}
