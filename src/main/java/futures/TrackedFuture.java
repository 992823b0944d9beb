/*
 * A Future that also accepts listeners, each run on its given executor once the future completes.
 */
package futures;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/** A Future that runs listeners when it completes. */
public interface TrackedFuture<V> extends Future<V> {
    void addListener(Runnable listener, Executor executor);
}
