/*
 * Holds the context used to bind to the peer service and the scheduled executor that runs
 * connection work and request timeouts.
 */
package app.dispatch;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

/** The client of a peer's messenger service. */
public final class MessengerIpcClient {
    public final Context context;
    public final ScheduledExecutorService executor;

    public MessengerIpcClient(Context context, ScheduledExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }
}
