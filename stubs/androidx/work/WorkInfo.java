// Stand-in for androidx.work's WorkInfo: a snapshot of one work request's state and output.
package androidx.work;

import java.util.UUID;

public final class WorkInfo {
    private final UUID id;
    private final State state;
    private final Data outputData;

    WorkInfo(UUID id, State state, Data outputData) {
        this.id = id;
        this.state = state;
        this.outputData = outputData;
    }

    public UUID getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public Data getOutputData() {
        return outputData;
    }

    /** Workers here report no progress while running, so this is empty, as WorkManager's is then. */
    public Data getProgress() {
        return Data.EMPTY;
    }

    public enum State {
        ENQUEUED,
        RUNNING,
        SUCCEEDED,
        FAILED,
        CANCELLED;

        boolean isFinished() {
            return this == SUCCEEDED || this == FAILED || this == CANCELLED;
        }
    }
}
