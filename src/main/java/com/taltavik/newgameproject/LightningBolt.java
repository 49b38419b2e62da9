/*
 * Draws a short-lived beam straight between the current positions of a source object and a
 * destination object, with impact effects at both ends that are respawned whenever one finishes.
 * Its life timer starts at construction and again in setLightiningboltEndPoint, which also sets
 * the ends, animation, effect and bounce count. When the timer expires, the bolt flags itself for
 * removal. onDestroy clears the impacts and damages both ends: the source is skipped if it is a
 * Player, EnemyCustomAnim ends take 6 minus the bounce count, and any other end takes 999.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class LightningBolt extends GameObject {
    public GameObject sourceEntity;
    public GameObject destinationEntity;
    public boolean hide = false;
    /**
     * Bounce index set by setLightiningboltEndPoint; a higher value lowers the damage dealt to
     * EnemyCustomAnim ends.
     */
    private int currrentBounce;
    Entity sourceImpact;
    Entity destinationImpact;

    private int currentAlpha = 0;


    boolean blockDeallocation = false;
    Timer timeToLive = new Timer(0.5f);
    private VFXData impactVFXData;
    private final float alphaDecrementRate;

    public LightningBolt() {
        super(863);
        ID = 863;

        targetable = false;

        Bitmap.setPacking(Bitmap.Packing.NONE);

        // load animation
        BitmapCacher.loadLaserAnimations();

        // Keeps any non-zero damage already on the object and otherwise sets 1.
        if (this.damage != 0)
            this.damage = damage;
        else
            this.damage = 1;

        animation = (Animation) BitmapCacher.laserAnimations.get("thunder2");
        impactVFXData = VFXData.getVFXData("impact_blue1");

        collision = new CollisionAABB(this);
        collision.setCollisionLayer("ignoreCollisions");

        hide = false;
        timeToLive.startSafely();

        // Computed once from the constructor's 0.5-second timer, so later setDuration calls do not
        // change it. With a 30-frame duration it is 8.5 per update.
        alphaDecrementRate = 255f / (int) timeToLive.getDurationFrames();
        currentAlpha = 255;
    }

    public static void _initStatic() {

    }

    public static void _deallocateStatic() {

    }

    public void initialize() {

    }


    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void _deallocateClass() {
        // A nested call from super._deallocateClass returns at once. The flag is cleared
        // afterwards so a later deallocation still runs.
        if (blockDeallocation) return;
        blockDeallocation = true;

        super._deallocateClass();

        blockDeallocation = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int state) {
        super.onAdditiveVFXComplete(vfx, state);

        // When one of the impacts finishes, it is flagged for removal and its field is cleared, so
        // playImpactVFX spawns a new one on the next visible update.
        if (vfx.equals(sourceImpact)) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        } else if (vfx.equals(destinationImpact)) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int state) {
        super.onVFXComplete(vfx, state);

        // Non-additive effects get the same handling as in onAdditiveVFXComplete.
        if (vfx.equals(sourceImpact)) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        } else if (vfx.equals(destinationImpact)) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }
    }


    @Override
    public void onDestroy() {
        if (sourceImpact != null) {
            sourceImpact.setRemove(true);
            sourceImpact = null;
        }
        if (destinationImpact != null) {
            destinationImpact.setRemove(true);
            destinationImpact = null;
        }

        // The source takes damage too, unless it is a Player.
        if (!(sourceEntity instanceof Player)) {
            if (sourceEntity instanceof EnemyCustomAnim) {
                // For example, bounce 2 gives 4 damage; from bounce 6 on, the result is zero or
                // negative.
                float damage = (6 - currrentBounce);
                sourceEntity.takeDamage(this, damage);
            } else {
                sourceEntity.takeDamage(this, 999);
            }
        }

        if (destinationEntity != null) {
            if (destinationEntity instanceof EnemyCustomAnim) {
                float damage = (6 - currrentBounce);
                destinationEntity.takeDamage(this, damage);
            } else {
                destinationEntity.takeDamage(this, 999);
            }
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        int srcAlphaFunc= polygonSpriteBatch.getBlendSrcFunc();
        int dstAlphaFunc= polygonSpriteBatch.getBlendDstFunc();

        if (hide)
            return;


        Point start = sourceEntity.position;
        // The end is the destination's live position, so the beam spans the full gap from the
        // first frame.
        Point end = destinationEntity.position;
        Animation animation1 = animation;
        Bitmap rectangleSprite = animation1.frames[animation1.currentAnimation][animation1.currentFrame].image;

        // The distance is divided by scaleX, which the draw call also receives; at scale 0.5 a
        // 300-unit gap gives 600.
        int paintLength = (int) (Utility.pointDistance(start, end) * (1 / (getScaleX())));

        Bitmap.drawBitmapRelativeTinted(polygonSpriteBatch, rectangleSprite, start.x, start.y - rectangleSprite.getHeight() / 2.0f, 0, -1,
                paintLength, rectangleSprite.getHeight(), 0, rectangleSprite.getHeight() / 2,
                (float) Utility.angleBetweenPoints(start, end), getScaleX(), getScaleY(), point,255,255,255,255);

        // Puts back the blend functions captured before drawing.
        polygonSpriteBatch.setBlendFunction(srcAlphaFunc,dstAlphaFunc);

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (hide)
            return;

        drawBounds(polygonSpriteBatch, point);
    }

    public void playImpactVFX() {
        if (sourceEntity == null || destinationEntity == null)
            return;

        if (sourceImpact == null) {
            sourceImpact = VFXData.playVFX(impactVFXData, sourceEntity.position.x, sourceEntity.position.y, false, -1, 0, getScaleY() * 1.2f, false, this,false,null);
        } else {
            sourceImpact.position.x = sourceEntity.position.x;
            sourceImpact.position.y = sourceEntity.position.y;
        }

        if (destinationImpact == null) {
            destinationImpact = VFXData.playVFX(impactVFXData, destinationEntity.position.x, destinationEntity.position.y, false, -1, 0, getScaleY() * 1.2f, false, this,false,null);
        } else {
            destinationImpact.position.x = destinationEntity.position.x;
            destinationImpact.position.y = destinationEntity.position.y;
        }
    }

    public void setDrawOrder(float v) {
        drawOrder = v;
    }

    public void setLightiningboltEndPoint(GameObject player, GameObject enemy, String animationName, VFXData impactVFXData, float timeToLive, int currrentBounce) {
        currentAlpha = 255;
        hide = false;
        setRemove(false);
        this.animation = (Animation) BitmapCacher.laserAnimations.get(animationName);
        this.impactVFXData = impactVFXData;


        // The new duration takes effect with this restart, and the bolt is flagged for removal
        // when it runs out.
        this.timeToLive.setDuration(timeToLive);
        this.timeToLive.startSafely();

        this.sourceEntity = player;
        this.destinationEntity = enemy;


        this.currrentBounce = currrentBounce;

        // Sits 0.1 below the player's draw order, read from the gameplay player manager.
        drawOrder = ViewGameplay.playerManager.getPlayer().drawOrder - 0.1f;
    }


    @Override
    public void update() {

        // Runs before the null checks, so the timer keeps counting and can flag removal even when
        // an end is missing.
        if (timeToLive.tick()) {
            timeToLive.stop();
            setRemove(true);
        }


        // Returns here so a null end is not dereferenced on the following lines.
        if (sourceEntity == null || destinationEntity == null) {
            hide = true;
            setRemove(true);
            return;
        }


        // Hides only when both ends are at zero HP or below; one defeated end keeps the beam
        // drawn.
        if (sourceEntity.currentHP <= 0 && destinationEntity.currentHP <= 0) {
            hide = true;
            setRemove(true);
        }

        if (hide)
            return;

        playImpactVFX();
        animation.update();

        // currentAlpha is an int, so the compound subtraction truncates: 255 minus 8.5 stores 246.
        // The clamp keeps it from going below 0.
        currentAlpha -= alphaDecrementRate;
        if (currentAlpha < 0) {
            currentAlpha = 0;
        }

    }

    @Override
    public boolean onCollision(final GameObject obj) {
        return false;
    }
}
