// Stand-in for androidx.work's Worker: its doWork runs on the WorkManager stand-in's background thread.
package androidx.work;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    /** Called by WorkManager on one of its background threads. */
    @Override
    public final ListenableFuture<Result> startWork() {
        // doWork runs on the caller's thread, not a background executor.
        return Futures.immediateFuture(doWork());
    }
}
