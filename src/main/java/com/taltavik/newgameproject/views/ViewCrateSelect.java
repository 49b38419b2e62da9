/*
 * A GUI view for crate selection that builds a CrateSelectScreen, paints the player HUD over it
 * and, when it is the warehouse view, may start a crate tutorial as soon as it is constructed. The
 * tutorial lives in the static GUIGameView.tutorial, which this view fills and, in deallocate,
 * disposes and clears before the parent teardown runs.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ViewCrateSelect extends GUIGameView {
    public ViewCrateSelect(int viewID) {
        super(viewID);
        showWarehouseTutorial();
    }

    @Override
    public void createScreen() {
        // Screen id 2014, with the initial settings looked up by this view's id in
        // Constants.GUI_VIEW_INITIAL_SETTINGS.
        screen = new CrateSelectScreen(2014, Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId), this);
    }

    @Override
    public void postInit() {

    }

    @Override
    public void paintUI(PolygonSpriteBatch g) {
        super.paintUI(g);
        // Drawn after super.paintUI so the HUD sits on top of the screen.
        PlayerProfile.paintHUD(g);
    }

    @Override
    public void deallocate() {
        if(tutorial != null){
            tutorial.deallocate();
        }
        tutorial = null;
        super.deallocate();
    }

    public void showWarehouseTutorial() {
        // Only view 526 gets a tutorial, and never while one is already active. The common-crate
        // tutorial wins whenever it has not been shown, and it clears ViewMenu.canShowTutorial,
        // which the rare-crate branch needs to be true; so a player at level 4 or above who has
        // seen neither gets the common one first. Both branches set the tutorial id to -1.
        if (viewId == 526) {
            if (GUIGameView.tutorial == null && !PlayerProfile.commonCrateTutorialShown) {
                ViewMenu.canShowTutorial = false;
                GUIGameView.tutorial = new GameTutorial(10035, new String[]{"chest_GUI_Button.010", "chest_GUI_Button.001"}, new String[]
                        {"This is your WAREHOUSE, you will receive a FREE COMMON CRATE every 2 hrs.",
                        "Common crate contains COMMON and RARE items, click here to open it."},
                        new String[]{"WAREHOUSE", "FREE", "CRATE", "COMMON", "COMMON CRATE", "COMMON and RARE"},
                        new Color[]{Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN});
                GUIGameView.tutorial.id = -1;
            } else if (GUIGameView.tutorial == null && PlayerProfile.playerLevel >= 4 && !PlayerProfile.rareCrateTutorialShown) {
                if (!ViewMenu.canShowTutorial) {
                    return;
                }
                GUIGameView.tutorial = new GameTutorial(10035, new String[]{"chest_GUI_Button.009", "chest_GUI_Button.004"}, new String[]
                        {"This is your WAREHOUSE, you will receive a FREE RARE CRATE everyday.",
                        "Rare crate contains COMMON, RARE and EPIC items, click here to open it."},
                        new String[]{"WAREHOUSE", "FREE", "RARE", "CRATE", "COMMON", "RARE", "COMMON, RARE", "EPIC"},
                        new Color[]{Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN});
                GUIGameView.tutorial.id = -1;
            }
        }
    }
}
