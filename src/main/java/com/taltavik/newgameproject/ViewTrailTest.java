/*
 * Sets up a bench for bullet trails. The constructor builds two anonymous entities and a
 * four-vertex debug collision quad, then takes two trails from BulletTrailPool, each bound to one
 * entity and both starting at trail type 2. Each onFinish moves both entities and then updates
 * both trails. paintWithAlpha paints the entities and then the quad, and because the lead entity's
 * paint rewrites the quad's vertices, the quad is drawn with the shape computed in the same frame.
 * Pointer-down ids tune the trails' starting lerp, cycle the fire trail's type and change the
 * moving entity's speed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.platform.Bitmap;

public class ViewTrailTest extends GameView {


    public BitmapTrail fireTrail;
    public BitmapTrail sideTrail;
    public Entity leadEntity;
    public Entity movingEntity;
    public Collision collisionDebug;
    public int trailType;

    public ViewTrailTest() {
        super("ViewTrailTest");
        // Entity fixed at (400, 400) that rebuilds the debug quad on each paint; the fire trail
        // follows it.
        leadEntity = new Entity() {
            public float offset = 0.0F;

            public void update() {
                this.offset += 2.0F;
                // The position is overwritten on every update, so velocity never moves this
                // entity.
                this.position.x = 400.0F;
                this.position.y = 400.0F;
            }

            // This reads the outer view's collisionDebug, which is assigned in the constructor
            // after this entity is built but before any paint can run.
            public void paint(PolygonSpriteBatch spriteBatch, Point cameraDelta) {
                Bitmap.drawDot(spriteBatch, this.position.x, this.position.y);

                float endX = Utility.rotatePointX(this.position.x, this.position.y, this.position.x + 800.0F, this.position.y, 0.0F);
                float endY = Utility.rotatePointY(this.position.x, this.position.y, this.position.x + 800.0F, this.position.y, 0.0F);

                Bitmap.drawDot(spriteBatch, endX, endY);

                // This is the slope of the line as dy/dx. If endX equals position.x, float
                // division gives an infinity or NaN instead of throwing.
                float angle = (this.position.y - endY) / (this.position.x - endX);
                angle = Utility.arcTan(angle);

                int width = 8;

                // width is scaled by the sine and cosine of the angle to give the offset that
                // widens the line into a band about 2 * width across.
                float xOffset = Utility.sin(angle) * width;
                float yOffset = Utility.cos(angle) * width;

                // The end point becomes relative to the position, and centerX and centerY are
                // always 0, so the vertices are local to the position, which is stored in origin.
                endX -= this.position.x;
                endY -= this.position.y;

                float centerX = this.position.x - this.position.x;
                float centerY = this.position.y - this.position.y;

                // Debug quad around the line from the position to the end point
                CollisionPoly poly = collisionDebug.collisionPoly;
                // Vertices go centre-left, centre-right, end-right, end-left, which walks around
                // the quad's edge in order so the outline does not cross itself.
                poly.vertices[0].x = (centerX - xOffset);
                poly.vertices[0].y = (centerY + yOffset);

                poly.vertices[1].x = (centerX + xOffset);
                poly.vertices[1].y = (centerY - yOffset);

                poly.vertices[2].x = (endX + xOffset);
                poly.vertices[2].y = (endY - yOffset);

                poly.vertices[3].x = (endX - xOffset);
                poly.vertices[3].y = (endY + yOffset);

                poly.origin[0] = this.position.x;
                poly.origin[1] = this.position.y;
            }

            public void delayedUpdate() {}

            public void animationEvent(int eventId, float time, String eventName) {}

            public void animationStateComplete(int state) {}

            public void resetEntity() {}
        };
        // Entity that stays centred on x and bounces vertically between 0 and screenHeight; the
        // side trail follows it.
        movingEntity = new Entity() {
            public float direction = 1.0F;

            public void update() {
                this.position.x = (GameManager.designWidth / 2);
                // x is pinned to the horizontal centre on each update, while y steps by velocity.y
                // in the current direction.
                this.position.y += this.velocity.y * this.direction;
                // Direction flips only after y has passed an edge, and y is not clamped, so it can
                // end up to one step beyond 0 or screenHeight before heading back. With velocity.y
                // at 0 the entity stays put.
                if ((this.position.y > GameManager.screenHeight) || (this.position.y < 0.0F)) {
                    this.direction *= -1.0F;
                }
            }

            public void paint(PolygonSpriteBatch spriteBatch, Point cameraDelta) {}

            public void delayedUpdate() {}

            public void animationEvent(int eventId, float time, String eventName) {}

            public void animationStateComplete(int state) {}

            public void resetEntity() {}
        };
        // Origin (400, 400, 0) matches the lead entity's position; the four two-float vertices
        // stay zero until its first paint fills them.
        collisionDebug = new CollisionPoly("trailTestQuad", new float[]{400.0F, 400.0F, 0.0F}, new float[4][2], 0, 0, 0, 0, null);
        trailType = 2;
        // Both trails share the current trailType; only the fire trail is replaced when id 170
        // cycles the type.
        fireTrail = BulletTrailPool.obtainTrail(new BulletTrailMetaData("fireTrail", trailType, null), leadEntity);
        sideTrail = BulletTrailPool.obtainTrail(new BulletTrailMetaData("trail1", trailType, null), movingEntity);
    }

    @Override
    public void onPointerDown(int id, int pointerType) {
        // 158 and 170 change the fire trail, 159 and 160 the side trail's starting lerp
        if (id == 158) {

            // The double 0.1 is added, and the compound assignment casts the result back to float.
            // Past 1 the value wraps to 0.1, not to 0, so 0.95 becomes 1.05 and then 0.1. The same
            // press raises the moving entity's speed by 1.
            fireTrail.startingLerp += 0.1;
            if (fireTrail.startingLerp > 1) {
                fireTrail.startingLerp = 0.1f;
            }
            movingEntity.velocity.y += 1.0f;
        }
        if (id == 170) {
            // The lerp is kept so that the new trail from the pool starts with the value the user
            // had set. The type cycles 2, 3, 4, 5, 2.
            float startingLerp = fireTrail.startingLerp;
            trailType++;

            if (trailType > 5) {
                trailType = 2;
            }

            fireTrail = BulletTrailPool.obtainTrail(new BulletTrailMetaData("fireTrail", trailType, null), leadEntity);
            fireTrail.startingLerp = startingLerp;
            // Repeated presses can push velocity.y below zero, which makes the entity move against
            // its current direction.
            movingEntity.velocity.y -= 1.0f;
        }
        if (id == 159) {
            // The side trail steps by 0.01; above 1 it wraps to 0.
            sideTrail.startingLerp += 0.01;
            if (sideTrail.startingLerp > 1) {
                sideTrail.startingLerp = 0;
            }
        }
        if (id == 160) {
            // Below 0 it clamps at 0 instead of wrapping.
            sideTrail.startingLerp -= 0.01;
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
        // Point.ZERO gives no camera offset. The lead entity paints before the quad, so the quad
        // shows the vertices computed in this frame.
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
        // Per-frame movement runs here in onFinish, while onUpdate is empty; both trails are
        // updated here.
        leadEntity.update();
        movingEntity.update();
        fireTrail.update();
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
