/*
 * Loads sprite frames cut from one sheet: a .sprites text file gives each frame's name, rectangle
 * in the sheet and placement in the untrimmed frame, and the matching .png supplies the pixels.
 * loadFrames counts the "<spr" tags, then walks the text once per tag, reading attributes through
 * forward indexOf searches and cutting a sub-bitmap for each frame. The dispose helpers release
 * each frame's image and sheet bitmap and null both fields.
 */
package com.taltavik.platform;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import java.io.IOException;

public class SpriteFrame {

    public static ArrayList pool = new ArrayList();

    public Bitmap image;
    /**
     * The whole sheet the frame was cut from; loadFrames gives every frame of one file the same
     * Bitmap.
     */
    public Bitmap sourceBitmap;

    /**
     * Placement of the trimmed image inside the untrimmed frame, read from the fx and fy
     * attributes.
     */
    public int offsetX;
    public int offsetY;

    /**
     * Untrimmed frame size, read from the fw and fh attributes.
     */
    public int originalWidth;
    public int originalHeight;

    /**
     * Disposes the bitmap associated with given Sprite Frames
     */
    public static void disposeFrames(Object[] frames) {
        for (int i = 0; i < frames.length; i++) {
            SpriteFrame spr = ((SpriteFrame) frames[i]);
            if (spr.image != null) {
                spr.image.dispose(); spr.image = null;
            }
            if (spr.sourceBitmap != null) {
                spr.sourceBitmap.dispose(); spr.sourceBitmap = null;
            }
        }
    }

    /**
     * Disposes the bitmap associated with given group of Sprite Frames
     */
    public static void disposeFrameGroups(Object[][] framesGroup) {

        for (Object[] frames : framesGroup) {
            for (int i = 0; i < frames.length; i++) {
                SpriteFrame spr = ((SpriteFrame) frames[i]);
                if (spr.image != null) {
                    spr.image.dispose(); spr.image = null;
                }
                if (spr.sourceBitmap != null) {
                    spr.sourceBitmap.dispose(); spr.sourceBitmap = null;
                }
            }
        }
    }

    public static SpriteFrame[] loadFrames(String path) throws IOException {
        SpriteFrame[] frames;

        // A trailing slash is dropped, so a/b/ reads a/b.sprites and a/b.png.
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        String file = LoadResources.readFileText(path + ".sprites");
        // A missing text file raises IOException; a sheet image that fails to load only prints its
        // error.
        if (file == null) throw new IOException(path + ".sprites is not available yet");

        int offset = 0;

        int frameCount = 0;

        // Each search starts one past the last tag found, so every later tag is counted once.
        while ((offset = file.indexOf("<spr", offset + 1)) != -1) {
            frameCount++;
        }

        frames = new SpriteFrame[frameCount];

        offset = 0;
        Bitmap bmpSprSheet = null;
        try {
            bmpSprSheet = new Bitmap(path + ".png");
        } catch (Exception e) {
            bmpSprSheet = null;
            e.printStackTrace();
        }

        for (int i = 0; i < frameCount; i++) {
            frames[i] = new SpriteFrame();
            frames[i].sourceBitmap = bmpSprSheet;

            int nameOffset;
            // Attributes must come in the order name, x, y, w, h, fx, fy, fw, fh, since each is
            // found by searching forward from the previous one; this also keeps the x=" search
            // from landing inside fx=". Values that are not integers make Integer.parseInt throw.
            nameOffset = file.indexOf("name=\"", file.indexOf("<spr", offset)) + 6;
            int nameOffsetEnd = file.indexOf("\"", nameOffset);
            String frameName = file.substring(nameOffset, nameOffsetEnd);

            offset =  file.indexOf("x=\"", nameOffset) + 3;
            int x = Integer.parseInt(file.substring(offset, file.indexOf("\"", offset)));

            offset =  file.indexOf("y=\"", offset) + 3;
            int y = Integer.parseInt(file.substring(offset, file.indexOf("\"", offset)));

            offset =  file.indexOf("w=\"", offset) + 3;
            int w = Integer.parseInt(file.substring(offset, file.indexOf("\"", offset)));

            offset =  file.indexOf("h=\"", offset) + 3;
            int h = Integer.parseInt(file.substring(offset, file.indexOf("\"", offset)));

            offset = file.indexOf("fx=\"", offset) + 4;
            frames[i].offsetX = Integer.parseInt(file.substring(offset, file.indexOf("\"", offset)));

            offset = file.indexOf("fy=\"", offset) + 4;
            frames[i].offsetY = Integer.parseInt(file.substring(offset, file.indexOf("\"", offset)));

            offset = file.indexOf("fw=\"", offset) + 4;
            frames[i].originalWidth = Integer.parseInt(file.substring(offset, file.indexOf("\"", offset)));

            offset = file.indexOf("fh=\"", offset) + 4;
            frames[i].originalHeight = Integer.parseInt(file.substring(offset, file.indexOf("\"", offset)));

            frames[i].image = Bitmap.createSubBitmap(bmpSprSheet, (int) x, (int) y, (int) w, (int) h);

            // The frame name is appended to the sub-bitmap's path, giving each frame its own path.
            frames[i].image.path = frames[i].image.path + "/" + frameName;

            // Moves to the next tag, where the next name search starts.
            offset = file.indexOf("<spr", offset);

        }

        return frames;
    }
}
