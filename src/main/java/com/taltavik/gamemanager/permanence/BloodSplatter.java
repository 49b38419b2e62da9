/*
 * Places blood decals on the nearest surface below a hit point and keeps them as permanent pooled
 * particles. generate() takes a BloodSplatter from the shared pool, picks one of the textures
 * filled in by loadImages(), and registers it with the entity list. The overridden initialize()
 * snaps the decal onto a surface polygon and tilts it to match the slope. The static
 * liveParticleList keeps live splatters oldest first, so the oldest can be dropped when the pool
 * runs low. The empty update() means no falling or bouncing physics runs.
 */
package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;

public class BloodSplatter extends PermanenceParticle {
    public static final int NO_OF_BLOOD_POOLS = 9;
    static Bitmap[] bloodBitmaps;
    static LinkedList<BloodSplatter> liveParticleList = new LinkedList<>();

    public static void generate(float x, float y, float drawOrder) {

        // An empty pool gives null here. The spawn is then skipped with a message, and nothing is
        // added to the live list.
        BloodSplatter bloodSplatter = (BloodSplatter) pool.getObject(BloodSplatter.class);
        if (bloodSplatter == null) {
            Bullet.showBulletPoolEmptyMsg("BloodSplatter");
            return;
        }

        // loadImages() must have run before this, because bloodBitmaps is null until then.
        Bitmap bitmap = bloodBitmaps[PlatformService.randomInt(bloodBitmaps.length)];
        bloodSplatter.initialize(bitmap, x, y, drawOrder);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), bloodSplatter, bloodSplatter.name);
    }

    public static void loadImages() {
        bloodBitmaps = new Bitmap[NO_OF_BLOOD_POOLS];
        for (int i = 0; i < bloodBitmaps.length; i++) {

            // The file names are numbered from 1, so slot i holds "blood" + (i + 1).
            String path = "Images/GameObjects/BloodSplatter/blood" + (i + 1);
            bloodBitmaps[i] = new Bitmap(path);
        }
    }

    public static void unloadImages() {
        // The null check is in the loop condition, so calling this before loadImages() does
        // nothing.
        for (int i = 0; bloodBitmaps != null && i < bloodBitmaps.length; i++) {
            if (bloodBitmaps[i] != null && bloodBitmaps[i].texture != null) {
                bloodBitmaps[i].dispose();
            }
            // Every slot is nulled, including ones that had no texture. Calling this twice only
            // disposes each texture once.
            bloodBitmaps[i] = null;
        }
    }

    @Override
    public void checkForRemove() {
        // Splatters outside the paint rectangle are flagged for removal and leave the live list,
        // which frees their pool slot.
        if (!Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
            setRemove(true);
            liveParticleList.remove(this);
        }
    }

    @Override
    public void initialize(Bitmap bitmap, float rotation, float scaleX, float scaleY, float positionX, float positionY, float velX, float velY, float angularVel, float restitution, float friction, float drawOrder) {

        super.initialize(bitmap, rotation, scaleX, scaleY, positionX, positionY, velX, velY, angularVel, restitution, friction, drawOrder);

        // The new splatter goes to the end of the list, so getFirst() below returns the oldest one
        // still live.
        liveParticleList.add(this);

        // pool nearly exhausted: recycle the oldest live splatter
        int maxLive = PermanenceParticle.pool.getAvailableCount(BloodSplatter.class);
        if (maxLive <= 1) {
            BloodSplatter particle = (BloodSplatter) liveParticleList.getFirst();
            particle.setRemove(true);
            liveParticleList.remove(particle);
        }

        // step downwards until a surface is found, giving up after 100 units
        float currentPositionY = positionY;
        float interpolationLength = 10;
        CollisionPoly polygon = PolygonMap.getInstance().getPolygonAtMasked(positionX, currentPositionY, CollisionPoly.MASK_SURFACE);
        while (polygon == null) {
            currentPositionY += interpolationLength;

            // The probes are at positionY, +10, and so on up to +100, which makes 11 tries. The
            // probe at +110 fails this test, and the splatter removes itself without being placed.
            if (currentPositionY - positionY > 100) {
                setRemove(true);
                liveParticleList.remove(this);
                return;
            }

            polygon = PolygonMap.getInstance().getPolygonAtMasked(positionX, currentPositionY, CollisionPoly.MASK_SURFACE);
        }
        // pairs of (y, surface angle); pick the one closest to the spawn height
        float[] intersections = polygon.getIntersectionsAtX(positionX);
        int optimalIndex = 0;
        // The distance is measured from the spawn height, not from where the probe hit. Example:
        // spawn y 100 with intersections {120, 15, 300, 0} gives distances 20 and 200. Index 0
        // wins, so y becomes 120 and rotation becomes -15.
        float optimalDistance = Math.abs(positionY - intersections[0]);
        for (int i = 2; i < intersections.length; i += 2) {
            float intersectionDistance = Math.abs(positionY - intersections[i]);
            if (intersectionDistance < optimalDistance) {
                optimalIndex = i;
                optimalDistance = intersectionDistance;
            }
        }
        float wallAngle = intersections[optimalIndex + 1];
        position.y = intersections[optimalIndex];
        // A random offset from randomInt(NO_OF_BLOOD_POOLS) lifts the decal slightly, so splatters
        // at the same spot do not line up exactly.
        position.y -= PlatformService.randomInt(NO_OF_BLOOD_POOLS);
        rotation = -wallAngle;


    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        // Unlike the base paint, this draws with origin (0,0), subtracts half the scaled size, and
        // adds no offsetZ.
        float x = (position.x - (bitmap.getWidth() * getScaleX() / 2) - cameraPos.x);
        float y = (position.y - (bitmap.getHeight() * getScaleY() / 2) - cameraPos.y);
        Bitmap.drawBitmapRotated(polygonSpriteBatch, bitmap, x, y, 0, 0, rotation, getScaleX(), getScaleY());
    }

    private void initialize(Bitmap bitmap, float positionX, float positionY, float drawOrder) {
        float restitution = 1.0f;
        float friction = 1.0f;

        // Splatters always start unrotated at scale 0.4. The surface search in the override then
        // sets their y position and rotation.
        initialize(bitmap, 0, .4f, .4f, positionX, positionY, 1f, 1f, 1f, restitution, friction, drawOrder);
    }

    @Override
    public void update() {

    }

}
