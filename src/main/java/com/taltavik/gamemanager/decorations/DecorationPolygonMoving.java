/*
 * A polygon decoration that can move along a path, rotate under one of several motion schemes,
 * carry attached players, follow the camera and play one configured sound. Each update records the
 * previous position and rotation, optionally pins itself to the camera, rotates, moves by path
 * velocity, carries riders by that frame's position and rotation change, shifts its collision
 * polygon by the same change, ticks sound timers and checks whether its bounds entered or left the
 * visible rect. Parent motion arrives through updateFromParent, which moves bounds, collision
 * polygon and riders by the net displacement. Switch events retune speed, angles, path direction,
 * start position and sound. Carrying and collision translation depend on previousX/previousY and
 * rotationAtFrameStart being captured before anything moves in that frame.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraAutoScroll;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.Sound;

/**
 * Implements CameraEventListerner so onCameraUpdate can reposition it whenever the camera changes,
 * in addition to the per-frame follow logic in update.
 */
public class DecorationPolygonMoving extends DecorationPolygon implements CameraEventListerner {

    /**
     * movementSpeed is eased toward baseSpeed every frame; initialSpeed is written only by
     * setMovementSpeed.
     */
    public float baseSpeed, initialSpeed;
    /**
     * startAngle and endAngle are swing endpoints that rotateStep and rotateByAngularVelocity swap
     * on each reversal; maxAngle is the clamp used by rotateWithLimit while limitRotation is set.
     */
    public int maxAngle, startAngle, endAngle;
    /**
     * Selects the rotation scheme in updateRotation: 1 swings by rotationMode, 2 rotates with a
     * limit, 4 faces the velocity when a path exists, and any other value spins constantly.
     */
    public int motionType;
    public int pathMode;
    /**
     * Nonzero uses rotateByAngularVelocity, zero uses rotateStep; setRotationMode writes
     * motionType, not this field.
     */
    public int rotationMode;
    /**
     * frozen turns updateFromParent into a no-op; each ignoreParent flag zeroes the parent's delta
     * on that axis or for rotation.
     */
    public boolean limitRotation, frozen, ignoreParentX, ignoreParentY, ignoreParentRotation;
    /**
     * Per-second displacement, movementSpeed times the path velocity; moveBy scales it by
     * deltaTime.
     */
    public float velocityX, velocityY;
    /**
     * Degrees added per update, not scaled by deltaTime; its sign flips whenever a swing reverses.
     */
    public float angularVelocity;
    public CollisionPoly collisionPoly;
    /**
     * While running, rotation pauses each time it lands within one step of a multiple of
     * rotationPeriod.
     */
    public Timer rotationTimer;
    public float rotationPeriod;
    /**
     * Position at frame start; position minus this is the frame displacement used for riders and
     * the collision polygon.
     */
    public float previousX;
    public float previousY;
    public float initialRotation;
    public float rotationAtFrameStart;
    /**
     * Start position restored by resetEntity; the posX and posY switch keys overwrite it.
     */
    public Point initialPosition;

    /**
     * Remembers the last visibility result so sounds react only to transitions, not every frame
     * inside the rect.
     */
    public boolean wasInsideRect = false;
    public int soundId;
    /**
     * -1 means no sound has been started, and the sound timer and debug paths skip it.
     */
    public long soundHandle = -1;
    /**
     * Set when the sound is rewound for zero volume or sleep, so a looping sound is restarted once
     * volume is back above zero.
     */
    public boolean soundStopped;
    public float soundVolume;
    public int soundTick;
    public float soundPitch;
    /**
     * Constants compared with soundPlayType and soundStopType; parseSoundInfo maps the property
     * strings onto them.
     */
    public int playOnEnterScreen = 1;
    public int playOnSwitch = 2;
    public int stopOnExitScreen = 1;
    public int stopOnSwitch = 2;
    public int soundPlayType;
    public int soundStopType;
    /**
     * Created only when soundPlayDelayTime is nonzero; otherwise playSound starts playback
     * immediately.
     */
    public Timer soundDelayTimer;

    /**
     * -1 makes playOnceSound request looping playback.
     */
    public int soundLoopCount;
    /**
     * Camera size and offset are captured once, on the first follow frame; later camera size
     * changes scale the offset by the ratio to these base sizes.
     */
    public float baseCameraHeight;
    public float cameraOffsetY;
    public float baseCameraWidth;
    public float cameraOffsetX;
    public boolean followCamera;
    public boolean followCameraX;
    public boolean followCameraY;

    /**
     * Set during a moving cinematic and never cleared here; paint then switches rendering to high
     * precision.
     */
    public boolean inCinematicMove;
    /**
     * Guards against re-entry while the superclass deallocation runs.
     */
    public boolean deallocatingFlag = false;

    /**
     * Reads all configuration from the map properties; the sound is parsed first, then camera
     * following and visibility.
     */
    public DecorationPolygonMoving(EntityMapInfo mapInfo) {
        super(mapInfo);
        this.ID = 9991;
        initialPosition = new Point();
        wasInsideRect = false;
        parseSoundInfo(mapInfo);
        // Property values are strings, so each flag is parsed from text with a string default.
        followCamera = Boolean.parseBoolean((String) mapInfo.properties.getOrDefault("followCamera", "false"));
        if (followCamera) {
            followCameraX = Boolean.parseBoolean((String) mapInfo.properties.getOrDefault("followCameraX", "true"));
            followCameraY = Boolean.parseBoolean((String) mapInfo.properties.getOrDefault("followCameraY", "true"));

            // The listener is registered only when followCamera is true at construction time.
            CameraController.addListener(this);
        }
        setVisible(!Boolean.parseBoolean((String) mapInfo.properties.getOrDefault("hide", "false")));

        // Fraction of a 1280-wide frame left after removing cameraOffset on both sides; for
        // example, a cameraOffset of 64 gives (1280 - 128) / 1280 = 0.9.
        float v = ((1280 - GameManager.cameraOffset * 2) / 1280f);
        // Only these three named instances get their vertical scale multiplied by that fraction.
        if (this.name.equals("Deco_Polygon_Moving.003") || this.name.equals("Deco_Polygon_Moving") || this.name.equals("Deco_Polygon_Moving.002")) {
            setScale(getScaleX(), getScaleY() * v);
        }

    }

    /**
     * Every stop path in this class (exit screen, zero volume, sleep, playSound 0) goes through
     * this seek call rather than a separate stop.
     */
    private void resetSoundPosition() {
        SoundManager.seekSound(soundId, soundHandle);
    }

    /**
     * Only a handle that is still playing gets the new volume, the product of the entity volume
     * and soundVolume; once that product is zero the sound is rewound and flagged for a later
     * restart.
     */
    private void updateSoundVolume() {
        Sound s = SoundManager.findSound(soundId);
        if (s.isPlaying(soundHandle)) {
            s.setVolume(soundHandle, volume * soundVolume);
            if (volume * soundVolume <= 0.0f) {
                resetSoundPosition();
                soundStopped = true;
            }
        }
    }

    /**
     * velocity is the path direction and movementSpeed its magnitude; moveBy applies deltaTime and
     * refreshes the bounds.
     */
    private void applyVelocity() {
        float v = movementSpeed;
        velocityX = (v * velocity.x);
        velocityY = ((v * velocity.y));
        moveBy(velocityX, velocityY);
    }

    /**
     * movementSpeed eases toward baseSpeed with CameraAutoScroll.scrollSpeed as the interpolation
     * factor; without a path, velocity keeps its previous value.
     */
    private void updateMovement() {
        movementSpeed = Utility.interpolate(movementSpeed, baseSpeed, CameraAutoScroll.scrollSpeed);
        if (pathWay != null) {
            velocity = pathWay.getNextVelocity(position, velocity, movementSpeed, pathMode);
        }
        applyVelocity();
    }

    /**
     * Axis-aligned overlap between the path extents and the box, with top below bottom on the y
     * axis; for example, a path spanning x 0 to 100 overlaps a box with left 50 and width 200.
     */
    private boolean isPathInMap(Rect boundingBox) {
        return pathWay.minX < boundingBox.getLeft() + boundingBox.getWidth() &&
                pathWay.maxX > boundingBox.getLeft() &&
                pathWay.minY < boundingBox.getBottom() &&
                pathWay.maxY > boundingBox.getTop();
    }

    /**
     * Starts a new playback, replacing soundHandle, only when the current handle is not playing,
     * so repeated triggers do not stack.
     */
    private void playOnceSound() {
        Sound s = SoundManager.findSound(soundId);
        if (!s.isPlaying(soundHandle)) {
            String tag = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            soundHandle = SoundManager.playSound(soundId, volume * soundVolume, soundLoopCount == -1, tag);
        }
    }


    /**
     * Turns the polygon to face its movement direction, easing toward the target angle instead of
     * snapping.
     */
    private void updateRotationToVelocity() {
        float angle;

        if (velocity.x == 0) {
            // Pure vertical motion maps to 90 degrees when y is zero or negative, and to -90
            // otherwise.
            angle = velocity.y <= 0 ? 90f : -90f;
        } else {
            angle = Utility.atanDegrees(Math.abs(velocity.y / velocity.x));

            // The angle is built from absolute values, so its sign is restored here: velocity (1,
            // 1) gives atan 45, negated to -45, while (-1, 1) stays 45.
            if (velocity.x * velocity.y > 0) {
                angle = -angle;
            }
            // The target is shifted by a full turn when it is more than 180 degrees away, so the
            // interpolation takes the shorter way round. For example, going from 170 toward -170
            // gives a target of 190.
            if (rotation - angle > 180) {
                angle += 360;
            } else if (angle - rotation > 180) {
                angle -= 360;
            }
        }

        // The fixed 0.05 factor passed to Utility.interpolate controls how gradual the turn is.
        float interpolation = 0.05f;
        rotation = Utility.interpolate(rotation, angle, interpolation);
    }

    /**
     * A zero base size means not yet captured. The offset is stored as camera center minus
     * position, so later position = center - offset * ratio; for example, center 640 and position
     * 600 give offset 40, and doubling the camera width puts the polygon at center - 80.
     */
    private void captureCameraBase() {
        if (baseCameraHeight == 0) {
            baseCameraHeight = CameraController.getHeight();
            cameraOffsetY = CameraController.getCenterY() - position.y;
        }
        if (baseCameraWidth == 0) {
            baseCameraWidth = CameraController.getWidth();
            cameraOffsetX = CameraController.getCenterX() - position.x;
        }
    }

    /**
     * The period serves both as the timer duration and as the angle modulus in the rotation pause
     * test.
     */
    public void initRotationTimer(int period) {
        rotationPeriod = period;
        rotationTimer = new Timer(period);
        rotationTimer.startSafely();
    }


    /**
     * bounds holds offsets from position in the order left, top, right, bottom; with no bounds a
     * 200 by 200 box around position is used. Collision polygon extents override both when
     * present.
     */
    public final void updateBounds() {
        if (this.position == null || this.bounds == null) {
            Debug.log("nullPointer: " + this + ", pos: " + this.position + ", bounds: " + this.bounds, (short) 1);
        }
        if (bounds == null) {
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
        } else {
            left = (position.x + bounds[0]);
            right = (position.x + bounds[2]);
            top = (position.y + bounds[1]);
            bottom = (position.y + bounds[3]);
        }
        if (collisionPoly != null) {
            left = collisionPoly.left;
            right = collisionPoly.right;
            top = collisionPoly.top;
            bottom = collisionPoly.bottom;
        }
    }

    /**
     * Translates by this frame's displacement, then rebuilds the transform from the current
     * position and rotation, so previousX/previousY must already hold the frame-start position.
     */
    public void updateCollisionPoly() {
        if (collisionPoly != null) {
            collisionPoly.translate(position.x - previousX, position.y - previousY);
            collisionPoly.updateTransform(position, rotation);
        }
    }

    /**
     * Shifts the rider by the offset, rotates its point half a collision height from position.y
     * around this polygon's position by angle, then converts back by removing that half height.
     */
    public final void moveRiderOnRotation(Player rider, float offsetX, float offsetY, float angle) {
        float x = rider.position.x + offsetX, y = rider.position.y + offsetY + (rider.collision.getHeight() / 2);

        float finalX = Utility.rotatePointX(position.x, position.y, x, y, angle);
        float finalY = Utility.rotatePointY(position.x, position.y, x, y, angle);

        rider.moveTo(finalX, finalY - rider.collision.getHeight() / 2);
    }

    /**
     * Releases owned objects; the flag is cleared after the superclass finishes so a later
     * deallocation can run again.
     */
    @Override
    public void _deallocateClass() {
        if (deallocatingFlag) return;
        deallocatingFlag = true;
        if (collisionPoly != null) collisionPoly.deallocate();
        collisionPoly = null;
        if (initialPosition != null) initialPosition.deallocate();
        initialPosition = null;
        // Timers are unlocked rather than deallocated.
        if (rotationTimer != null) rotationTimer.unlock();
        rotationTimer = null;
        if (soundDelayTimer != null) soundDelayTimer.unlock();
        soundDelayTimer = null;


        super._deallocateClass();
        deallocatingFlag = false;
    }

    /**
     * Every attached entity is cast to Player, so only players may be attached to the collision
     * polygon.
     */
    public final void rotateRiders(float offsetX, float offsetY, float angle) {
        if (collisionPoly == null || collisionPoly.attachedEntities.size() <= 0) {
            return;
        }
        Iterator iterator = collisionPoly.attachedEntities.iterator();
        while (iterator.hasNext()) {
            moveRiderOnRotation((Player) iterator.next(), offsetX, offsetY, angle);
        }
    }

    /**
     * Moves the rider by the frame displacement and rotates it by the rotation change since frame
     * start. When the polygon moved down by more than rider.maxVelocityY in one frame (say 30
     * against 20), the rider is left in place.
     */
    public final void carryPlayer(Player rider) {

        if (!(position.y - previousY > rider.maxVelocityY)) {
            float x = rider.position.x + (position.x - previousX);
            float y = rider.position.y + (position.y - previousY) + (rider.collision.getHeight() / 2);

            float finalX = Utility.rotatePointX(position.x, position.y, x, y, rotation - rotationAtFrameStart);
            float finalY = Utility.rotatePointY(position.x, position.y, x, y, rotation - rotationAtFrameStart);

            rider.moveTo(finalX, finalY - rider.collision.getHeight() / 2);
        }
    }

    public final void carryAllPlayers() {
        if (collisionPoly == null || collisionPoly.attachedEntities.size() <= 0) {
            return;
        }
        Iterator iterator = collisionPoly.attachedEntities.iterator();
        while (iterator.hasNext()) {
            carryPlayer((Player) iterator.next());
        }
    }

    /**
     * Edge-triggered: the enter sound fires only on the outside-to-inside transition and the exit
     * handling only on the reverse.
     */
    public final void checkRectVisibility() {
        if (wasInsideRect) {
            if (!areObjectBoundsInsideRect(PolygonMap.visibleRect)) {
                stopSoundOnExit();
                wasInsideRect = false;
            }
        } else {
            if (areObjectBoundsInsideRect(PolygonMap.visibleRect)) {
                startSoundOnEnter();
                wasInsideRect = true;
            }
        }
    }

    /**
     * The parallax shift is the camera-to-position distance times parallaxFactor, zero on a locked
     * axis. In debug mode the four edges are drawn 3 pixels wide, each in its own color.
     */
    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch polygonSpriteBatch, Point pointOffset) {
        float parallaxFactorX = (CameraController.getX() - position.x) * (horizontallyLocked ? 0 : parallaxFactor);
        float parallaxFactorY = (CameraController.getY() - position.y) * (verticallyLocked ? 0 : parallaxFactor);

        if (Debug.debugMode) {
            Bitmap.drawLine(polygonSpriteBatch, left + parallaxFactorX - pointOffset.x, top + parallaxFactorY - pointOffset.y, left + parallaxFactorX - pointOffset.x
                    , bottom + parallaxFactorY - pointOffset.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, right + parallaxFactorX - pointOffset.x, top + parallaxFactorY - pointOffset.y, right + parallaxFactorX - pointOffset.x
                    , bottom + parallaxFactorY - pointOffset.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, right + parallaxFactorX - pointOffset.x, top + parallaxFactorY - pointOffset.y, left + parallaxFactorX - pointOffset.x
                    , top + parallaxFactorY - pointOffset.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(polygonSpriteBatch, right + parallaxFactorX - pointOffset.x, bottom + parallaxFactorY - pointOffset.y, left + parallaxFactorX - pointOffset.x
                    , bottom + parallaxFactorY - pointOffset.y, 3, 0, 0, 255, 255);
        }

    }

    /**
     * The delay timer fires once, then stops and plays. Volume is refreshed every 31 updates,
     * since the tick must exceed 30. A stopped looping sound restarts as soon as the combined
     * volume is positive.
     */
    public final void updateSoundTimers() {
        if (soundDelayTimer != null) {
            if (soundDelayTimer.advance(deltaTime)) {
                soundDelayTimer.stop();
                playOnceSound();
            }
        }
        if (soundHandle != -1) {
            soundTick++;
            if (soundTick > 30) {
                updateSoundVolume();
                soundTick = 0;
            }
            if (soundStopped && (soundLoopCount == -1)) {
                if (volume * soundVolume > 0.0f) {
                    playSound();
                    soundStopped = false;
                }
            }
        }
    }

    /**
     * Arguments are per-second rates; the bounds are recomputed after every move.
     */
    public void moveBy(float x, float y) {
        position.x += x * deltaTime;
        position.y += y * deltaTime;
        updateBounds();
    }

    /**
     * The parallax getters apply the same shift as drawBoundsWithParallax, so visibility tests
     * match the drawn position.
     */
    @Override
    public float getBottomWithParallax() {
        float parallaxFactorY = (CameraController.getY() - position.y) * (verticallyLocked ? 0 : parallaxFactor);
        return bottom + parallaxFactorY;
    }

    @Override
    public float getLeftWithParallax() {
        float parallaxFactorX = (CameraController.getX() - position.x) * (horizontallyLocked ? 0 : parallaxFactor);
        return left + parallaxFactorX;
    }

    @Override
    public float getRightWithParallax() {
        float parallaxFactorX = (CameraController.getX() - position.x) * (horizontallyLocked ? 0 : parallaxFactor);
        return right + parallaxFactorX;
    }

    @Override
    public float getTopWithParallax() {
        float parallaxFactorY = (CameraController.getY() - position.y) * (verticallyLocked ? 0 : parallaxFactor);
        return top + parallaxFactorY;
    }

    /**
     * Acts only when the configured play type is on-enter; switch-driven playback comes from
     * onSwitchEvent.
     */
    public final void startSoundOnEnter() {
        if (soundPlayType == playOnEnterScreen) {
            playSound();
        }
    }

    public final void stopSoundOnExit() {
        if (soundStopType == stopOnExitScreen) {
            resetSoundPosition();
        }
    }

    /**
     * Delegates entirely to collisionPoly, so this requires a collision polygon to have been set.
     */
    @Override
    public boolean isCollisionWith(Collision collision) {
        return collisionPoly.isCollidingWith(collision);
    }

    /**
     * Swings between startAngle and endAngle. It holds while the timer runs and the angle sits
     * within one step of a multiple of rotationPeriod; for example, with period 90 and step 2,
     * rotation 361 normalizes to 1, 1 % 90 = 1 < 2, so it waits until the timer's advance returns
     * true.
     */
    public final void rotateByAngularVelocity() {
        float normalizedRotation = Utility.normalizeAngle360(this.rotation);
        // while the pause timer runs, rotation waits at multiples of the rotation period
        if (rotationTimer.isRunning() && normalizedRotation % rotationPeriod < Math.abs(angularVelocity) && !rotationTimer.advance(deltaTime)) {
            return;
        }
        float newRotation = Utility.normalizeAngle360(this.rotation += angularVelocity);
        float ang = Utility.angularDistance(newRotation, endAngle);
        // Within one step of endAngle the swing reverses: the old start becomes the target and the
        // truncated current angle the new start.
        if (ang < Math.abs(angularVelocity)) {
            endAngle = startAngle;
            startAngle = (int) newRotation;
            angularVelocity = -angularVelocity;
        }
    }

    /**
     * Reverses only when the truncated, normalized angle equals endAngle exactly, with no pause
     * timer.
     */
    public final void rotateStep() {
        int rot = (int) Utility.normalizeAngle360(rotation += angularVelocity);
        if (rot == endAngle) {
            endAngle = startAngle;
            startAngle = rot;
            angularVelocity = -angularVelocity;
        }
    }

    /**
     * With a delay, this only restarts the timer and updateSoundTimers plays when it fires.
     */
    public final void playSound() {
        if (soundDelayTimer != null) {
            soundDelayTimer.startSafely();
        } else {
            playOnceSound();
        }
    }

    /**
     * Mirrors the follow logic in update but never captures the base, so it does nothing until
     * update has captured both base sizes.
     */
    @Override
    public void onCameraUpdate() {
        if (followCamera) {
            if (baseCameraWidth == 0 || baseCameraHeight == 0) return;
            float ratio = CameraController.getWidth() / baseCameraWidth;
            float y = cameraOffsetX * ratio;
            if (position == null) position = new Point();
            if (followCameraX) position.x = CameraController.getCenterX() - y;

            ratio = CameraController.getHeight() / baseCameraHeight;
            y = cameraOffsetY * ratio;
            if (followCameraY) position.y = CameraController.getCenterY() - y;

            updateBounds();
        }
    }

    /**
     * Unbounded spin by angularVelocity, with the same pause at multiples of rotationPeriod as the
     * swing modes.
     */
    public final void rotateConstant() {
        float normalizedRotation = Utility.normalizeAngle360(this.rotation);
        if (rotationTimer.isRunning() && normalizedRotation % rotationPeriod < Math.abs(angularVelocity) && !rotationTimer.advance(deltaTime)) {
            return;
        }
        this.rotation += angularVelocity;
    }

    @Override
    public void onPathEndReached() {
        super.onPathEndReached();
    }

    /**
     * Only followCamera is handled here; listener registration happens only in the constructor.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sw, String key, String value) {
        if (key.equals("followCamera")) {
            followCamera = value.equals("true");
        } else {
            super.onSwitchEvent(sw, key, value);
        }
    }

    /**
     * Rotates until maxAngle or endAngle is reached, then stops by zeroing angularVelocity. The
     * limit test uses the raw rotation; for example, maxAngle 45 with rotation 40 and step +6
     * gives 46, which is clamped to 45.
     */
    public final void rotateWithLimit() {
        float normalizedRotation = Utility.normalizeAngle360(this.rotation);
        if (rotationTimer.isRunning() && normalizedRotation % rotationPeriod < Math.abs(angularVelocity) && !rotationTimer.advance(deltaTime)) {
            return;
        }
        float newRotation = Utility.normalizeAngle360(this.rotation += angularVelocity);
        if (limitRotation) {
            if ((this.rotation <= maxAngle && angularVelocity < 0) || (this.rotation > maxAngle && angularVelocity > 0)) {
                this.rotation = maxAngle;
                angularVelocity = 0;
            }
        }

        // After a clamp, angularVelocity is already zero and this test can no longer be true.
        float ang = Utility.angularDistance(newRotation, endAngle);
        if (ang < Math.abs(angularVelocity)) {
            angularVelocity = 0;
        }
    }


    /**
     * Origin components are set from the cosine and sine of the current rotation before drawing;
     * bounds and path are drawn afterwards for debugging.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point pointOffset) {
        originY = Utility.cosDegrees(rotation);
        originX = Utility.sinDegrees(rotation);
        if (inCinematicMove) GameGDX.instance.switchToHighp();
        super.paint(polygonSpriteBatch, pointOffset);
        drawBounds(polygonSpriteBatch, pointOffset);
        if (pathWay != null) {
            pathWay.drawDebug(polygonSpriteBatch, pointOffset);
        }
    }

    /**
     * Logs only a started handle whose sound is found and still playing.
     */
    @Override
    public void printDecoPolySounds() {
        if (soundHandle != -1) {
            Sound s = SoundManager.findSound(soundId);
            if (s != null) {
                if (s.isPlaying(soundHandle)) {
                    Debug.log("LOOP DECOPOLY SOUND from " + this + ", path: " + s.path, (short) 32);
                }
            }
        }
    }

    public final void rotateByMode() {
        if (rotationMode != 0) {
            rotateByAngularVelocity();
        } else {
            rotateStep();
        }
    }

    /**
     * rotationAtFrameStart is recorded before any rotation so carryPlayer can apply exactly this
     * frame's change.
     */
    public final void updateRotation() {
        rotationAtFrameStart = rotation;
        if (motionType == 1) {
            rotateByMode();
        } else if (motionType == 2) {
            rotateWithLimit();
        } else if (motionType == 4 && pathWay != null) {
            updateRotationToVelocity();
        } else {
            rotateConstant();
        }
    }


    /**
     * Old parameters are saved before position changes so the children update relative to the
     * move; reattaching to the path restarts path following from the restored position.
     */
    @Override
    public void resetEntity() {
        saveOldParameters();
        rotation = initialRotation;
        position.x = initialPosition.x;
        position.y = initialPosition.y;
        if (collisionPoly != null) {
            collisionPoly.setPosition(position.x, position.y);
        }
        if (pathWay != null) {
            pathWay.attachEntity(this, -1);
        }
        updateChildren();
    }

    /**
     * A parent's yes wins first, then the timeline target, then the path overlap and finally the
     * superclass test; the path test runs only when the parent says no. A parent ID of -1 skips
     * the parent test.
     */
    @Override
    public boolean shouldUpdateObject(Rect boundingBox) {
        boolean parentSaysItWillDraw = false;
        if (parent.ID != -1) {
            parentSaysItWillDraw = parent.shouldUpdateObject(boundingBox);
        }
        boolean pathSaysItWillDraw = false;
        if (!parentSaysItWillDraw && pathWay != null) {
            pathSaysItWillDraw = isPathInMap(boundingBox);
        }
        if (parentSaysItWillDraw) return true;
        boolean parentCinematicSaysItWillDraw = false;
        if (currentEntityTimeLineManager != null) {
            parentCinematicSaysItWillDraw = currentEntityTimeLineManager.timelineTarget.shouldUpdateObject(boundingBox);
        }
        if (parentCinematicSaysItWillDraw) return true;
        boolean mySaysItWillDraw = super.shouldUpdateObject(boundingBox);

        boolean shouldUpdate = parentSaysItWillDraw || pathSaysItWillDraw || parentCinematicSaysItWillDraw || mySaysItWillDraw;
        return shouldUpdate;
    }

    /**
     * Rewinds and flags a playing sound so a looping sound can restart after waking.
     */
    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        boolean isPlaying = SoundManager.isSoundPlaying(soundId, soundHandle);
        if (isPlaying) {
            resetSoundPosition();
            soundStopped = true;
        }
    }

    /**
     * Setting all three speed fields avoids any easing from an old speed.
     */
    public void setMovementSpeed(float f) {
        this.movementSpeed = f;
        baseSpeed = f;
        initialSpeed = f;
    }

    public void setPreviousPosition(float x, float y) {
        previousX = x;
        previousY = y;
    }

    /**
     * The order matters: previous position first, then camera pinning, rotation, path movement,
     * carrying riders by the resulting delta, collision update, sounds and visibility.
     */
    @Override
    public void update() {
        previousX = (position.x);
        previousY = (position.y);
        super.update();



        // Camera following pauses while the camera auto-scrolls.
        if (followCamera && !CameraController.isAutoScrolling()) {
            captureCameraBase();
            float ratio;
            float y;
            if (followCameraX) {
                ratio = CameraController.getWidth() / baseCameraWidth;
                y = cameraOffsetX * ratio;
                position.x = CameraController.getCenterX() - y;
            }
            if (followCameraY) {
                ratio = CameraController.getHeight() / baseCameraHeight;
                y = cameraOffsetY * ratio;
                position.y = CameraController.getCenterY() - y;
            }

        }

        updateRotation();

        updateMovement();

        carryAllPlayers();

        updateCollisionPoly();

        updateSoundTimers();

        checkRectVisibility();

        // A parent bone's world position overrides position at the end of the update.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }

    }

    /**
     * Runs after a cinematic timeline moved the entity, using the marks from
     * updateBeforeCinematicTimeLineUpdate as the frame start.
     */
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        updateMovement();
        carryAllPlayers();
        updateCollisionPoly();

        if (moveWithPlayer && currentEntityTimeLineManager != null && currentEntityTimeLineManager.active && currentEntityTimeLineManager.timelineSpeed != 0) {
            inCinematicMove = true;
            PolygonMap polygonMap = PolygonMap.getInstance();
            // Vertical gap between camera position and camera target, divided by 512.
            float cameraOffsetAdjustment = (polygonMap.cameraPosition.y - polygonMap.cameraTarget.y) / 512f;
            // shift the fifth component of every vertex by the camera offset
            for (int i = 0; i < faces.length; i++) {
                for (int j = 0; j < faces[i].vertexData.length; j += 5) {
                    float v = faces[i].vertexData[j + 4];
                    if (currentEntityTimeLineManager.timelineSpeed != -1 && currentEntityTimeLineManager.timelineSpeed != 1800) {
                        faces[i].vertexData[j + 4] = (v + cameraOffsetAdjustment);
                    }
                }
            }
        }
    }

    /**
     * Marks position and rotation before the timeline moves the entity, so the deltas after it
     * include the timeline's motion.
     */
    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        //mark pos...
        previousX = (position.x);
        previousY = (position.y);
        rotationAtFrameStart = rotation;
    }


    /**
     * Applies the parent's translation, then the parent's affine around the parent position. The
     * net displacement from the saved old position shifts bounds, original bounds and the
     * collision polygon; riders are rotated by that displacement and the parent's rotation change.
     */
    @Override
    public void updateFromParent(float parentTouchPadDX,
                                 float parentTouchPadDY, float parentRotationDelta, float parentAffineX, float parentAffineY) {
        if (frozen) {
            return;
        }

        float dx = ignoreParentX ? 0 : parentTouchPadDX;
        float dy = ignoreParentY ? 0 : parentTouchPadDY;

        saveOldParameters();

        position.x += dx;
        position.y += dy;
        float lastX = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, parentAffineX, parentAffineY);
        float lastY = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, parentAffineX, parentAffineY);

        position.x = lastX;
        position.y = lastY;

        float x = position.x - oldX;
        float y = position.y - oldY;

        left += x;
        right += x;
        top += y;
        bottom += y;

        originalLeft += x;
        originalRight += x;
        originalTop += y;
        originalBottom += y;
        if (collisionPoly != null)
            collisionPoly.translate(x, y);

        if (ignoreParentRotation) parentRotationDelta = 0;
        rotation += parentRotationDelta;
        if (collisionPoly != null)
            collisionPoly.updateTransform(position, rotation);

        rotateRiders(x, y, parentRotationDelta);
        updateChildren();
        if (PolygonMap.getInstance() != null && gameObject != null) {
            // Re-registers the entity in the map grid at its new bounds.
            PolygonMap.getInstance().grid.updateGridCell(this);
        }
    }


    @Override
    public void updateObjectBounds() {
        updateBounds();
    }

    public void setPathDirection(int direction) {
        this.pathMode = direction;
    }

    /**
     * Marks the polygon as movable and moving; moveEnemy defaults to true unless the map property
     * says otherwise.
     */
    public void setCollisionPoly(CollisionPoly myCollisionPoly) {
        this.collisionPoly = myCollisionPoly;
        myCollisionPoly.parentEntity = this;
        myCollisionPoly.movable = true;
        myCollisionPoly.flags |= CollisionPoly.FLAG_MOVING;
        myCollisionPoly.moveEnemy = Boolean.parseBoolean((String) entityMapInfo.properties.getOrDefault("moveEnemy", "true"));
    }

    /**
     * Angles are truncated to whole degrees, so 44.9 becomes 44.
     */
    public void setRotationRange(float startAngle, float endAngle, float omega) {
        this.startAngle = (int) startAngle;
        this.endAngle = (int) endAngle;
        this.angularVelocity = omega;
    }

    /**
     * Writes motionType, which selects the scheme in updateRotation.
     */
    public void setRotationMode(int mode) {
        this.motionType = mode;
    }

    /**
     * Without soundPath nothing is set and soundId stays 0. Defaults are switch play and stop,
     * loop count 1, volume 1, pitch 0 and no delay; malformed numbers throw from the parse calls.
     */
    public final void parseSoundInfo(EntityMapInfo mapInfo) {
        String soundPath = (String) mapInfo.properties.get("soundPath");
        if (soundPath == null) {
            return;
        }
        soundId = PlatformService.hashStringKey(soundPath);
        SoundManager.loadSound(soundId, soundPath);
        String soundPlayType = (String) mapInfo.properties.getOrDefault("soundPlayType", "switch");
        this.soundPlayType = soundPlayType.equals("enterScreen") ? playOnEnterScreen : playOnSwitch;
        String soundStopType = (String) mapInfo.properties.getOrDefault("soundStopType", "switch");
        this.soundStopType = soundStopType.equals("exitScreen") ? stopOnExitScreen : stopOnSwitch;
        soundLoopCount = Integer.parseInt((String) mapInfo.properties.getOrDefault("soundLoopCount", "1"));
        soundVolume = Float.parseFloat((String) mapInfo.properties.getOrDefault("soundVolume", "1"));
        soundPitch = Float.parseFloat((String) mapInfo.properties.getOrDefault("soundPitch", "0"));
        float soundDelay = Float.parseFloat((String) mapInfo.properties.getOrDefault("soundPlayDelayTime", "0"));
        if (soundDelay != 0) {
            soundDelayTimer = new Timer(soundDelay);
        }
    }

    /**
     * Each key is tested independently, and a value of -999 is ignored for maxAngle, ignoreEnemy,
     * posX, posY and changePos.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sw_v2, String key, float value) {
        if (key.equalsIgnoreCase("speed")) {
            baseSpeed = value;
        }
        if (key.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = value;
        }
        if (key.equalsIgnoreCase("sweepAngle")) {
            endAngle = (int) value;
        }
        if (key.equalsIgnoreCase("maxAngle")) {
            if (value != -999) {
                limitRotation = true;
                // maxAngle also becomes the stop angle checked by rotateWithLimit.
                endAngle = maxAngle = (int) value;
            }
        }
        if (key.equalsIgnoreCase("reverseDirection") || key.equalsIgnoreCase("changeDirection")) {
            if (velocity != null && pathWay != null) velocity = pathWay.reverse();
        }
        if (key.equalsIgnoreCase("direction") && velocity != null && pathWay != null) {
            int pathDirection = (int) value;
            // A value other than 1 or -1 is reported but still passed to setDirection.
            if (Math.abs(pathDirection) != 1) {
                GameError.report(sw_v2.name + " is setting direction of " + this.name + " as " + pathDirection + ". Can either be 1 or -1", 1);
            }
            pathWay.setDirection(pathDirection);
        }
        if (key.equalsIgnoreCase("ignoreEnemy")) {
            if (value != -999) {
                collisionPoly.flags |= CollisionPoly.FLAG_BULLET_IGNORE;
            }
        }
        if (key.equalsIgnoreCase("posX") && value != -999) {
            // when the same switch also sets posY, the posY handler does the update
            boolean resetLinkedObjects = true;
            for (int i = 0; i < sw_v2.getParams().length; i++) {
                if (sw_v2.getParams()[i].getName().equals("posY")) {
                    resetLinkedObjects = false;
                }
            }
            if (resetLinkedObjects) saveOldParameters();
            initialPosition.x = (value);
            if (resetLinkedObjects) {
                updateChildren();
                if (pathWay != null) {
                    pathWay.attachEntity(this, -1);
                }
                if (collisionPoly != null) {
                    updateCollisionPoly();
                }
            }
        }
        if (key.equalsIgnoreCase("posY") && value != -999) {
            saveOldParameters();
            // posY is stored negated, so a value of 200 gives an initialPosition.y of -200.
            initialPosition.y = (-value);
            updateChildren();
            if (pathWay != null) {
                pathWay.attachEntity(this, -1);
            }
            if (collisionPoly != null) {
                updateCollisionPoly();
            }
        }
        if (key.equalsIgnoreCase("playSound")) {
            // Zero rewinds the sound and clears soundStopped, so a looping sound is not
            // auto-restarted; any other value plays, honoring the delay timer.
            if (value == 0) {
                resetSoundPosition();
                soundStopped = false;
            } else {
                playSound();
            }
        }
        // Resets the path and refreshes the children and collision polygon; requires a path.
        if (pathWay != null && key.equalsIgnoreCase("changePos") && value != -999) {
            saveOldParameters();
            pathWay.reset();
            updateChildren();
            if (collisionPoly != null) {
                updateCollisionPoly();
            }
        }
    }

}
