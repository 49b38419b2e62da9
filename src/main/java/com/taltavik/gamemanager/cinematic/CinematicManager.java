/*
 * Keeps a static list of every constructed cinematic. init starts a fresh list, constructors
 * register into it, and linkNodes resolves their entities once those exist. update and the paint
 * calls then walk the list each frame in registration order. isPlaying is true while any cinematic
 * is active, which is what the camera reports as being in a cinematic.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Holds the cinematics of the loaded map, links them to their entities once the map is built,
 * plays them each frame and paints their overlays.
 */
public class CinematicManager {
    /** Debug keys 1 to 9 replay the cinematic of that number. */
    public static final int DEBUG_KEY_FIRST = 8;

    /**
     * Made at class load, so register works even before init; init drops every cinematic of the
     * previous map.
     */
    public static ArrayList cinematics = new ArrayList();

    public static void init() {
        cinematics = new ArrayList();
    }

    public static void register(Cinematic cinematic) {
        cinematics.add(cinematic);
    }

    public static void unregister(Cinematic cinematic) {
        cinematics.remove(cinematic);
    }

    public static void linkNodes() {
        // Links in registration order, so autoplaying cinematics also start in that order.
        for (int i = 0; i < cinematics.size(); i++) {
            ((Cinematic) cinematics.get(i)).link();
        }
    }

    public static boolean isPlaying() {
        for (int i = 0; i < cinematics.size(); i++) {
            if (((Cinematic) cinematics.get(i)).active) {
                return true;
            }
        }
        return false;
    }

    public static void update() {
        for (int i = 0; i < cinematics.size(); i++) {
            ((Cinematic) cinematics.get(i)).update();
        }
    }

    public static void paintBackground(PolygonSpriteBatch batch, Point cameraPoint) {
        for (int i = 0; i < cinematics.size(); i++) {
            ((Cinematic) cinematics.get(i)).paintBackground(batch);
        }
    }

    public static void paintForeground(PolygonSpriteBatch batch, Point cameraPoint) {
        for (int i = 0; i < cinematics.size(); i++) {
            ((Cinematic) cinematics.get(i)).paintForeground(batch);
        }
    }

    /** Debug: the number keys replay a cinematic from its start. */
    public static void onKeyPressed(int keyCode) {
        // The index is keyCode minus DEBUG_KEY_FIRST, so key code 10 picks index 2, the third
        // cinematic; only the first nine can be picked.
        int index = keyCode - DEBUG_KEY_FIRST;
        if (index >= 0 && index < cinematics.size() && index < 9) {
            Cinematic cinematic = (Cinematic) cinematics.get(index);
            Debug.print("Cinematic replay: " + cinematic.name);
            // play restarts the cinematic even while it is running.
            cinematic.play();
        }
    }

    /** Debug: a tap lists each cinematic with its state and frame. */
    public static void onPointerPressed(int pointerId, int x, int y) {
        for (int i = 0; i < cinematics.size(); i++) {
            Cinematic cinematic = (Cinematic) cinematics.get(i);
            // The state is printed as playing, finished or idle, with the frame cut to a whole
            // number.
            Debug.print("Cinematic " + i + " " + cinematic.name + (cinematic.active ? " playing" : cinematic.finished ? " finished" : " idle") + " frame " + (int) cinematic.frame + "/" + cinematic.length);
        }
    }
}
