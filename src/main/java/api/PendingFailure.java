/*
 * Pairs a failure status with the id of its client, so the failure can later be routed through
 * ApiManager.onResolutionFailed.
 */
package api;

import playservices.ConnectionStatus;

/** A connection failure of one client that waits to be resolved. */
public final class PendingFailure {
    public final ConnectionStatus status;
    public final int clientId;

    public PendingFailure(ConnectionStatus status, int clientId) {
        this.status = status;
        this.clientId = clientId;
    }
}
