/*
 * Everything is static except the DebugView list and heldKey, which belong to the single instance
 * made by getInstance. Output is gated by loggingEnabled and, for channel calls, by the logLevel
 * bit mask. Menu options are stored by label in options; toggle flips the stored state, and
 * applyEnabled pushes it to a static switch here or to DebugScreenDisplay, DebugFreeScroller,
 * DebugEntityEditor, DebugScreenRecorder or Bitmap. Painting and input go to every DebugView in
 * list order, and only while debugMode is on. reset undoes all of this.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import java.util.HashMap;

/**
 * Logging for the whole program, the debug switches, and the debug layer that receives input
 * and paints on top of the game while debug mode is on.
 * <p>
 * Log lines are sent on channels (bit flags): a line is printed only when its channel bit is set
 * in logLevel. Channels in use: 1 general info, 2 warnings, 4 errors, 32 sound, 64 loading.
 */
public class Debug {

    public static final short INFO = 1;
    public static final short WARNING = 2;
    public static final short ERROR = 4;
    public static final short SOUND = 32;
    public static final short LOADING = 64;

    /** Channels printed by print(text, channel); every channel until the game sets its own. */
    public static int logLevel = 0xFF;
    /** Logging on or off as a whole ("Logger" option, "debugLogs" of the app config). */
    public static boolean loggingEnabled = true;

    /** Debug build features: debug overlays, debug painting and verbose logs. */
    public static boolean debugMode;
    /** Purchases complete at once without the store. */
    public static boolean testMode;
    /** Arguments the debug run was started with. */
    public static String[] args = new String[0];

    // Switches of the debug menu, set through applyEnabled.
    public static boolean showNames;
    public static boolean showProperties;
    public static boolean drawCollisions;
    public static boolean showGrid;
    public static boolean translucentImages;
    public static boolean showDebugInfo;
    public static boolean hideOverlays;
    public static boolean skipFire;
    public static boolean cheatDamage;

    /** On/off state of every debug menu option, by its label. */
    public static HashMap<String, Boolean> options = new HashMap<String, Boolean>();

    public static Debug instance;

    /** Debug views painted over the game and given input while debug mode is on. */
    public ArrayList views = new ArrayList();

    /**
     * Created lazily; after reset the next call builds an empty layer.
     */
    public static Debug getInstance() {
        if (instance == null) {
            instance = new Debug();
        }
        return instance;
    }

    /**
     * Turns debug mode on and creates the debug menu.
     */
    public static void initDebug() {
        enableDebug();
        // A DebugConfigView is made only while the layer holds no views.
        if (getInstance().views.size() == 0) {
            new DebugConfigView();
        }
    }

    public static void enableDebug() {
        debugMode = true;
        // Debug mode also turns logging back on after an earlier setDebugEnabled(false).
        loggingEnabled = true;
    }

    /**
     * Turns the debug logs on or off (the "debugLogs" setting of the app config).
     */
    public static void setDebugEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    /**
     * Drops the debug layer and all switches, as on a restart of the game.
     */
    public static void reset() {
        if (instance != null) {
            // Disposing from the last view back keeps the indices valid even if a view's dispose
            // removes it from the list.
            for (int i = instance.views.size() - 1; i >= 0; i--) {
                ((DebugView) instance.views.get(i)).dispose();
            }
        }
        // loggingEnabled, logLevel, testMode and args are left as they are.
        instance = null;
        options.clear();
        debugMode = false;
        showNames = showProperties = drawCollisions = showGrid = false;
        translucentImages = showDebugInfo = hideOverlays = skipFire = cheatDamage = false;
        DebugView.isShowing = false;
        DebugScreenDisplay.reset();
    }

    // ---------------------------------------------------------------- logging

    public static void print(String text) {
        // Without a channel, only loggingEnabled decides; logLevel is not consulted.
        if (loggingEnabled) {
            System.out.println(text);
        }
    }

    public static void print(String text, short channel) {
        // With logLevel 6 (WARNING and ERROR), a SOUND line is dropped because 6 & 32 is 0, while
        // a WARNING line prints because 6 & 2 is 2.
        if (loggingEnabled && (logLevel & channel) != 0) {
            System.out.println(text);
        }
    }

    public static void log(String text) {
        print(text);
    }

    public static void log(String text, short channel) {
        print(text, channel);
    }

    public static void warn(String text) {
        // Goes through the WARNING channel, so clearing bit 2 of logLevel or turning logging off
        // hides warnings.
        print("WARNING: " + text, WARNING);
    }

    public static void printError(String text) {
        // Ignores loggingEnabled and logLevel and writes to stderr.
        System.err.println("ERROR: " + text);
    }

    /**
     * Errors are always printed, with the stack trace of the throwable.
     */
    public static void printError(String text, Throwable throwable) {
        // A null throwable prints as "null" after the text, and no trace follows.
        System.err.println("ERROR: " + text + ": " + throwable);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    /**
     * Prints the text with the stack of the caller, to show where a failure was noticed.
     */
    public static void printStackTrace(String text) {
        // The Throwable is made here, so its trace starts in this method, with the caller on the
        // next frame.
        printError(text, new Throwable("called from"));
    }

    // ---------------------------------------------------------------- debug menu switches

    public static void setEnabled(String option, boolean enabled) {
        // Only stores the state; nothing takes effect until applyEnabled.
        options.put(option, enabled);
    }

    public static boolean isEnabled(String option) {
        Boolean enabled = options.get(option);
        // An option that was never set counts as off.
        return enabled != null && enabled;
    }

    /**
     * Applies a debug menu option, named by its label, to the switch it controls. Options that
     * only other code asks about through isEnabled keep just their stored state.
     */
    public static void applyEnabled(String option, boolean enabled) {
        // Labels must match exactly, with the key in parentheses; any other label changes nothing
        // here.
        if (option.equals("Top Level Debug (9)")) {
            DebugScreenDisplay.enabled = enabled;
        } else if (option.equals("Free Scroller")) {
            DebugFreeScroller.active = enabled;
        } else if (option.equals("Logger")) {
            loggingEnabled = enabled;
        } else if (option.equals("Stop PlayerBullet")) {
            skipFire = enabled;
        } else if (option.equals("Entity names")) {
            showNames = enabled;
        } else if (option.equals("FPS")) {
            DebugScreenDisplay.isShown = enabled;
        } else if (option.equals("Display Gameplay Attributes")) {
            showDebugInfo = enabled;
        } else if (option.equals("Display Performance Attributes")) {
            DebugScreenDisplay.showPixelStats = enabled;
        } else if (option.equals("Screen Recorder")) {
            // The recorder is told the new state directly instead of through a static switch.
            DebugScreenRecorder.getInstance().setRecording(enabled);
        } else if (option.equals("Collisions And Paths (C)")) {
            drawCollisions = enabled;
        } else if (option.equals("Show Grid (G)")) {
            showGrid = enabled;
        } else if (option.equals("Decoration Transparent")) {
            translucentImages = enabled;
        } else if (option.equals("Bitmap debug")) {
            Bitmap.setDebugDraw(enabled);
        } else if (option.equals("High Damage")) {
            cheatDamage = enabled;
        } else if (option.equals("Entity Editor")) {
            DebugEntityEditor.active = enabled;
            // Turning the editor off also ends an edit in progress.
            if (!enabled) {
                DebugEntityEditor.isEditing = false;
            }
        } else if (option.equals("Hide GameObjects")) {
            hideOverlays = enabled;
        } else if (option.equals("Show Entity Properties")) {
            showProperties = enabled;
        }
    }

    public static void toggle(String option) {
        // The first toggle of a label that was never set turns it on.
        boolean enabled = !isEnabled(option);
        setEnabled(option, enabled);
        applyEnabled(option, enabled);
    }

    // ---------------------------------------------------------------- per frame

    public static void update() {
        DebugScreenDisplay.update();
    }

    /**
     * Paints the debug readout over the game world and starts the next frame's counters.
     */
    public static void paint(PolygonSpriteBatch batch) {
        DebugScreenDisplay.getInstance().paint(batch);
    }

    // ---------------------------------------------------------------- the debug layer

    public void addView(DebugView view) {
        views.add(view);
    }

    public void removeView(DebugView view) {
        views.remove(view);
    }

    public void paintGUI(PolygonSpriteBatch batch) {
        // Nothing is painted while debug mode is off, though the views stay in the list.
        if (!debugMode) return;
        for (int i = 0; i < views.size(); i++) {
            DebugView view = (DebugView) views.get(i);
            // Each view advances by a fixed 1/60 s step per call, whatever the real frame time.
            view.updateView(batch, 1 / 60f);
            view.draw(batch);
        }
    }

    public void pointerPressed(int pointerId, int x, int y) {
        if (!debugMode) return;
        // Every view gets the event in list order; no view stops it from reaching the others.
        for (int i = 0; i < views.size(); i++) {
            ((DebugView) views.get(i)).onTouchDown(pointerId, x, y);
        }
    }

    public void pointerReleased(int pointerId, int x, int y) {
        if (!debugMode) return;
        for (int i = 0; i < views.size(); i++) {
            ((DebugView) views.get(i)).onTouchUp(pointerId, x, y);
        }
    }

    public void pointerDragged(int pointerId, int x, int y) {
        if (!debugMode) return;
        for (int i = 0; i < views.size(); i++) {
            ((DebugView) views.get(i)).onTouchDragged(pointerId, x, y);
        }
    }

    /**
     * Swipes (key codes 118 to 121) reach the debug views as scrolls.
     */
    public void handleSwipe(int keyCode, int pointerId) {
        if (!debugMode) return;
        for (int i = 0; i < views.size(); i++) {
            ((DebugView) views.get(i)).onScroll(keyCode, pointerId);
        }
    }

    /** Key held down on the debug layer, or -1. */
    public int heldKey = -1;

    public void keyPressed(int keyCode, int info) {
        if (!debugMode) return;
        // Only the last key pressed is remembered.
        heldKey = keyCode;
    }

    /**
     * A tap of a key named in a debug menu label toggles that option once: 9 the top level debug
     * readout, C collisions and paths, G the grid, P the relation viewer.
     */
    public void keyReleased(int keyCode, int info) {
        // A release counts only for the last key pressed. Pressing C, then G, then releasing C
        // toggles nothing; releasing G afterwards toggles the grid.
        if (!debugMode || keyCode != heldKey) return;
        // Cleared before the switch, so any other key just ends the hold, and a second release of
        // the same key does nothing.
        heldKey = -1;
        switch (keyCode) {
            case Input.Keys.NUM_9:
                toggle("Top Level Debug (9)");
                break;
            case Input.Keys.C:
                toggle("Collisions And Paths (C)");
                break;
            case Input.Keys.G:
                toggle("Show Grid (G)");
                break;
            case Input.Keys.P:
                // Relation Viewer (P) has no branch in applyEnabled, so this only flips the stored
                // state that isEnabled reports.
                toggle("Relation Viewer (P)");
                break;
        }
    }

    /**
     * Text typed into an input dialog that a debug view asked for.
     */
    public void onUserInput(int requestId, String text) {
        if (!debugMode) return;
        // Every view receives the text with the request id, not only the view that asked.
        for (int i = 0; i < views.size(); i++) {
            ((DebugView) views.get(i)).onTextInput(requestId, text);
        }
    }

    /**
     * The choice made in a dialog or permission request that a debug view opened.
     */
    public void onUserSelection(int requestId, int state) {
        if (!debugMode) return;
        // Each view's onPermissionResult gets the choice as its state, with null as the third
        // argument.
        for (int i = 0; i < views.size(); i++) {
            ((DebugView) views.get(i)).onPermissionResult(requestId, state, null);
        }
    }
}
