/*
 * Keeps one selected button among an array plus an optional root, driven by key presses, pointer
 * movement and a per-frame update. keyPressed moves once right away and marks the key held, update
 * repeats that move and drives the pulse, and keyReleased ends the hold. The select key only
 * presses and releases the selected button. select is the one place the selection changes, so the
 * zoom of a button being left is reset there. update must run once per frame, since the repeat
 * timing and the pulse count frames.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.platform.Bitmap;

/**
 * Moves a selection between buttons with the direction keys, so menus and dialogs work with a
 * keyboard or controller. The selected button pulses through its zoom and gets a frame drawn
 * around it; a direction key held down repeats after a short delay.
 */
public class ButtonSelector {
    public static final int KEY_UP = 114;
    public static final int KEY_DOWN = 115;
    public static final int KEY_LEFT = 116;
    public static final int KEY_RIGHT = 117;
    public static final int KEY_SELECT = 118;

    /**
     * Frames a held direction key waits before it repeats, and frames between repeats.
     */
    public static final int REPEAT_DELAY = 20;
    public static final int REPEAT_INTERVAL = 6;

    public SelectableButton[] buttons;
    public SelectableButton root;
    public SelectableButton selected;
    /**
     * -1 means no direction key is held.
     */
    public int heldKey = -1;
    public int heldFrames;
    /**
     * Phase of the pulse in radians of the sine, restarted at 0 on every new selection.
     */
    public float pulse;

    public void setButtons(SelectableButton[] buttons) {
        this.buttons = buttons;
        // A selection that is not among the new buttons (nor the root) is dropped.
        if (selected != null && selected != root && indexOf(selected) < 0) {
            select(null);
        }
    }

    /**
     * The root is the button that the first direction key selects when nothing is selected yet,
     * such as a dialog's close button.
     */
    public void setRoot(SelectableButton root) {
        this.root = root;
    }

    public SelectableButton getSelected() {
        return selected;
    }

    /**
     * The selected button as a GUI object, for callers that act at its centre; a dialog button
     * answers with the GUI object it is drawn on.
     */
    public GUIObject getSelectedButton() {
        if (selected instanceof GUIObject) {
            return (GUIObject) selected;
        }
        if (selected instanceof DialogBoxButton) {
            return ((DialogBoxButton) selected).guiObject;
        }
        return null;
    }

    public void select(SelectableButton button) {
        // Reselecting the same button is ignored, so hovering does not restart its pulse.
        if (selected == button) {
            return;
        }
        if (selected != null) {
            // The new button gets no call here; its pulse starts on the next update.
            selected.resetZoom(false);
            selected.onDeselect();
        }
        selected = button;
        pulse = 0;
    }

    public void keyPressed(int key) {
        if (key == KEY_SELECT) {
            if (selected != null) {
                // Pressing only shrinks the button; it acts through release when the key comes up.
                selected.setZoom(0.9f);
            }
            return;
        }
        if (isDirection(key)) {
            heldKey = key;
            heldFrames = 0;
            move(key);
        }
    }

    public void keyReleased(int key) {
        if (key == KEY_SELECT) {
            if (selected != null) {
                selected.resetZoom(false);
                selected.release();
            }
            return;
        }
        // Releasing some other key leaves the held key repeating.
        if (key == heldKey) {
            heldKey = -1;
            heldFrames = 0;
        }
    }

    public void onKeyPressed(int key) {
        keyPressed(key);
    }

    public void onKeyReleased(int key) {
        keyReleased(key);
    }

    /**
     * A pointer hovering over a button selects it.
     */
    public void pointerMoved(int x, int y) {
        if (buttons == null) {
            return;
        }
        for (int i = 0; i < buttons.length; i++) {
            SelectableButton b = buttons[i];
            // Buttons are centred on getX and on getY plus offset. The first hit in array order
            // wins, and the root is tried last.
            if (isSelectable(b) && x > b.getX() - b.getWidth() / 2 && x < b.getX() + b.getWidth() / 2
                    && y > getY(b) - b.getHeight() / 2 && y < getY(b) + b.getHeight() / 2) {
                select(b);
                return;
            }
        }
        if (isSelectable(root) && x > root.getX() - root.getWidth() / 2 && x < root.getX() + root.getWidth() / 2
                && y > getY(root) - root.getHeight() / 2 && y < getY(root) + root.getHeight() / 2) {
            select(root);
        }
    }

    public void update() {
        if (heldKey != -1) {
            heldFrames++;
            // With a delay of 20 and an interval of 6, a held key moves on frames 20, 26, 32 and
            // so on, after the move made on the press itself.
            if (heldFrames >= REPEAT_DELAY && (heldFrames - REPEAT_DELAY) % REPEAT_INTERVAL == 0) {
                move(heldKey);
            }
        }
        // A selection that became hidden or disabled is given up.
        if (selected != null && !isSelectable(selected)) {
            select(null);
        }
        if (selected != null) {
            pulse += 0.1f;
            // Zoom swings between 0.95 and 1.05, and one full swing takes about 63 updates at 0.1
            // per update.
            selected.setZoom(1.0f + 0.05f * (float) Math.sin(pulse));
        }
    }

    public void render(PolygonSpriteBatch batch) {
        if (selected == null) {
            return;
        }
        float w = selected.getWidth();
        float h = selected.getHeight();
        Bitmap.drawSelectionCorners(batch, selected.getX(), getY(selected), w, h);
    }

    public void paint(PolygonSpriteBatch batch) {
        render(batch);
    }

    public void dispose() {
        if (selected != null) {
            selected.resetZoom(true);
        }
        selected = null;
        root = null;
        buttons = null;
        heldKey = -1;
    }

    /**
     * Picks the nearest selectable button in the key's direction, weighting the sideways distance
     * double so that buttons in line are preferred. With nothing selected the root (or else the
     * first selectable button) is taken.
     */
    public final void move(int key) {
        if (selected == null) {
            if (isSelectable(root)) {
                select(root);
                return;
            }
            if (buttons != null) {
                for (int i = 0; i < buttons.length; i++) {
                    if (isSelectable(buttons[i])) {
                        select(buttons[i]);
                        return;
                    }
                }
            }
            return;
        }
        SelectableButton best = null;
        float bestScore = Float.MAX_VALUE;
        int count = buttons == null ? 0 : buttons.length;
        // The extra pass at i == count tries the root as a candidate too.
        for (int i = 0; i <= count; i++) {
            SelectableButton b = i < count ? buttons[i] : root;
            if (b == selected || !isSelectable(b)) {
                continue;
            }
            float dx = b.getX() - selected.getX();
            float dy = getY(b) - getY(selected);
            float along;
            float across;
            // Up looks for buttons with a smaller y, so this code treats smaller y as higher on
            // screen.
            if (key == KEY_UP) {
                along = -dy;
                across = dx;
            } else if (key == KEY_DOWN) {
                along = dy;
                across = dx;
            } else if (key == KEY_LEFT) {
                along = -dx;
                across = dy;
            } else {
                along = dx;
                across = dy;
            }
            // Buttons level with or behind the selection in that direction are skipped.
            if (along <= 0) {
                continue;
            }
            // Example, moving down from (0,0): a button at (0,100) scores 100 and one at (30,60)
            // scores 60 + 60 = 120, so the one straight below wins.
            float score = along + 2 * Math.abs(across);
            if (score < bestScore) {
                bestScore = score;
                best = b;
            }
        }
        // With nothing in that direction the selection stays put.
        if (best != null) {
            select(best);
        }
    }

    public static boolean isDirection(int key) {
        return key == KEY_UP || key == KEY_DOWN || key == KEY_LEFT || key == KEY_RIGHT;
    }

    public static boolean isSelectable(SelectableButton b) {
        // Null counts as not selectable, which lets callers pass an unset root.
        return b != null && !b.isHidden() && b.isEnabled() && !b.isInactive();
    }

    public static float getY(SelectableButton b) {
        // Every position test uses this offset y, so hit tests, moves and the frame agree.
        return b.getY() + b.getOffset();
    }

    public final int indexOf(SelectableButton b) {
        if (buttons == null) {
            return -1;
        }
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == b) {
                return i;
            }
        }
        return -1;
    }
}
