/*
 * A test view for watching particle effects. Each paint fills the screen with dark grey and draws
 * every effect held by ParticleEffectManager with no camera offset. onFinish advances the timer,
 * the view's own effect and the manager. Key events move particleEffect to their coordinates, and
 * releasing a key also restarts it.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.Bitmap;

public class ViewParticleTest extends GameView implements ParticleEffectEventListener {

    public ParticleEffect      particleEffect;
    public float               angle;
    public Timer               timer;

    @Override
    public void onPointerDown(int x, int y) {
        // Only a press at exactly x 168 pauses the effect; y is ignored.
        if (x == 168) {
            particleEffect.pause();
        }
    }

    @Override
    public void onPointerUp(int x, int y) {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onKeyDown(int key, int x, int y) {
        particleEffect.setPosition(x, y);
    }

    @Override
    public void onKeyUp(int key, int x, int y) {
        particleEffect.setPosition(x, y);
        particleEffect.restart();
    }

    @Override
    public void onBack() {
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch spriteBatch, float alphaFactor) {
        // 255 × 0.25 = 63.75, truncated to 63 for each colour channel.
        int gray = (int) (255 * 0.25f);
        Bitmap.fillRectangle(spriteBatch, 0, 0, GameManager.designWidth, GameManager.screenHeight, gray, gray, gray, 255);
        angle += 0.1f;
        ParticleEffectManager.paint(spriteBatch, Point.ZERO);

    }

    @Override
    public void paintUI(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void onPointerMove(int p, int x, int y) {
    }

    @Override
    public void onTap(int p, int x) {
    }

    @Override
    public void onFinish() {
        // When the timer fires, angle jumps to 180; otherwise it only grows by 0.1 per paint.
        if (timer.tick()) {
            angle = 180;
        }
        particleEffect.update();
        ParticleEffectManager.update();
    }

    @Override
    public void onEventFired(int id, String info) {
    }

    @Override
    public void onCommandArgs(int x, int y, String[] parameters) {
    }

    @Override
    public void deallocate() {

    }

}
