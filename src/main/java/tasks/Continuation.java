/*
 * Computes a new value from a completed result and may throw.
 */
package tasks;

public interface Continuation {
    Object apply(AsyncResult source) throws Exception;
}
