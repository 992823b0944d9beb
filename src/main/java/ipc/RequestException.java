/*
 * Checked exception carrying the message and optional cause of a failed peer request.
 */
package ipc;

/** A request to a peer service failed. */
public final class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
