/*
 * Draws one map decoration bitmap that shifts with depth (parallax) and keeps culling bounds wide
 * enough to cover that shift. The constructor scales the image, builds an axis-aligned box around
 * the rotated image, and derives the parallax factor and lock flags from the map z value and
 * attributes. It then widens the box by the largest parallax travel. Drawing, debug bounds and
 * overlap tests all shift the box by (a centre point minus position) times parallaxFactor on each
 * unlocked axis. Hide conditions are read in onCreatedAllObjects and evaluated in update; switch
 * events toggle visibility, and deallocation releases the image and origin.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;
import com.taltavik.platform.Bitmap;

public class DecorationImage extends Entity {
    public Bitmap image;
    /**
     * Split from the "hideCondition" attribute on '|'; stays null when that attribute is absent,
     * and then update never touches hide.
     */
    public String[] hideConditions;

    public float width;
    public float height;
    public boolean isDeallocating = false;
    /**
     * The base fields hold the box before parallax widening, while left/right/top/bottom hold the
     * widened box.
     */
    public float baseLeft;
    public float baseRight;
    public float baseTop;
    public float baseBottom;

    /**
     * -z/1000 when |z| exceeds 20, otherwise 0; for example z = 200 gives -0.2.
     */
    public float parallaxFactor;
    public final boolean lockedX, lockedY;
    // these are used so that the camera checks can include the parallax shift
    public float leftOffset;
    public float rightOffset;
    public float bottomOffset;
    public float topOffset;

    /**
     * Independent of hide: paint draws only when visible is true and hide is false.
     */
    public boolean visible;
    /**
     * Half the unscaled image size, passed to drawBitmap as the origin along with rotation and
     * scale.
     */
    public Point origin;

    public DecorationImage(EntityMapInfo mapInfo) {
        super(mapInfo);
        // Only the first image of the map info is used.
        image = mapInfo.images[0];
        String imageFileName = image.path;
        // Reduces the path to a bare asset key, for example "props/tree.png" becomes "tree".
        imageFileName=imageFileName.substring(imageFileName.lastIndexOf("/")+1);
        imageFileName=imageFileName.replace(".png","");
        float scale = LowEndDeviceConfigManager.getAssetScale(imageFileName);
        // The image scale is set to the reciprocal of the asset scale (0.5 becomes 2) before
        // downScaleTexture, so width and height are read after scaling.
        scale = 1.0f / scale;
        image.scale =scale;
        downScaleTexture(image);
        width = image.getWidth();
        height = image.getHeight();


        // Box centred on the map position; Math.abs keeps left below right for mirrored images,
        // e.g. x 1000, width 200, scaleX -1.5 gives 850 to 1150.
        baseLeft = mapInfo.position[0] - width / 2f * Math.abs(getScaleX());
        left = baseLeft;
        baseRight = mapInfo.position[0] + width / 2f * Math.abs(getScaleX());
        right = baseRight;
        baseTop = mapInfo.position[1] - height / 2f * Math.abs(getScaleY());
        top = baseTop;
        baseBottom = mapInfo.position[1] + height / 2f * Math.abs(getScaleY());
        bottom = baseBottom;

        //--> Setup parallax factor
        if (mapInfo.attributes.containsKey("moveWithPlayer")) {
            // The override is written back into the map info as well, so later updateObjectBounds
            // calls see the same z; a non-numeric value makes parseFloat throw.
            mapInfo.position[2] = Float.parseFloat((String) mapInfo.attributes.get("moveWithPlayer"));
            position.z = mapInfo.position[2];
        }

        // Depths within ±20 get no parallax at all.
        if (Math.abs(mapInfo.position[2]) > 20)
        {
            parallaxFactor = -mapInfo.position[2] / 1000;
        } else {
            parallaxFactor = 0.0f;
        }

        // Only the exact lowercase string "true" locks an axis; GUI entities are always locked on
        // both axes.
        lockedX = ((String) mapInfo.attributes.getOrDefault("lockX", "false")).equals("true") ||  isGUIEntity;
        lockedY = ((String) mapInfo.attributes.getOrDefault("lockY", "false")).equals("true") || isGUIEntity;

        //--> Setup the bounding rectangle offsets
        float angle = -Math.abs(rotation);

        // Corners are rotated about the map position by -|rotation|, so a rotation of either sign
        // yields the same bounds.
        Point[] vertices = new Point[4];
        vertices[0] = vertices[0] = new Point(right, top);
        vertices[1] = vertices[1] = new Point(left, bottom);
        vertices[2] = vertices[2] = new Point(left, top);
        vertices[3] = vertices[3] = new Point(right, bottom);

        Point p = new Point();
        p.x = Utility.rotatedPointX(mapInfo.position[0], mapInfo.position[1], vertices[0].x, vertices[0].y, angle);
        p.y = Utility.rotatedPointY(mapInfo.position[0], mapInfo.position[1], vertices[0].x, vertices[0].y, angle);
        vertices[0].x = p.x;
        vertices[0].y = p.y;

        p.x = Utility.rotatedPointX(mapInfo.position[0], mapInfo.position[1], vertices[1].x, vertices[1].y, angle);
        p.y = Utility.rotatedPointY(mapInfo.position[0], mapInfo.position[1], vertices[1].x, vertices[1].y, angle);
        vertices[1].x = p.x;
        vertices[1].y = p.y;

        p.x = Utility.rotatedPointX(mapInfo.position[0], mapInfo.position[1], vertices[2].x, vertices[2].y, angle);
        p.y = Utility.rotatedPointY(mapInfo.position[0], mapInfo.position[1], vertices[2].x, vertices[2].y, angle);
        vertices[2].x = p.x;
        vertices[2].y = p.y;

        p.x = Utility.rotatedPointX(mapInfo.position[0], mapInfo.position[1], vertices[3].x, vertices[3].y, angle);
        p.y = Utility.rotatedPointY(mapInfo.position[0], mapInfo.position[1], vertices[3].x, vertices[3].y, angle);
        vertices[3].x = p.x;
        vertices[3].y = p.y;

        // The -1 seeds are overwritten by computeExtents, which fills min x, max x, min y, max y
        // in that order.
        float[] extents = new float[]{-1, -1, -1, -1};
        computeExtents(extents, vertices);

        // The box now encloses the rotated image; a 100-unit square at 45 degrees spans about 141
        // units per axis.
        left = extents[0];
        right = extents[1];
        top = extents[2];
        bottom = extents[3];

        baseLeft = left;
        baseRight = right;
        baseBottom = bottom;
        baseTop = top;

        // Offsets are taken from the rotated but unwidened box, so areObjectBoundsInsideRect can
        // rebuild the box around the current position.
        leftOffset = left - this.position.x;
        rightOffset = right - this.position.x;
        bottomOffset = bottom - this.position.y;
        topOffset = top - this.position.y;



        // widen the bounds by the distance the image can shift through parallax
        if (Math.abs(mapInfo.position[2]) <= 1000) {
            if (!lockedX) {
                // Widening is |z|/(1000-|z|) times half of (designWidth*2.8875 + width). For z
                // 200, designWidth 1000 and width 200, that is 0.25 * 1543.75 ≈ 386 on each side.
                // At |z| = 1000 the float division gives Infinity, so the box becomes unbounded.
                float wdParallaxMx = Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * (GameManager.designWidth * 2.8875f + width) / 2f;
                left -= wdParallaxMx;
                float wdParallaxMx2 = Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * (GameManager.designWidth * 2.8875f + width) / 2f;
                right += wdParallaxMx2;
            }
            if (!lockedY) {
                // The vertical term uses screenHeight rather than designWidth.
                float htParallaxMx = Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) *(GameManager.screenHeight *2.8875f + height)/2f;
                top -= htParallaxMx;
                float htParallaxMx2 = Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) *(GameManager.screenHeight *2.8875f  + height)/2f;
                bottom += htParallaxMx2;
            }
        }

        visible = true;
        // stamina decorations are hidden in this mode
        if(Game.staminaHidden && (name.contains("stamina") || name.contains("Stamina"))){
            visible = false;
            // Setting hide alone does not last when hide conditions exist, because update
            // reassigns hide every frame; visible = false keeps it hidden.
            hide = true;
        }

        origin = new Point(width / 2.0f, height / 2.0f);
    }

    public boolean containsPoint(float pX, float pY) {
        // Tests against the widened bounds with strict comparisons, so points on an edge are
        // outside.
        return pX > left && pX < right && pY > top && pY < bottom;
    }


    public float getParallaxFactor(){
        return parallaxFactor;
    }


    public boolean isLockedX(){
        return lockedX;
    }


    public boolean isLockedY(){
        return lockedY;
    }


    public boolean isVisible() {
        return visible;
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    /**
     * Requires at least one point, since points[0] seeds all four extents; re-checking index 0 in
     * the loop is harmless.
     */
    public final void computeExtents(float[] extents, Point[] points) {
        extents[0] = extents[1] = points[0].x;
        extents[2] = extents[3] = points[0].y;
        for (int i = 0; i < points.length; i++) {
            if (points[i].x < extents[0]) {
                extents[0] = points[i].x;
            }
            if (points[i].x > extents[1]) {
                extents[1] = points[i].x;
            }
            if (points[i].y < extents[2]) {
                extents[2] = points[i].y;
            }
            if (points[i].y > extents[3]) {
                extents[3] = points[i].y;
            }
        }
    }


    @Override
    public void _deallocateClass() {
        // Guards against a second pass while deallocation is in progress; the flag is cleared at
        // the end, and a later call skips the dispose because image is then null.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        hideConditions = null;
        if (image != null) {
            image.dispose();
        }
        image = null;

        if (origin != null) {
            origin.deallocate();
        }
        origin = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect){
        // Rect id 1001 is tested with the camera centre and the offsets; any other rect goes to
        // shouldUpdateObject, which uses that rect's centre and the widened box.
        if(rect.id == 1001){
            // Camera centre 1500, position.x 1000 and factor -0.2 give a shift of -100.
            float worldXshiftBasedOnParallax = (CameraController.getCenterX() - this.position.x) * (this.lockedX?0:parallaxFactor);
            float worldYshiftBasedOnParallax = (CameraController.getCenterY() - this.position.y) * (this.lockedY?0:parallaxFactor);
            float left = this.position.x + worldXshiftBasedOnParallax + leftOffset;
            float right = this.position.x + worldXshiftBasedOnParallax + rightOffset;
            float top = this.position.y + worldYshiftBasedOnParallax + topOffset;
            float bottom = this.position.y + worldYshiftBasedOnParallax + bottomOffset;
            // Strict overlap on both axes; touching edges do not count.
            return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
        }else{
            return shouldUpdateObject(rect);
        }
    }


    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Uses the PolygonMap.updateRect centre, not the camera centre, and draws the four edges
        // only when Debug.drawCollisions is set.
        float worldXshiftBasedOnParallax = (PolygonMap.updateRect.getCenterX() - this.position.x) * (this.lockedX?0:parallaxFactor);
        float worldYshiftBasedOnParallax = (PolygonMap.updateRect.getCenterY() - this.position.y) * (this.lockedY?0:parallaxFactor);
        if (Debug.drawCollisions) {
            Bitmap.drawLine(polygonSpriteBatch, (this.left + worldXshiftBasedOnParallax) - point.x, (this.top + worldYshiftBasedOnParallax) - point.y, (this.left + worldXshiftBasedOnParallax) - point.x, (this.bottom + worldYshiftBasedOnParallax) - point.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, (this.right + worldXshiftBasedOnParallax) - point.x, (this.top + worldYshiftBasedOnParallax) - point.y, (this.right + worldXshiftBasedOnParallax) - point.x, (this.bottom + worldYshiftBasedOnParallax) - point.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, (this.right + worldXshiftBasedOnParallax) - point.x, (this.top + worldYshiftBasedOnParallax) - point.y, (this.left + worldXshiftBasedOnParallax) - point.x, (this.top + worldYshiftBasedOnParallax) - point.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(polygonSpriteBatch, (this.right + worldXshiftBasedOnParallax) - point.x, (this.bottom + worldYshiftBasedOnParallax) - point.y, (this.left + worldXshiftBasedOnParallax) - point.x, (this.bottom + worldYshiftBasedOnParallax) - point.y, 3, 0, 0, 255, 255);
        }
    }


    @Override
    public float getBottomWithParallax() {
        // Like the other WithParallax getters, this adds the shift to the widened bound using the
        // update rect centre.
        float worldYshiftBasedOnParallax = (PolygonMap.updateRect.getCenterY() - this.position.y) * (this.lockedY?0:parallaxFactor);
        return bottom + worldYshiftBasedOnParallax;
    }


    @Override
    public float getLeftWithParallax(){
        float worldXshiftBasedOnParallax = (PolygonMap.updateRect.getCenterX() - this.position.x) * (this.lockedX?0:parallaxFactor);
        return left + worldXshiftBasedOnParallax;
    }


    @Override
    public float getRightWithParallax(){
        float worldXshiftBasedOnParallax = (PolygonMap.updateRect.getCenterX() - this.position.x) * (this.lockedX?0:parallaxFactor);
        return right + worldXshiftBasedOnParallax;
    }


    @Override
    public float getTopWithParallax() {
        float worldYshiftBasedOnParallax = (PolygonMap.updateRect.getCenterY() - this.position.y) * (this.lockedY?0:parallaxFactor);
        return top + worldYshiftBasedOnParallax;
    }


    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Runs once all objects are created; the regex "\\|" splits on a literal pipe.
        String hideStr = (String)entityMapInfo.attributes.get("hideCondition");
        if(hideStr != null){
            hideConditions = Utility.splitByRegex(hideStr,"\\|");
        }
    }


    @Override
    public void onExternalEvent(int eventId, Entity sender) {

    }


    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String key, String value) {
        // Key and value both compare case-insensitively; any value other than "true" hides the
        // image.
        if(key.equalsIgnoreCase("visible")){
            visible = value.equalsIgnoreCase("true");
        }
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cPoint) {
        // A global switch that stops every decoration image from drawing.
        if(ViewOptimization.decoImageStopped){
            return;
        }
        if(!visible || hide){
            return;
        }
        // Same shift formula as the bounds checks, so drawing and culling agree whenever the
        // camera centre is used.
        float worldXshiftBasedOnParallax = (CameraController.getCenterX() - this.position.x) * (this.lockedX?0:parallaxFactor);
        float worldYshiftBasedOnParallax = (CameraController.getCenterY() - this.position.y) * (this.lockedY?0:parallaxFactor);

        int alpha;
        // Debug mode forces a fixed alpha of 100 out of 255 instead of the tint alpha.
        if (Debug.translucentImages) {
            alpha = 100;
        } else {
            alpha = (int) (tintColor.a * 255);
        }

        // Top-left corner is the position minus half the unscaled size, minus the camera point,
        // plus the parallax shift.
        Bitmap.drawBitmap(polygonSpriteBatch, image,
                this.position.x - width / 2.0f - cPoint.x + worldXshiftBasedOnParallax,
                this.position.y - height / 2.0f - cPoint.y + worldYshiftBasedOnParallax, -1, -1, -1, -1, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), alpha, origin.x, origin.y, rotation, getScaleX(), getScaleY());
        drawBounds(polygonSpriteBatch,cPoint);

    }


    @Override
    public boolean shouldUpdateObject(Rect rect){
        // The rect's own centre sets the shift, so culling follows whichever rect is passed in.
        float xGap = (rect.getCenterX() - position.x) * (lockedX?0:parallaxFactor);
        float yGap = (rect.getCenterY() - position.y) * (lockedY?0:parallaxFactor);
        float left = this.left + xGap;
        float right = this.right + xGap;
        float top = this.top + yGap;
        float bottom = this.bottom + yGap;
        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }


    @Override
    public void update() {
        if(hideConditions != null){
            for(int i = 0;i < hideConditions.length; i++){
                // hide ends up true if any condition is true, stopping at the first one. If all
                // are false it becomes false, which clears a hide set elsewhere.
                hide = GUIData.evaluateCondition(null,hideConditions[i]);
                if(hide){
                    break;
                }
            }
        }
    }


    @Override
    public void resetEntity() {

    }


    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Bounds are rebuilt after a cinematic timeline may have moved or scaled the entity.
        updateObjectBounds();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds(){
        super.updateObjectBounds();
        // Unlike the constructor, this box ignores rotation, widens both axes regardless of the
        // lock flags, and leaves the offsets unchanged.
        baseLeft = this.position.x - width / 2f * Math.abs(getScaleX());
        left = baseLeft;
        baseRight = this.position.x + width / 2f * Math.abs(getScaleX());
        right = baseRight;
        baseTop = this.position.y - height / 2f * Math.abs(getScaleY());
        top = baseTop;
        baseBottom = this.position.y + height / 2f * Math.abs(getScaleY());
        bottom = baseBottom;

        if (Math.abs(entityMapInfo.position[2]) <= 1000) {
            float wdParallaxMx = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.designWidth * 2.8875f + width) / 2f;
            left -= wdParallaxMx;
            float wdParallaxMx2 = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * (GameManager.designWidth * 2.8875f + width) / 2f;
            right += wdParallaxMx2;
            float htParallaxMx = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) *(GameManager.screenHeight *2.8875f + height)/2f;
            top -= htParallaxMx;
            float htParallaxMx2 = Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) *(GameManager.screenHeight *2.8875f  + height)/2f;
            bottom += htParallaxMx2;
        }
    }


    @Override
    public void animationStateComplete(int trackIndex) {

    }


    @Override
    public void animationEvent(int trackIndex, float normalizedTrackTime,String event) {

    }
}
