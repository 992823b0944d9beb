/*
 * Callback that receives a result once it has completed, whatever the outcome.
 */
package tasks;

public interface CompleteListener {
    void onComplete(AsyncResult result);
}
