/*
 * A plain holder with public mutable fields. The constructor leaves maxSessions at 1, so a message
 * allowing more sessions must have it set afterwards. toString gives one log line such as
 * "RemoteMessage{Hi, view 3, shown 1/2}".
 */
package com.taltavik.riextensions;

import org.json.JSONArray;

/**
 * A message the server sent through remote data, to be shown in a game view: title, body, the
 * dialog buttons, the view that shows it, how often it was shown already and in how many sessions
 * it may be shown (once unless the message says otherwise).
 */
public class RemoteMessage {
    public String title;
    public String body;
    public JSONArray buttons;
    public int shownCount;
    public int viewId;
    public int maxSessions = 1;

    /**
     * Nothing here compares shownCount with maxSessions. The holder only carries the numbers.
     */
    public RemoteMessage(String title, String body, JSONArray buttons, int shownCount, int viewId) {
        this.title = title;
        this.body = body;
        this.buttons = buttons;
        this.shownCount = shownCount;
        this.viewId = viewId;
    }

    @Override
    public String toString() {
        return "RemoteMessage{" + title + ", view " + viewId + ", shown " + shownCount + "/" + maxSessions + "}";
    }
}
