/*
 * Keeps a static, app-wide stack of the views from which levels were started, each with its level
 * number. Pushes add to the end and pop takes from the end, returning only the view id.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * The views a level was started from, newest last, each with the level it started; gameplay and
 * the pause screen clear it when the player leaves for a fresh view.
 */
public class StackOfViewsEntered {
    public static ArrayList entries = new ArrayList();

    public static void pushView(int viewId, int level) {
        // Each entry is an int pair: index 0 holds the view id and index 1 the level.
        entries.add(new int[]{viewId, level});
    }

    /**
     * Removes the newest entry and returns its view id, or -1 when the stack is empty.
     */
    public static int pop() {
        if (entries.size() == 0) {
            return -1;
        }
        int[] top = (int[]) entries.get(entries.size() - 1);
        // The level half of the entry is dropped, and only the view id goes back to the caller.
        entries.removeAt(entries.size() - 1);
        return top[0];
    }

    public static void clear() {
        entries.clear();
    }
}
