/*
 * Wraps one Spine skeleton and its animation state so game code can play animations by integer id,
 * the hash of the animation's name, and be told about them through an AnimationEventListener. Each
 * update advances the state by a fixed 1/60 second step, scaled by timeScale and speedMultiplier,
 * and applies it to the skeleton. It then reports a completion that onLoopComplete flagged from
 * Spine's complete callback. Spine events arriving through the same listener are routed by their
 * float value to camera events, game commands, sound playback, slow motion or the listener. Static
 * helpers draw any skeleton through the shared renderer with a camera offset and optional
 * mirroring, or record its pose into the bullet manager's caches instead of drawing it.
 */
package com.taltavik.platform;
import com.taltavik.ext_gamemanager.Sound;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class SpineSkeleton implements SoundCallBack {

    /**
     * Shared by every instance and reassigned from GameGDX.instance in each constructor, so all
     * draw helpers render through the same SkeletonRenderer.
     */
    public static SkeletonRenderer renderer = GameGDX.instance.skeletonRenderer;
    /**
     * Id of the current animation, the hash of its name as produced by animationId; set by
     * setAnimation and compared against finished animations in onLoopComplete.
     */
    public int animationIndex;
    /**
     * How many times the current animation should play; -1 means Spine loops it and no completion
     * is counted.
     */
    public int loopCount;
    /**
     * Finished plays of the current animation so far, reset to 0 by setAnimation.
     */
    public int loopIteration;
    /**
     * Set by onLoopComplete when the last play finishes and cleared by the next update, which then
     * tells the listener.
     */
    public boolean completePending;
    public boolean trackCompleted;
    public ArrayList stateListeners;
    /**
     * Calls skipped since the last advance in updateThrottled.
     */
    public int frameCounter = 0;
    /**
     * Counts advancing updates; sound volumes are refreshed when it passes 30.
     */
    public int updateCounter = 0;
    public boolean paused = false;
    public boolean suppressed = false;

    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationStateData stateData;
    public AnimationState animationState;
    /**
     * Kept non-negative by setTimeScale; multiplies the fixed step in advanceTime.
     */
    public float timeScale;
    public float speedMultiplier;
    public String listenerName;
    /**
     * When false, the camera events 783 and 786 in handleAnimationEvent are dropped.
     */
    public boolean checkBounds;
    /**
     * When false, update skips updateWorldTransform; updateThrottled does not read it.
     */
    public boolean updateSkeleton;

    /**
     * Set only when the listener is itself an Entity; supplies the volume scale for sounds and the
     * bounds test for camera events.
     */
    public Entity entity;
    public AnimationEventListener listener;
    public static boolean debugFlag;
    public SkeletonJson json;
    public String skeletonPath;

    /**
     * Sound id lists from the resources; entry 1 holds the int[] of sound ids stopped whenever the
     * animation changes.
     */
    public DictionaryKeyValue soundIdTable;
    /**
     * Maps an event's float value to its SpineEventData, which carries a sound or slow-motion
     * command.
     */
    public DictionaryKeyValue eventData;
    public SkeletonResources resources;
    /**
     * Sound id to the Long playback id of its tracked instance, so sounds can be stopped or given
     * a new volume later.
     */
    public DictionaryKeyValue playingSounds;

    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        renderer = GameGDX.instance.skeletonRenderer;

        this.atlas = atlas;

        skeleton = new Skeleton(skeletonData);
        skeleton.setFlipY(true);
        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        // Only event and complete lead anywhere; the other callbacks are empty.
        animationState.addListener(new AnimationState.AnimationStateListener() {

            @Override
            public void start(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void event(AnimationState.TrackEntry trackEntry, com.esotericsoftware.spine.Event event) {
                SpineSkeleton.this.handleAnimationEvent(trackEntry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                // The -99 is ignored by onLoopComplete, which only compares the animation's id
                // against animationIndex.
                SpineSkeleton.this.onLoopComplete(animationId(trackEntry.getAnimation()), -99);
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry trackIndex) {
            }
        });
        // Neutral speed: advanceTime then steps exactly 1/60 second per call.
        timeScale = 1;
        speedMultiplier = 1;
        // Also sets entity when the listener is an Entity.
        setEventListener(listener);
        checkBounds = true;
        updateSkeleton = true;
    }

    public static void init() {
    }

    public static void drawAtOrigin(PolygonSpriteBatch batch, Skeleton skeleton) {
        drawSkeleton(batch, skeleton, Point.ZERO, false);
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
        drawAtOrigin(batch, skeleton);
    }

    public static void paint(PolygonSpriteBatch batch, Skeleton skeleton, Point p) {
        drawAtPoint(batch, skeleton, p);
    }

    public static void drawAtOriginMirrored(PolygonSpriteBatch batch, Skeleton skeleton, boolean mirror) {
        drawSkeleton(batch, skeleton, Point.ZERO, mirror);
    }

    public static void drawAtPoint(PolygonSpriteBatch batch, Skeleton skeleton, Point p) {
        drawSkeleton(batch, skeleton, p, false);
    }

    /**
     * Draws the skeleton with its vertices moved by minus the camera point p, and mirrored about
     * the skeleton's x when mirror is set.
     */
    public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton, Point p, boolean mirror) {
        // A global ViewOptimization switch turns off every skeleton draw made through these
        // helpers.
        if (ViewOptimization.animationPaintStopped) {
            return;
        }

        // The renderer keeps its vertex effect between calls, so the plain case must clear it or
        // the last offset would be applied again.
        if (p.x == 0 && p.y == 0 && !mirror) {
            renderer.setVertexEffect(null);
        } else {
            // One shared CameraOffset is reconfigured on each call; renderer.draw uses it before
            // this method returns.
            cameraOffset.set(p.x, p.y, mirror);
            renderer.setVertexEffect(cameraOffset);
        }
        renderer.draw(batch, skeleton);
    }

    /**
     * Moves every vertex by minus the camera offset, after mirroring it about the skeleton's x.
     */
    public static class CameraOffset implements SkeletonRenderer.VertexEffect {
        public float offsetX, offsetY;
        public boolean mirror;
        /**
         * Skeleton x captured in begin, used as the mirror axis.
         */
        public float mirrorX;

        public void set(float offsetX, float offsetY, boolean mirror) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.mirror = mirror;
        }

        @Override
        public void begin(Skeleton skeleton) {
            // Read on each draw, so mirroring follows the skeleton's current position.
            mirrorX = skeleton.getX();
        }

        @Override
        public void transform(Vector2 position, Vector2 uv, Color light, Color dark) {
            // Example: skeleton x 100, vertex x 130, offset (20, 5): the mirrored x is 2 * 100 -
            // 130 = 70, then 50 after the offset, and y drops by 5.
            if (mirror) {
                position.x = 2 * mirrorX - position.x;
            }
            position.x -= offsetX;
            position.y -= offsetY;
        }

        @Override
        public void end() {
        }
    }

    public static final CameraOffset cameraOffset = new CameraOffset();
    /**
     * The two triangles 0-1-2 and 2-3-0 that cover a region attachment's four corners.
     */
    public static final short[] QUAD_TRIANGLES = {0, 1, 2, 2, 3, 0};
    /**
     * Scratch colour reused by drawEntity to multiply colours without allocating.
     */
    public static final Color tempColor = new Color();

    /**
     * Records, instead of drawing, the current pose of a skeleton shared by many bullets of one
     * animation: per slot of the draw order, its vertices (x, y, colour, u, v, relative to the
     * skeleton's position), triangles and texture go into the bullet manager's caches under the
     * entity's current animation, from which each bullet draws itself (paintFromCache).
     */
    public static void drawEntity(PolygonSpriteBatch batch, Skeleton skeleton, Entity e) {
        if (ViewOptimization.animationPaintStopped) {
            return;
        }

        CustomBulletManager manager = CustomBulletManager.getInstance();
        int key = e.animation.currentAnimation;
        // Three caches keyed by animation id, each mapping slot index to vertices, triangles or
        // textures; they are created together here, so only the vertices map is tested.
        DictionaryKeyValue verticesBySlot = (DictionaryKeyValue) manager.bulletsByKeyB.get(key);
        DictionaryKeyValue trianglesBySlot = (DictionaryKeyValue) manager.bulletsByKeyC.get(key);
        DictionaryKeyValue texturesBySlot = (DictionaryKeyValue) manager.bulletsByKeyD.get(key);
        if (verticesBySlot == null) {
            manager.bulletsByKeyB.put(key, verticesBySlot = new DictionaryKeyValue());
            manager.bulletsByKeyC.put(key, trianglesBySlot = new DictionaryKeyValue());
            manager.bulletsByKeyD.put(key, texturesBySlot = new DictionaryKeyValue());
        }

        // Slot indices follow draw order, so cached entry i belongs to the i-th slot drawn.
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        for (int i = 0, n = drawOrder.size; i < n; i++) {
            Slot slot = drawOrder.get(i);
            Attachment attachment = slot.getAttachment();
            float[] uvs;
            short[] triangles;
            Texture texture;
            Color attachmentColor;
            int vertexCount;
            float[] vertices;
            if (attachment instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) attachment;
                vertexCount = 4;
                // Stride 5 per vertex: computeWorldVertices writes x and y, and the loop below
                // fills colour, u and v; a region needs 4 * 5 = 20 floats.
                vertices = cachedVertices(verticesBySlot, i, vertexCount * 5);
                region.computeWorldVertices(slot.getBone(), vertices, 0, 5);
                uvs = region.getUVs();
                triangles = QUAD_TRIANGLES;
                texture = region.getRegion().getTexture();
                attachmentColor = region.getColor();
            } else if (attachment instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment) attachment;
                // The world vertices length counts x and y floats, so 16 gives 8 vertices and 40
                // cached floats.
                vertexCount = mesh.getWorldVerticesLength() / 2;
                vertices = cachedVertices(verticesBySlot, i, vertexCount * 5);
                mesh.computeWorldVertices(slot, 0, mesh.getWorldVerticesLength(), vertices, 0, 5);
                uvs = mesh.getUVs();
                triangles = mesh.getTriangles();
                texture = mesh.getRegion().getTexture();
                attachmentColor = mesh.getColor();
            } else {
                // Slots without a region or mesh lose their cached vertices and are skipped.
                verticesBySlot.remove(i);
                continue;
            }
            Color skeletonColor = skeleton.getColor(), slotColor = slot.getColor();
            // Skeleton, slot and attachment tints multiply into one packed float shared by every
            // vertex of the slot.
            float color = tempColor.set(skeletonColor).mul(slotColor).mul(attachmentColor).toFloatBits();
            for (int v = 0, u = 0; v < vertexCount * 5; v += 5, u += 2) {
                // Subtracting the skeleton position stores vertices relative to the skeleton, so
                // one cached pose can be placed anywhere.
                vertices[v] -= skeleton.getX();
                vertices[v + 1] -= skeleton.getY();
                vertices[v + 2] = color;
                // uvs holds pairs, so u advances by 2 while v advances by the stride of 5.
                vertices[v + 3] = uvs[u];
                vertices[v + 4] = uvs[u + 1];
            }
            trianglesBySlot.put(i, triangles);
            texturesBySlot.put(i, texture);
        }
    }

    /**
     * Returns the slot's cached array when its length still fits, otherwise allocates and stores a
     * new one; a mesh going from 8 to 10 vertices needs 50 floats instead of 40, so its array is
     * replaced.
     */
    public static float[] cachedVertices(DictionaryKeyValue verticesBySlot, int slotIndex, int length) {
        float[] vertices = (float[]) verticesBySlot.get(slotIndex);
        if (vertices == null || vertices.length != length) {
            vertices = new float[length];
            verticesBySlot.put(slotIndex, vertices);
        }
        return vertices;
    }

    /**
     * The id of an animation: the hash of its name.
     */
    public static int animationId(Animation animation) {
        return PlatformService.hashStringKey(animation.getName());
    }

    /**
     * The animation whose id (hash of its name) is given, or null.
     */
    public Animation findAnimation(int id) {
        // Linear scan that hashes every name on each call; the first match wins, and no match
        // gives null.
        Array<Animation> animations = stateData.getSkeletonData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            if (animationId(animations.get(i)) == id) {
                return animations.get(i);
            }
        }
        return null;
    }

    public static void drawEntityOnly(PolygonSpriteBatch batch, Skeleton skeleton, Entity e) {
        SpineSkeleton.drawEntity(batch, skeleton, e);
    }

    public void deallocate() {
    }

    public void setEventListener(AnimationEventListener listener) {
        // A null listener is stored but leaves listenerName and entity unchanged; a non-Entity
        // listener also keeps any earlier entity.
        this.listener = listener;
        if (listener != null) {
            this.listenerName = listener.getClass().getSimpleName();
            if (listener instanceof Entity)
                this.entity = (Entity) listener;
        }
    }


    public void assignListener(AnimationEventListener entity) {
        setEventListener(entity);
    }

    public void setAnimationListener(AnimationEventListener listener) {
        setEventListener(listener);
    }

    public void setListener(AnimationEventListener listener) {
        setEventListener(listener);
    }


    public void setMixByIndex(int fromIndex, int toIndex, float duration) {

        // Ids are name hashes; an unknown id gives null, which is passed to setMix as is.
        Animation from = findAnimation(fromIndex);
        Animation to = findAnimation(toIndex);
        this.stateData.setMix(from, to, duration);
    }

    public void setMix(Animation from, Animation to, float duration) {
        this.stateData.setMix(from, to, duration);
    }

    public void setMixByName(String fromName, String toName, float duration) {
        this.stateData.setMix(fromName, toName, duration);
    }

    public void setMixAndNotify(int fromIndex, int toIndex, float duration) {
        Animation toAnim;
        Animation fromAnim = findAnimation(fromIndex);
        // Unlike setMixByIndex, an unknown id on either side returns without setting a mix or
        // notifying anyone.
        if (fromAnim == null || (toAnim = findAnimation(toIndex)) == null) {
            return;
        }
        this.stateData.setMix(fromAnim, toAnim, duration);
        // Each registered SetStateListener hears of the mix after it is set, in list order.
        if (getStateListeners() != null) {
            Iterator i = getStateListeners().iterator();
            while (i.hasNext()) {
                ((SetStateListener) i.next()).onMixSet(fromAnim, toAnim, duration);
            }
        }
    }


    public void addStateListener(SetStateListener listener) {
        // Created on first use; the same listener may be added twice and is then notified twice.
        if (this.stateListeners == null) {
            this.stateListeners = new ArrayList();
        }
        this.stateListeners.add(listener);
    }

    public void setTimeScale(float scale) {
        // Negative scales are made positive, so -2 runs like 2.
        this.timeScale = Math.abs(scale);
    }

    private boolean triggerSlowMotion(float ID) {
        // ID 0 and ids missing from eventData are not slow-motion events; only a START_SLOW_MOTION
        // command acts and returns true.
        if (eventData != null && ID != 0 && eventData.containsKey(ID)) {
            SpineEventData soundEventData = (SpineEventData) eventData.get(ID);
            if (soundEventData.command == SpineEventData.Command.START_SLOW_MOTION) {
                // The running slow-motion timer is stopped first, then slow motion starts with
                // this event's factor, duration and blend time.
                ViewGameplay.slowMotionTimer.stop();
                ViewGameplay.startSlowMotion(soundEventData.slowMotionFactor, soundEventData.slowMotionDuration, soundEventData.slowMotionBlendTime);
                return true;
            }
        }
        return false;
    }

    public final boolean handleSoundEvent(float ID) {
        // Without the sound tables, for an event value of 0 or for one absent from eventData, the
        // event is left for triggerSlowMotion and the listener.
        if (soundIdTable == null || playingSounds == null || eventData == null || ID == 0 || !eventData.containsKey(ID)) {
            return false;
        }
        SpineEventData soundEventData = (SpineEventData) eventData.get(ID);
        SpineEventData.Command command = soundEventData.command;
        // STOP_SOUND counts as handled even when nothing was tracked for that sound.
        if (command == SpineEventData.Command.STOP_SOUND) {
            int id = soundEventData.soundId;
            Long sndIdLong = (Long) playingSounds.get(id);
            if (sndIdLong != null) {
                SoundManager.seekSound(id, sndIdLong);
                playingSounds.remove(id);
            }
            return true;
        }
        float volume = soundEventData.volume;

        // A finite loopCount means a one-shot played asynchronously, with this instance as
        // callback so onPlayed records the playback id; volume is scaled by the entity's, e.g. 0.5
        // * 0.8 = 0.4.
        if (command == SpineEventData.Command.PLAY_SOUND && soundEventData.loopCount != -1) {
            int id3 = soundEventData.soundId;
            Entity entity = this.entity;
            SoundManager.playSoundAsyncWithCallback(id3, entity != null ? volume * entity.volume : volume, false, "ONCE SPINE SOUND from " + this.entity + ", path: ", this);
            return true;
        } else if (command != SpineEventData.Command.PLAY_SOUND || soundEventData.loopCount != -1) {
            return false;
        } else {
            int id4 = soundEventData.soundId;
            Long sndIdLong2 = (Long) playingSounds.get(id4);
            // A looped sound already playing from this skeleton is not started again.
            if (!(sndIdLong2 == null || !SoundManager.isSoundPlaying(id4, sndIdLong2))) {
                return true;
            }
            // Looped start at the scaled volume; the base volume is then set to the event's
            // unscaled volume, and a -1 result is not tracked.
            long soundID = SoundManager.playSoundIfAudible(id4, this.entity == null ? volume : (this.entity.volume * volume), true, null);
            Sound sndTemp = SoundManager.findSound(id4);
            if (sndTemp != null) {
                sndTemp.setBaseVolume(soundID, volume);
            }
            if (soundID != -1) {
                playingSounds.put(id4, soundID);
            }
            return true;
        }
    }

    public void stopAllSounds() {
        DictionaryKeyValue dictionaryKeyValue = this.playingSounds;
        if (dictionaryKeyValue != null) {
            // Removal goes through the iterator so the map can shrink while it is walked; entries
            // with a null playback id stay.
            Iterator iterator = dictionaryKeyValue.keyIterator();
            while (iterator.hasNext()) {
                int id = (Integer) iterator.next();
                Long sndIdLong = (Long) this.playingSounds.get(id);
                if (sndIdLong != null) {
                    SoundManager.seekSound(id, sndIdLong);
                    iterator.remove();
                }
            }
        }
    }

    public String getCurrentAnimationName() {
        // Turns the hashed id back into a name through PlatformService's lookup.
        return PlatformService.getHashedString(this.animationIndex);
    }

    public void update() {
        if (ViewOptimization.animationUpdateStopped) {
            return;
        }

        // The world transform is computed before this frame's animation is applied, so bones
        // reflect the pose set by the previous update.
        if (updateSkeleton) {
            skeleton.updateWorldTransform();
        }
        advanceTime();
        applyToSkeleton();

        if (Debug.debugMode) {
            DebugScreenDisplay.skeletonUpdateCount++;
            DebugScreenDisplay.addUpdatedListener(this.listener);
        }

        // Completion flagged by onLoopComplete is reported once, after the new pose is applied,
        // with the current animationIndex.
        if (completePending) {
            completePending = false;
            if (listener != null)
                listener.animationStateCompleteOfSkeleton(animationIndex);
        }

        // The counter runs from 1 to 31 before resetting, so volumes are refreshed on every 31st
        // update.
        if (++updateCounter > 30) {
            updateSoundVolumes();
            updateCounter = 0;
        }

    }

    /**
     * Updates the skeleton every call, but advances the animation state only every 'gap' calls.
     */
    public void updateThrottled(int gap) {
        // Unlike update, the world transform is recomputed on every call regardless of
        // updateSkeleton.
        skeleton.updateWorldTransform();
        // With gap 2 the counter goes 0, 1, 2, so the state advances on every third call; each
        // advance is still one 1/60 second step, so the animation plays at a third of its speed.
        if (frameCounter >= gap) {
            frameCounter = 0;
            advanceTime();
            applyToSkeleton();

            if (Debug.debugMode) {
                DebugScreenDisplay.skeletonUpdateCount++;
                DebugScreenDisplay.addUpdatedListener(this.listener);
            }

            if (completePending) {
                completePending = false;
                if (listener != null)
                    listener.animationStateCompleteOfSkeleton(animationIndex);
            }

            if (++updateCounter > 30) {
                updateSoundVolumes();
                updateCounter = 0;
            }
        } else {
            frameCounter++;
        }

    }

    public void applyToSkeleton() {
        animationState.apply(skeleton);
    }

    public void setAnimationLooped(int index, boolean loop) {
        // Looping maps to -1; otherwise the animation plays once and its end is reported as
        // completion.
        setAnimation(index, loop ? -1 : 1);
    }

    public void playAnimation(int index, boolean loop) {
        setAnimationLooped(index, loop);
    }

    public void playAnimation(int index, int loopCount) {
        setAnimation(index, loopCount);
    }

    public void setAnimationByNameLooped(String name, boolean loop) {
        setAnimationLooped(PlatformService.hashStringKey(name), loop);
    }

    public void setSpeedMultiplier(float mult) {
        this.speedMultiplier = mult;
    }


    public boolean isComplete() {
        return false;
    }

    public void setAnimationByName(String name, int loopCount2) {
        setAnimation(PlatformService.hashStringKey(name), loopCount2);
    }

    public void advanceTime() {
        // 0.016666668 is 1/60 second; with timeScale 1 and speedMultiplier 0.5 each call advances
        // 1/120 second.
        animationState.update(timeScale * 0.016666668f * speedMultiplier);
    }


    @Override
    public void onPlayed(int id, long sndID) {
        // A -1 playback id is not stored, so failed starts are not tracked.
        if (sndID != -1) {
            playingSounds.put(id, sndID);
        }
    }

    public void onLoopComplete(int trackIndex, int loopCount2) {
        // Counts only when the finished animation is the current one and loopCount is finite.
        // Example with loopCount 3: ends one and two restart the animation, end three sets
        // completePending, and any further end only raises loopIteration.
        if (this.loopCount != -1 && trackIndex == this.animationIndex) {
            int i = this.loopIteration + 1;
            this.loopIteration = i;
            if (i < this.loopCount) {
                // Calls Spine directly rather than this class's setAnimation, so loopIteration is
                // not reset and no interruption is reported.
                this.animationState.setAnimation(0, findAnimation(this.animationIndex), false);
            } else if (i == this.loopCount) {
                this.completePending = true;
                this.trackCompleted = true;
            }
        }
    }

    public void dispose() {
        // Disposes the resources and the atlas, then drops the skeleton, state and atlas
        // references, so the instance cannot be updated or drawn again.
        if (resources != null)
            resources.dispose();
        if (atlas != null) {
            atlas.dispose();
        }
        animationState = null;
        stateData = null;
        skeleton = null;

        json = null;
        atlas = null;
    }

    private void updateSoundVolumes() {
        DictionaryKeyValue dictionaryKeyValue = this.playingSounds;
        // Needs an entity for its volume; finished instances are dropped from tracking and the
        // rest take the entity's current volume.
        if (dictionaryKeyValue != null && this.entity != null) {
            Iterator iterator = dictionaryKeyValue.keyIterator();
            while (iterator.hasNext()) {
                int id = (Integer) iterator.next();
                Long soundID = (Long) this.playingSounds.get(id);
                Sound sound = SoundManager.findSound(id);
                float newVolume = this.entity.volume;
                if (!sound.isPlaying(soundID.longValue())) {
                    iterator.remove();
                } else {
                    sound.setVolume(soundID.longValue(), newVolume);
                }
            }
        }
    }

    public void handleAnimationEvent(int trackIndex, com.esotericsoftware.spine.Event event) {
        // The event's float value is its id, tested in the branches below and looked up in
        // eventData.
        float eventID = event.getFloat();

        // 783 and 786 trigger a camera event while the entity is on screen, 784 and 785 are ignored,
        // 787 hands its comma separated parameters to the game
        if (eventID == 783 || eventID == 786) {
            // With no entity the event fires unconditionally; with one, only while its bounds lie
            // inside PolygonMap.paintRect.
            if (checkBounds) {
                Entity entity2 = this.entity;
                if (entity2 != null) {
                    if (entity2.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                        handleBoundsEvent(event);
                    }
                } else {
                    handleBoundsEvent(event);
                }
            }
        } else if (eventID != 784 && eventID != 785) {
            if (eventID == 787) {
                Game.executeEventCommands(Utility.splitByRegex(event.getString(), ","));
                return;
            }


            // Sound handling runs first, then slow motion; the listener gets the event's int, id
            // and string only when neither handled it.
            if (!handleSoundEvent(eventID) && !triggerSlowMotion(eventID) && this.listener != null) {
                listener.animationEventOfSkeleton(event.getInt(), eventID, event.getString());
            }
        }

    }

    public final void handleBoundsEvent(com.esotericsoftware.spine.Event event) {
        String eventMessage = null;

        // The debug text names the entity and current animation; outside debug mode null is
        // passed.
        if (Debug.debugMode)
            eventMessage = entity + ", anim: " + (PlatformService.getHashedString(animationIndex));

        showEventMessage(event.getString(), eventMessage);
    }

    public void clearStateListeners() {
        ArrayList listeners = this.stateListeners;
        if (listeners != null) {
            listeners.clear();
        }
    }

    public ArrayList getStateListeners() {
        return this.stateListeners;
    }

    public float getTimeScale() {
        return this.timeScale;
    }

    public SpineSkeleton(AnimationEventListener event, SkeletonResources skeletonResources) {
        this(event, skeletonResources.atlas, skeletonResources.skeletonData);
        this.skeletonPath = skeletonResources.path;
        this.soundIdTable = skeletonResources.soundIdTable;
        DictionaryKeyValue dictionaryKeyValue = skeletonResources.eventData;
        this.eventData = dictionaryKeyValue;
        this.resources = skeletonResources;
        // Without a sound id table, playingSounds stays null and handleSoundEvent always returns
        // false.
        if (this.soundIdTable != null) {
            this.playingSounds = new DictionaryKeyValue(this.soundIdTable.size());
        }
    }


    public void onAnimationInterrupted(int previousAnimID, int newANimID) {
        if (this.soundIdTable != null && this.playingSounds != null) {
            // Entry 1 lists the sounds that stop on any animation change; each tracked instance is
            // stopped and forgotten before the listener hears of the change.
            int[] int_intro = (int[]) this.soundIdTable.get(1);
            for (int i = 0; i < int_intro.length; i++) {
                Long sndIdLong = (Long) this.playingSounds.get(int_intro[i]);
                if (sndIdLong != null) {
                    SoundManager.seekSound(int_intro[i], sndIdLong);
                    this.playingSounds.remove(int_intro[i]);
                }
            }
        }
        AnimationEventListener animationEventListener = this.listener;
        if (animationEventListener != null) {
            animationEventListener.animationInterruptedOfSkeleton(previousAnimID, newANimID);
        }
    }

    public SpineSkeleton(AnimationEventListener event, SkeletonResources skeletonResources, boolean preLoadSkeletons) {
        this(event, skeletonResources);

        // The global Game.preloadAnimations switch overrides preLoadSkeletons.
        if (!Game.preloadAnimations) {
            return;
        }

        // Each animation is applied once to the skeleton, so everything it touches is set up
        // before play; the skeleton is then put back in its setup pose.
        if (preLoadSkeletons) {
            Array<Animation> animations = this.skeleton.getData().getAnimations();
            for (int i = 0; i < animations.size; i++) {
                Animation anim = animations.get(i);
                anim.apply(this.skeleton, 0, 0, false, null, 1, Animation.MixPose.setup, Animation.MixDirection.in);
            }
            this.skeleton.setToSetupPose();
        }
    }

    public final void showEventMessage(String eventName, String eventMessage) {
        int hashCode;
        String[] split = Utility.splitByRegex(eventName, ",");
        // For a single name the suffix 2 is appended half the time, so a name N fires N or N2; for
        // several comma separated names one is picked at random; the chosen name's hash goes to
        // CameraController.
        if (split.length == 1) {
            if (PlatformService.randomBoolean())
                split[0] += "2";
            hashCode = PlatformService.hashStringKey(split[0]);
        } else {
            hashCode = PlatformService.hashStringKey(split[PlatformService.randomInt(split.length)]);
        }

        CameraController.triggerEvent(hashCode, eventMessage);
    }

    public void logLoopedSounds() {
        if (this.playingSounds != null) {
            Iterator iterator = this.playingSounds.keyIterator();
            while (iterator.hasNext()) {
                int id = (Integer) iterator.next();
                Sound sndTemp = SoundManager.findSound(id);
                Long sndIdLong = (Long) this.playingSounds.get(id);
                // Only sounds still playing are printed, each with its path.
                if (sndIdLong != null && sndTemp != null && sndTemp.isPlaying(sndIdLong)) {
                    Debug.print("LOOPED SPINE SOUND from " + this.entity + ", path: " + sndTemp.path, (short) 32);
                }
            }
        }
    }

    public void setAnimation(int index, int loopCount) {
        // Interruption is reported only when the id changes, so replaying the same animation keeps
        // its sounds running.
        if (this.animationIndex != index) {
            onAnimationInterrupted(this.animationIndex, index);
        }
        this.animationIndex = index;
        this.loopCount = loopCount;
        this.loopIteration = 0;
        // The fields above are already updated, so an unknown id still becomes animationIndex;
        // findAnimation returns null for it, and the resulting IllegalArgumentException is logged
        // with the id's name, the entity and the skeleton path.
        try {
            this.trackCompleted = false;
            this.animationState.setAnimation(0, findAnimation(index), loopCount == -1);
        } catch (IllegalArgumentException e) {
            Debug.warn("ANIM: " + PlatformService.getHashedString(index) + " NOT FOUND IN entity: " + this.entity + " , skeleton path: " + this.skeletonPath);
        }
    }

}
