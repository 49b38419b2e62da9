/*
 * Keeps static shown flags for three prompts and up to four prompt bitmaps. deallocate and
 * releaseBitmaps both call setActive(false) first, then dispose each bitmap that is present and
 * null its field. Because every field is nulled after disposal, either method can run again later
 * and will skip the images it already released. Each reset method clears exactly one shown flag.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

public class HUDHelpPrompts {

    public static boolean prompt1Shown;
    public static boolean prompt2Shown;
    public static boolean prompt3Shown;
    public static Bitmap prompt1Image;
    public static Bitmap prompt2Image;
    public static Bitmap prompt3Image;
    public static Bitmap prompt4Image;

    public static void deallocate() {
        setActive(false);

        // The null checks let this run when some or none of the images were ever loaded.
        if (prompt1Image != null) prompt1Image.dispose();
        if (prompt2Image != null) prompt2Image.dispose();
        if (prompt3Image != null) prompt3Image.dispose();
        if (prompt4Image != null) prompt4Image.dispose();

        prompt1Image = null;
        prompt2Image = null;
        prompt3Image = null;
        prompt4Image = null;
    }

    public static void releaseBitmaps() {
        setActive(false);

        if (prompt1Image != null) prompt1Image.dispose();
        prompt1Image = null;
        if (prompt2Image != null) prompt2Image.dispose();
        prompt2Image = null;
        if (prompt3Image != null) prompt3Image.dispose();
        prompt3Image = null;
        if (prompt4Image != null) prompt4Image.dispose();
        prompt4Image = null;
    }
    public static void renderPrompt1(PolygonSpriteBatch ps, Point cam) {

    }

    public static void renderPrompt2(PolygonSpriteBatch ps, Point cam) {

    }

    public static void renderPrompt3(PolygonSpriteBatch ps, Point cam) {

    }

    public static void resetPrompt1() {
        prompt1Shown = false;
    }

    public static void resetPrompt2() {
        prompt2Shown = false;
    }
    public static void resetPrompt3() {
        prompt3Shown = false;
    }

    public static void setActive(boolean active) {

    }

}
