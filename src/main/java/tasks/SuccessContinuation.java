/*
 * Maps a successful value to a further result and may throw.
 */
package tasks;

public interface SuccessContinuation {
    AsyncResultImpl then(Object value) throws Exception;
}
