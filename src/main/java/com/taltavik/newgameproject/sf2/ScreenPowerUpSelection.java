/*
 * Overlay for choosing one power-up set for the player from a grid of names drawn over the game
 * view. The constructor lays out one text button per power-up namespace. A release focuses a
 * button, and paint highlights the focused one. onExit looks up the spawners for the focused name,
 * hands them to the player and stores the index. The Back button only clears the overlay through
 * onClose, so that path applies nothing.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ScreenPowerUpSelection extends Screen{

    /**
     * Index into powerUpButtons; defaults to the first entry.
     */
    public  int focusedIndex=0;
    public int savedIndex; //Saves the entry if we press back

    /**
     * Chooses the new namespaces and spawners over the legacy ones.
     */
    public boolean useSecondaryPowerUps=false;

    public GUIObject[] powerUpButtons;
    public GUIObject backButton;

    public ScreenPowerUpSelection(int id, GameView owner) {
        super(id, owner);

        // useSecondaryPowerUps is still false when this runs, so the labels come from the legacy
        // namespaces.
        Object[] powerupsArr = BulletSpawnerPowerUpVariants.getLegacyNamespaces();
        if (useSecondaryPowerUps)
            powerupsArr= BulletSpawnerPowerUpVariants.getNewNamespaces();

        powerUpButtons = new GUIObject[powerupsArr.length];
        backButton = GUIObject.createText(0, "Back", (int) (GameManager.designWidth*0.85f), (int) (GameManager.screenHeight * 0.95f), 150, 50);

        int x = 0,y=0;
        for (int i = 0; i < powerupsArr.length; i++) {
            // Five buttons per row, each 150 wide: buttons 0, 4 and 5 sit at (50,200), (650,200)
            // and (50,250).
            if (x % 5 == 0){
                y++;
                x = 0;
            }
            powerUpButtons[i] = GUIObject.createText(0, powerupsArr[i] + "", x * 150 + 50, y * 50 + 150, 150, 50);
            x++;
        }
        Debug.print("");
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
        //Save index if away
        savedIndex=focusedIndex;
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
        for (int i = 0; i < powerUpButtons.length; i++) {
            if (powerUpButtons[i].containsPoint(x,y)){
                // If buttons overlap, the last one containing the point wins.
                focusedIndex=i; //Set entry
            }
        }
        if(backButton.containsPoint(x,y)){
            // Leaves without onExit, so the focused choice is not applied.
            onClose();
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

    @Override
    public void onExit() {
        Player player = ViewGameplay.instance.getPlayer();
        // The button text is the lookup key; when no set matches, the lookup gives null and
        // nothing is applied.
        ArrayList powerups=BulletSpawnerPowerUpVariants.getLegacySpawners(String.valueOf(powerUpButtons[focusedIndex].text));
        if(useSecondaryPowerUps)
            powerups=BulletSpawnerPowerUpVariants.getNewSpawners(String.valueOf(powerUpButtons[focusedIndex].text));
        if(powerups!=null)
            player.applyPowerUps(powerups); //Apply powerups

        // Stores the index rather than the name, so the saved value depends on the namespace
        // order.
        Storage.putString("powerUpIndex",""+focusedIndex);
    }

    @Override
    public void onClose() {
        ViewGameplay.setOverlay(null);
    }

    @Override
    public void paintUnderlay(PolygonSpriteBatch g) {
        ViewGameplay.getInstance().paintGame(g);
    }

    /**
     * The dimming rectangle covers the design area plus a 20% margin on every side, with the
     * focused button highlighted under its label.
     */
    @Override
    public void paint(PolygonSpriteBatch g) {
        //Overlay a semi-transparent rectangle
        Bitmap.drawRect(g, -GameManager.designWidth *0.2f, -GameManager.screenHeight *0.2f,
                GameManager.designWidth *1.4f, GameManager.screenHeight *1.4f, 0,0,0,100);

        for (int i = 0; i < powerUpButtons.length; i++) {

            //Highlight focused entry
            if(focusedIndex==i){
                Bitmap.drawRectColored(g,powerUpButtons[i].getCenterX() - (powerUpButtons[i].width / 2.0f),
                        powerUpButtons[i].getCenterY() - (powerUpButtons[i].height / 2.0f),
                        powerUpButtons[i].width,powerUpButtons[i].height, ColorRGBA.GREEN);
            }
            powerUpButtons[i].render(g);
        }

        backButton.render(g);
    }
}
