/*
 * Each subclass is given a unique id and is registered with Debug as it is constructed. It is
 * unregistered by dispose. Debug drives it through the abstract hooks for updating, drawing, 3D
 * rendering, input, messages and lifecycle. The static isShowing flag is shared by all views and
 * is cleared by hide and closeMenu.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * A view of the debug layer. It registers itself with Debug when created, which then paints it
 * over the game and hands it the input while debug mode is on.
 */
public abstract class DebugView {

    /** True while a debug view shows its menu; the game then keeps its own input to itself. */
    public static boolean isShowing;
    /**
     * Ids start at 9000 and rise by one for each view created; they are never reused.
     */
    public static int nextViewId = 9000;

    /** Id passed to the GUI objects the view creates, so their events name this view. */
    public int viewId;

    public DebugView() {
        // The first view gets 9000 and the second 9001.
        viewId = nextViewId++;
        // Registration happens in the base constructor, so Debug holds the view before the
        // subclass constructor body has run.
        Debug.getInstance().addView(this);
    }

    public void hide() {
        // The shared flag is cleared before the hook runs, so onHide already sees isShowing false.
        isShowing = false;
        onHide();
    }

    /**
     * Closes whatever debug view is showing, as when the game restarts.
     */
    public static void closeMenu() {
        if (Debug.instance != null) {
            // Every registered view is hidden, not only the showing one, so each receives onHide.
            for (int i = 0; i < Debug.instance.views.size(); i++) {
                ((DebugView) Debug.instance.views.get(i)).hide();
            }
        }
        // Cleared even when Debug has no instance and no view was hidden.
        isShowing = false;
    }

    public abstract void updateView(PolygonSpriteBatch batch, float deltaTime);

    public abstract void draw(PolygonSpriteBatch batch);

    public abstract void render3D(ModelBatch modelBatch);

    public abstract void onMessage(String message);

    public abstract void onWarning(String message);

    public abstract void onTouchDown(int id, int x, int y);

    public abstract void onTouchUp(int id, int x, int y);

    public abstract void onTouchDragged(int id, int x, int y);

    public abstract void onPointerMoved(int x, int y);

    public abstract void onPointerHovered(int x, int y);

    public abstract void onScroll(int amount, int pointer);

    public abstract void onTextInput(int code, String text);

    public abstract void onPermissionResult(int code, int result, String[] data);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void deallocate();

    public void dispose() {
        // Only unregisters the view; deallocate is not called here.
        Debug.getInstance().removeView(this);
    }
}
