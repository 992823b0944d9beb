/*
 * Holds what a sign-in needs: the state that receives the outcome, the requested scopes, and the
 * ApiClient that performs the sign-in. All three are fixed at construction.
 */
package api;

import java.util.Set;

import client.ApiClient;
import signin.ClientSignInState;

/** Signs a client in through {@link #signInClient} and hands the result to its state. */
public final class SignInCoordinator {
    public final ClientSignInState signInState;
    public final Set<String> scopes;
    public final ApiClient signInClient;

    public SignInCoordinator(ClientSignInState signInState, Set<String> scopes, ApiClient signInClient) {
        this.signInState = signInState;
        this.scopes = scopes;
        this.signInClient = signInClient;
    }
}
