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
 * "frame:entity:event:arg1,arg2;...".
 */
public class Cinematic {
    public String name;
    public DictionaryKeyValue attributes;
    public ArrayList keyFrames;
    public boolean autoPlay;
    public boolean playing;
    public boolean finished;
    public int frame;
    public int length;
    /** Alpha (0-255) of the tint painted over the background while playing. */
    public int backgroundTint;
    /** Height of the letterbox bars painted while playing. */
    public int letterboxHeight;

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
        this.autoPlay = Boolean.parseBoolean((String) attributes.getOrDefault("autoPlay", "false"));
        this.backgroundTint = Integer.parseInt((String) attributes.getOrDefault("backgroundTint", "0"));
        this.letterboxHeight = Integer.parseInt((String) attributes.getOrDefault("letterbox", "0"));
        String events = (String) attributes.get("events");
        if (events != null) {
            String[] entries = Utility.splitByRegex(events, ";");
            for (int i = 0; i < entries.length; i++) {
                String[] parts = entries[i].trim().split(":", 4);
                if (parts.length < 3) {
                    continue;
                }
                KeyFrame keyFrame = new KeyFrame();
                keyFrame.frame = Integer.parseInt(parts[0].trim());
                keyFrame.entityName = parts[1].trim();
                keyFrame.event = parts[2].trim();
                keyFrame.args = parts.length > 3 ? Utility.splitByRegex(parts[3], ",") : new String[0];
                keyFrames.add(keyFrame);
                length = Math.max(length, keyFrame.frame);
            }
        }
        CinematicManager.register(this);
    }

    /** Finds the entities the key frames name. */
    public void link() {
        for (int i = 0; i < keyFrames.size(); i++) {
            KeyFrame keyFrame = (KeyFrame) keyFrames.get(i);
            keyFrame.entity = PolygonMap.entityMap == null ? null : (Entity) PolygonMap.entityMap.get(keyFrame.entityName);
        }
        if (autoPlay) {
            play();
        }
    }

    public void play() {
        frame = 0;
        playing = true;
        finished = false;
        for (int i = 0; i < keyFrames.size(); i++) {
            Entity entity = ((KeyFrame) keyFrames.get(i)).entity;
            if (entity instanceof GameObject) {
                ((GameObject) entity).isCinematicPlaying = true;
                ((GameObject) entity).onCinematicStartEvent(this);
            }
        }
    }

    /** Advances one frame and sends the events due in it. */
    public void update() {
        if (!playing) {
            return;
        }
        fire(frame, frame);
        frame++;
        if (frame > length) {
            end();
        }
    }

    /** Sends the events of the frames from first to last. */
    private void fire(int first, int last) {
        for (int i = 0; i < keyFrames.size(); i++) {
            KeyFrame keyFrame = (KeyFrame) keyFrames.get(i);
            if (keyFrame.frame >= first && keyFrame.frame <= last && keyFrame.entity != null) {
                keyFrame.entity.onCinematicEvent(keyFrame.event, keyFrame.args, this);
            }
        }
    }

    /** Jumps to the end: every event not yet sent is sent now, in order. */
    public void skip() {
        if (!playing) {
            return;
        }
        fire(frame, length);
        end();
    }

    private void end() {
        playing = false;
        finished = true;
        for (int i = 0; i < keyFrames.size(); i++) {
            Entity entity = ((KeyFrame) keyFrames.get(i)).entity;
            if (entity instanceof GameObject) {
                ((GameObject) entity).isCinematicPlaying = false;
            }
        }
    }

    public void paintBackground(PolygonSpriteBatch batch) {
        if (playing && backgroundTint > 0) {
            Bitmap.fillRectangle(batch, 0, 0, (int) GameManager.camera.gameCamera.viewportWidth, (int) GameManager.camera.gameCamera.viewportHeight, 0, 0, 0, backgroundTint);
        }
    }

    public void paintForeground(PolygonSpriteBatch batch) {
        if (playing && letterboxHeight > 0) {
            int width = (int) GameManager.camera.gameCamera.viewportWidth;
            int height = (int) GameManager.camera.gameCamera.viewportHeight;
            Bitmap.fillRectangle(batch, 0, 0, width, letterboxHeight, 0, 0, 0, 255);
            Bitmap.fillRectangle(batch, 0, height - letterboxHeight, width, letterboxHeight, 0, 0, 0, 255);
        }
    }

    public void _deallocateClass() {
        playing = false;
        keyFrames.clear();
        attributes = null;
        CinematicManager.unregister(this);
    }
}
