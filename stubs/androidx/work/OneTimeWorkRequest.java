// Stand-in for androidx.work's OneTimeWorkRequest: work that runs once (retrying if it asks to).
package androidx.work;

public final class OneTimeWorkRequest extends WorkRequest {
    OneTimeWorkRequest(Builder b) {
        super(b);
    }

    public static final class Builder extends WorkRequest.Builder<Builder, OneTimeWorkRequest> {
        public Builder(Class<? extends ListenableWorker> workerClass) {
            super(workerClass);
        }

        @Override
        Builder self() {
            return this;
        }

        @Override
        OneTimeWorkRequest buildRequest() {
            return new OneTimeWorkRequest(this);
        }
    }
}
