/*
 * Finds on-screen buttons by sampling the client on a grid and keeps a selection highlight on one
 * of them. Every scanInterval ticks, scanButtons walks the screen row by row and builds one
 * ButtonRect per distinct button object. It grows each rect along the row and column through the
 * first hit, then skips past it. applyScan clips the rects, replaces rectsByKey and keeps or picks
 * a selection. tick and updateSelectionAnimation then ease the highlight toward it for render to
 * draw. All state is static, and initScreenRect must run before the first scan.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.Utility;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class ButtonScanner {
    public static boolean enabled = true;
    //number of game engine ticks between each button scan
    public static int scanInterval = 20;
    /**
     * Ticks since the last scan; tick scans when this reaches scanInterval and then resets it to
     * 0.
     */
    public static int scanCounter;
    //length in pixels of the gap between samples along X axis
    public static int gridStepX = 20;
    /**
     * Vertical sample gap in pixels: the walk moves down this far per row.
     */
    public static int gridStepY = 20;
    //setting to true will render information about detected buttons
    public static boolean debugMode;
    //detected button objects and their on-screen rects
    public static DictionaryKeyValue rectsByKey;
    //the currently selected button object
    public static Object selectedObject;
    //rotation angle of selection graphics
    public static float selectionAngle;
    /**
     * Sine of selectionAngle, so it runs from -1 to 1; render enlarges the corners by 10% of it.
     */
    public static float selectionScale;
    /**
     * Animated size and position of the highlight; selectObject snaps them to the rect and
     * updateSelectionAnimation eases them.
     */
    public static float selectedWidth;
    public static float selectedHeight;
    public static float selectedX;
    public static float selectedY;
    //dimensions of client display
    public static Rect screenRect;

    /**
     * clear button data
     */

    public static void clearRects() {
        // Clearing the selection as well means nothing stays highlighted while scanning is
        // blocked.
        if (rectsByKey != null)
            rectsByKey.clear();
        selectedObject = null;
    }

    /**
     * clear selection
     */
    public static void clearSelection() {
        selectedObject = null;
    }

    /**
     * finds closest button to the top left corner of the screen
     */
    public static Object findClosest(ArrayList keys, DictionaryKeyValue rects) {
        // keys must be non-empty because its first entry is the default. Distance is taken to the
        // rect's origin, the grid point where the button was first hit. Origins (40,20) at about
        // 44.7 and (20,60) at about 63.2 give the first one, and the strict comparison keeps the
        // earlier key on a tie.
        Object closest = keys.get(0);
        ButtonRect bestRect;
        float oldDist = Float.MAX_VALUE;
        for (int i = 0; i < keys.count(); i++) {
            bestRect = (ButtonRect) rects.getValue(keys.get(i));
            if (bestRect != null) {
                float dist = Utility.distance(0, 0, bestRect.originX, bestRect.originY);
                if (dist < oldDist) {
                    oldDist = dist;
                    closest = keys.get(i);
                }
            }
        }
        return closest;
    }

    /**
     * Initialize screen rectangle
     */
    public static void initScreenRect() {
        // The scan bounds start at 0,0; scanButtons reads this rect, so it must be set first.
        screenRect = new Rect(0, 0, ExtensionGDX.getClientVersion(), ExtensionGDX.getClientState());
    }

    /**
     * Render the selection and, when debugMode is on, the detected buttons
     */
    public static void render(PolygonSpriteBatch p) {

        try {
            if (selectedObject != null) {
                // The pulse keeps the corners between 0.9 and 1.1 of the animated size, so a width
                // of 100 swings from 90 to 110.
                Bitmap.drawSelectionCorners(p, selectedX, selectedY, selectedWidth*(1+ 0.1f*selectionScale), selectedHeight*(1+ 0.1f*selectionScale));
                if (debugMode) {
                    String str = "";
                    if (selectedObject != null)
                        str = selectedObject.getClass().getSimpleName() + " :: " + selectedObject;
                    Bitmap.drawText(p, "selected: " + str + " :: (" + selectedX + ", " + selectedY+")", 0, 0, 72, 140, 0, 255, 0.7f);
                }
            }

            if (debugMode && rectsByKey != null) {
                Iterator it = rectsByKey.keyIterator();
                ButtonRect r;
                Object key;
                while (it.hasNext()) {
                    key = it.next();
                    r = (ButtonRect) rectsByKey.getValue(key);
                    r.render(p);
                    String objHexStr = key.getClass().getSimpleName() + "@" + Integer.toHexString(key.hashCode());
                    Bitmap.drawTextAtPointScaled(p, "" +objHexStr, r.getX(), r.getY() + 30, Point.ZERO, 0.5f);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Scan screen for buttons
     */
    public static void scanButtons() {
        if (ExtensionGDX.client.isScanBlocked()) {
            clearRects();
            return;
        }

        ArrayList keys = new ArrayList();
        DictionaryKeyValue rects = new DictionaryKeyValue();
        int x, y, dx, dy;
        int i;
        Object obj, ref;
        ButtonRect rect;
        dx = gridStepX;
        dy = gridStepY;

        //dimensions of client canvas
        int width = ExtensionGDX.client.getWidth();
        int height = ExtensionGDX.client.getHeight();

        int widthCount = width / dx;
        int heightCount = height / dx;

        x = (int) screenRect.getLeft();
        y = (int) screenRect.getTop();

        // Walks the grid in rows; a miss moves right by gridStepX and a hit jumps past the found
        // button. The loop ends once y reaches the bottom of screenRect.
        while (true) {
            obj = ExtensionGDX.client.getButtonAt(0, x, y);
            if (obj == null) {
                // The alternate lookup is tried only where the primary lookup finds nothing.
                obj = ExtensionGDX.client.getAlternateButtonAt(0, x, y);
            }
            // The string "-999" counts as no button.
            if (obj != null && !obj.equals("-999")) {
                ref = obj;
                // A button already seen on an earlier row only grows its existing rect.
                rect = (ButtonRect) rects.getValue(obj);
                if (rect == null) {
                    rect = new ButtonRect();
                    rect.originX = x;
                    rect.originY = y;
                    rect.setOwner(obj);
                    if (debugMode){
                        rect.color = ButtonRect.colorFromHash(obj.hashCode());
                    }
                    rects.put(obj, rect);
                    keys.add(obj);
                    //check negative X direction
                    for (i = x - 1; ; i--) {
                        obj = ExtensionGDX.client.getButtonAt(0, i, y);
                        if (obj == null) {
                            obj = ExtensionGDX.client.getAlternateButtonAt(0, i, y);
                        }
                        if (obj == null || obj != ref) {
                            break;
                        }
                        if (i < screenRect.getLeft() || i > screenRect.getRight()) {
                            break;
                        }
                        rect.include(i, y);
                    }
                    //check positive X direction
                    for (i = x + 1; ; i++) {
                        obj = ExtensionGDX.client.getButtonAt(0, i, y);
                        if (obj == null) {
                            obj = ExtensionGDX.client.getAlternateButtonAt(0, i, y);
                        }
                        if (obj == null || obj != ref) {
                            break;
                        }
                        if (i < screenRect.getLeft() || i > screenRect.getRight()) {
                            break;
                        }
                        rect.include(i, y);
                    }
                    //check negative Y direction
                    for (i = y - 1; ; i--) {
                        obj = ExtensionGDX.client.getButtonAt(0, x, i);
                        if (obj == null) {
                            obj = ExtensionGDX.client.getAlternateButtonAt(0, x, i);
                        }
                        if (obj == null || obj != ref) {
                            break;
                        }
                        if (i < screenRect.getTop() || i > screenRect.getBottom()) {
                            break;
                        }
                        rect.include(x, i);
                    }
                    //check positive Y direction
                    for (i = y + 1; ; i++) {
                        obj = ExtensionGDX.client.getButtonAt(0, x, i);
                        if (obj == null) {
                            obj = ExtensionGDX.client.getAlternateButtonAt(0, x, i);
                        }
                        if (obj == null || obj != ref) {
                            break;
                        }
                        if (i < screenRect.getTop() || i > screenRect.getBottom()) {
                            break;
                        }
                        rect.include(x, i);
                    }

                } else {
                    rect.include(x, y);
                }
                //continue right after the found button
                x = (int) (rect.getRight() + 1);
                if (!(x > screenRect.getRight())) {
                    continue;
                }
                x = (int) screenRect.getLeft();
                y += dy;
                if (!(y >= screenRect.getBottom())) {
                    continue;
                }
            } else {
                x += dx;
                if (!(x > screenRect.getRight())) {
                    continue;
                }
                y += dy;
                if (!(y >= screenRect.getBottom())) {
                    x = 0;
                    continue;
                }
            }
            break;
        }
        applyScan(rects, keys, ExtensionGDX.client.getPreferredSelection());

    }

    /**
     * Stores the scanned rects and keeps or restores a valid selection
     */
    public static void applyScan(DictionaryKeyValue rects, ArrayList keys, Object root) {
        // Rects are clipped to the screen before they are stored, so selection and rendering use
        // on-screen bounds only.
        Object[] v = rects.toArray();
        ButtonRect rect;
        for (int i = 0; i < v.length; i++) {
            rect = (ButtonRect) v[i];
            rect.clipTo(screenRect);
        }
        // Assigned before any selection change, because selectObject reads rectsByKey.
        rectsByKey = rects;
        rect = (ButtonRect) rects.getValue(selectedObject);
        // The selection is kept when its object is still detected. Otherwise the client's
        // preferred selection is used if found, then the button nearest the top-left, and when no
        // buttons were found nothing is selected.
        if (selectedObject == null || rect == null) {
            clearSelection();
            if (root != null && rects.containsKey(root)) {
                selectObject(root);
            } else if (keys.size() > 0) {
                selectObject(findClosest(keys, rects));
            }
        }
    }

    /**
     * Select button
     *
     * @param obj Button object to be selected
     */
    public static void selectObject(Object obj) {
        // obj must be a key of rectsByKey. The highlight snaps to the rect without easing and the
        // pulse restarts from angle 0.
        clearSelection();
        ButtonRect rect;
        if (obj != null) {
            selectedObject = obj;
            selectionAngle = 0;
            rect = (ButtonRect) rectsByKey.getValue(obj);
            selectedHeight = rect.getHeight();
            selectedWidth = rect.getWidth();
            selectedX = rect.getX();
            selectedY = rect.getY();

            ExtensionGDX.setClientOffset(rect.getX(), rect.getY());
        }
    }

    /**
     * Advances the scan counter and the selection animation
     */
    public static void tick() {
        //trigger scanning when timer reaches interval
        if (++scanCounter == scanInterval) {
            scanButtons();
            scanCounter = 0;
        }

        updateSelectionAnimation();
    }

    /**
     * Selected button animation
     */
    public static void updateSelectionAnimation() {
        // After applyScan or clearRects, a non-null selectedObject is always a key of rectsByKey,
        // so the rect is found.
        if (selectedObject != null) {
            if (rectsByKey == null) {
                return;
            }
            ButtonRect rect = (ButtonRect) rectsByKey.getValue(selectedObject);

            ExtensionGDX.setClientOffset(rect.getX(), rect.getY());

            // The pulse advances 5 degrees per tick.
            selectionAngle += 5;
            if (selectionAngle > 360) {
                selectionAngle = 360 - selectionAngle;
            }
            selectionScale = Utility.sinDegrees(selectionAngle);
            // Size eases toward the rect with factor 0.1 each tick; position does too, except for
            // rects with a trackedObject, which use factor 1.
            selectedHeight = Utility.lerp(selectedHeight, rect.getHeight(), 0.1f);
            selectedWidth = Utility.lerp(selectedWidth, rect.getWidth(), 0.1f);
            if (rect.trackedObject != null) {
                selectedX = Utility.lerp(selectedX, rect.getX(), 1f);
                selectedY = Utility.lerp(selectedY, rect.getY(), 1f);
            } else {
                selectedX = Utility.lerp(selectedX, rect.getX(), 0.1f);
                selectedY = Utility.lerp(selectedY, rect.getY(), 0.1f);
            }
        }
    }

}
