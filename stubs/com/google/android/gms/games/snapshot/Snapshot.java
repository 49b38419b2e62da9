// Stand-in for Play Games' Snapshot: a named save whose contents SnapshotsClient reads and writes.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final String name;
    private final SnapshotContents contents;

    /** Made by the SnapshotsClient stand-in when it opens a save. */
    public Snapshot(String name, byte[] data) {
        this.name = name;
        this.contents = new SnapshotContents(data);
    }

    public String getName() {
        return name;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
