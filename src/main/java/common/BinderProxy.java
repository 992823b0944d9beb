/*
 * Account accessor for a binder in another process. It keeps the remote binder with a descriptor
 * and a version, and asBinder returns the remote binder.
 */
package common;

import android.os.IBinder;

/** An account accessor in another process, reached through its binder. */
public final class BinderProxy implements AccountAccessor {
    public final IBinder remote;
    public final String descriptor;
    public final int version;

    public BinderProxy(IBinder remote, String descriptor, int version) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.version = version;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
