/*
 * Pairs a client id with its ApiClient and records the last connection failure, disconnecting the
 * client when a failure arrives.
 */
package api;

import client.ApiClient;
import playservices.ConnectionStatus;

/** One client of an {@link ApiManager}, with the last failure of its connection. */
public final class ClientHolder {
    public final int id;
    public final ApiClient client;
    /**
     * Null until the first failure; volatile, so a status written on one thread is seen by readers
     * on other threads.
     */
    public volatile ConnectionStatus failure;

    public ClientHolder(int id, ApiClient client) {
        this.id = id;
        this.client = client;
    }

    public void onConnectionFailed(ConnectionStatus status, Exception exception) {
        failure = status;
        client.disconnect();
    }
}
