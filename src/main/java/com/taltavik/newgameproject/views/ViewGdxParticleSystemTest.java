/*
 * A test view that spawns a fire particle effect at each key-up and keeps every live effect in the
 * particles list. onFinish advances each effect, repositions it and removes it once it reports it
 * should go. paintWithAlpha then draws whatever remains, and paintUI draws hudText at half scale
 * in the middle of the screen.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.GameGDX;

public class ViewGdxParticleSystemTest extends GameView {
    public ArrayList particles;
    public TextBox hudText;

    @Override
    public void deallocate() {

    }

    @Override public void onPointerDown(int key, int arg) { }

    @Override
    public void onPointerUp(int key, int arg) {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int key, int x, int y) {

    }

    @Override
    public void onKeyUp(int key, int x, int y) {
        // Spawns at the key-up point; a null result is not kept, so failed creations never reach
        // the update or paint loops.
        GdxParticleVFX particle = GdxParticleVFXManager.createEffect("particleEffect/fire/fire.p", x, y,false,1, 0, 1, false,255,255,255,255, null, null);

        if (particle != null)
            particles.add(particle);
    }

    @Override
    public void onPointerMove(int key, int x, int y) {

    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch g, float alpha) {
        GdxParticleVFX particle;
        for (int i = 0; i<particles.size(); i++){
            particle= (GdxParticleVFX) particles.get(i);
            // Drawn in list order, so later-spawned effects paint over earlier ones.
            particle.paint(g, Point.ORIGIN);
        }
    }

    @Override
    public void paint3D(ModelBatch batch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch g) {
        // The scale is set again on every frame before painting.
        hudText.setScale(0.5f);
        hudText.paint(g, GameManager.designWidth / 2.0f, GameManager.screenHeight / 2,1,255,255,255,255);
    }

    @Override
    public void onBack() {

    }
    @Override
    public void onRefresh() { }

    @Override
    public void onFinish() {
        GdxParticleVFX particle;
        for (int i = 0; i<particles.size(); i++){
            particle = (GdxParticleVFX) particles.get(i);
            particle.update();

            // Every frame after update, each effect is moved to the pointer (its x and y scaled
            // to the design size), so the x, y given at spawn only hold until then.
            particle.position.x = GameGDX.instance.getScaledWidth();
            particle.position.y = GameGDX.instance.getScaledHeight();

            // Finished effects get onDestroy before leaving the list. Removal shifts later items
            // down one index, so i steps back: with three effects and the one at index 1 removed,
            // the old index-2 effect moves to 1 and i returns to 0, so the next pass visits it
            // instead of skipping it.
            if (particle.shouldRemove()){
                particle.onDestroy();
                particles.remove(particle);
                i--;
            }
        }
    }

    @Override
    public void onEventFired(int type, String event) {

    }

    @Override
    public void onCommandArgs(int type, int key, String[] args) {

    }

    @Override
    public void onTap(int x, int y) {
    }
}
