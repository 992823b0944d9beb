/*
 * Owns a fresh AsyncResultImpl and completes it, where the first setResult or setException wins.
 */
package tasks;

/** Completes the result it holds. */
public final class ResultSink {
    public final AsyncResultImpl result = new AsyncResultImpl();

    public void setResult(Object value) {
        result.setResult(value);
    }

    public void setException(Exception e) {
        result.setException(e);
    }
}
