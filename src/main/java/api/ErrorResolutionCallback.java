/*
 * Binds to one activity's lifecycle and holds at most one pending connection failure in an atomic
 * reference. When the user cancels the resolution dialog, that failure is taken out and reported
 * to the ApiManager as unresolved.
 */
package api;

import android.content.DialogInterface;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.util.concurrent.atomic.AtomicReference;

import playservices.AvailabilityChecker;

/** Resolves a client's connection failure in a started activity. */
public final class ErrorResolutionCallback extends LifecycleCallback implements DialogInterface.OnCancelListener {
    public volatile boolean started;
    public final AvailabilityChecker availability;
    /**
     * Holds the one failure waiting for resolution, or null when none is waiting.
     */
    public final AtomicReference<PendingFailure> pendingFailure = new AtomicReference<>();
    public final ApiManager manager;

    public ErrorResolutionCallback(LifecycleHost host, ApiManager manager, AvailabilityChecker availability) {
        super(host);
        this.manager = manager;
        this.availability = availability;
    }

    /** A canceled dialog reports the failure as unresolved. */
    @Override
    public void onCancel(DialogInterface dialog) {
        // getAndSet(null) lets only one caller take the failure, so a second cancel finds null and
        // reports nothing, and a failure is never reported twice.
        PendingFailure failure = pendingFailure.getAndSet(null);
        if (failure != null) {
            manager.onResolutionFailed(failure.status, failure.clientId);
        }
    }
}
