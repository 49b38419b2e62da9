/*
 * Places a Spine skeleton decoration in the map, configured from the map entry's string
 * properties, and draws it with a depth-based parallax offset. Construction builds the skeleton
 * and then reads scale, locks, depth and activation. It plays the starting animation, measures
 * bounds and builds collision shapes, then applies hide conditions and mix durations. Each update
 * follows an optional parent bone, stores the position in lastPosition, shifts the skeleton by the
 * camera-centre distance times parallaxFactor and advances the animation. Cinematic and switch
 * events change visibility and activation, and paint draws only while visible, activated, not
 * hidden and not paused.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DecorationAnimation extends Entity {
    public SkeletonResources skeletonResources;
    public boolean rotateWithParentBone;
    public boolean ignoreParentBoneScale;
    public String[] hideConditions;

    public DecorationAnimation(SkeletonResources skeletonData, EntityMapInfo info) {
        super(info);
        this.ID = 99913;
        // Gives the bounds tests a position before the first update, since update is what
        // refreshes lastPosition.
        lastPosition = new Point(this.position);

        {
            // Order matters: initFromInfo and createCollision both read animation.spineSkeleton,
            // so the skeleton must exist first.
            createSkeleton(skeletonData);
            initFromInfo(skeletonData, info);
            createCollision();
        }
        String hideCondition = (String) info.properties.get("hideCondition");
        // A value such as "a|b" becomes two conditions, "a" and "b".
        if (hideCondition != null) hideConditions = Utility.splitByRegex(hideCondition, "\\|");

        if (info.properties.containsKey("mixing")) {
            String mixingProperty = (String) info.properties.get("mixing");
            // Mixing is applied after the skeleton exists because it sets mixes on its animations.
            applyMixing(mixingProperty);
        }
        // Holds the sign of the map x-scale, not a loop count: updateAnimation mirrors the
        // skeleton when it is -1, while setScale received absolute values. For example, scale[0] =
        // -2 gives scale 2 and a flipped skeleton.
        this.loopCount = Utility.signum(info.scale[0]);
        // Overrides the visible value that initFromInfo copied from "activate". With
        // activate=false and visible=true the entity is visible but inactive, and paint still
        // skips it.
        this.visible = Boolean.parseBoolean((String) info.properties.getOrDefault("visible", "true"));
        ignoreDeltaTime = Boolean.parseBoolean((String) info.properties.getOrDefault("ignoreDeltaTime", "false"));
    }

    /**
     * Sets one duration for every ordered pair of animations, self pairs included, so 3 animations
     * give 9 setMix calls.
     */
    private void applyMixDurationToAll(String data) {
        float duration = Float.parseFloat(data);
        Array<Animation> animations = animation.spineSkeleton.skeleton.getData().getAnimations();

        for (int i = 0; i < animations.size; i++) {
            Animation first = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation second = animations.get(j);
                animation.spineSkeleton.setMix(first, second, duration);
            }

        }

    }

    /**
     * Expects entries like "a,b,0.2|c,d,0.3", each naming from-animation, to-animation and
     * duration, or a single "all,0.2" entry.
     */
    private void applyMixing(String mixingProperty) {
        String[] mixPairs = mixingProperty.split("\\|");
        for (int i = 0; i < mixPairs.length; i++) {
            String[] split = mixPairs[i].split(",");
            if (split.length == 3) {
                animation.spineSkeleton.setMixByName(split[0], split[1], Float.parseFloat(split[2]));
            } else if (split.length == 2 && split[0].equals("all")) {
                // Every pair is overwritten with this duration, so earlier entries are replaced
                // and the break skips later ones.
                applyMixDurationToAll(split[1]);
                break;
            } else {
                // Any other shape, such as "a,b" with a first field other than "all", is reported
                // with the entity name and skipped.
                GameError.report("Error in Mixing: " + name);
            }
        }
    }
    public int updateCount=0;
    @Override
    public void resetEntity() {

    }

    public boolean paused;

    public void activate() {
        visible = true;
        activated = true;
        // Replays the start animation from entityMapInfo, so an animToSet stored earlier by a
        // "defaultAnim" switch takes effect here.
        playInitialAnimation(null, entityMapInfo);
    }

    public CollisionSpine collisionSpine;

    public void createCollision() {
        collisionSpine = new CollisionSpine(animation.spineSkeleton.skeleton);
    }

    public void deactivate() {
        visible = false;
        activated = false;
    }

    public Point lastPosition;

    public void createSkeleton(SkeletonResources resources) {

        this.skeletonResources = resources;
        // Any exception while building the skeleton is printed and not rethrown.
        try {

            animation = new SkeletonAnimation(this, new SpineSkeleton(this, resources));
            animation.spineSkeleton.skeletonPath = resources.path;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void paintSkeleton(PolygonSpriteBatch pg, Point drawingPoint) {

        SpineSkeleton.drawAtPoint(pg, animation.spineSkeleton.skeleton, drawingPoint);
        // The tint is set after drawing, so a changed tint shows from the next paint.
        if (tintColor != null) {
            animation.spineSkeleton.skeleton.setColor(tintColor);
        }
    }

    /**
     * When set, parallax is zeroed on that axis in the bounds tests, the parallax getters and
     * update.
     */
    public boolean lockX;
    public boolean lockY;
    /**
     * Bounds before parallax widening; the left/right/top/bottom fields may later be widened or
     * replaced.
     */
    public float leftBase;
    public float rightBase;
    public float topBase;
    public float bottomBase;
    public float width;
    public float height;
    public float parallaxFactor;

    public final void initFromInfo(SkeletonResources skeletonResources, EntityMapInfo info) {
        // Absolute values only; the sign of the x-scale is kept in loopCount instead.
        setScale(Math.abs(info.scale[0]), Math.abs(info.scale[1]));

        this.lockX = ((String) info.properties.getOrDefault("lockX", "false")).equals("true");
        this.lockY = ((String) info.properties.getOrDefault("lockY", "false")).equals("true");
        this.rotateWithParentBone = !Boolean.parseBoolean((String) (info.properties.getOrDefault("dontRotateWithParentBone", "false")));

        // Played before updateBoundsSize so width and height are measured from the posed skeleton.
        playInitialAnimation(skeletonResources, info);

        checkAdditiveBlend();
        updateBoundsSize();
        // Example: x 100, width 40, scale 2 gives left 60 and right 140.
        left = leftBase = info.position[0] - (width / 2) * Math.abs(info.scale[0]);
        right = rightBase = info.position[0] + (width / 2) * Math.abs(info.scale[0]);
        top = topBase = info.position[1] - (height / 2) * Math.abs(info.scale[1]);
        bottom = bottomBase = info.position[1] + (height / 2) * Math.abs(info.scale[1]);
        if (info.properties.containsKey("moveWithPlayer")) {
            // Written back into info.position[2] so the parallax widening and parallaxFactor below
            // use this depth.
            info.position[2] = Float.parseFloat((String) info.properties.get("moveWithPlayer"));

            this.position.z = info.position[2];
        }


        ignoreParentBoneScale = Boolean.parseBoolean((String) (info.properties.getOrDefault("ignoreParentBoneScale", "false")));
        if (info.properties.containsKey("frameRate")) {
            this.frameRate = Integer.parseInt((String) info.properties.get("frameRate"));
        } else {
            // Without a frameRate property the rate is 1.
            this.frameRate = 1;
        }
        // Widen the bounds by the parallax shift caused by the depth value
        if (Math.abs(info.position[2]) <= 1000) {
            // The widening grows with |z|/(1000-|z|): z = 0 adds nothing, z = 500 gives factor 1,
            // and depths beyond 1000 skip widening.
            left -= (Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2]))) * ((GameManager.screenScale * 2.8875f + width * getScaleX()) / 2);
            right += (Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2]))) * ((GameManager.screenScale * 2.8875f + width * getScaleX()) / 2);
            top -= (Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2]))) * ((GameManager.screenHeight * 2.8875f + height * getScaleY()) / 2);
            bottom += (Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2]))) * ((GameManager.screenHeight * 2.8875f + height * getScaleY()) / 2);

        }
        // Example: z = 200 gives -0.2 and z = -500 gives 0.5; depths within 20 of zero get no
        // parallax.
        if (Math.abs(info.position[2]) > 20) this.parallaxFactor = -info.position[2] / 1000;
        else this.parallaxFactor = 0;
        // One property sets both flags, and the constructor later overrides visible.
        this.activated=visible=((String) info.properties.getOrDefault("activate", "true")).equals("true");
    }

    public boolean activated;

    /**
     * The skeleton is placed at the sum of both offsets; no other state is stored.
     */
    public void setSkeletonOffset(float baseOffsetX, float baseOffsetY, float offsetX, float offsetY) {
        animation.spineSkeleton.skeleton.setX(baseOffsetX + offsetX);
        animation.spineSkeleton.skeleton.setY(baseOffsetY + offsetY);
    }

    /**
     * Sets isAdditiveAnim on the first additive slot found; it never clears the flag.
     */
    public void checkAdditiveBlend() {
        Array<Slot> slots = animation.spineSkeleton.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            if (slots.get(i).getData().getBlendMode() == BlendMode.additive) {
                isAdditiveAnim = true;
                return;
            }
        }
    }

    public int loopCount;

    @Override
    public void _deallocateClass() {
        // Makes a nested call during disposal return at once.
        if (disposing) {
            return;
        }
        disposing = true;
        if (animation != null) animation.deallocate();
        animation = null;
        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;
        if (lastPosition != null) lastPosition.dispose();
        lastPosition = null;
        if (collisionSpine != null) collisionSpine.dispose();
        collisionSpine = null;
        // The base class is released last, after this class's own resources are cleared.
        super._deallocateClass();
        disposing = false;
    }

    public boolean disposing = false;
    public int frameRate;

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        // Uses unscaled width and height around lastPosition, shifted by parallax. Example: centre
        // x 500, lastPosition.x 300, factor -0.2 gives dx -40. GUI entities always pass.
        float dx = (updateRect.getCenterX() - lastPosition.x) * (lockX ? 0 : parallaxFactor);
        float dy = (updateRect.getCenterY() - lastPosition.y) * (lockY ? 0 : parallaxFactor);

        return  this.isGUIEntity || (this.lastPosition.x - width / 2 + dx < updateRect.right && this.lastPosition.x + width / 2 + dx > updateRect.left && this.lastPosition.y - height / 2 + dy < updateRect.bottom && this.lastPosition.y + height / 2 + dy > updateRect.top);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect updateRect) {
        float dx = (updateRect.getCenterX() - lastPosition.x) * (lockX ? 0 : parallaxFactor);
        float dy = (updateRect.getCenterY() - lastPosition.y) * (lockY ? 0 : parallaxFactor);

        // Same overlap test, but on the stored, possibly widened, bounds.
        return this.isGUIEntity || (this.left + dx < updateRect.right && this.right + dx > updateRect.left && this.top + dy < updateRect.bottom && this.bottom + dy > updateRect.top);
    }

    public boolean ignoreDeltaTime = false;

    @Override
    public void setDeltaTime(float dt) {
        // Lets this entity keep the base class's current delta time instead of taking new values.
        if (ignoreDeltaTime) {
            return;
        }
        super.setDeltaTime(dt);
    }

    public void playInitialAnimation(SkeletonResources skeletonData, EntityMapInfo info) {
        // The local name hides the animation field, so the field is reached through
        // this.animation.
        String animation = (String) info.properties.getOrDefault("animToSet", "default");
        if (animation.equals("")) {
            animation = "default";
        }
        int loopCount = -1;
        try {
            // Loop count -1 and a false flag; switch-driven plays pass true.
            this.animation.playAnimation(PlatformService.hashStringKey(animation), false, loopCount);
            updateAnimation();
        } catch (IllegalArgumentException e) {
            try {
                // Falls back to "default"; if that also throws IllegalArgumentException, nothing
                // plays and no error is raised.
                this.animation.playAnimation(PlatformService.hashStringKey("default"), false, loopCount);
                updateAnimation();
            } catch (IllegalArgumentException ignored) {
            }
        }

    }

    public void updateBoundsSize() {
        this.width = this.animation.getWidth();
        this.height = this.animation.getHeight();
    }

    @Override
    public float getBottomWithParallax() {
        // Unlike the bounds tests, these getters offset from position and PolygonMap.updateRect
        // rather than lastPosition.
        float yOffset = (PolygonMap.updateRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
        return bottom + yOffset;
    }

    @Override
    public float getLeftWithParallax() {
        float xOffset = (PolygonMap.updateRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        return left + xOffset;
    }

    @Override
    public float getRightWithParallax() {
        float xOffset = (PolygonMap.updateRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        return right + xOffset;
    }

    @Override
    public float getTopWithParallax() {
        float yOffset = (PolygonMap.updateRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
        return top + yOffset;
    }

    public boolean isPathInMap(Rect tileMapRectangle) {
        // Overlap test of the path bounds; left plus width is the rect's right edge.
        return pathWay.left < tileMapRectangle.left + tileMapRectangle.getWidth() && pathWay.right > tileMapRectangle.left &&
            pathWay.top < tileMapRectangle.bottom && pathWay.bottom > tileMapRectangle.top;
    }

    @Override
    public void onCinematicEvent(String key, String[] param, Cinematic cinematic) {
        super.onCinematicEvent(key, param, cinematic);
        if ("visible".equals(key)) {
            // The value is read from the second parameter.
            visible = Boolean.parseBoolean(param[1]);
        }
        // Matched case-insensitively, while "visible" needs an exact match.
        if (key.equalsIgnoreCase("activate"))
            activate();
        else if (key.equalsIgnoreCase("deactivate"))
            deactivate();
    }

    @Override
    public void setCinematicUpdateType(EntityMapInfo info) {
        String type = (String) info.properties.getOrDefault("cinematicUpdateType", null);
        // Null or "updateAnimationAndCollision" selects 0 and "updatePhysics" selects 1; any other
        // value leaves the setting unchanged.
        if (type == null) setCinematicUpdateType(0);
        else if (type.equalsIgnoreCase("updateAnimationAndCollision"))
            setCinematicUpdateType(0);
        else if (type.equalsIgnoreCase("updatePhysics"))
            setCinematicUpdateType(1);
    }

    @Override
    public void onSwitchEvent(Switch_v2 entity, String key, float value) {
        // Only 1 shows the entity; any other value hides it.
        if (key.equalsIgnoreCase("visible"))
            visible = (value == 1);
        if (key.equalsIgnoreCase("remove")) {
            this.setRemove(value == 1);
        } else if (key.equalsIgnoreCase("activate")) {
            if (value == 1) {
                this.activate();
            } else if (value == 0) {
                this.deactivate();
            }
        }
    }

    public boolean visible;

    @Override
    public void paint(PolygonSpriteBatch pg, Point drawingPoint) {
        if (visible && !hide && activated && !paused) paintSkeleton(pg, drawingPoint);
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void update() {
        if (!activated) return;
        // When attached to a bone, the bone's world position, and optionally its rotation and
        // scale, replace the entity's own.
        if (this.parentBone != null) {
            this.position.x = this.parentBone.getWorldX();
            this.position.y = this.parentBone.getWorldY();
            if (this.rotateWithParentBone) {
                this.rotation = this.parentBone.getRotation();
            }
            if (!this.ignoreParentBoneScale) {
                this.setScale(this.parentBone.getScaleX(), this.parentBone.getScaleY());
            }

        }

        float parallaxFactorX = (this.lockX ? 0 : this.parallaxFactor);
        float parallaxFactorY = (this.lockY ? 0 : this.parallaxFactor);

        // Saved for shouldUpdateObject, which tests against this copy.
        this.lastPosition.x = this.position.x;
        this.lastPosition.y = this.position.y;

        // Example: camera x 500, entity x 300, factor -0.2 gives offsetX -40, drawing the skeleton
        // at 260.
        float offsetX = (CameraController.getCenterX() - this.lastPosition.x) * parallaxFactorX;
        float offsetY = (CameraController.getCenterY() - this.lastPosition.y) * parallaxFactorY;
        updateCount++;
        {

            // The skeleton offset is set before updateAnimation so the spine update uses the
            // shifted placement.
            setSkeletonOffset(this.lastPosition.x, this.lastPosition.y, offsetX, offsetY);

            updateAnimation();
        }
    }

    @Override
    public void updateFromParent(float addX, float addY, float addRotation, float parentCosTheta, float parentSinTheta) {
        // Runs only without a parent bone, since update overwrites the position of bone-attached
        // entities.
        if (this.parentBone == null) {
            this.saveOldParameters();
            this.position.x += addX;
            this.position.y += addY;
            // Rotates the translated position about the parent's position using the parent's
            // cosine and sine.
            float newX = Utility.affineX(this.parent.position.x, this.parent.position.y, this.position.x, this.position.y, parentCosTheta, parentSinTheta);
            float newY = Utility.affineY(this.parent.position.x, this.parent.position.y, this.position.x, this.position.y, parentCosTheta, parentSinTheta);
            this.position.x += (newX - this.position.x);
            this.position.y += (newY - this.position.y);
            this.rotation = this.rotation + addRotation;
            if (PolygonMap.getInstance() != null && this.gameObject != null) {
                // Keeps the spatial grid in step with the moved position.
                PolygonMap.getInstance().grid.refreshEntity(this);
            }

            this.updateChildren();

        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {

        // Follows the bone only; the skeleton is not advanced here.
        if (this.parentBone != null) {
            this.position.x = this.parentBone.getWorldX();
            this.position.y = this.parentBone.getWorldY();
            if (this.rotateWithParentBone) {
                this.rotation = this.parentBone.getRotation();
            }
            if (!this.ignoreParentBoneScale) {
                this.setScale(this.parentBone.getScaleX(), this.parentBone.getScaleY());
            }

        }
    }

    @Override
    public void delayedUpdate() {

    }

    public void updateAnimation() {
        // Mirrors when the sign stored from the map x-scale is -1.
        animation.spineSkeleton.skeleton.setFlipX(this.loopCount == -1);
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(this.getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(this.getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(this.rotation);
        // The spine update runs after the root bone gets scale and rotation, so the new pose uses
        // them.
        animation.spineSkeleton.update();
        animation.setPosition(position.x, position.y);
        if (this.isGUIEntity) {
            // Collision shapes are refreshed only for GUI entities.
            if (collisionSpine != null) {
                collisionSpine.update();
            }

        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Same root-bone setup as updateAnimation, but without advancing the skeleton.
        animation.spineSkeleton.skeleton.setFlipX(this.loopCount == -1);
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(this.getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(this.getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(this.rotation);
    }


    @Override
    public void updateObjectBounds() {
        // Replaces any parallax-widened bounds with the animation's current bounds.
        this.left = this.animation.bounds.left;
        this.top = this.animation.bounds.top;
        this.bottom = this.animation.bounds.bottom;
        this.right = this.animation.bounds.right;
    }

    @Override
    public void onSwitchEvent(Switch_v2 entity, String key, String value) {
        if (key.equalsIgnoreCase("visible"))
            visible = (value.equalsIgnoreCase("true"));
        else if (key.equalsIgnoreCase("defaultAnim"))
            entityMapInfo.properties.put("animToSet", value);

        if (key.equals("animToSet")) {
            // A value like "walk*3" plays walk with loop count 3; without "*" the count is -1.
            String[] split = value.split("\\*");
            String animation = split[0];
            int loopCount = split.length == 1 ? -1 : Integer.parseInt(split[1]);
            this.animation.playAnimation(PlatformService.hashStringKey(animation), true, loopCount);
        }
    }
}
