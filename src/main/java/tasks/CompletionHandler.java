/*
 * Callback run on a canceled result by a type 0 CompletionListener.
 */
package tasks;

public interface CompletionHandler {
    void onCanceled();
}
