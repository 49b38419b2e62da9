/*
 * Boss warning screen that plays over live gameplay. Each update still advances the game and
 * scrolls the JSON level backgrounds, and paint draws the gameplay with the warning skeleton
 * painted on top as an overlay. Entering plays the entry animation, and completion callbacks chain
 * entry to loop to end. When the end animation completes, a pending switch is fired once, the
 * gameplay view drops its current screen, and the exit listener, if set, is notified.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelMap;
import com.taltavik.newgameproject.jsonGeneratedLevels.ScreenWarningExitListener;
import com.taltavik.newgameproject.jsonGeneratedLevels.UVScrollingBackground;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenWarning extends Screen {
    public SpineSkeleton skeleton;
    public ScreenWarningExitListener exitListener;

    public int entryAnim;
    public int loopAnim;
    public int endAnim;


    /**
     * A switch to activate once the end animation finishes. Each new ScreenWarning clears it, so a
     * switch set before construction is dropped.
     */
    public static Switch_v2 pendingSwitch;

    public ScreenWarning(int id, GameView v) {
        super(id, v, "ScreenBossWarning");
        pendingSwitch = null;
        BitmapCacher.loadWarningScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.warningScreenSkeleton);
        // The skeleton is positioned once here, with screenHeight / 2 for both axes; update does
        // not move it.
        skeleton.skeleton.setPosition(GameManager.screenHeight / 2, GameManager.screenHeight / 2);

        entryAnim = PlatformService.hashStringKey("warning_entry");
        loopAnim = PlatformService.hashStringKey("warning_loop");
        endAnim = PlatformService.hashStringKey("warning_end");


    }

    @Override
    public void paintOverlay(PolygonSpriteBatch sb) {
        SpineSkeleton.drawAtOrigin(sb, skeleton.skeleton);
    }

    @Override
    public void onMessage(String playerClassName) {

    }

    @Override
    public void onCommandArgs(int type, int subType, String[] values) {

    }

    public void onEvent(int type, int subType, int eventId) {

    }

    @Override
    public void update() {
        // Gameplay keeps running underneath the warning.
        ViewGameplay.getInstance().updateGame();
        if(JSONLevelMap.getInstance() != null)
        {
            if(JSONLevelMap.getInstance().backgrounds != null)
            {
                // Each background entry is cast to UVScrollingBackground before scrolling.
                for(int i=0;i<JSONLevelMap.getInstance().backgrounds.size();i++)
                    ((UVScrollingBackground)JSONLevelMap.getInstance().backgrounds.get(i)).scrollUv();
            }
        }
        skeleton.update();
    }



    @Override
    public void deallocate() {

    }


    @Override
    public void onResume() {

    }

    @Override
    public void onExit() {

        Iterator i = ViewGameplay.playerManager.getPlayers().iterator();
        while (i.hasNext()) {
            Player player = (Player) i.next();
        }
    }

    public void onMenuKeyReleased(int menuId, int index, int keyCode) {

    }

    public void onMenuKeyPressed(int menuId, int index, int keyCode) {

    }

    @Override
    public void paint(PolygonSpriteBatch sb) {
        ViewGameplay.getInstance().paintGameplay(sb);
    }

    @Override
    public void onEnter() {
        Iterator i = ViewGameplay.playerManager.getPlayers().iterator();
        while (i.hasNext()) {
            Player player = (Player) i.next();
        }
        playEntryAnim();
    }

    @Override
    public void onPause() {

    }

    public void onMenuDeselected(int menuId) {

    }

    public void onMenuSelected(int menuId) {

    }

    public final void playEntryAnim() {
        skeleton.setAnimation(entryAnim, 1);
    }

    public void playEndAnim() {
        skeleton.setAnimation(endAnim, 1);
    }

    public final void playLoopAnim() {
        skeleton.setAnimation(loopAnim, 1);
    }

    public void setExitListener(ScreenWarningExitListener exitListener) {
        this.exitListener = exitListener;
    }

    @Override
    public void animationEventOfSkeleton(int type, float time, String msg) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int type) {
        // Compares the completed animation key against the three hashed names; any other key is
        // ignored.
        if (type == entryAnim) {
            playLoopAnim();
        } else if (type == loopAnim) {
            playEndAnim();
        } else if (type == endAnim) {
            // The switch is activated before the screen is cleared and the listener runs, then
            // nulled so that it fires only once.
            if (pendingSwitch != null) {
                pendingSwitch.activate();
                pendingSwitch = null;
            }
            // Removes this screen as the gameplay's current screen before the listener is
            // notified.
            ViewGameplay.setCurrentScreen(null);
            if(exitListener!= null)
                exitListener.onWarningExit();

        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int type, int trackindex) {

    }
}
