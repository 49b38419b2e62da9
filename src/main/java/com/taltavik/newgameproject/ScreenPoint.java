/*
 * Parses a screen position written as "x,y" or "x,y,scale", where either coordinate may carry a
 * "+offset" suffix. getX and getY move the marked coordinates inward by the platform's safe-area
 * offset when they are read.
 */
package com.taltavik.newgameproject;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameManager;

public class ScreenPoint {
    public float x;
    public float y;
    public float scale = 1;
    public boolean offsetX;
    public boolean offsetY;

    /**
     * Needs at least two comma-separated parts. A third part sets the scale, which otherwise stays
     * at 1.
     */
    public ScreenPoint(String point) {
        String[] coords = point.split(",");
        parseX(coords[0]);
        parseY(coords[1]);
        if (coords.length > 2)
            parseScale(coords[2]);
    }

    public final void parseX(String strX) {
        // The marker is detected as "offset", but only "+offset" is removed, so it has to be
        // written with the plus sign for the number to parse.
        if (strX.contains("offset")) {
            offsetX = true;
            strX = strX.replace("+offset", "");
        }
        x = Float.parseFloat(strX);
    }

    public final void parseY(String strY) {
        if (strY.contains("offset")) {
            offsetY = true;
            strY = strY.replace("+offset", "");
        }
        y = Float.parseFloat(strY);
    }

    public final void parseScale(String strS) {
        scale = Float.parseFloat(strS);
    }



    public float getX() {
        // A value below half of GameManager.screenHeight moves up by the offset, and any other
        // value moves down. With a height of 720 and an offset of 30, 40 reads as 70 and 680 reads
        // as 650.
        if (offsetX) {
            if (x < GameManager.screenHeight / 2f)
                return x + ExtensionGDX.client.getSafeAreaOffset();
            else
                return x - ExtensionGDX.client.getSafeAreaOffset();
        } else
            return x;
    }

    public float getY() {
        if (offsetY) {
            if (y < GameManager.screenHeight / 2f)
                return y + ExtensionGDX.client.getSafeAreaOffset();
            else
                return y - ExtensionGDX.client.getSafeAreaOffset();
        } else
            return y;
    }


}
