// Stand-in for Play Games' saved games: each snapshot is a file under the app's private files dir
// (files/snapshots/NAME), so saves survive restarts on this device.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SnapshotsClient {
    private final File dir;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "snapshots");
    }

    /** One device holds one copy, so there is never a conflict and the policy has nothing to pick. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        File file = new File(dir, name);
        try {
            byte[] data;
            if (file.exists()) {
                data = Files.readAllBytes(file.toPath());
            } else if (createIfNotFound) {
                // A missing save opens as empty bytes, and no file is written until
                // commitAndClose.
                data = new byte[0];
            } else {
                throw new FileNotFoundException("No snapshot named " + name);
            }
            // The task is already complete when returned, because the file is read on the caller's
            // thread.
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, data)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            Files.write(new File(dir, snapshot.getName()).toPath(), snapshot.getSnapshotContents().readFully());
            // Only the change's description is stored, in a sibling file NAME.description, and the
            // returned metadata is empty.
            if (change.getDescription() != null) {
                Files.write(new File(dir, snapshot.getName() + ".description").toPath(),
                        change.getDescription().getBytes(StandardCharsets.UTF_8));
            }
            return Tasks.forResult(new SnapshotMetadata() {
            });
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
