/*
 * Turns one parsed "action>target" pair into an object that shows or hides a named map entity.
 * create matches the action name, reports unknown names and returns null for them, so callers must
 * skip nulls. execute later looks up the target by name and sets its hide flag.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

/**
 * One "action>target" entry of a button's action list (Utility.parseButtonActions), e.g.
 * "unhide>s_GUNS.048" shows the map entity s_GUNS.048 and "hide>..." hides it.
 */
public class ButtonAction {
    public static final int HIDE = 0;
    public static final int UNHIDE = 1;

    public int type;
    public String target;
    /**
     * Used only to name the button in the warning for an unknown action.
     */
    public GUIButtonAbstract button;

    public ButtonAction(int type, String target, GUIButtonAbstract button) {
        this.type = type;
        this.target = target;
        this.button = button;
    }

    /**
     * Returns null for an action name it does not know, after reporting it.
     */
    public static ButtonAction create(String action, String target, GUIButtonAbstract button) {
        // Matching ignores surrounding spaces and letter case, so " UnHide " works; the target is
        // trimmed too.
        String name = action.trim();
        if (name.equalsIgnoreCase("unhide")) {
            return new ButtonAction(UNHIDE, target.trim(), button);
        }
        if (name.equalsIgnoreCase("hide")) {
            return new ButtonAction(HIDE, target.trim(), button);
        }
        Debug.print("ButtonAction: unknown action \"" + action + "\" on " + (button == null ? "no button" : button.name));
        return null;
    }

    /**
     * Acts on the target entity of the given map; with no map loaded there is nothing to act on.
     * The source is what fired the action and is only named when the target is missing.
     */
    public void execute(PolygonMap map, Object source) {
        if (map == null || PolygonMap.entityMap == null) {
            return;
        }
        // The entity is looked up by its exact trimmed name in the shared PolygonMap.entityMap.
        Entity entity = (Entity) PolygonMap.entityMap.get(target);
        if (entity == null) {
            Debug.print("ButtonAction: no entity " + target + " for " + (source == null ? "map" : source.toString()));
            return;
        }
        // HIDE sets hide to true and UNHIDE sets it to false, so running an action again leaves
        // the result the same.
        entity.hide = type == HIDE;
    }
}
