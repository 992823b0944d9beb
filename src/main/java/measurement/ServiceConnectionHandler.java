/*
 * Bridges the binder callbacks, which Android delivers on the main thread, to the client's worker,
 * where ServiceClient's worker-thread checks pass.
 */
package measurement;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.dispatch.MultiTaskRunnable;

/** The ServiceConnection of a ServiceClient; both callbacks continue on the client's worker. */
public final class ServiceConnectionHandler implements ServiceConnection {
    public final ServiceClient client;

    ServiceConnectionHandler(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to RemoteService; onConnected then sets the service and runs the
        // queued calls.
        client.owner.worker.post(() -> client.onConnected((RemoteService) binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Handled on the worker by MultiTaskRunnable branch 16, given the component name and this
        // handler.
        client.owner.worker.post(new MultiTaskRunnable(name, 16, this));
    }
}
