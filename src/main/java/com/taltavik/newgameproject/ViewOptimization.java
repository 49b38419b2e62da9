/*
 * Provides a debug screen whose GUI buttons toggle five static stop flags, which every instance
 * shares. paintGUI renders each object in guiObjects. On pointer release, each object whose area
 * contains the point moves to its next frame, and the text it held before that step picks the flag
 * to flip. guiObjects is not assigned here, so it must be set before the screen paints or gets a
 * release. On activation the screen passes null to ViewGameplay.setScreen.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class ViewOptimization extends Screen {

    public ArrayList guiObjects;
    public static boolean decoImageStopped = false;
    public static boolean decoPolygonStopped = false;
    public static boolean animationUpdateStopped = false;
    public static boolean animationPaintStopped = false;
    public static boolean boneTransformStopped = false;

    /**
     * Names are matched without regard to case, and a name that matches none of them changes no
     * flag. Each match flips its flag, so two presses of the same button restore the first value.
     */
    public final void toggleStopFlag(String flag) {
        if(flag.equalsIgnoreCase("stopDecoImage"))
            decoImageStopped = !decoImageStopped;
        else if (flag.equalsIgnoreCase("stopDecoPolygon"))
            decoPolygonStopped = !decoPolygonStopped;
        else if (flag.equalsIgnoreCase("stopAnimationUpdate"))
            animationUpdateStopped = !animationUpdateStopped;
        else if(flag.equalsIgnoreCase("stopBoneTransform"))
            boneTransformStopped = !boneTransformStopped;
        else if(flag.equalsIgnoreCase("stopAnimationPaint"))
            animationPaintStopped = !animationPaintStopped;
    }

    protected ViewOptimization() {
        super(0, null);
    }

    @Override
    public void initialize() {

    }

    public void reset() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void activate(int previousID) {
        // This call runs on every activation, whatever previousID is.
        ViewGameplay.setScreen(null);
    }

    @Override
    public void deactivate(int nextID) {

    }

    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
            // Objects render in list order, so later entries draw over earlier ones.
            for (int i = 0; i < guiObjects.size(); i++)
            {
                GUIObject guiobj = (GUIObject) guiObjects.get(i);
                guiobj.render(spriteBatch);
            }
    }

    @Override
    public void onPointerPressed(int key, int state, int time) {

    }

    @Override
    public void onPointerReleased(int key, int state, int time) {
        // state and time are passed to containsPoint as the point to test. The loop has no break,
        // so overlapping objects at that point all advance and each toggles its own flag.
        for (int i = 0; i < guiObjects.size(); i++)
        {
            GUIObject guiobj = (GUIObject) guiObjects.get(i);
            if (guiobj.containsPoint(state, time))
            {
                // The text is read before nextFrame, so any change nextFrame makes to text does
                // not alter which flag this press toggles.
                String frameName = guiobj.text;
                guiobj.nextFrame();
                toggleStopFlag(frameName);
            }

        }
    }

    @Override
    public void onPointerDragged(int key, int state, int time) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommandArgs(int argCount, int viewID, String[] args) {

    }

    @Override
    public void deallocate() {

    }
}
