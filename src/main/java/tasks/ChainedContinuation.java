/*
 * Holds a Continuation and forwards a source's success, failure or cancel into its own result,
 * which the first of these completes.
 */
package tasks;

/** A continuation and the result it completes (branches 19 and 20). */
public final class ChainedContinuation implements SuccessListener, FailureListener, CompletionHandler {
    public final Continuation continuation;
    public final AsyncResultImpl result = new AsyncResultImpl();

    public ChainedContinuation(Continuation continuation) {
        this.continuation = continuation;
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
