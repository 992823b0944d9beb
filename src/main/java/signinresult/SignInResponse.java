/*
 * Immutable pair of the connection status and the account resolution response that the sign-in
 * service returned.
 */
package signinresult;

import common.ResolveAccountResponse;
import playservices.ConnectionStatus;

/** The sign-in service's answer. */
public final class SignInResponse {
    public final ConnectionStatus status;
    public final ResolveAccountResponse accountResponse;

    public SignInResponse(ConnectionStatus status, ResolveAccountResponse accountResponse) {
        this.status = status;
        this.accountResponse = accountResponse;
    }
}
