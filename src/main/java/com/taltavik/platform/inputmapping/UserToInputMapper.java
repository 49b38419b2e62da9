/*
 * Each key or button event takes two paths: a key code goes to the GameManager for views and
 * menus, and the matching action goes through press or release. press and release keep the held
 * set, so InputToGameMapper hears each action's press and release once. Stick axes give only
 * actions, and stickHeld records which of them the stick pressed, so the stick releases only its
 * own presses. update must run once a frame so that held actions are released when the game stops
 * accepting input.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerMapping;
import com.taltavik.gamemanager.GameManager;

import java.util.EnumSet;

/**
 * Turns what the user does on keyboard and controllers into game input. Keys and buttons go to
 * the GameManager as key presses for the views and menus, and are also turned into gameplay
 * actions (AG2Action) for the player: arrows or WASD and the left stick or d-pad move, Space, X
 * or the controller's X button shoot, Z or the A button jump. Back and Escape, and the
 * controller's B button, reach the game as its back key (BACK_KEY); Start is the menu key.
 */
public class UserToInputMapper {

    /** The key code the game handles as "back" (GameManager.onBackKey). */
    public static final int BACK_KEY = 131;

    /** Stick values below this count as centred. */
    public static final float DEAD_ZONE = 0.35f;

    /**
     * Receives every translated key press and release, even while gameplay input is held back.
     */
    public GameManager gameManager;
    /** Actions pressed now, by any device. */
    public EnumSet<AG2Action> held = EnumSet.noneOf(AG2Action.class);
    /** Actions pressed now only by a left stick. */
    private final EnumSet<AG2Action> stickHeld = EnumSet.noneOf(AG2Action.class);
    /**
     * Starting true means that if input is already held back at the first update, everything held
     * is released then.
     */
    public boolean wasAccepting = true;

    public UserToInputMapper(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    public static AG2Action actionOfKey(int keyCode) {
        switch (keyCode) {
            case Input.Keys.LEFT:
            case Input.Keys.A:
                return AG2Action.LEFT;
            case Input.Keys.RIGHT:
            case Input.Keys.D:
                return AG2Action.RIGHT;
            case Input.Keys.UP:
            case Input.Keys.W:
                return AG2Action.UP;
            case Input.Keys.DOWN:
            case Input.Keys.S:
                return AG2Action.DOWN;
            case Input.Keys.SPACE:
            case Input.Keys.X:
                return AG2Action.SHOOT;
            case Input.Keys.Z:
                return AG2Action.JUMP;
        }
        // A key with no action gives null, which press and release ignore; the key still reaches
        // the GameManager.
        return null;
    }

    public static int gameKey(int keyCode) {
        // Back and Escape both become BACK_KEY; any other code passes through unchanged, e.g.
        // ENTER stays ENTER.
        return keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE ? BACK_KEY : keyCode;
    }

    public void onKeyDown(int keyCode) {
        // The GameManager gets the key before the action is pressed, for every key, mapped or not.
        gameManager.keyPressed(gameKey(keyCode), 0);
        press(actionOfKey(keyCode));
    }

    public void onKeyUp(int keyCode) {
        gameManager.keyReleased(gameKey(keyCode), 0);
        release(actionOfKey(keyCode));
    }

    public void onButtonDown(Controller controller, int buttonCode) {
        // A button with no menu key gives -1 and sends no key but may still give an action: X
        // sends nothing to the GameManager and still shoots.
        int keyCode = keyOfButton(controller, buttonCode);
        if (keyCode != -1) {
            gameManager.keyPressed(keyCode, 0);
        }
        press(actionOfButton(controller, buttonCode));
    }

    public void onButtonUp(Controller controller, int buttonCode) {
        int keyCode = keyOfButton(controller, buttonCode);
        if (keyCode != -1) {
            gameManager.keyReleased(keyCode, 0);
        }
        release(actionOfButton(controller, buttonCode));
    }

    /**
     * The left stick presses a direction once it leaves the dead zone and releases it on coming
     * back.
     */
    public void onAxisMoved(Controller controller, int axisCode, float value) {
        ControllerMapping mapping = controller.getMapping();
        // Only the left stick's two axes are read; any other axis changes nothing.
        if (axisCode == mapping.axisLeftX) {
            // Both directions are set on every move, so going from -0.5 to 0.5 releases LEFT and
            // presses RIGHT in one call, and 0.2 leaves both off.
            setStickPressed(AG2Action.LEFT, value < -DEAD_ZONE);
            setStickPressed(AG2Action.RIGHT, value > DEAD_ZONE);
        } else if (axisCode == mapping.axisLeftY) {
            // Negative Y presses UP and positive Y presses DOWN.
            setStickPressed(AG2Action.UP, value < -DEAD_ZONE);
            setStickPressed(AG2Action.DOWN, value > DEAD_ZONE);
        }
    }

    private void setStickPressed(AG2Action action, boolean pressed) {
        if (pressed) {
            // If a key or button already holds the action, the stick neither presses nor claims
            // it, so moving the stick back will not release that press.
            if (!held.contains(action)) {
                stickHeld.add(action);
                press(action);
            }
        } else if (stickHeld.remove(action)) {
            release(action);
        }
    }

    /**
     * Once a frame: when the game starts holding input back (a screen locks it, a menu opens),
     * every held action is released, so the player does not keep moving or shooting.
     */
    public void update() {
        boolean accepting = InputToGameMapper.acceptsInput();
        // Releases only on the change from accepting to not; while input stays held back nothing
        // further is released here.
        if (wasAccepting && !accepting) {
            // Copies held into an array first so the loop does not walk the set that release is
            // changing.
            for (AG2Action action : held.toArray(new AG2Action[0])) {
                release(action);
            }
        }
        wasAccepting = accepting;
    }

    /**
     * Same rules as press and release, for a caller that holds a boolean.
     */
    public final void setPressed(AG2Action action, boolean pressed) {
        if (pressed) {
            press(action);
        } else {
            release(action);
        }
    }

    public final void press(AG2Action action) {
        // held.add is false for an action already held, so a second source pressing it sends
        // nothing; a null action is ignored.
        if (action != null && held.add(action)) {
            InputToGameMapper.actionPressed(action);
        }
    }

    public final void release(AG2Action action) {
        // Only an action actually held is released, and only once; it also leaves stickHeld so a
        // later stick move does not release it again.
        if (action != null && held.remove(action)) {
            stickHeld.remove(action);
            InputToGameMapper.actionReleased(action);
        }
    }

    public static AG2Action actionOfButton(Controller controller, int buttonCode) {
        ControllerMapping mapping = controller.getMapping();
        // Checked in order against the controller's mapping: the d-pad moves like the stick, X
        // shoots, A jumps, and any other button gives null.
        if (buttonCode == mapping.buttonDpadLeft) return AG2Action.LEFT;
        if (buttonCode == mapping.buttonDpadRight) return AG2Action.RIGHT;
        if (buttonCode == mapping.buttonDpadUp) return AG2Action.UP;
        if (buttonCode == mapping.buttonDpadDown) return AG2Action.DOWN;
        if (buttonCode == mapping.buttonX) return AG2Action.SHOOT;
        if (buttonCode == mapping.buttonA) return AG2Action.JUMP;
        return null;
    }

    /**
     * The key a button stands for in the views and menus, or -1.
     */
    public static int keyOfButton(Controller controller, int buttonCode) {
        ControllerMapping mapping = controller.getMapping();
        // A is ENTER for the menus and also JUMP, so one A press both confirms and jumps.
        if (buttonCode == mapping.buttonA) return Input.Keys.ENTER;
        // B gives BACK_KEY directly, the same code that gameKey makes of Back and Escape.
        if (buttonCode == mapping.buttonB) return BACK_KEY;
        if (buttonCode == mapping.buttonStart) return Input.Keys.MENU;
        if (buttonCode == mapping.buttonDpadLeft) return Input.Keys.DPAD_LEFT;
        if (buttonCode == mapping.buttonDpadRight) return Input.Keys.DPAD_RIGHT;
        if (buttonCode == mapping.buttonDpadUp) return Input.Keys.DPAD_UP;
        if (buttonCode == mapping.buttonDpadDown) return Input.Keys.DPAD_DOWN;
        return -1;
    }
}
