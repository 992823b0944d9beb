/*
 * Exposes the worker that delayed tasks use, plus a readiness check.
 */
package measurement;

/** Gives the worker that delayed tasks run on. */
public interface SchedulerProvider {
    void ensureReady();

    Worker getScheduler();
}
