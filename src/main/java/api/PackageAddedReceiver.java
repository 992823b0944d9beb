/*
 * When a package-added broadcast arrives, dismisses the dialog and then unregisters itself from
 * the context stored in context.
 */
package api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.internal.auth.DialogDismisser;

/** Dismisses the updating dialog when a package is added. */
public final class PackageAddedReceiver extends BroadcastReceiver {
    /**
     * Null means there is nothing to unregister; it is reset to null after unregistering.
     */
    public Context context;
    private final DialogDismisser dismisser;

    public PackageAddedReceiver(DialogDismisser dismisser) {
        this.dismisser = dismisser;
    }

    @Override
    public void onReceive(Context received, Intent intent) {
        dismisser.dismiss();
        // The check, the unregister and the reset happen as one step under the receiver's lock, so
        // a second broadcast finds null and does not unregister again.
        synchronized (this) {
            if (context != null) {
                context.unregisterReceiver(this);
            }
            context = null;
        }
    }
}
