/*
 * Wraps any Throwable as an unchecked exception, keeping it as the cause.
 */
package tasks;

/** Thrown by a continuation to fail its result with the cause. */
public final class ContinuationException extends RuntimeException {
    public ContinuationException(Throwable cause) {
        super(cause);
    }
}
