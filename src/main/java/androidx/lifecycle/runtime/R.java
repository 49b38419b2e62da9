package androidx.lifecycle.runtime;

public final class R {
    private R() {
    }

    public static final class id {
        public static int a = 2131362357;

        private id() {
        }
    }
}
