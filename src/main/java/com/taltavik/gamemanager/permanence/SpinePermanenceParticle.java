/*
 * Breaks the named slots of a Spine skeleton into separate physics debris. For each slot with a
 * region attachment, a pooled particle is made from that region and launched with the bone's
 * motion over one skeleton update, plus random variation. Mesh attachments and slots that cannot
 * be found are logged and skipped. paint() adds a vertical correction for regions stored rotated
 * in the texture atlas.
 */
package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SpinePermanenceParticle extends PermanenceParticle {

    /**
     * Live particles are held oldest first here, so initialize() can recycle the oldest when the
     * pool runs low.
     */
    public static LinkedList liveSpineParticleList = new LinkedList();

    public static void spawnSpineParticles(Entity entity, SpineSkeleton skeletonEntity, String spineParticlesString) {
        Debug.log("generate SpinePermanenceParticle: " + skeletonEntity.skeleton.getData().getName() + ", " + spineParticlesString);

        // format: slot1,slot2,...|restitution|friction|[+-]drawOrderOffset
        String[] arrayPlusBounciness = Utility.splitByDelimiter(spineParticlesString, "|");
        // The first field is the comma-separated list of slot names. The other fields are
        // optional, but if a second field is present, the third (friction) must be present too.
        String[] array = arrayPlusBounciness[0].split(",");

        // By default the debris draws about two layers behind the entity, with a small random
        // fraction so pieces from different spawns do not tie.
        float drawOrder = entity.drawOrder - 2 + PlatformService.randomFloatBetween(0.01f, .02f);
        float restitution;
        float friction;
        if (arrayPlusBounciness.length > 1) {
            restitution = Float.parseFloat(arrayPlusBounciness[1]);
            friction = Float.parseFloat(arrayPlusBounciness[2]);
            if (arrayPlusBounciness.length > 3) {
                String drawOrderString = arrayPlusBounciness[3];
                // The first character is always consumed as the sign, and anything other than '-'
                // counts as plus. So the number must be prefixed: "-1.5" gives entity.drawOrder -
                // 1.5, and "+3" gives +3.
                char c = drawOrderString.charAt(0);
                float sign = c == '-' ? -1 : 1;
                String orderString = drawOrderString.substring(1, drawOrderString.length());
                float order = Float.parseFloat(orderString);
                drawOrder = entity.drawOrder + order * sign;
            }
        } else {
            restitution = .6f;
            friction = .5f;
        }


        // Restitution varies by up to 50% and is then clamped to [0,1]. For example, 0.6 lands
        // between 0.3 and 0.9. Friction gets the same variation but is not clamped.
        float delta = restitution * 0.5f;
        restitution += PlatformService.randomFloatBetween(-delta, delta);
        restitution = Utility.clamp(0, 1, restitution);
        delta = friction * 0.5f;
        friction = friction + PlatformService.randomFloatBetween(-delta, delta);

        for (int i = 0; i < array.length; i++) {
            String name = array[i];
            Slot slot = skeletonEntity.skeleton.findSlot(name);
            if (slot == null) {
                Debug.log("slot not found: " + name);
                continue;
            }
            Bone bone = slot.getBone();

            // sample the bone before and after one skeleton update to derive velocities
            float startX = bone.getWorldX();
            float startY = bone.getWorldY();
            float startRot = bone.getRotation();
            // The skeleton advances once for every slot processed, so each later slot is sampled
            // after one more update step than the one before.
            skeletonEntity.update();
            float endX = bone.getWorldX();
            float endY = bone.getWorldY();
            float endRot = bone.getRotation();

            float deltaRot = endRot - startRot;
            // Adding a random value in [-2d, 2d] to the rotation change d gives a spin between -d
            // and 3d. For example, d = 5 gives a spin between -5 and 15.
            float angularVel = deltaRot + PlatformService.randomFloatBetween(-2 * deltaRot, 2 * deltaRot);
            Attachment attachment = slot.getAttachment();
            // Mesh attachments are logged and skipped; no particle is taken from the pool for them.
            if (attachment instanceof MeshAttachment) {
                MeshAttachment meshAtt = (MeshAttachment) attachment;

                Debug.log("SpinePermanenceParticle mesh attachment name: " + meshAtt.getName() + ": " + skeletonEntity.skeleton, (short) 2);
                continue;
            } else if (attachment instanceof RegionAttachment) {
                RegionAttachment attachment1 = (RegionAttachment) attachment;
                TextureRegion region = attachment1.getRegion();
                if (region == null) {
                    continue;
                }
                SpinePermanenceParticle particle = (SpinePermanenceParticle) pool.getObject(SpinePermanenceParticle.class);
                if (particle == null) {
                    Bullet.showBulletPoolEmptyMsg("SpinePermanenceParticle");
                    // An empty pool stops the whole spawn here, so the remaining slots in the list
                    // get no particles.
                    return;
                }


                float width = region.getRegionWidth();
                float height = region.getRegionHeight();
                particle.isRegionRotated = false;
                // The scale converts the texture region's pixel size to the attachment's size. For
                // an atlas region stored rotated, the attachment's width is divided by the region
                // height instead.
                float scaleFactor = attachment1.getHeight() / region.getRegionHeight();
                if (region instanceof TextureAtlas.AtlasRegion) {
                    if (((TextureAtlas.AtlasRegion) region).rotate) {
                        particle.isRegionRotated = true;
                        scaleFactor = attachment1.getWidth() / region.getRegionHeight();
                    }
                }

                particle.bitmap.texture = region.getTexture();
                particle.bitmap.sprite.setTexture(particle.bitmap.texture);
                // The pooled sprite is pointed at this region's texture and pixel rectangle,
                // centered on its own origin, and flipped vertically.
                particle.bitmap.sprite.setRegion(region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight());
                particle.bitmap.sprite.setSize(width, height);
                particle.bitmap.sprite.setOrigin(width / 2, height / 2);
                particle.bitmap.sprite.flip(false, true);

                float rotation = bone.getRotation();
                float scaleX = bone.getWorldScaleX() * scaleFactor;
                float scaleY = bone.getWorldScaleY() * scaleFactor;
                // Velocity is the bone's movement over the one update, varied in the same way as
                // the spin. For example, a movement of 4 gives between -4 and 12. The particle
                // starts at the bone's position from before the update.
                float deltaX = endX - startX;
                float deltaY = endY - startY;
                delta = deltaX * 2;
                deltaX = deltaX + PlatformService.randomFloatBetween(-delta, delta);
                delta = deltaY * 2;
                deltaY = deltaY + PlatformService.randomFloatBetween(-delta, delta);

                particle.initialize(particle.bitmap, rotation, scaleX, scaleY, startX, startY, deltaX, deltaY, angularVel, restitution, friction, drawOrder);
                EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), particle, particle.name);
            }
        }
    }

    @Override
    public void initialize(Bitmap bitmap, float rotation, float scaleX, float scaleY, float positionX, float positionY, float velX, float velY, float angularVel, float restitution, float friction, float drawOrder) {

        super.initialize(bitmap, rotation, scaleX, scaleY, positionX, positionY, velX, velY, angularVel, restitution, friction, drawOrder);
        // Particles are appended in spawn order, so getFirst() below is the oldest live one.
        liveSpineParticleList.add(this);

        // pool nearly exhausted: recycle the oldest live particle
        int maxLive = pool.getAvailableCount(SpinePermanenceParticle.class);

        if (maxLive <= 1) {
            SpinePermanenceParticle particle = (SpinePermanenceParticle) liveSpineParticleList.getFirst();
            particle.setRemove(true);
            liveSpineParticleList.remove(particle);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        if (!isRegionRotated) {
            if (isSleeping || startResting) {
                bitmap.getWidth();
                getScaleX();
            }
            Bitmap.drawBitmapRotated(polygonSpriteBatch, bitmap, position.x - cameraPos.x - bitmap.getWidth() / 2, position.y - cameraPos.y - bitmap.getHeight() / 2 + offsetZ, bitmap.getWidth() / 2, bitmap.getHeight() / 2, rotation, getScaleX(), getScaleY());

        } else {
            if (isSleeping || startResting) {
                bitmap.getHeight();
                getScaleX();
            }
            // For atlas-rotated regions, the drawn y shifts by (height/2 - width/2) times scaleY.
            // A 40x20 bitmap at scaleY 0.5 moves by (10 - 20) * 0.5 = -5.
            Bitmap.drawBitmapRotated(polygonSpriteBatch, bitmap, position.x - cameraPos.x - bitmap.getWidth() / 2, position.y - cameraPos.y - bitmap.getHeight() / 2 + offsetZ + ((bitmap.getHeight() / 2) - (bitmap.getWidth() / 2)) * getScaleY(), bitmap.getWidth() / 2, bitmap.getHeight() / 2, rotation, getScaleX(), getScaleY());

        }
    }

}
