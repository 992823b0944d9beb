/*
 * Attaches itself to its own Binder under the account accessor descriptor, and asBinder returns
 * the same object, so the binder and the interface are one instance.
 */
package common;

import android.os.Binder;
import android.os.IBinder;

/** An in-process account accessor: its binder answers queryLocalInterface with itself. */
public class AccountAccessorStub extends Binder implements AccountAccessor {
    public AccountAccessorStub() {
        attachInterface(this, "com.google.android.gms.common.internal.IAccountAccessor");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
