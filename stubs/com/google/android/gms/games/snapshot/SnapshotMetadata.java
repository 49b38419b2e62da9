// Stand-in for Play Games' SnapshotMetadata: what a commit returns.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
}
