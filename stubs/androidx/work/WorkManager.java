// Stand-in for androidx.work's WorkManager: keeps the enqueued work requests of this process and
// really runs them on background threads, after their initial delay and once their network
// constraint holds, retrying with their backoff; unique work names follow REPLACE and KEEP.
// Work does not outlive the process.
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class WorkManager {
    private static final long MAX_BACKOFF_MILLIS = TimeUnit.HOURS.toMillis(5);
    private static final long NETWORK_RECHECK_MILLIS = 1000;
    private static WorkManager instance;

    private final Context context;
    private final Map<UUID, Job> jobs = new LinkedHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(threads("WorkManager-timer"));
    private final ExecutorService workers = Executors.newFixedThreadPool(4, threads("WorkManager-worker"));
    /**
     * Every call in this stub returns this already completed operation, whereas WorkManager's
     * Operation completes only once the change has been processed in the background.
     */
    private final Operation done = () -> Futures.immediateFuture(new Operation.State.SUCCESS());

    /** One enqueued work request and where it stands. */
    private static final class Job {
        final WorkRequest request;
        final String uniqueName;
        WorkInfo.State state = WorkInfo.State.ENQUEUED;
        Data output = Data.EMPTY;
        int runAttemptCount;
        Future<?> pending;
        ListenableWorker worker;

        Job(WorkRequest request, String uniqueName) {
            this.request = request;
            this.uniqueName = uniqueName;
        }
    }

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new WorkManager(app != null ? app : context);
        }
        return instance;
    }

    public Operation enqueue(WorkRequest request) {
        synchronized (this) {
            add(new Job(request, null));
        }
        return done;
    }

    public Operation enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        synchronized (this) {
            List<Job> existing = unfinished(uniqueWorkName);
            if (policy == ExistingWorkPolicy.KEEP && !existing.isEmpty()) return done;
            for (Job job : existing) cancel(job);
            add(new Job(request, uniqueWorkName));
        }
        return done;
    }

    public synchronized Operation cancelUniqueWork(String uniqueWorkName) {
        for (Job job : unfinished(uniqueWorkName)) cancel(job);
        return done;
    }

    public synchronized Operation cancelWorkById(UUID id) {
        Job job = jobs.get(id);
        if (job != null) cancel(job);
        return done;
    }

    public synchronized ListenableFuture<List<WorkInfo>> getWorkInfosByTag(String tag) {
        List<WorkInfo> infos = new ArrayList<>();
        for (Job job : jobs.values()) {
            if (job.request.tags.contains(tag)) infos.add(new WorkInfo(job.request.id, job.state, job.output));
        }
        return Futures.immediateFuture(infos);
    }

    /** Forgets finished (succeeded, failed or cancelled) work. */
    public synchronized Operation pruneWork() {
        for (Iterator<Job> it = jobs.values().iterator(); it.hasNext(); ) {
            if (it.next().state.isFinished()) it.remove();
        }
        return done;
    }

    private List<Job> unfinished(String uniqueWorkName) {
        List<Job> found = new ArrayList<>();
        for (Job job : jobs.values()) {
            if (uniqueWorkName.equals(job.uniqueName) && !job.state.isFinished()) found.add(job);
        }
        return found;
    }

    private void add(Job job) {
        jobs.put(job.request.id, job);
        schedule(job, job.request.initialDelayMillis);
    }

    private void cancel(Job job) {
        if (job.state.isFinished()) return;
        job.state = WorkInfo.State.CANCELLED;
        if (job.pending != null) job.pending.cancel(false);
        if (job.worker != null) job.worker.stop();
    }

    private void schedule(Job job, long delayMillis) {
        job.pending = timer.schedule(() -> workers.execute(() -> run(job)), delayMillis, TimeUnit.MILLISECONDS);
    }

    private void run(Job job) {
        ListenableWorker worker;
        synchronized (this) {
            if (job.state != WorkInfo.State.ENQUEUED) return;
            if (job.request.constraints.requiredNetworkType == NetworkType.CONNECTED && !connected()) {
                // The stub polls the network every second while the work waits; WorkManager itself
                // is woken by connectivity changes instead.
                schedule(job, NETWORK_RECHECK_MILLIS);
                return;
            }
            try {
                worker = job.request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(job.request.id, job.request.input));
            } catch (ReflectiveOperationException | RuntimeException e) {
                job.state = WorkInfo.State.FAILED;
                return;
            }
            job.worker = worker;
            job.state = WorkInfo.State.RUNNING;
        }
        ListenableWorker.Result result;
        try {
            result = worker.startWork().get();
        } catch (Exception e) {
            result = ListenableWorker.Result.failure();
        }
        synchronized (this) {
            job.worker = null;
            if (job.state != WorkInfo.State.RUNNING) return;
            if (result instanceof ListenableWorker.Result.Retry) {
                job.runAttemptCount++;
                job.state = WorkInfo.State.ENQUEUED;
                schedule(job, backoffMillis(job));
            } else {
                job.output = result.outputData;
                job.state = result instanceof ListenableWorker.Result.Success ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
            }
        }
    }

    private static long backoffMillis(Job job) {
        long base = job.request.backoffDelayMillis;
        long delay = job.request.backoffPolicy == BackoffPolicy.LINEAR
                ? base * job.runAttemptCount
                : base << Math.min(job.runAttemptCount - 1, 20);
        return Math.min(delay, MAX_BACKOFF_MILLIS);
    }

    @SuppressWarnings("deprecation")
    private boolean connected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    private static ThreadFactory threads(String name) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
