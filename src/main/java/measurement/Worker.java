/*
 * Runs posted work in order on one executor thread, which it records for checkOnWorkerThread.
 */
package measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The one background thread that the measurement work runs on. */
public final class Worker {
    private volatile Thread thread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        // Volatile so other threads see it; until the first post creates the thread the field is
        // null and every check throws.
        thread = new Thread(runnable, "Measurement Worker");
        return thread;
    });

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }

    public void checkOnWorkerThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
