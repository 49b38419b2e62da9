/*
 * Overlay that lets the player turn abilities on and off over the gameplay view. The constructor
 * makes one text button per key from AbilityManager and restores the previous selection from
 * Storage. Each release toggles a name in selectedAbilities, and paint highlights the selected
 * names in green. onExit, which the Restart button also calls, deactivates every ability,
 * activates the selected ones, unpauses gameplay and stores the list.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ScreenAbilitySelection extends Screen {

    public GUIObject[] abilityButtons;
    public GUIObject restartButton;
    /**
     * Holds ability names as the buttons show them; the same text is compared when painting,
     * toggling and activating.
     */
    public ArrayList selectedAbilities;

    public ScreenAbilitySelection(int id, GameView owner) {
        super(id, owner);

        Object[] abilitiesArr = AbilityManager.getAbilitiesByKey().keys();
        abilityButtons = new GUIObject[abilitiesArr.length];
        restartButton = GUIObject.createText(0, "Restart", (int) (GameManager.designWidth * 0.85f), (int) (GameManager.screenHeight * 0.95f), 100, 50);

        //Parse saved entries
        selectedAbilities = new ArrayList();
        // Reads back the list's own string form, so "[a, b]" gives "a" and "b"; with nothing
        // stored the only entry is "", which onExit skips.
        String[] indices = Storage.getString("selectedAbilities", "").
                replace("[", "").
                replace("]", "").
                split(",");

        // Entries are trimmed, and duplicates are dropped.
        for (int i = 0; i < indices.length; i++)
            if (!selectedAbilities.contains(indices[i].trim()))
                selectedAbilities.add(indices[i].trim());

        int x = 0, y = 0;
        for (int i = 0; i < abilitiesArr.length; i++) {
            // Two buttons per row, and the first pass starts row 1, so buttons 0, 1 and 2 land at
            // (150,200), (450,200) and (150,250).
            if (x % 2 == 0) {
                y++;
                x = 0;
            }

            abilityButtons[i] = GUIObject.createText(0, (abilitiesArr[i] + "").trim(), x * 300 + 150, y * 50 + 150, 300, 50);
            x++;
        }
        Debug.print("");
    }

    /**
     * The dimming rectangle covers the design area plus a 20% margin on every side.
     */
    @Override
    public void paint(PolygonSpriteBatch g) {
        //Overlay a semi-transparent rectangle
        Bitmap.drawRect(g, -GameManager.designWidth * 0.2f, -GameManager.screenHeight * 0.2f,
                GameManager.designWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);

        for (int i = 0; i < abilityButtons.length; i++) {

            //Highlight selected abilities
            if (selectedAbilities.contains(abilityButtons[i].text)) {
                // Drawn before the button, so the label stays on top of the green.
                Bitmap.drawRectColored(g, abilityButtons[i].getCenterX() - (abilityButtons[i].width / 2.0f),
                        abilityButtons[i].getCenterY() - (abilityButtons[i].height / 2.0f),
                        abilityButtons[i].width, abilityButtons[i].height, ColorRGBA.GREEN);
            }
            abilityButtons[i].render(g);
        }

        restartButton.render(g);
    }

    @Override
    public void onExit() {
        // Clears everything first, so deselected abilities stay off after the restart.
        AbilityManager.deactivateAll();          //Disable all abilities

        ViewGameplay.setPaused(false);
        for (int i = 0; i < selectedAbilities.size(); i++) {
            if (!selectedAbilities.get(i).equals(""))
                AbilityManager.activate((String) selectedAbilities.get(i));
        }
        // Saved in the same bracketed form that the constructor parses.
        Storage.putString("selectedAbilities", "" + selectedAbilities);
    }

    @Override
    public void onClose() {
        ViewGameplay.setOverlay(null);
    }

    @Override
    public void paintUnderlay(PolygonSpriteBatch g) {
        // The game keeps drawing under the overlay.
        ViewGameplay.getInstance().paintGame(g);
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int i) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onBecomeActive() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] results) {

    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        for (int i = 0; i < abilityButtons.length; i++) {
            if (abilityButtons[i].containsPoint(x, y)) {
                // Every button under the point toggles.
                if (!selectedAbilities.contains(abilityButtons[i].text)) {
                    selectedAbilities.add(abilityButtons[i].text);
                } else {
                    selectedAbilities.remove(abilityButtons[i].text);
                }
            }
        }

        if (restartButton.containsPoint(x, y)) {
            // Applies the selection but does not close the overlay.
            onExit();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void deallocate() {

    }
}
