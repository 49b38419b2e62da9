/*
 * Runs a pooled particle trail: at each tick of its spawn timer it starts a frame animation at its
 * current position in the next slot of a fixed ring of particles. The trail moves by following a
 * Spine bone or by its own drift and physics. It removes itself once emission has stopped and
 * every slot has finished. Static helpers load JSON templates keyed by hashed name, roll random
 * parameters from a template's min/max ranges, and take instances from a shared ObjectPool that
 * must be set up with initTrailPool first.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class Trail extends GameObject {
    public static final float DEFAULT_GRAVITY = 1.5f;
    public static final float DEFAULT_INTERVAL = 0.01f;
    public static final int DEFAULT_MAX_VELOCITY_Y = 500;
    public static final int DEFAULT_ANIMATION_TIME = 300;
    public static final int DEFAULT_NO_OF_PARTICLES = 40;
    /**
     * Duration given to the spawn timer; it must be set before initialize, which reads it.
     */
    private float spawnInterval;
    private int noOfParticles;
    private FrameAnimation[] frameAnimations;
    /**
     * Spawn point of each particle slot, copied from the trail position when the slot starts, so a
     * particle stays where it was emitted while the trail moves on.
     */
    private Point[] positions;
    /**
     * True means the slot is idle and can be reused; every slot starts true, and a slot is set
     * back to true by its animation's completion callback.
     */
    private boolean[] isComplete;

    // frame set each particle plays, as returned by getState
    private int state;
    private Timer timer;
    /**
     * Passed to each frame set when the arrays are built, so changing it only takes effect at the
     * next initialize.
     */
    public int animationTime;

    /**
     * Next ring slot to spawn into; it only advances when a spawn actually happens.
     */
    private int latestIndex;
    /**
     * Optional; when present its drawOrder is copied at initialize so the trail draws at the same
     * layer.
     */
    private Entity caller;
    /**
     * Read every update while moveWithBone is true, so it must not be null in that mode.
     */
    private Bone bone;
    private boolean moveWithBone;

    /**
     * Null until a template file is loaded; keys are PlatformService.hashStringKey of each
     * template's name.
     */
    public static DictionaryKeyValue<Integer, TrailJsonData> trailJsonDataTable;
    /**
     * Null until initTrailPool runs; while null, createTrail returns null and no trail is made.
     */
    public static ObjectPool pool;

    /**
     * Every construction calls the loader, but the null check inside it means the file is only
     * parsed the first time.
     */
    public Trail() {
        super(360);
        loadTrailJsonTable("jsonFiles/trailTemplates.json");
        timer = new Timer(DEFAULT_INTERVAL);
    }

    /**
     * The result indexes the frame sets added in setUpArrays: 1 selects the second set
     * (trailFrames) and any other name selects 0 (trailArmFrames).
     */
    public static int getState(String name) {
        if (name.equals("trail"))
            return 1;
        else return 0;
    }

    /**
     * A leading slash is stripped because Gdx internal paths are relative. If the file is missing,
     * the table stays null and the next call tries again.
     */
    public static void loadTrailJsonTable(String path) {

        if (trailJsonDataTable != null) return;

        FileHandle fileHandle;

        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        fileHandle = Gdx.files.internal(path);

        if (!fileHandle.exists()) return;

        trailJsonDataTable = new DictionaryKeyValue();

        JsonReader jsonReader = new JsonReader();
        JsonValue data = jsonReader.parse(fileHandle);

        // Each top-level child is one template, named by its key. Every field must be present,
        // because get returns null for a missing key and the following asString call then throws.
        // Values are read as strings and parsed, so either JSON strings or numbers work.
        for (int i = 0; i < data.size; i++) {
            TrailJsonData trailJsonData = new TrailJsonData();

            JsonValue trailValue = data.get(i);
            String trailName = trailValue.name;

            int type = getState(trailValue.get("file").asString());
            boolean additive = Boolean.parseBoolean(trailValue.get("additive").asString());

            JsonValue interval = trailValue.get("interval");
            float intervalMin = Float.parseFloat(interval.get("min").asString());
            float intervalMax = Float.parseFloat(interval.get("max").asString());

            JsonValue gravity = trailValue.get("gravity");
            float gravityMin = Float.parseFloat(gravity.get("min").asString());
            float gravityMax = Float.parseFloat(gravity.get("max").asString());

            JsonValue maxVelocity = trailValue.get("maxVelocity");
            float maxVelocityMin = Float.parseFloat(maxVelocity.get("min").asString());
            float maxVelocityMax = Float.parseFloat(maxVelocity.get("max").asString());

            JsonValue noOfTrailsValue = trailValue.get("noOfTrails");
            int noOfTrailsMin = Integer.parseInt(noOfTrailsValue.get("min").asString());
            int noOfTrailsMax = Integer.parseInt(noOfTrailsValue.get("max").asString());

            JsonValue horizontalSpeed = trailValue.get("horizontalSpeed");
            float horizontalSpeedMin = Float.parseFloat(horizontalSpeed.get("min").asString());
            float horizontalSpeedMax = Float.parseFloat(horizontalSpeed.get("max").asString());

            JsonValue upwardVelocity = trailValue.get("upwardVelocity");
            float upwardVelocityMin = Float.parseFloat(upwardVelocity.get("min").asString());
            float upwardVelocityMax = Float.parseFloat(upwardVelocity.get("max").asString());

            JsonValue scale = trailValue.get("scale");
            float scaleMin = Float.parseFloat(scale.get("min").asString());
            float scaleMax = Float.parseFloat(scale.get("max").asString());

            JsonValue noOfParticlesValue = trailValue.get("noOfParticles");
            int noOfParticlesMin = Integer.parseInt(noOfParticlesValue.get("min").asString());
            int noOfParticlesMax = Integer.parseInt(noOfParticlesValue.get("max").asString());

            JsonValue animationTimeValue = trailValue.get("animationTime");
            int animationTimeMin = Integer.parseInt(animationTimeValue.get("min").asString());
            int animationTimeMax = Integer.parseInt(animationTimeValue.get("max").asString());

            trailJsonData.type = type;
            trailJsonData.intervalMin = intervalMin;
            trailJsonData.intervalMax = intervalMax;
            trailJsonData.gravityMin = gravityMin;
            trailJsonData.gravityMax = gravityMax;
            trailJsonData.maxVelocityMin = maxVelocityMin;
            trailJsonData.maxVelocityMax = maxVelocityMax;
            trailJsonData.noOfTrailsMin = noOfTrailsMin;
            trailJsonData.noOfTrailsMax = noOfTrailsMax;
            trailJsonData.horizontalSpeedMin = horizontalSpeedMin;
            trailJsonData.horizontalSpeedMax = horizontalSpeedMax;
            trailJsonData.upwardVelocityMin = upwardVelocityMin;
            trailJsonData.upwardVelocityMax = upwardVelocityMax;
            trailJsonData.scaleMin = scaleMin;
            trailJsonData.scaleMax = scaleMax;
            trailJsonData.additive = additive;
            trailJsonData.noOfParticlesMin = noOfParticlesMin;
            trailJsonData.noOfParticlesMax = noOfParticlesMax;
            trailJsonData.animationTimeMin = animationTimeMin;
            trailJsonData.animationTimeMax = animationTimeMax;

            trailJsonDataTable.put(PlatformService.hashStringKey(trailName), trailJsonData);
        }

    }

    /**
     * Each active slot's current frame is drawn with its top-left corner offset by half the frame
     * size, centering it on the stored spawn point, and it rotates and scales about that center.
     * All particles use the trail's own scale.
     */
    private void paintFrames(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        for (int i = 0; i < frameAnimations.length; i++) {
            if (!isComplete[i]) {
                FrameAnimation animation = frameAnimations[i];
                Bitmap.drawFrameScaledRelative(polygonSpriteBatch, animation.frames[animation.currentAnimation][animation.currentFrame], positions[i].x - animation.getFrameWidth() / 2, positions[i].y - animation.getFrameHeight() / 2, animation.getFrameWidth()/2,animation.getFrameHeight()/2,0f, getScaleX(), getScaleY(), cameraPos);
            }
        }
        if (Debug.debugMode)
            Bitmap.drawDotRelative(polygonSpriteBatch, position.x, position.y, cameraPos);
    }

    /**
     * Fresh arrays are built on every initialize, sized by noOfParticles. Each FrameAnimation gets
     * a stub owner whose only job is to mark its slot idle when the animation completes. The arm
     * set is added first and the trail set second, so the indices line up with getState.
     */
    private void setUpArrays() {
        frameAnimations = new FrameAnimation[noOfParticles];
        for (int i = 0; i < frameAnimations.length; i++) {
            final int frameIndex = i;
            frameAnimations[i] = new FrameAnimation(new GameObject(-1) {

                public int index;

                {
                    index = frameIndex;
                }

                @Override
                public void update() {

                }


                @Override
                public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {

                }

                @Override
                public void animationEvent(int trackIndex, float loopCount, String eventName) {

                }

                @Override
                public void animationEventOfSkeleton(int trackIndex, float loopCount, String eventName) {

                }

                @Override
                public void animationStateComplete(int trackIndex) {
                    // frameIndex is captured per slot, so each callback frees only its own slot.
                    Trail.this.isComplete[frameIndex] = true;
                }

                @Override
                public void animationStateCompleteOfSkeleton(int trackIndex) {

                }

                @Override
                public boolean onCollision(GameObject other) {
                    return false;
                }

                @Override
                public void resetGameObject() {

                }

                @Override
                public void delayedUpdate() {

                }
            });
            frameAnimations[i].addFrameSet(BitmapCacher.trailArmFrames, animationTime);
            frameAnimations[i].addFrameSet(BitmapCacher.trailFrames, animationTime);
        }

        positions = new Point[noOfParticles];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Point();
        }

        isComplete = new boolean[noOfParticles];
        for (int i = 0; i < isComplete.length; i++) {
            isComplete[i] = true;
        }
    }

    /**
     * createTrail must set noOfParticles, animationTime, spawnInterval and caller before this
     * call, because setUpArrays and the timer read them. latestIndex is reset so the ring starts
     * at slot 0.
     */
    public void initialize() {
        setUpArrays();
        timer.setDuration(spawnInterval);
        timer.start(true);
        latestIndex = 0;
        if (caller != null) this.drawOrder = caller.drawOrder;
    }

    /**
     * Each trail rolls its own random parameters separately. Returned trails are not kept, and a
     * null from an empty pool simply means fewer trails appear.
     */
    public static void createMultiTrail(TrailJsonData jsonData, float width, float height, boolean moveWithBone, Bone bone, Entity caller) {
        int noOfTrails = PlatformService.randomIntBetween(jsonData.noOfTrailsMin, jsonData.noOfTrailsMax + 1);

        for (int i = 0; i < noOfTrails; i++) {
            createSingleTrail(jsonData, width, height, moveWithBone, bone, caller);
        }
    }

    public static Trail createSingleTrail(TrailJsonData jsonData, float width, float height, boolean moveWithBone, Bone bone, Entity caller) {
        float horizontalSpeed = PlatformService.randomFloatBetween(jsonData.horizontalSpeedMin, jsonData.horizontalSpeedMax);
        // Negated so templates store a positive magnitude while the trail starts with negative y
        // velocity. update only stops emission off-screen once velocity.y has turned positive.
        float upwardVelocity = -PlatformService.randomFloatBetween(jsonData.upwardVelocityMin, jsonData.upwardVelocityMax);
        float scale = PlatformService.randomFloatBetween(jsonData.scaleMin, jsonData.scaleMax);
        float spawnInterval = PlatformService.randomFloatBetween(jsonData.intervalMin, jsonData.intervalMax);
        float gravity = PlatformService.randomFloatBetween(jsonData.gravityMin, jsonData.gravityMax);
        float maxVelocityY = PlatformService.randomFloatBetween(jsonData.maxVelocityMin, jsonData.maxVelocityMax);
        int noOfParticles = PlatformService.randomIntBetween(jsonData.noOfParticlesMin, jsonData.noOfParticlesMax + 1);
        int animationTime = PlatformService.randomIntBetween(jsonData.animationTimeMin, jsonData.animationTimeMax + 1);

        Trail trail = createTrail(jsonData.type, noOfParticles, width, height, horizontalSpeed, upwardVelocity, gravity, maxVelocityY, spawnInterval, animationTime, moveWithBone, scale, bone, caller);
        if (trail != null) {
            // Set after creation because createTrail does not touch isAdditiveAnim. It is set
            // before the first paint, and paint is the only place that reads it.
            trail.isAdditiveAnim = jsonData.additive;
        }
        return trail;
    }

    /**
     * Uses a fixed horizontal speed range of 3 to 7 and an upward range of -10 to -17, already
     * negative, plus the class defaults for gravity, max fall speed, interval and animation time.
     */
    public static Trail createTrail(int state, int noOfParticles, float width, float height, boolean moveWithBone, float scale, Bone bone, Entity caller) {
        float horizontalSpeed = PlatformService.randomFloatBetween(3, 7);
        float upwardVelocity = PlatformService.randomFloatBetween(-10, -17);
        return createTrail(state, noOfParticles, width, height, horizontalSpeed, upwardVelocity, DEFAULT_GRAVITY, DEFAULT_MAX_VELOCITY_Y, DEFAULT_INTERVAL, DEFAULT_ANIMATION_TIME, moveWithBone, scale, bone, caller);
    }

    /**
     * Returns null if the pool is not set up or is exhausted. The width and height arguments
     * become the start x and y of the trail.
     */
    public static Trail createTrail(int state, int noOfParticles, float width, float height, float horizontalSpeed, float upwardVelocity, float gravity, float maxVelocityY, float spawnInterval, int animationTime, boolean moveWithBone, float scale, Bone bone, Entity caller) {
        if (pool == null) {
            return null;
        }

        Trail trail = (Trail) pool.obtain(Trail.class);

        if (trail == null) {
            Debug.log("Trail Pool Empty");
            return null;
        }

        trail.animationTime = animationTime;

        trail.noOfParticles = noOfParticles;

        trail.state = state;
        trail.caller = caller;
        trail.moveWithBone = moveWithBone;
        trail.bone = bone;

        trail.position.set(width, height);

        // The random sign sets the direction of horizontal drift, so velocity.x only holds the
        // speed and never carries the direction.
        trail.movingDirection = PlatformService.randomBoolean() ? 1 : -1;
        trail.spawnInterval = spawnInterval;
        trail.gravity = gravity;
        trail.maxVelocityY = maxVelocityY;
        trail.velocity.set(horizontalSpeed, upwardVelocity);

        trail.setScale(scale);

        trail.initialize();

        // Clears state that may remain from this object's previous use in the pool before the
        // trail is added to the map.
        trail.gameObject = null;
        trail.setRemove(false);

        PolygonMap.getInstance().addEntity(trail);
        return trail;
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the pool; the particle arrays are rebuilt on the next
        // initialize.
        pool.release(this);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if (isAdditiveAnim) {
            // Additive trails are not drawn here; they are handed to AdditiveObjectManager
            // instead.
            AdditiveObjectManager.addAdditive(1, this);
        } else {
            paintFrames(polygonSpriteBatch, cameraPosition);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    public void paintAdditiveDirect(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // Keeps the batch's source factor and sets the destination factor to GL_ONE, so particle
        // colors add onto what is already drawn.
        polygonSpriteBatch.setBlendFunction(polygonSpriteBatch.getBlendSrcFunc(), GL20.GL_ONE);
        paintFrames(polygonSpriteBatch, cameraPosition);
    }

    /**
     * Restarts the timer, so it also resumes emission after stopEmission.
     */
    public void setSpawnInterval(float interval) {
        timer.setDuration(interval);
        timer.start(true);
    }

    /**
     * Once the timer is stopped, update removes the trail as soon as every particle slot has
     * finished.
     */
    public void stopEmission(){
        timer.stop();
    }

    @Override
    public void update() {

        // Removal is checked first and needs both a stopped timer and all slots idle, so particles
        // already in flight finish playing after emission ends.
        if(timer.isRunning() == false){
            boolean allFramesComplete = true;
            for (int i = 0; i < isComplete.length; i++) {
                if(isComplete[i] == false){
                    allFramesComplete = false;
                }
            }
            if(allFramesComplete){
                setRemove(true);
                return;
            }
        }

        // Emission stops only when the trail is outside the paint rectangle and moving with
        // positive y velocity; a trail still rising off-screen keeps emitting.
        if(!isPositionInsideRect(PolygonMap.paintRect) && velocity.y > 0)
            stopEmission();

        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x += velocity.x * movingDirection;
            // horizontal drift slows down until it stops
            velocity.x -= 0.01f;
            // The clamp stops the decay at zero instead of reversing the drift. For example, a
            // speed of 5 losing 0.01 per update reaches 0 after 500 updates.
            if (velocity.x <= 0) velocity.x = 0;
            GameObjectUtils.applyPhysics(this);
        }
        if (timer.tick()) {
            // If the slot at latestIndex is still playing, this tick is skipped and the index
            // stays put. With 3 slots, ticks fill slots 0, 1 and 2, then wait until slot 0
            // finishes before it is reused. This caps live particles at noOfParticles.
            if (isComplete[latestIndex]) {
                isComplete[latestIndex] = false;
                positions[latestIndex].set(position);
                frameAnimations[latestIndex].setAnimation(state, true, 1);
                latestIndex++;
                if (latestIndex == frameAnimations.length) latestIndex = 0;
            }
        }
        // Only active slots advance their frames; idle slots keep whatever frame they stopped on
        // until they are restarted.
        for (int i = 0; i < frameAnimations.length; i++) {
            if (!isComplete[i]) {
                frameAnimations[i].updateFrame();
            }
        }
    }

    /**
     * Preallocates 25 trails, which is the most that can be live at once. If creation throws, the
     * error is logged and createTrail may then return null.
     */
    public static void initTrailPool() {
        try {
            pool = new ObjectPool();
            pool.preallocate(Trail.class, 25);
        } catch (Exception ex) {
            Debug.log("Error creating Trail Pool");
            ex.printStackTrace();
        }
    }

    /**
     * Every pooled object is cast to Trail and deallocated, each list is cleared, and then both
     * statics are nulled. A later constructor reloads the templates, and initTrailPool must run
     * again before any trail can be created.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] poolArray = pool.pools.values();

            for (int poolIndex = 0; poolIndex < pool.pools.size(); poolIndex++) {
                ArrayList list = (ArrayList) poolArray[poolIndex];

                for (int poolObjectsIndex = 0; poolObjectsIndex < list.size(); poolObjectsIndex++) {
                    if (list.get(poolObjectsIndex) != null) {
                        ((Trail) list.get(poolObjectsIndex))._deallocateClass();
                    }
                }

                list.clear();
            }

            pool.clear();
        }

        pool = null;
        trailJsonDataTable = null;
    }

    /**
     * Only drops the pool reference: pooled objects are not deallocated and the template table is
     * kept.
     */
    public static void deallocateVFXPool() {
        pool = null;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        // Always reports the trail as inside, so bounds checks never skip it; its particles are
        // drawn from their stored spawn points, which can lie away from the trail position.
        return true;
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }


}
