/*
 * All state is static, so there is one set of buttons and one attached body for the whole game.
 * The buttons come from initialize, or are built lazily and hidden by ensureButtons on the first
 * call that needs them; after deallocate the handlers do nothing. Touches arrive as press, drag
 * and release per pointer id. A button remembers the pointer that holds it, so only that pointer
 * can let it go, and every press and release reaches the attached body as the button's action.
 * update runs once a frame before the entities, and paint draws afterwards. Customising reuses the
 * same touch handlers to move the standard buttons instead of pressing them.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.platform.inputmapping.UserToInputMapper;

import java.util.HashSet;

/**
 * The on-screen controls of gameplay: direction, jump and shoot buttons that press the actions of
 * the body in control while they are touched, and the prompts that take a player into a ride and
 * out of it. Keys, sticks and pads reach the player through UserToInputMapper; here they only light
 * the button of the same action. The body in control is attached with its control layout id; a
 * layout can be switched off (a ride being destroyed) and on again. The button positions can be
 * customised by dragging them (ScreenAdjustControll) and are kept in storage.
 */
public class ControllerManager {
    /** Storage key of the customised layout: "x,y" shares of the screen per button, ";" between. */
    public static final String LAYOUT_KEY = "controlsLayout";

    /**
     * Indices into buttons, in the order initialize builds them; the standard buttons come first,
     * so loops up to STANDARD_BUTTONS cover just them.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int UP = 2;
    public static final int DOWN = 3;
    public static final int JUMP = 4;
    public static final int SHOOT = 5;
    /** Prompt to get into the ride the player touches. */
    public static final int ENTER_RIDE = 6;
    /** Prompt to get out of the ride, offered while down is held inside it. */
    public static final int EXIT_RIDE = 7;
    /** The buttons before the prompts are always shown and can be moved by the player. */
    public static final int STANDARD_BUTTONS = 6;

    /** Button radius as a share of the shorter screen side. */
    public static final float RADIUS_SHARE = 0.06f;

    /**
     * Null until initialize runs and again after deallocate; every public entry point checks it or
     * calls ensureButtons.
     */
    public static ControlButton[] buttons;
    /** The body the buttons press actions on, and its control layout id. */
    public static Player player;
    public static int playerControls;
    /** Layout ids whose controls are switched off. */
    public static HashSet<Integer> disabledControls = new HashSet<>();
    public static boolean controlsShown;
    public static boolean customizing;
    /** Set by every showEnterRideButton of the frame; the prompt goes when a frame passes without one. */
    public static boolean enterRideOffered;
    /** The button being dragged while customising, and the touch that drags it. */
    public static ControlButton draggedButton;
    /**
     * -1 means no drag is in progress.
     */
    public static int dragPointerId = -1;
    /** Scratch centre for drawing. */
    public static final Point buttonCentre = new Point();

    /** One round button on the screen. Positions are screen coordinates of its centre. */
    public static class ControlButton {
        public final String label;
        public final AG2Action action;
        /** Default centre as shares of the screen width and height. */
        public final float defaultX;
        public final float defaultY;
        public float x;
        public float y;
        public boolean visible;
        public boolean pressed;
        /** The touch holding the button, -1 for none. */
        public int pointerId = -1;
        /** A key, stick or pad gives the same action at the moment. */
        public boolean keyHeld;

        public ControlButton(String label, AG2Action action, float defaultX, float defaultY) {
            this.label = label;
            this.action = action;
            this.defaultX = defaultX;
            this.defaultY = defaultY;
            moveToDefault();
        }

        public final void moveToDefault() {
            x = defaultX * GameManager.screenHeight;
            y = defaultY * GameManager.screenHeight;
        }

        public boolean contains(float px, float py) {
            float dx = px - x;
            float dy = py - y;
            float r = radius();
            // The edge is inclusive: a touch exactly one radius from the centre still counts.
            return dx * dx + dy * dy <= r * r;
        }
    }

    public static float radius() {
        return Math.min(GameManager.screenHeight, GameManager.screenHeight) * RADIUS_SHARE;
    }

    /** Builds the buttons at the saved layout; shown tells whether they appear at once. */
    public static void initialize(boolean shown) {
        // Both prompts start hidden and share one default spot; when both show, buttonAt finds the
        // exit prompt first because it comes later in the array.
        buttons = new ControlButton[]{
                new ControlButton("<", AG2Action.LEFT, 0.08f, 0.82f),
                new ControlButton(">", AG2Action.RIGHT, 0.24f, 0.82f),
                new ControlButton("^", AG2Action.UP, 0.16f, 0.74f),
                new ControlButton("v", AG2Action.DOWN, 0.16f, 0.90f),
                new ControlButton("J", AG2Action.JUMP, 0.78f, 0.86f),
                new ControlButton("S", AG2Action.SHOOT, 0.90f, 0.76f),
                // Getting in and out of a ride is the jump action while the prompt is offered.
                new ControlButton("IN", AG2Action.JUMP, 0.86f, 0.62f),
                new ControlButton("OUT", AG2Action.JUMP, 0.86f, 0.62f)
        };
        for (int i = 0; i < STANDARD_BUTTONS; i++) {
            buttons[i].visible = true;
        }
        // This runs after the array exists, because loadLayout writes into it.
        loadLayout();
        disabledControls.clear();
        customizing = false;
        draggedButton = null;
        dragPointerId = -1;
        enterRideOffered = false;
        // Customising, drags and switched-off layouts all start clear, so calling initialize again
        // resets the controls fully, though the attached body stays.
        controlsShown = shown;
    }

    private static void ensureButtons() {
        if (buttons == null) {
            // Buttons built here stay hidden until showControls or another caller sets
            // controlsShown.
            initialize(false);
        }
    }

    public static void attachPlayer(Player body, int controls) {
        // Switching to another body first releases the old body's held buttons, so it hears the
        // release of each action it was pressing and is not left moving; reattaching the same body
        // keeps what is held.
        if (player != null && player != body) {
            resetControls();
        }
        player = body;
        playerControls = controls;
    }

    public static void assignPlayer(Player body, int controls) {
        attachPlayer(body, controls);
    }

    /** Whether the buttons take touches: shown, a body attached and its layout switched on. */
    public static boolean isControlActive() {
        // Customising blocks play touches, and a switched-off layout id blocks them even while the
        // buttons are shown.
        return buttons != null && controlsShown && !customizing && player != null && !disabledControls.contains(playerControls);
    }

    // ---------------------------------------------------------------- layouts

    /** The layout's controls stop: its held buttons let go and it shows nothing until enabled. */
    public static void disableController(int controls) {
        // Only the attached body's layout has held buttons to let go; other ids are just recorded.
        if (controls == playerControls) {
            resetControls();
        }
        disabledControls.add(controls);
    }

    public static void enableController(int controls) {
        disabledControls.remove(controls);
    }

    /**
     * hideControls and saveControls both switch the layout off; showControls and restoreControls
     * with an id switch it back on.
     */
    public static void hideControls(int controls) {
        disableController(controls);
    }

    public static void saveControls(int controls) {
        disableController(controls);
    }

    public static void showControls(int controls) {
        enableController(controls);
    }

    public static void restoreControls(int controls) {
        enableController(controls);
    }

    /**
     * Unlike showControls(int), this shows the buttons as a whole and leaves switched-off layouts
     * as they are.
     */
    public static void showControls() {
        ensureButtons();
        controlsShown = true;
    }

    public static void activate() {
        showControls();
    }

    // ---------------------------------------------------------------- rides

    /** Controls of a body on foot: the standard buttons, no ride prompt. */
    public static void restorePlayerControls() {
        ensureButtons();
        controlsShown = true;
        enterRideOffered = false;
        buttons[ENTER_RIDE].visible = false;
        buttons[EXIT_RIDE].visible = false;
    }

    public static void enableDefaultControls() {
        restorePlayerControls();
    }

    public static void setPlayerControls() {
        restorePlayerControls();
    }

    /** Offers the ride the player touches; called every frame while the ride can be entered. */
    public static void showEnterRideButton() {
        ensureButtons();
        // update clears this flag each frame and hides the prompt once a whole frame passes
        // without it being set again. Offered in frame 1, the prompt survives frame 2's update; if
        // frame 2 does not offer it, frame 3's update hides it.
        enterRideOffered = true;
        buttons[ENTER_RIDE].visible = true;
    }

    public static void showEnterButton() {
        showEnterRideButton();
    }

    public static void setEnterVehicleControls() {
        showEnterRideButton();
    }

    public static void showExitRideButton() {
        ensureButtons();
        // There is no per-frame flag here: the exit prompt stays until hideExitRideButton or a
        // reset hides it.
        buttons[EXIT_RIDE].visible = true;
    }

    public static void showExitButton() {
        showExitRideButton();
    }

    public static void setExitVehicleControls() {
        showExitRideButton();
    }

    public static void hideExitRideButton() {
        if (buttons == null) {
            return;
        }
        ControlButton exit = buttons[EXIT_RIDE];
        // A pressed prompt is let go first, so the body hears the end of its jump action before
        // the prompt disappears.
        if (exit.pressed) {
            releaseButton(exit);
        }
        exit.visible = false;
    }

    public static void hideExitButton() {
        hideExitRideButton();
    }

    /** Controls of a body inside a ride: the exit prompt waits until down is held. */
    public static void setVehicleControls() {
        hideExitRideButton();
    }

    // ---------------------------------------------------------------- resets

    /**
     * Lets go of every button (the body is told of each release), forgets the keys held and hides
     * the ride prompts.
     */
    public static void resetControls() {
        if (buttons == null) {
            return;
        }
        for (int i = 0; i < buttons.length; i++) {
            ControlButton button = buttons[i];
            if (button.pressed) {
                releaseButton(button);
            }
            // Key lights are cleared too; only a later key press lights them again.
            button.keyHeld = false;
        }
        // The attached body, customising and switched-off layouts are left as they are.
        enterRideOffered = false;
        buttons[ENTER_RIDE].visible = false;
        buttons[EXIT_RIDE].visible = false;
    }

    public static void releaseAllKeys() {
        resetControls();
    }

    public static void resetInput() {
        resetControls();
    }

    /** Back to plain play with the same body: nothing held, no customising, every layout on. */
    public static void reset() {
        resetControls();
        customizing = false;
        draggedButton = null;
        dragPointerId = -1;
        disabledControls.clear();
    }

    public static void resetState() {
        reset();
    }

    /** As reset(), and without keepPlayer the body is let go as well. */
    public static void reset(boolean keepPlayer) {
        reset();
        if (!keepPlayer) {
            player = null;
        }
    }

    /** Lets go of the attached body after releasing its buttons. */
    public static void release() {
        // The releases go out before the body is dropped; in the other order, releaseButton would
        // have no body to tell.
        resetControls();
        player = null;
    }

    public static void deallocate() {
        release();
        // After this, every handler returns early until initialize or ensureButtons builds the
        // buttons again.
        buttons = null;
        controlsShown = false;
        customizing = false;
        draggedButton = null;
        dragPointerId = -1;
        disabledControls.clear();
    }

    // ---------------------------------------------------------------- customising

    public static void startCustomization() {
        ensureButtons();
        // Held buttons are let go first, because from now on touches drag buttons instead of
        // pressing them.
        resetControls();
        customizing = true;
        draggedButton = null;
        dragPointerId = -1;
    }

    /** Keeps the dragged positions and ends customising. */
    public static void saveCustomization() {
        customizing = false;
        draggedButton = null;
        dragPointerId = -1;
        if (buttons == null) {
            return;
        }
        StringBuilder layout = new StringBuilder();
        for (int i = 0; i < STANDARD_BUTTONS; i++) {
            if (i > 0) {
                layout.append(';');
            }
            // Positions are stored as shares of screenHeight: a button at 120, 600 with
            // screenHeight 800 is saved as 0.15,0.75. Only the standard buttons are saved; the
            // prompts keep their defaults.
            layout.append(buttons[i].x / GameManager.screenHeight).append(',').append(buttons[i].y / GameManager.screenHeight);
        }
        Storage.putString(LAYOUT_KEY, layout.toString());
    }

    /** Puts the buttons back at their default places; saving keeps them there. */
    public static void resetCustomization() {
        if (buttons == null) {
            return;
        }
        // The prompts move back too; nothing is stored until saveCustomization.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].moveToDefault();
        }
        draggedButton = null;
        dragPointerId = -1;
    }

    /** Places the standard buttons as saved; a missing or unreadable layout leaves the defaults. */
    public static void loadLayout() {
        String layout = Storage.getString(LAYOUT_KEY, null);
        if (layout == null) {
            return;
        }
        String[] entries = layout.split(";");
        // A layout with any other number of entries is ignored whole, so the defaults set by the
        // constructors stay.
        if (entries.length != STANDARD_BUTTONS) {
            Debug.print("ControllerManager: saved layout ignored, " + entries.length + " buttons");
            return;
        }
        try {
            for (int i = 0; i < STANDARD_BUTTONS; i++) {
                String[] xy = entries[i].split(",");
                buttons[i].x = Float.parseFloat(xy[0]) * GameManager.screenHeight;
                buttons[i].y = Float.parseFloat(xy[1]) * GameManager.screenHeight;
            }
        } catch (RuntimeException e) {
            Debug.print("ControllerManager: saved layout unreadable: " + layout);
            for (int i = 0; i < STANDARD_BUTTONS; i++) {
                buttons[i].moveToDefault();
            }
        }
    }

    // ---------------------------------------------------------------- touches

    private static void pressButton(ControlButton button, int pointerId) {
        button.pressed = true;
        button.pointerId = pointerId;
        // The button shows as pressed even while the game holds input back; the body hears the
        // press only when input is accepted, and update lets such buttons go.
        if (player != null && InputToGameMapper.acceptsInput()) {
            player.onInputAction(button.action);
        }
    }

    private static void releaseButton(ControlButton button) {
        button.pressed = false;
        button.pointerId = -1;
        // The release is sent whether or not the press reached the body.
        if (player != null) {
            player.onInputRelease(button.action);
        }
    }

    private static ControlButton buttonAt(int x, int y) {
        // Prompts lie over the standard buttons, so they are found first.
        for (int i = buttons.length - 1; i >= 0; i--) {
            if (buttons[i].visible && buttons[i].contains(x, y)) {
                return buttons[i];
            }
        }
        return null;
    }

    public static void onPointerPressed(int pointerId, int x, int y) {
        if (buttons == null) {
            return;
        }
        // Only one button is dragged at a time, and further touches are ignored until its pointer
        // lifts; prompts can't be picked up.
        if (customizing) {
            if (draggedButton == null) {
                for (int i = 0; i < STANDARD_BUTTONS; i++) {
                    if (buttons[i].contains(x, y)) {
                        draggedButton = buttons[i];
                        dragPointerId = pointerId;
                        break;
                    }
                }
            }
            return;
        }
        if (!isControlActive()) {
            return;
        }
        ControlButton button = buttonAt(x, y);
        // A button already held by another touch stays with that touch.
        if (button != null && !button.pressed) {
            pressButton(button, pointerId);
        }
    }

    /**
     * A customising drag moves its button, kept whole on the screen. In play a touch slides from
     * button to button: it lets go of the one it leaves and presses the one it reaches.
     */
    public static void onPointerDragged(int pointerId, int x, int y) {
        if (buttons == null) {
            return;
        }
        if (customizing) {
            if (draggedButton != null && dragPointerId == pointerId) {
                float r = radius();
                // The clamp keeps the whole circle on screen: with r = 48 and screenHeight 800,
                // the centre stays within 48..752.
                draggedButton.x = Math.max(r, Math.min(GameManager.screenHeight - r, x));
                draggedButton.y = Math.max(r, Math.min(GameManager.screenHeight - r, y));
            }
            return;
        }
        if (!isControlActive()) {
            return;
        }
        ControlButton under = buttonAt(x, y);
        // Every button this pointer holds, other than the one now under it, is let go before the
        // new one is pressed, so the body sees the release before the next press.
        for (int i = 0; i < buttons.length; i++) {
            ControlButton button = buttons[i];
            if (button.pressed && button.pointerId == pointerId && button != under) {
                releaseButton(button);
            }
        }
        // When the button under the touch belongs to another touch, this touch holds nothing until
        // it moves on.
        if (under != null && !under.pressed) {
            pressButton(under, pointerId);
        }
    }

    public static void onPointerReleased(int pointerId, int x, int y) {
        if (buttons == null) {
            return;
        }
        if (customizing) {
            if (dragPointerId == pointerId) {
                draggedButton = null;
                dragPointerId = -1;
            }
            return;
        }
        // There is no isControlActive check here: a lift always frees what the pointer held, so
        // buttons can't stay stuck when controls turn off mid-touch.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].pressed && buttons[i].pointerId == pointerId) {
                releaseButton(buttons[i]);
            }
        }
    }

    /*
     * GameView hands touches over as onKeyUp (press), onKeyDown (drag) and onPointerMove (release),
     * and keys as onPointerDown and onPointerUp; views that pass their callbacks on unchanged
     * (ViewGunTry) reach the handlers under those names.
     */

    public static void onKeyUp(int pointerId, int x, int y) {
        onPointerPressed(pointerId, x, y);
    }

    public static void onKeyDown(int pointerId, int x, int y) {
        onPointerDragged(pointerId, x, y);
    }

    public static void onPointerMove(int pointerId, int x, int y) {
        onPointerReleased(pointerId, x, y);
    }

    /**
     * info is passed on but never read by the key handlers.
     */
    public static void onPointerDown(int keyCode, int info) {
        onKeyPressed(keyCode, info);
    }

    public static void onPointerUp(int keyCode, int info) {
        onKeyReleased(keyCode, info);
    }

    // ---------------------------------------------------------------- keys

    private static void setKeyHeld(int keyCode, boolean held) {
        AG2Action action = UserToInputMapper.actionOfKey(keyCode);
        if (buttons == null || action == null) {
            return;
        }
        // Only the standard buttons light up; the prompts share the jump action, so a jump key
        // must not light them.
        for (int i = 0; i < STANDARD_BUTTONS; i++) {
            if (buttons[i].action == action) {
                buttons[i].keyHeld = held;
            }
        }
    }

    /** The key's action already reaches the body through UserToInputMapper; its button lights up. */
    public static void onKeyPressed(int keyCode, int info) {
        setKeyHeld(keyCode, true);
    }

    public static void onKeyReleased(int keyCode, int info) {
        setKeyHeld(keyCode, false);
    }

    // ---------------------------------------------------------------- frame

    /**
     * Once a frame, before the entities: the enter prompt goes once no ride offered it in the last
     * frame, and held buttons let go while the game holds input back.
     */
    public static void update() {
        if (buttons == null) {
            return;
        }
        if (!enterRideOffered && buttons[ENTER_RIDE].visible) {
            if (buttons[ENTER_RIDE].pressed) {
                releaseButton(buttons[ENTER_RIDE]);
            }
            buttons[ENTER_RIDE].visible = false;
        }
        enterRideOffered = false;
        // While input is held back or the controls are inactive, every held button is let go each
        // frame, sending the body one release per action.
        if (!InputToGameMapper.acceptsInput() || !isControlActive()) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].pressed) {
                    releaseButton(buttons[i]);
                }
            }
        }
    }

    /** Draws the buttons in screen space; while customising the dragged one is highlighted. */
    public static void paint(PolygonSpriteBatch batch) {
        // While customising, the buttons are drawn even with no body attached or with layouts
        // switched off.
        if (buttons == null || !(customizing || isControlActive())) {
            return;
        }
        float r = radius();
        for (int i = 0; i < buttons.length; i++) {
            ControlButton button = buttons[i];
            // Prompts are not drawn while customising, since they can't be dragged.
            if (!button.visible || customizing && i >= STANDARD_BUTTONS) {
                continue;
            }
            // Lit buttons draw fully opaque and the others at alpha 140; the dragged one takes
            // green 200 against full red and blue, so it stands out from the white of the rest.
            boolean lit = button.pressed || button.keyHeld || button == draggedButton;
            int alpha = lit ? 255 : 140;
            int green = button == draggedButton ? 200 : 255;
            buttonCentre.set(button.x, button.y);
            Bitmap.drawCircle(batch, buttonCentre, r, lit ? 6 : 3, 24, 255, green, 255, alpha, Point.ZERO);
            // The label starts a quarter radius up and to the left of the centre.
            Bitmap.drawTextColored(batch, button.label, button.x - r * 0.25f, button.y - r * 0.25f, 255, 255, 255, alpha);
        }
    }
}
