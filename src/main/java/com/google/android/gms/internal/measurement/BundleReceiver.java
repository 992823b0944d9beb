/*
 * Callback that receives one result Bundle and is declared to throw RemoteException, as a
 * cross-process call may.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

/** Handed in by the caller: receives a result Bundle (null when there is none). */
public interface BundleReceiver {
    void send(Bundle result) throws RemoteException;
}
