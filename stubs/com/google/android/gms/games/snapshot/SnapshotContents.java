// Stand-in for Play Games' SnapshotContents: the bytes of an open save.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    public synchronized byte[] readFully() throws IOException {
        return data.clone();
    }

    public synchronized boolean writeBytes(byte[] content) {
        data = content.clone();
        // This always reports success.
        return true;
    }
}
