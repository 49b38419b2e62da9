// Stand-in for androidx.work's WorkerParameters: what the WorkManager stand-in gives a worker it makes.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    final UUID id;
    final Data inputData;

    WorkerParameters(UUID id, Data inputData) {
        this.id = id;
        this.inputData = inputData;
    }
}
