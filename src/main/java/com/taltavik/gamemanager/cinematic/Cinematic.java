/*
 * Parses the timeline once in the constructor and registers with CinematicManager. link has to run
 * after the map's entities exist; play then resets the timeline and fires frame 0, update advances
 * it and fires the events it crosses going forward, and end or skip releases the driven entities.
 * Events are found by scanning all key frames for the range after..last, so their order follows
 * the attribute text, not the frame number. Each entity gets the before and after hooks once per
 * update, however many key frames name it.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * A scripted sequence from the map: at set frames it sends named events with arguments to map
 * entities (onCinematicEvent). While it plays the world behind the entities can be tinted and
 * the view letterboxed. The timeline is the "events" attribute:
 * "frame:entity:event:arg1,arg2;...". It advances timelineSpeed frames per update ("speed"
 * attribute) times playbackRate in its direction; entities it drives may steer both, so a
 * timeline can follow the player back and forth. Every frame each entity it drives gets
 * updateBeforeCinematicTimeLineUpdate before the timeline moves and
 * updateAfterCinematicTimeLineUpdate after.
 */
public class Cinematic {
    public String name;
    public DictionaryKeyValue attributes;
    /**
     * Key frames in the order of the "events" text, not sorted by frame.
     */
    public ArrayList keyFrames;
    /**
     * When set, link starts playback as soon as the entities are found.
     */
    public boolean autoPlay;
    public boolean active;
    /**
     * Set by end; play clears it again, so a cinematic can be replayed.
     */
    public boolean finished;
    /** Position on the timeline, in frames. */
    public float frame;
    /**
     * Largest key-frame frame; the cinematic ends once the frame moves past it.
     */
    public int length;
    /**
     * Frames per update from the "speed" attribute, 1 by default.
     */
    public float timelineSpeed;
    /** 1 plays forward, -1 backward, 0 holds the timeline. */
    public int direction = 1;
    public float playbackRate = 1f;
    /** The first entity of the timeline: while it is in view, the entities it drives keep updating. */
    public Entity timelineTarget;
    /** Alpha (0-255) of the tint painted over the background while playing. */
    public int backgroundTint;
    /** Height of the letterbox bars painted while playing. */
    public int letterboxHeight;

    /**
     * One parsed event; entity is null until link, and stays null when no map entity has
     * entityName.
     */
    public static class KeyFrame {
        public int frame;
        public String entityName;
        public Entity entity;
        public String event;
        public String[] args;
    }

    public Cinematic(String name, DictionaryKeyValue attributes) {
        this.name = name;
        this.attributes = attributes;
        this.keyFrames = new ArrayList();
        // Boolean.parseBoolean accepts only "true" in any case; any other text gives false.
        this.autoPlay = Boolean.parseBoolean((String) attributes.getOrDefault("autoPlay", "false"));
        // A non-integer tint, letterbox or event frame throws NumberFormatException and stops
        // construction before the cinematic is registered.
        this.backgroundTint = Integer.parseInt((String) attributes.getOrDefault("backgroundTint", "0"));
        this.letterboxHeight = Integer.parseInt((String) attributes.getOrDefault("letterbox", "0"));
        this.timelineSpeed = Float.parseFloat((String) attributes.getOrDefault("speed", "1"));
        String events = (String) attributes.get("events");
        if (events != null) {
            String[] entries = Utility.splitByRegex(events, ";");
            for (int i = 0; i < entries.length; i++) {
                // At most four parts, so the arguments may contain colons: "30:door:open:fast,2"
                // gives frame 30, entity door, event open and args fast and 2. An entry with fewer
                // than three parts is skipped.
                String[] parts = entries[i].trim().split(":", 4);
                if (parts.length < 3) {
                    continue;
                }
                KeyFrame keyFrame = new KeyFrame();
                keyFrame.frame = Integer.parseInt(parts[0].trim());
                keyFrame.entityName = parts[1].trim();
                keyFrame.event = parts[2].trim();
                // Arguments are not trimmed; without a fourth part the event gets an empty array,
                // never null.
                keyFrame.args = parts.length > 3 ? Utility.splitByRegex(parts[3], ",") : new String[0];
                keyFrames.add(keyFrame);
                length = Math.max(length, keyFrame.frame);
            }
        }
        // Every built cinematic is updated and painted by the manager from here until
        // _deallocateClass.
        CinematicManager.register(this);
    }

    /** Finds the entities the key frames name. */
    public void link() {
        for (int i = 0; i < keyFrames.size(); i++) {
            KeyFrame keyFrame = (KeyFrame) keyFrames.get(i);
            // Looked up by name in the static entity map; an entity that is not found stays null,
            // and fire drops its events.
            keyFrame.entity = PolygonMap.entityMap == null ? null : (Entity) PolygonMap.entityMap.get(keyFrame.entityName);
            // The first key frame whose entity resolves becomes timelineTarget.
            if (timelineTarget == null) {
                timelineTarget = keyFrame.entity;
            }
        }
        // Autoplay needs the entities, so it starts here and not in the constructor.
        if (autoPlay) {
            play();
        }
    }

    public void play() {
        // Restarts from frame 0, forward at rate 1, even while already active.
        frame = 0;
        direction = 1;
        playbackRate = 1f;
        active = true;
        finished = false;
        for (int i = 0; i < keyFrames.size(); i++) {
            Entity entity = ((KeyFrame) keyFrames.get(i)).entity;
            // A GameObject attaches itself through onCinematicStartEvent; another entity gets
            // currentEntityTimeLineManager set directly, once per key frame that names it.
            if (entity instanceof GameObject) {
                ((GameObject) entity).onCinematicStartEvent(this);
            } else if (entity != null) {
                entity.currentEntityTimeLineManager = this;
            }
        }
        // The events of the first frame go out at once.
        fire(-1, 0);
    }

    /**
     * Moves the timeline by one update and sends the events passed on the way forward; a timeline
     * held or running backward sends none. Past its last frame it ends.
     */
    public void update() {
        if (!active) {
            return;
        }
        for (int i = 0; i < keyFrames.size(); i++) {
            Entity entity = ((KeyFrame) keyFrames.get(i)).entity;
            // isFirstKeyFrameOf gives each entity the hook once per update, at the cost of a scan
            // over earlier key frames.
            if (entity != null && isFirstKeyFrameOf(i)) {
                entity.updateBeforeCinematicTimeLineUpdate();
            }
        }
        float previous = frame;
        // The frame never drops below 0. With speed 1, rate 1 and direction 1 it moves from 4 to 5
        // and fires key frames at 5; with direction -1 it moves from 0.5 to 0 and fires nothing.
        frame = Math.max(0, frame + direction * timelineSpeed * playbackRate);
        // Only forward motion fires, so events passed going backward are not undone and are sent
        // again when crossed forward.
        if (frame > previous) {
            fire(previous, frame);
        }
        for (int i = 0; i < keyFrames.size(); i++) {
            Entity entity = ((KeyFrame) keyFrames.get(i)).entity;
            if (entity != null && isFirstKeyFrameOf(i)) {
                entity.updateAfterCinematicTimeLineUpdate();
            }
        }
        // Strictly greater: with speed 1 a key frame at length fires on the update that reaches
        // it, and the cinematic ends on the next update; with speed 2 from length-1 both happen on
        // the same update.
        if (frame > length) {
            end();
        }
    }

    /** True when no earlier key frame names the entity of key frame "index". */
    private boolean isFirstKeyFrameOf(int index) {
        Entity entity = ((KeyFrame) keyFrames.get(index)).entity;
        for (int j = 0; j < index; j++) {
            // Compared by identity, so two key frames naming the same entity count as one.
            if (((KeyFrame) keyFrames.get(j)).entity == entity) {
                return false;
            }
        }
        return true;
    }

    /** Sends the events of the frames after "after" up to and including "last". */
    private void fire(float after, float last) {
        for (int i = 0; i < keyFrames.size(); i++) {
            KeyFrame keyFrame = (KeyFrame) keyFrames.get(i);
            // The range excludes after and includes last, so play's -1 takes in frame 0, and a key
            // frame with a negative frame never fires.
            if (keyFrame.frame > after && keyFrame.frame <= last && keyFrame.entity != null) {
                keyFrame.entity.onCinematicEvent(keyFrame.event, keyFrame.args, this);
            }
        }
    }

    /** Jumps to the end: every event not yet sent is sent now, in order. */
    public void skip() {
        if (!active) {
            return;
        }
        // Events at or below the current frame count as already sent and are not fired again.
        fire(frame, length);
        end();
    }

    /**
     * GameObjects remove themselves, and other entities are cleared only while this cinematic
     * still drives them, so a claim made later by another cinematic survives.
     */
    private void end() {
        active = false;
        finished = true;
        for (int i = 0; i < keyFrames.size(); i++) {
            Entity entity = ((KeyFrame) keyFrames.get(i)).entity;
            if (entity instanceof GameObject) {
                ((GameObject) entity).removeFromCinematicTimeLines();
            } else if (entity != null && entity.currentEntityTimeLineManager == this) {
                entity.currentEntityTimeLineManager = null;
            }
        }
    }

    public void paintBackground(PolygonSpriteBatch batch) {
        if (active && backgroundTint > 0) {
            // The black tint covers the whole viewport in screen space, with backgroundTint as its
            // alpha.
            Bitmap.fillRectangle(batch, 0, 0, (int) GameManager.camera.gameCamera.viewportWidth, (int) GameManager.camera.gameCamera.viewportHeight, 0, 0, 0, backgroundTint);
        }
    }

    public void paintForeground(PolygonSpriteBatch batch) {
        if (active && letterboxHeight > 0) {
            int width = (int) GameManager.camera.gameCamera.viewportWidth;
            int height = (int) GameManager.camera.gameCamera.viewportHeight;
            // Two opaque black bars of letterboxHeight, one at the top and one at the bottom of
            // the viewport.
            Bitmap.fillRectangle(batch, 0, 0, width, letterboxHeight, 0, 0, 0, 255);
            Bitmap.fillRectangle(batch, 0, height - letterboxHeight, width, letterboxHeight, 0, 0, 0, 255);
        }
    }

    /**
     * Ending first releases the entities while the key frames still link them; unregistering stops
     * the manager from updating it.
     */
    public void _deallocateClass() {
        if (active) {
            end();
        }
        timelineTarget = null;
        keyFrames.clear();
        attributes = null;
        CinematicManager.unregister(this);
    }
}
