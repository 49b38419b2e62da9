/*
 * Runs one scrolling list. Its buttons are the children of a ButtonContainer entity, whose update
 * calls this manager's update and whose paint draws only rows inside the viewport. One pointer at
 * a time drives the list. Press records it and the button under it, drag moves the scroll and sets
 * the throw speed, and release clicks only when the total drag stayed within 10 pixels. update
 * then keeps the list gliding with decaying velocity. After any scroll change clampScroll runs
 * before layout, and the scroll is saved under listName each update.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * A vertical list of item buttons inside a viewport, dragged by touch and thrown with inertia. The
 * buttons are the children of buttonContainer; a release that did not drag clicks the button
 * under it. The scroll of each named list is kept for the next time the list is shown.
 */
public class ScrollingButtonManager {
    /**
     * Static and keyed by listName, so it outlives the manager; setButtons restores from it.
     */
    public static DictionaryKeyValue savedScroll = new DictionaryKeyValue();

    public String listName;
    public Entity buttonContainer;
    public float left;
    public float top;
    public float width;
    public float height;
    public float rowHeight;
    public float spacing = 10;
    /**
     * Pixels the content is moved up; clampScroll keeps it from 0 up to the content height minus
     * the viewport height.
     */
    public float scroll;
    /**
     * Pixels per update; negative values scroll back toward the top.
     */
    public float velocity;
    /**
     * -999 means no pointer is held.
     */
    public int activePointer = -999;
    public float lastY;
    /**
     * The sum of absolute moves, so dragging 8 pixels down and 8 back up counts as 16.
     */
    public float dragDistance;
    public GUIButtonScrollable pressedButton;
    public GUIButtonScrollable selectedButton;

    public ScrollingButtonManager(String listName, float left, float top, float width, float height, float rowHeight) {
        this.listName = listName;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.rowHeight = rowHeight;
        buttonContainer = new ButtonContainer(this);
        // The container gets a fresh child list that holds only this list's buttons.
        buttonContainer.childrenList = new ArrayList<Entity>();
    }

    /**
     * The entity that holds the list's buttons: it draws those inside the viewport.
     */
    public static class ButtonContainer extends Entity {
        public ScrollingButtonManager manager;

        public ButtonContainer(ScrollingButtonManager manager) {
            this.manager = manager;
        }

        @Override
        public void update() {
            manager.update();
        }

        @Override
        public void delayedUpdate() {
        }

        @Override
        public void resetEntity() {
            // A reset returns the list to the top.
            manager.scroll = 0;
            manager.layout();
        }

        @Override
        public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
            for (int i = 0; i < childrenList.size(); i++) {
                GUIButtonScrollable b = (GUIButtonScrollable) childrenList.get(i);
                // Rows wholly outside the viewport are not drawn.
                if (b.hide || b.bottom < manager.top || b.top > manager.top + manager.height) {
                    continue;
                }
                b.paint(batch, cameraPoint);
            }
        }

        @Override
        public void animationEvent(int trackIndex, float time, String eventName) {
        }

        @Override
        public void animationStateComplete(int animationId) {
        }
    }

    public static void reset() {
        savedScroll = new DictionaryKeyValue();
    }

    public void setButtons(ArrayList buttons) {
        clearButtons();
        for (int i = 0; i < buttons.size(); i++) {
            GUIButtonScrollable b = (GUIButtonScrollable) buttons.get(i);
            // Each button is told its manager before it is added.
            b.manager = this;
            buttonContainer.childrenList.add(b);
        }
        Float saved = (Float) savedScroll.get(listName);
        // The saved scroll is clamped because the new list may be shorter. With 5 rows of 90 plus
        // 10 spacing the content is 500; in a 300-tall viewport a saved 500 becomes 200.
        scroll = saved == null ? 0 : saved;
        velocity = 0;
        clampScroll();
        layout();
    }

    /**
     * Brings every button up to date after a purchase, an equip or a rank change.
     */
    public void refresh() {
        for (int i = 0; i < buttonContainer.childrenList.size(); i++) {
            ((GUIButtonScrollable) buttonContainer.childrenList.get(i)).refresh();
        }
        layout();
    }

    public void select(GUIButtonScrollable button) {
        // Only one button is marked selected at a time.
        if (selectedButton != null) {
            selectedButton.selected = false;
        }
        selectedButton = button;
        if (button != null) {
            button.selected = true;
        }
    }

    public final float contentHeight() {
        int visible = 0;
        for (int i = 0; i < buttonContainer.childrenList.size(); i++) {
            // Hidden buttons take no room.
            if (!buttonContainer.childrenList.get(i).hide) {
                visible++;
            }
        }
        // Spacing is counted after every row, including the last.
        return visible * (rowHeight + spacing);
    }

    public final void clampScroll() {
        float max = Math.max(0, contentHeight() - height);
        if (scroll < 0) {
            scroll = 0;
            // Hitting either end also kills the velocity, so a throw stops at the edge.
            velocity = 0;
        } else if (scroll > max) {
            scroll = max;
            velocity = 0;
        }
    }

    /**
     * Places the shown buttons one under the other from the top of the viewport, moved up by the
     * scroll.
     */
    public final void layout() {
        // The first row's centre sits half a row below the top. With top 100, rowHeight 90 and
        // scroll 40, the first centre is at 105 and the next at 205.
        float y = top + rowHeight / 2 - scroll;
        for (int i = 0; i < buttonContainer.childrenList.size(); i++) {
            GUIButtonScrollable b = (GUIButtonScrollable) buttonContainer.childrenList.get(i);
            if (b.hide) {
                // Hidden buttons are skipped and keep their old positions.
                continue;
            }
            b.setPosition(left + width / 2, y);
            y += rowHeight + spacing;
        }
    }

    public final boolean isInViewport(int x, int y) {
        return x > left && x < left + width && y > top && y < top + height;
    }

    public final GUIButtonScrollable buttonAt(int x, int y) {
        // Rows scrolled outside the viewport cannot be hit, even though they are still positioned
        // there.
        if (!isInViewport(x, y)) {
            return null;
        }
        for (int i = 0; i < buttonContainer.childrenList.size(); i++) {
            GUIButtonScrollable b = (GUIButtonScrollable) buttonContainer.childrenList.get(i);
            if (b.isPointInside(x, y)) {
                return b;
            }
        }
        return null;
    }

    public void pointerPressed(int pointerId, int x, int y) {
        // A second finger is ignored while one is held, and so are presses that start outside the
        // viewport.
        if (activePointer != -999 || !isInViewport(x, y)) {
            return;
        }
        activePointer = pointerId;
        lastY = y;
        dragDistance = 0;
        // Touching the list stops any glide still running.
        velocity = 0;
        pressedButton = buttonAt(x, y);
        if (pressedButton != null) {
            pressedButton.press();
        }
    }

    public void pointerDragged(int pointerId, int x, int y) {
        if (pointerId != activePointer) {
            return;
        }
        float dy = y - lastY;
        lastY = y;
        dragDistance += Math.abs(dy);
        // The scroll moves opposite to the finger: dragging down by 15 lowers scroll by 15 and
        // shows earlier rows. The last move is kept as the throw speed.
        scroll -= dy;
        velocity = -dy;
        clampScroll();
        layout();
        // A drag is not a tap, so the pressed button lets go.
        if (dragDistance > 10 && pressedButton != null) {
            pressedButton.reset();
            pressedButton = null;
        }
    }

    public void pointerReleased(int pointerId, int x, int y) {
        if (pointerId != activePointer) {
            return;
        }
        // Velocity is not cleared here, so the last drag step carries on as inertia in update.
        activePointer = -999;
        GUIButtonScrollable b = pressedButton;
        pressedButton = null;
        if (b != null) {
            b.reset();
            // The click needs a near-still tap and a release still over the same button.
            if (dragDistance <= 10 && b.isPointInside(x, y)) {
                b.onClickAt(x, y);
            }
        }
    }

    public void update() {
        // Inertia only runs while no pointer is held. A speed of 20 falls by 10% each update and
        // is zeroed after 36 updates, once it drops below 0.5.
        if (activePointer == -999 && velocity != 0) {
            scroll += velocity;
            velocity *= 0.9f;
            if (Math.abs(velocity) < 0.5f) {
                velocity = 0;
            }
            clampScroll();
            layout();
        }
        // Saved every update, so the position survives even without a clean exit.
        savedScroll.put(listName, scroll);
    }

    public void paint(PolygonSpriteBatch batch) {
        // Dims the viewport, then draws the rows with no camera offset, since their positions are
        // already in screen coordinates.
        Bitmap.drawRect(batch, left, top, width, height, 0, 0, 0, 120);
        buttonContainer.paint(batch, Point.ZERO);
    }

    public final void clearButtons() {
        for (int i = 0; i < buttonContainer.childrenList.size(); i++) {
            // The buttons are freed, not just removed, so they must not be used again after this.
            buttonContainer.childrenList.get(i)._deallocateClass();
        }
        buttonContainer.childrenList.clear();
        pressedButton = null;
        selectedButton = null;
        // Clearing the pointer state keeps a press that was held during the change from acting on
        // a freed button.
        activePointer = -999;
    }

    public void dispose() {
        clearButtons();
        // The manager cannot be used after dispose, since the container is gone.
        buttonContainer = null;
    }
}
