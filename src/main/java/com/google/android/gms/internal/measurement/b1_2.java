package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

/** Handed in by the caller: receives a result Bundle (null when there is none). */
public interface b1_2 {
    void g0(Bundle result) throws RemoteException;
}
