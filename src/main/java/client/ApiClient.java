/*
 * Declares what a remote API client offers: whether it needs sign-in, its default scopes, fetching
 * its remote service with an account accessor, and two ways to disconnect.
 */
package client;

import java.util.Set;

import common.AccountAccessor;

/** A client of a remote API service, handed in by the caller. */
public interface ApiClient {
    boolean requiresSignIn();

    void getRemoteService(AccountAccessor accessor, Set<String> scopes);

    Set<String> getDefaultScopes();

    void disconnectWithReason(String reason);

    void disconnect();
}
