/*
 * Keeps timed purchases in a static map from "itemId|slot" to a Build. The map is read from one
 * storage string on first use and written back in full after every change. startBuild either
 * delivers a purchase with no build time at once or records when it ends. refresh delivers every
 * build whose time has passed and is meant to be called again and again, while finishBuild
 * delivers one early. Delivery needs InformationCenter's items to be loaded, so builds wait in
 * storage until then. Because builds are keyed by item and slot, a second build on the same slot
 * replaces the first.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Purchases that take time to arrive. A build keeps its item, slot, payment type, message type and
 * the time it ends; it is kept in storage, so it goes on while the game is closed, and it is
 * delivered (InformationCenter.completePurchase) by refresh once its time is up, or at once by
 * finishBuild. The builds are read from storage on first use after init or reset, and marked
 * again on their items as purchases being built.
 */
public class ItemBuilder {
    public static final String STORAGE_KEY = "ItemBuilder_builds";

    /**
     * null means the builds have not been read yet; getBuilds reads them before any use.
     */
    public static DictionaryKeyValue builds;

    public static class Build {
        public String itemId;
        public int slot;
        /**
         * The purchase's payment type, handed back unchanged to completePurchase.
         */
        public int method;
        public int messageType;
        /**
         * An absolute time in milliseconds from PlatformService.getCurrentTimeMillis, not a
         * duration.
         */
        public long endTime;

        public String key() {
            return itemId + "|" + slot;
        }
    }

    public static void init() {
        // Forces a fresh read, which also marks the builds on their items when InformationCenter
        // already has them.
        builds = null;
        getBuilds();
    }

    /**
     * Drops the builds held in memory; the next use reads them from storage again.
     */
    public static void reset() {
        builds = null;
    }

    public static DictionaryKeyValue getBuilds() {
        if (builds == null) {
            builds = new DictionaryKeyValue();
            // Records are separated by ";" and fields by "|", as in "smg4|1|1|0|5000". An empty
            // storage value splits into a single empty record, which is skipped.
            String[] saved = Storage.getString(STORAGE_KEY, "").split(";");
            for (int i = 0; i < saved.length; i++) {
                String[] parts = saved[i].split("\\|");
                // A record without exactly five fields is dropped; a field that is not a number
                // makes the parse throw.
                if (parts.length == 5) {
                    Build build = new Build();
                    build.itemId = parts[0];
                    build.slot = Integer.parseInt(parts[1]);
                    build.method = Integer.parseInt(parts[2]);
                    build.messageType = Integer.parseInt(parts[3]);
                    build.endTime = Long.parseLong(parts[4]);
                    builds.put(build.key(), build);
                    restoreRecord(build);
                }
            }
        }
        return builds;
    }

    /**
     * A build read back from storage is marked again on its item as a purchase being built.
     */
    public static void restoreRecord(Build build) {
        // While the shop's items are not loaded, the build is not marked on its item, but it stays
        // in the map.
        if (InformationCenter.informationById != null && InformationCenter.exists(build.itemId)) {
            ArrayList records = InformationCenter.getInformation(build.itemId).getPurchaseRecords();
            // This avoids a duplicate record when builds are read again after reset.
            if (!records.contains(build.key())) {
                records.add(build.key());
            }
        }
    }

    public static void save() {
        StringBuilder saved = new StringBuilder();
        Iterator keys = getBuilds().keyIterator();
        while (keys.hasNext()) {
            Build build = (Build) builds.get(keys.next());
            // Writes the format getBuilds reads, so an item id must not contain ';' or '|' to be
            // read back.
            saved.append(saved.length() == 0 ? "" : ";").append(build.itemId).append('|').append(build.slot).append('|')
                    .append(build.method).append('|').append(build.messageType).append('|').append(build.endTime);
        }
        Storage.putString(STORAGE_KEY, saved.toString());
    }

    /**
     * Starts building a purchase; one with no build time is delivered at once.
     */
    public static void startBuild(String itemId, int slot, int method, long buildTime, int messageType) {
        // A zero or negative build time never reaches storage, so such a purchase never shows as
        // being built.
        if (buildTime <= 0) {
            InformationCenter.completePurchase(itemId, slot, method, messageType);
            return;
        }
        Build build = new Build();
        build.itemId = itemId;
        build.slot = slot;
        build.method = method;
        build.messageType = messageType;
        // e.g. a 30000 ms build started at time 1000 ends at 31000.
        build.endTime = PlatformService.getCurrentTimeMillis() + buildTime;
        getBuilds().put(build.key(), build);
        save();
    }

    /**
     * Milliseconds until the build of the item's slot ends; 0 when it isn't being built.
     */
    public static long getRemainingTime(String itemId, int slot) {
        Build build = (Build) getBuilds().get(itemId + "|" + slot);
        if (build == null) {
            return 0;
        }
        // Clamped so an overdue build reads 0 rather than a negative time.
        return Math.max(0, build.endTime - PlatformService.getCurrentTimeMillis());
    }

    public static void finishBuild(String itemId, int slot) {
        Build build = (Build) getBuilds().get(itemId + "|" + slot);
        if (build != null) {
            complete(build);
        }
    }

    /**
     * Delivers every build whose time is up. Nothing is delivered before the shop has loaded its
     * items.
     */
    public static void refresh() {
        if (InformationCenter.informationById == null) {
            return;
        }
        // Due builds are collected first and delivered after the loop, because complete removes
        // them from the map being iterated.
        ArrayList due = new ArrayList();
        long now = PlatformService.getCurrentTimeMillis();
        Iterator keys = getBuilds().keyIterator();
        while (keys.hasNext()) {
            Build build = (Build) builds.get(keys.next());
            if (build.endTime <= now) {
                due.add(build);
            }
        }
        for (int i = 0; i < due.size(); i++) {
            complete((Build) due.get(i));
        }
    }

    public static void complete(Build build) {
        if (InformationCenter.informationById == null) {
            return;
        }
        // The build is removed and saved before delivery, so it is already gone from storage when
        // completePurchase runs.
        getBuilds().remove(build.key());
        save();
        // A build for an item no longer in the shop is dropped without being delivered.
        if (InformationCenter.exists(build.itemId)) {
            InformationCenter.completePurchase(build.itemId, build.slot, build.method, build.messageType);
        }
    }
}
