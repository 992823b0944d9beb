// Stands in for the sign-in and broker services behind an ApiClient.
package client;

import java.util.Set;

import common.AccountAccessor;

public final class StandInApiClient implements ApiClient {
    public boolean needsSignIn;
    public boolean denied;
    public Set<String> defaultScopes;
    public AccountAccessor accessor;
    public Set<String> scopes;
    public boolean disconnected;
    public String reason;

    public boolean requiresSignIn() {
        return needsSignIn;
    }

    public void getRemoteService(AccountAccessor accessor, Set<String> scopes) {
        if (denied) {
            throw new SecurityException("denied");
        }
        this.accessor = accessor;
        this.scopes = scopes;
    }

    public Set<String> getDefaultScopes() {
        return defaultScopes;
    }

    public void disconnectWithReason(String reason) {
        this.reason = reason;
        disconnect();
    }

    public void disconnect() {
        disconnected = true;
    }
}
