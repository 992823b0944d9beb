/*
 * Keeps API clients in a concurrent map by key, and sends a failed resolution to the client whose
 * id matches.
 */
package api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import playservices.ConnectionStatus;

/** Holds the connected API clients by key. */
public final class ApiManager {
    public final Map<ApiKey, ClientHolder> clients = new ConcurrentHashMap<>();

    /**
     * Scans the holders in map order and reports to the first one whose id matches. An unknown id
     * is ignored, and if ids repeat, whichever holder comes first gets the failure.
     */
    public void onResolutionFailed(ConnectionStatus status, int clientId) {
        for (ClientHolder holder : clients.values()) {
            if (holder.id == clientId) {
                holder.onConnectionFailed(status, null);
                return;
            }
        }
    }
}
