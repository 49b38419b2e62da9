package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;

/**
 * Test view for bullet trails: pointer ids adjust the lerps and swap trail types, and entities
 * move and are drawn as debug shapes.
 */
public class ViewTrailTest extends GameView {


    public BitmapTrail fireTrail;
    public BitmapTrail sideTrail;
    public Entity leadEntity;
    public Entity movingEntity;
    public Collision collisionDebug;
    public int trailType;

    @Override
    public void onPointerDown(int id, int pointerType) {
        // 158 and 170 change the fire trail, 159 and 160 the side trail's starting lerp
        if (id == 158) {

            // Steps by 0.1 and wraps past 1 back to 0.1, not 0; float steps can reach about
            // 1.0000001 before wrapping.
            fireTrail.startingLerp += 0.1;
            if (fireTrail.startingLerp > 1) {
                fireTrail.startingLerp = 0.1f;
            }
            movingEntity.velocity.y += 1.0f;
        }
        if (id == 170) {
            float startingLerp = fireTrail.startingLerp;
            // Cycles trailType through 2..5: after 5 it goes back to 2, so 0 and 1 are reached
            // only from the starting value.
            trailType++;

            if (trailType > 5) {
                trailType = 2;
            }

            // A new trail replaces the old one, so startingLerp is saved first and copied onto the
            // new trail to keep the tuned value.
            fireTrail = BulletTrailPool.obtainTrail(new BulletTrailMetaData("fireTrail", trailType, null), leadEntity);
            fireTrail.startingLerp = startingLerp;
            movingEntity.velocity.y -= 1.0f;
        }
        if (id == 159) {
            // Finer 0.01 step; past 1 it wraps to 0.
            sideTrail.startingLerp += 0.01;
            if (sideTrail.startingLerp > 1) {
                sideTrail.startingLerp = 0;
            }
        }
        if (id == 160) {
            sideTrail.startingLerp -= 0.01;
            // Clamps at 0 instead of wrapping.
            if (sideTrail.startingLerp < 0) {
                sideTrail.startingLerp = 0;
            }
        }
    }

    @Override
    public void onPointerUp(int id, int pointerType) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch spriteBatch, float alpha) {
        leadEntity.paint(spriteBatch, Point.ZERO);
        movingEntity.paint(spriteBatch, Point.ZERO);
        collisionDebug.paint(spriteBatch, Point.ZERO);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintUI(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onKeyDown(int keyCode, int x, int y) {

    }

    @Override
    public void onKeyUp(int keyCode, int x, int y) {

    }

    @Override
    public void onPointerMove(int x, int y, int pointerID) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinish() {
        // Per-frame movement runs here in onFinish, while onUpdate is empty; fireTrail is not
        // updated here.
        leadEntity.update();
        movingEntity.update();
        sideTrail.update();


    }

    @Override
    public void onEventFired(int eventId, String eventName) {

    }


    @Override
    public void onTap(int x, int y) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onCommandArgs(int argCount, int viewID, String[] args) {

    }
}
