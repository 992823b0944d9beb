/*
 * Wraps the throwable of a failed future; only code in its package can create one.
 */
package futureimpl;

/** The state of a future that failed. */
public final class FailedState {
    public final Throwable cause;

    FailedState(Throwable cause) {
        this.cause = cause;
    }
}
