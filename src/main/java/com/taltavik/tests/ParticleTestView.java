/*
 * A test view keeping two parallel lists of particle effects, where entry i of primaryEffects and
 * entry i of secondaryEffects form a pair: primaries come from ParticleEffectManager, secondaries
 * are built from a data file. Pointer-down at x 153 or 155 drops or adds a pair, key-up starts one
 * group and stops the other, and the key position stored by onKeyDown and onKeyUp is read by
 * onFinish, which places and updates every pair; paintWithAlpha draws them.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;

public class ParticleTestView extends GameView implements ParticleEffectEventListener {
    public ArrayList primaryEffects;
    public ArrayList secondaryEffects;
    public int pointerX;
    public int pointerY;

    public ParticleTestView() {
        primaryEffects = new ArrayList();
        secondaryEffects = new ArrayList();
    }

    @Override
    public void onPointerDown(int firstFingerX, int firstFingerY) {
        // 153 removes the first pair of effects, 155 spawns a new pair
        if (firstFingerX == 153) {
            if (secondaryEffects.size() == 0) {
                return;
            }

            ((ParticleEffect) secondaryEffects.get(0)).deallocate();
            // Both lists are removed at index 0 together so entry i in each stays a matched pair;
            // nothing is removed while the lists are empty.
            secondaryEffects.remove(0);

            ((ParticleEffect) primaryEffects.get(0)).deallocate();
            primaryEffects.remove(0);
        } else if (firstFingerX == 155) {
            // Both lists grow by one together, so they keep the same length; the loops in this
            // class index secondaryEffects using primaryEffects' size as the bound.
            primaryEffects.add(ParticleEffectManager.getInstance().createEffect("vfx/arms/inAir_big/", "inAir_big/inAir_big", 200, 200, 0.0f, -1, 1.0f, 1.0f, null, false, this));
            secondaryEffects.add(new ParticleEffect("smoke/data.xml", 5000));
        }

        // Runs after every pointer-down whatever the x, so this view is set again as listener on
        // every pair, not only on a new one.
        for (int i = 0; i < primaryEffects.size(); i++) {
            ((ParticleEffect) primaryEffects.get(i)).setListener(this);
            ((ParticleEffect) secondaryEffects.get(i)).setListener(this);
        }
    }

    @Override
    public void onPointerUp(int firstFingerX, int firstFingerY) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch polygonSpriteBatch, float alpha) {
        Bitmap.resetFont();
        // The label is drawn before the effects, so any effect overlapping it is painted over it.
        Bitmap.drawString(polygonSpriteBatch, "Particle effect test", 100, 110);

        for (int i = 0; i < primaryEffects.size(); i++) {
            ((ParticleEffect) primaryEffects.get(i)).paint(polygonSpriteBatch, Point.ZERO);
            ((ParticleEffect) secondaryEffects.get(i)).paint(polygonSpriteBatch, new Point(0, 0));

        }

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int key, int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    @Override
    public void onKeyUp(int key, int x, int y) {

        // Splits on half of screenHeight, compared against x: with a screenHeight of 720, a
        // release at x 300 starts every primary and stops every secondary, while x 400 plays the
        // named effect on every secondary and stops every primary.
        if (x < GameManager.screenHeight / 2) {
            for (int i = 0; i < primaryEffects.size(); i++) {
                ((ParticleEffect) primaryEffects.get(i)).start();

                ((ParticleEffect) secondaryEffects.get(i)).stop();
            }
        } else {
            for (int i = 0; i < primaryEffects.size(); i++) {
                ((ParticleEffect) secondaryEffects.get(i)).playEffect("tank5_denseSmoke/tank5_denseSmoke");

                ((ParticleEffect) primaryEffects.get(i)).stop();
            }
        }

        pointerX = x;
        pointerY = y;
    }

    @Override
    public void onPointerMove(int id, int x, int y) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFinish() {

        // Effects are moved and advanced here, not in the empty onUpdate. Pair i sits 100 to the
        // right of pair i-1 on the last key row: with pointerX 200, three pairs land at x 200, 300
        // and 400. Each secondary's angle is reset to 0 before its update.
        for (int i = 0; i < primaryEffects.size(); i++) {
            ((ParticleEffect) primaryEffects.get(i)).setPosition(pointerX + 100 * i, pointerY);
            ((ParticleEffect) primaryEffects.get(i)).update();

            ((ParticleEffect) secondaryEffects.get(i)).setPosition(pointerX + 100 * i, pointerY);
            ((ParticleEffect) secondaryEffects.get(i)).setAngle(0);
            ((ParticleEffect) secondaryEffects.get(i)).update();
        }

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onEventFired(int eventCode, String eventName) {


    }

    @Override
    public void onCommandArgs(int eventCode, int intArg, String[] stringArgs) {

    }

    @Override
    public void onTap(int x, int y) {

    }
}
