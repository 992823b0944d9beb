/*
 * Result contract: listeners register with an executor, and getResult and getException read the
 * completed outcome.
 */
package tasks;

import java.util.concurrent.Executor;

/** The outcome of an asynchronous job: a value, a failure or a cancel. */
public abstract class AsyncResult {
    public abstract void addSuccessListener(Executor executor, SuccessListener listener);

    public abstract void addFailureListener(Executor executor, FailureListener listener);

    public abstract Object getResult();

    public abstract Exception getException();
}
