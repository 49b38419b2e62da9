// Stand-in for androidx.work's Operation: the result of a WorkManager call.
package androidx.work;

import com.google.common.util.concurrent.ListenableFuture;

public interface Operation {
    ListenableFuture<State.SUCCESS> getResult();

    abstract class State {
        State() {
        }

        public static final class SUCCESS extends State {
            SUCCESS() {
            }
        }
    }
}
