/*
 * Tracks one client's sign-in through volatile fields for the connected flag, account accessor and
 * scopes, which other threads set, and passes failures on to the manager's client holder.
 */
package signin;

import java.util.Set;

import api.ApiKey;
import api.ApiManager;
import api.ClientHolder;
import client.ApiClient;
import common.AccountAccessor;
import playservices.ConnectionStatus;

/** Sign-in progress of one client: connected (signedIn) and the account it was given. */
public final class ClientSignInState {
    public final ApiManager manager;
    public final ApiKey apiKey;
    public final ApiClient client;
    public volatile boolean signedIn;
    public volatile AccountAccessor accountAccessor;
    public volatile Set<String> scopes;

    public ClientSignInState(ApiManager manager, ApiKey apiKey, ApiClient client) {
        this.manager = manager;
        this.apiKey = apiKey;
        this.client = client;
    }

    public void onSignInFailed(ConnectionStatus status) {
        ClientHolder holder = manager.clients.get(apiKey);
        // A key with no holder in manager.clients drops the failure; otherwise the holder gets the
        // status with null as its second argument.
        if (holder != null) {
            holder.onConnectionFailed(status, null);
        }
    }
}
