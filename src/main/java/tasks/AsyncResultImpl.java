/*
 * Holds one outcome, set by the first of setResult, setException or setCanceled, and a queue of
 * listeners that fire once it exists. Completion and registration both call flushListeners, so a
 * listener added before completion fires when completion arrives and one added after fires at
 * once.
 */
package tasks;

import checks.Checks;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/** A result that completes once; later completions are ignored. */
public class AsyncResultImpl extends AsyncResult {
    public final ListenerQueue listenerQueue = new ListenerQueue();
    /**
     * Public, but written only under the lock in complete.
     */
    public boolean canceled;
    private boolean complete;
    private Object result;
    private Exception exception;

    public void setResult(Object value) {
        complete(value, null, false);
    }

    public void setException(Exception e) {
        complete(null, e, false);
    }

    public void setCanceled() {
        complete(null, null, true);
    }

    private void complete(Object value, Exception e, boolean cancel) {
        synchronized (this) {
            // Later completions return here, so setResult(1) followed by setException(e) keeps 1.
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            exception = e;
            canceled = cancel;
        }
        flushListeners();
    }

    /** Hands every queued listener the result, once it is complete. */
    public void flushListeners() {
        synchronized (this) {
            if (!complete) {
                return;
            }
        }
        // Listeners are drained outside the lock, and the queue's poll hands each listener to
        // exactly one flushing thread.
        CompletionListener listener;
        while ((listener = listenerQueue.poll()) != null) {
            listener.fire(this);
        }
    }

    @Override
    public void addSuccessListener(Executor executor, SuccessListener listener) {
        listenerQueue.enqueue(new CompletionListener(executor, listener));
        flushListeners();
    }

    @Override
    public void addFailureListener(Executor executor, FailureListener listener) {
        listenerQueue.enqueue(new CompletionListener(executor, listener));
        flushListeners();
    }

    @Override
    public synchronized Object getResult() {
        Checks.checkState("Result is not complete", complete);
        // Cancel is checked before failure; a failure is rethrown wrapped in RuntimeException.
        if (canceled) {
            throw new CancellationException();
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }
}
