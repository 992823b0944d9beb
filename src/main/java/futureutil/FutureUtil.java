/*
 * Reads the results of futures that must already be complete.
 */
package futureutil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import checks.Checks;

/** Reads futures that are done. */
public final class FutureUtil {
    private FutureUtil() {
    }

    /** The value of a done future; its failure as ExecutionException; a future not done is an error. */
    public static <V> V getDone(Future<V> future) throws ExecutionException {
        // Throws IllegalStateException if the future is not done, so the get below is never
        // waiting for a result.
        Checks.checkState("Future was expected to be done: " + future, future.isDone());
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    // The interrupt is remembered and get is retried; the future is done, so the
                    // retry returns.
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                // Restores the interrupt flag, so the caller still sees the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }
}
