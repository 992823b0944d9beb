/*
 * Wraps a binder as a Messenger only after checking that the binder's interface descriptor is the
 * platform messenger's. A failed check throws RemoteException from the constructor.
 */
package com.google.android.gms.internal.measurement;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** A peer's messenger binder, to which a Message can be sent. */
public final class BinderMessenger {
    private final Messenger messenger;

    public BinderMessenger(IBinder binder) throws RemoteException {
        // A dead binder throws here too.
        if (!"android.os.IMessenger".equals(binder.getInterfaceDescriptor())) {
            throw new RemoteException("Not a messenger binder");
        }
        messenger = new Messenger(binder);
    }

    /**
     * A RemoteException from the platform send passes through to the caller.
     */
    public void send(Message message) throws RemoteException {
        messenger.send(message);
    }
}
