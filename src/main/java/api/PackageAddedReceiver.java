package api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.internal.auth.m_2;

/** Dismisses the updating dialog when a package is added. */
public final class PackageAddedReceiver extends BroadcastReceiver {
    public Context context;
    private final m_2 dismisser;

    public PackageAddedReceiver(m_2 dismisser) {
        this.dismisser = dismisser;
    }

    @Override
    public void onReceive(Context received, Intent intent) {
        dismisser.v();
        synchronized (this) {
            if (context != null) {
                context.unregisterReceiver(this);
            }
            context = null;
        }
    }
}
