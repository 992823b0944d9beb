/*
 * Immutable status; the one-argument constructor leaves resolution null. toString shows both, e.g.
 * code 2 with no resolution prints ConnectionStatus{errorCode=2, resolution=null}.
 */
package playservices;

import android.app.PendingIntent;

/** The result of connecting a client: 0 = success, else an error code and maybe a resolution. */
public final class ConnectionStatus {
    public final int errorCode;
    public final PendingIntent resolution;

    public ConnectionStatus(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionStatus(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    @Override
    public String toString() {
        return "ConnectionStatus{errorCode=" + errorCode + ", resolution=" + resolution + "}";
    }
}
