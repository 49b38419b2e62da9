/*
 * Shows a pointer skeleton that plays a set number of animation cycles, hides for a configured
 * time, and then replays. It turns its art so the pointer never renders upside down. A pointer can
 * be built from a map entry or from coordinates, and all pointers share one lazily loaded CSV
 * config and a static globalHidden flag. While a map-placed pointer is activated, it sets
 * globalHidden on each update. That stops every pointer built from coordinates from updating or
 * painting until a map-placed pointer goes to sleep. The blink cycle alternates between
 * animationStateComplete, which starts the timer and hides the pointer, and update, which unhides
 * it and restarts the animation when the timer fires.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DirectionPointer extends GameObject {
    public static ConfigrationAttributes config;
    /**
     * Shared by all instances: an activated map-placed pointer sets it, a sleeping map-placed
     * pointer clears it, and only pointers without map info read it.
     */
    public static boolean globalHidden;
    public static int animRight = PlatformService.hashStringKey("go_right");
    public static int animLeft = PlatformService.hashStringKey("go_left");
    public boolean activated;
    public boolean deallocating = false;
    public int cyclesToPlay;
    public float baseRotation;			// the direction to be pointed in
    public Timer timer;
    public int invisTime;

    public DirectionPointer(EntityMapInfo eInfo) {
        super(340, eInfo);
        BitmapCacher.loadDirection();
        loadConstantsFromConfig();
        loadInstanceAttributes(eInfo.attributes);
        // Created after loadInstanceAttributes because the hidden interval is the config value
        // read there.
        timer = new Timer(invisTime);
        animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton, true);
        // Captured before applyAnimation, which overwrites rotation with the flipped angle; using
        // rotation afterwards would flip an already flipped angle.
        baseRotation = rotation;
        applyAnimation(true);
    }

    private void loadInstanceAttributes(DictionaryKeyValue attributes) {
        // Both values come from the shared config rather than the map entry, so every pointer
        // blinks with the same timing; parseInt throws if a key is missing or not numeric.
        invisTime = Integer.parseInt((String) (config.values.get("invisTime")));
        cyclesToPlay = Integer.parseInt((String) (config.values.get("numberOfCyclesToPlay")));

        // Coordinate-built pointers pass null here and stay inactive until show() is called.
        if (attributes != null) {
            this.activated = Boolean.parseBoolean((String) attributes.getOrDefault("activate", "false"));
        }
    }

    public static void _deallocateStatic() {
        if (config != null)
            config.deallocate();
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    public static void loadConstantsFromConfig() {
        // Loaded once and reused until _deallocateStatic or _initStatic clears it.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/directionPointer.csv");
    }

    public DirectionPointer(float _x, float _y, float _z) {
        super(340);
        position.set(_x, _y, _z);
        this.drawOrder = position.z;
        BitmapCacher.loadDirection();
        loadConstantsFromConfig();
        loadInstanceAttributes(null);
        timer = new Timer(invisTime);

        animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton, true);
        baseRotation = rotation;

        applyAnimation(true);
    }

    /**
     * Turns on the pointer
     */
    public void show() {
        // Returning early stops repeated calls from restarting an animation that is already
        // playing.
        if (isActive()) return;
        activated = true;
        hide = false;
        applyAnimation(true);
        timer.stop();
    }

    /**
     * Turns off the pointer
     */
    public void hide() {
        if (!isActive()) return;
        activated = false;
        timer.stop();
        hide = true;
    }

    public boolean isActive() {
        return activated;
    }

    /**
     * Sets the correct animation for the base directionSkeleton of this pointer
     * Also flips and corrects the rotation where necessary
     */
    public final void applyAnimation(boolean force) {
        animation.setAnimation(animRight, force, cyclesToPlay);
        // Example: a base rotation of 200 lies between 90 and 270, so the left animation is chosen
        // and 200 + 180 = 380 becomes 20; a base of 45 keeps the right animation at 45. Exactly 90
        // or 270 stays on the right animation.
        rotation = baseRotation % 360;
        rotation = Utility.normalizeAngle360(rotation);

        if (rotation > 90 && rotation < 270) {
            animation.setAnimation(animLeft, force, cyclesToPlay);
            rotation += 180;
        }
        rotation = rotation % 360;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the superclass teardown runs; the flag is cleared again at
        // the end.
        if (deallocating) return;
        deallocating = true;
        if (timer != null)
            timer.unlock();
        timer = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {}

    @Override
    public void resetGameObject() {}

    @Override
    public void animationEvent(int eventIndex, float durationFrameTime, String event) {}

    @Override
    public void animationStateComplete(int animationIndex) {
        // Reached after cyclesToPlay cycles: the pointer hides and the invisTime timer begins.
        timer.startSafely();
        hide = true;
    }


    @Override
    public boolean onCollision(GameObject hitter) {
        return false;
    }

    @Override
    public void onSleep() {
        super.onSleep();
        // Only a map-placed pointer resets the shared flag; a coordinate-built one leaves it
        // unchanged.
        globalHidden = (entityMapInfo != null) ? false : globalHidden;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch1, String eventName, float eventValue) {
        // Any event name containing "activate" matches, and the value picks the state: nonzero
        // shows, zero hides.
        if (eventName.contains("activate")) {
            if (eventValue != 0.0f) this.show();
            else this.hide();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        if (entityMapInfo == null && globalHidden) return;
        if (!hide)
            SpineSkeleton.drawAtPoint(spriteBatch, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public void update() {

        // Runs before the early returns, so an activated map-placed pointer claims the flag even
        // while hidden between cycles.
        if (entityMapInfo != null && this.activated)
            globalHidden = true;
        if (entityMapInfo == null && globalHidden) return;
        if (!this.isActive()) return;
        // The pointer stays hidden while the timer runs; when advance reports the interval has
        // elapsed, it reappears and the animation is forced to restart.
        hide = (timer.isRunning());
        if (timer.advance(deltaTime)) {
            hide = false;
            timer.stop();
            applyAnimation(true);
        }
        if (hide) return;

        // The root bone scale is reapplied every frame before the animation advances.
        animation.spineSkeleton.skeleton.getRootBone().setScale(BitmapCacher.directionPointerScale);
        animation.update();

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void delayedUpdate() {
    }
}
