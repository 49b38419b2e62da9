// Stand-in for androidx.work's WorkRequest: which worker to run, with what input, tags,
// constraints, initial delay and retry backoff.
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class WorkRequest {
    final UUID id = UUID.randomUUID();
    final Class<? extends ListenableWorker> workerClass;
    final Data input;
    final Constraints constraints;
    final Set<String> tags;
    final long initialDelayMillis;
    final BackoffPolicy backoffPolicy;
    final long backoffDelayMillis;

    WorkRequest(Builder<?, ?> b) {
        workerClass = b.workerClass;
        input = b.input;
        constraints = b.constraints;
        tags = new HashSet<>(b.tags);
        tags.add(b.workerClass.getName());
        initialDelayMillis = b.initialDelayMillis;
        backoffPolicy = b.backoffPolicy;
        backoffDelayMillis = b.backoffDelayMillis;
    }

    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        final Class<? extends ListenableWorker> workerClass;
        Data input = Data.EMPTY;
        Constraints constraints = new Constraints(null);
        final Set<String> tags = new HashSet<>();
        long initialDelayMillis;
        BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
        long backoffDelayMillis = 30_000;

        Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        abstract B self();

        abstract W buildRequest();

        public final B setInputData(Data inputData) {
            input = inputData;
            return self();
        }

        public final B setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return self();
        }

        /** As in WorkManager, the backoff delay is at least 10 seconds. */
        public final B setBackoffCriteria(BackoffPolicy policy, long delay, TimeUnit unit) {
            backoffPolicy = policy;
            // Raises the delay to at least 10 seconds but sets no upper bound, unlike WorkManager,
            // which also caps it at five hours.
            backoffDelayMillis = Math.max(10_000, unit.toMillis(delay));
            return self();
        }

        public final B setInitialDelay(long delay, TimeUnit unit) {
            initialDelayMillis = unit.toMillis(delay);
            return self();
        }

        public final B addTag(String tag) {
            tags.add(tag);
            return self();
        }

        public final W build() {
            return buildRequest();
        }
    }
}
