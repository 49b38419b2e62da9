// Stand-in for androidx.work's ListenableWorker: a unit of work that WorkManager makes, starts and
// may stop, and its Result (success, failure or retry).
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public abstract class ListenableWorker {
    private final WorkerParameters params;
    private volatile boolean stopped;

    public ListenableWorker(Context context, WorkerParameters workerParams) {
        // The context argument is dropped here, whereas WorkManager's ListenableWorker keeps it
        // for getApplicationContext.
        params = workerParams;
    }

    public final UUID getId() {
        return params.id;
    }

    public final Data getInputData() {
        return params.inputData;
    }

    public final boolean isStopped() {
        return stopped;
    }

    /** Called once when the work is cancelled while running. */
    public void onStopped() {
    }

    final void stop() {
        stopped = true;
        onStopped();
    }

    public abstract ListenableFuture<Result> startWork();

    public abstract static class Result {
        final Data outputData;

        Result(Data outputData) {
            this.outputData = outputData;
        }

        public static Result success() {
            return new Success(Data.EMPTY);
        }

        public static Result success(Data outputData) {
            return new Success(outputData);
        }

        public static Result failure() {
            return new Failure(Data.EMPTY);
        }

        public static Result failure(Data outputData) {
            return new Failure(outputData);
        }

        public static Result retry() {
            return new Retry();
        }

        static final class Success extends Result {
            Success(Data outputData) {
                super(outputData);
            }
        }

        static final class Failure extends Result {
            Failure(Data outputData) {
                super(outputData);
            }
        }

        static final class Retry extends Result {
            Retry() {
                super(Data.EMPTY);
            }
        }
    }
}
