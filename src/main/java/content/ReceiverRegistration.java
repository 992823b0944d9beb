/*
 * Registers a broadcast receiver on the given context with the given filter.
 */
package content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/** Registers a receiver of broadcasts that other apps or the system send. */
public final class ReceiverRegistration {
    private ReceiverRegistration() {
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the export flag is passed explicitly, so broadcasts from other apps and the
        // system are delivered; older versions use the call without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
