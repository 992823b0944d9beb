/*
 * Immutable result of resolving a sign-in account: its connection status and the binder of the
 * account accessor.
 */
package common;

import android.os.IBinder;

import playservices.ConnectionStatus;

/** The resolved account of a sign-in: its status and the binder of its accessor. */
public final class ResolveAccountResponse {
    public final ConnectionStatus status;
    public final IBinder accessorBinder;

    public ResolveAccountResponse(ConnectionStatus status, IBinder accessorBinder) {
        this.status = status;
        this.accessorBinder = accessorBinder;
    }
}
