/*
 * Wraps one listener of a result with the executor it runs on and a type that picks its branch.
 * fire, called as the result's listener queue drains, decides from the outcome whether that branch
 * applies; success continuations also carry their own AsyncResultImpl, which a failure or cancel
 * completes directly.
 */
package tasks;

import app.dispatch.MultiTaskRunnable;

import java.util.concurrent.Executor;

/**
 * A listener queued on a result; type is the MultiTaskRunnable branch it runs (21 complete,
 * 22 failure, 23 success, 24 success continuation), 0 for a cancel handler.
 */
public final class CompletionListener implements SuccessListener, FailureListener, CompletionHandler {
    private final Executor executor;
    private final int type;
    public final Object target;
    public final Object listener;
    /** The result that a success continuation (type 24) completes. */
    public final AsyncResultImpl result;

    private CompletionListener(Executor executor, int type, Object target, Object listener) {
        this.executor = executor;
        this.type = type;
        // Without a separate target the listener is its own target, as for every type but success
        // continuations.
        this.target = target == null ? this : target;
        this.listener = listener;
        // Only type 24 owns a result for the three callbacks below to complete.
        this.result = type == 24 ? new AsyncResultImpl() : null;
    }

    public CompletionListener(Executor executor, CompleteListener listener) {
        this(executor, 21, null, listener);
    }

    public CompletionListener(Executor executor, FailureListener listener) {
        this(executor, 22, null, listener);
    }

    public CompletionListener(Executor executor, SuccessListener listener) {
        this(executor, 23, null, listener);
    }

    public CompletionListener(Executor executor, SuccessContinuation continuation) {
        this(executor, 24, continuation, null);
    }

    public CompletionListener(Executor executor, CompletionHandler handler) {
        this(executor, 0, null, handler);
    }

    /** Runs this listener's branch on its executor if the completed source is of its kind. */
    void fire(AsyncResultImpl source) {
        final boolean failed = source.getException() != null;
        if (type == 0) {
            if (source.canceled) {
                // A cancel handler runs only for a canceled source, on its executor.
                executor.execute(((CompletionHandler) listener)::onCanceled);
            }
        } else if (type == 24 && failed) {
            onFailure(source.getException());
        } else if (type == 24 && source.canceled) {
            onCanceled();
        } else if (type == 21 || (type == 22 ? failed : !failed && !source.canceled)) {
            executor.execute(new MultiTaskRunnable(source, type, this));
        }
    }

    @Override
    public void onSuccess(Object value) {
        result.setResult(value);
    }

    @Override
    public void onFailure(Exception e) {
        result.setException(e);
    }

    @Override
    public void onCanceled() {
        result.setCanceled();
    }
}
