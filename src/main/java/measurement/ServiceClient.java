/*
 * Owns the binding to the measurement service and the calls waiting for it, and every method
 * checks that it runs on the owner's worker. runOnConnection runs a call at once if service is
 * set, or else queues it and binds; onConnected, posted by ServiceConnectionHandler, stores the
 * service and drains the queue in order.
 */
package measurement;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The client's connection to the measurement service; calls wait in a queue until it is connected. */
public final class ServiceClient extends ComponentBase {
    /**
     * Null until onConnected sets it; disconnect resets it, and runOnConnection uses it to choose
     * between running a call and queueing it.
     */
    public RemoteService service;
    public long lastScreenSentMillis;
    /**
     * True after a successful bindService until disconnect; it keeps runOnConnection from binding
     * again while a connection is pending.
     */
    private boolean bound;
    private final ServiceConnectionHandler connection = new ServiceConnectionHandler(this);
    private final List<Runnable> queued = new ArrayList<>();

    public ServiceClient(MeasurementCore owner) {
        super(owner);
    }

    /** Binds to the service unless it is connected; a stale binding is dropped first. */
    public void connectIfNeeded() {
        checkOnWorkerThread();
        if (service == null) {
            // Drops any binding that has not delivered a service yet, so this bindService isn't
            // stacked on an earlier one.
            disconnect();
            Intent intent = new Intent().setClassName(getContext(), MeasurementUtils.SERVICE);
            bound = getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                getLogger().error.log("Unable to bind to MeasurementService");
            }
        }
    }

    public void disconnect() {
        checkOnWorkerThread();
        if (bound) {
            getContext().unbindService(connection);
        }
        bound = false;
        service = null;
    }

    void onConnected(RemoteService connected) {
        checkOnWorkerThread();
        service = connected;
        // Copy and clear before running, so a runnable that queues another one (after a
        // disconnect, say) adds to the fresh list instead of the one being walked.
        List<Runnable> ready = new ArrayList<>(queued);
        queued.clear();
        for (Runnable runnable : ready) {
            runnable.run();
        }
    }

    public void runOnConnection(Runnable runnable) {
        checkOnWorkerThread();
        if (service != null) {
            runnable.run();
            return;
        }
        queued.add(runnable);
        if (!bound) {
            // A pending bind will drain the queue when it connects, so only an unbound client
            // binds again.
            connectIfNeeded();
        }
    }

    /** The app's ids and, unless minimal, its stored consents. */
    public AppInfo buildAppInfo(boolean minimal) {
        AppMetadata metadata = getAppMetadata();
        PreferencesStore preferences = getPreferencesStore();
        return new AppInfo(metadata.getAppId(), metadata.getPackageName(),
                minimal ? null : preferences.getConsentState().serialize(),
                minimal ? null : preferences.getPreferences().getString("dma_consent_settings", null));
    }

    /** Asks the service for the app instance id and keeps it. */
    public void requestAppInstanceId(AtomicReference<String> reference) {
        // Must be called on the worker, since runOnConnection checks it; the reference is set even
        // to null, but only a non-null id is saved to preferences and passed to the recorder.
        runOnConnection(() -> {
            String id = service.getAppInstanceId(buildAppInfo(false));
            reference.set(id);
            if (id != null) {
                getPreferencesStore().instanceId.set(id);
                owner.recorder.setInstanceId(id);
            }
        });
    }

    public boolean isServiceAvailable() {
        return service != null;
    }

    public void refreshConsent(boolean minimal) {
        runOnConnection(() -> service.setConsent(buildAppInfo(minimal)));
    }

    public void onScreenSent() {
        lastScreenSentMillis = System.currentTimeMillis();
    }
}
