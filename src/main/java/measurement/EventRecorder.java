/*
 * Records the client's consent, DMA consent, user properties, TCF data and measurement switch into
 * preferences and the local store. It also sends trigger URIs from pendingTriggers to the platform
 * measurement API one at a time. Consent always changes in memory, but it is written only when its
 * source may replace the stored one. processTriggers must run on the worker and sets
 * registeringTrigger; nothing in this class clears that flag, and no further trigger is sent while
 * it is set.
 */
package measurement;

import android.adservices.measurement.MeasurementManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.OutcomeReceiver;

import com.google.android.gms.internal.measurement.TcfPreferenceListener;
import com.google.android.gms.internal.measurement.TriggerRegistrationCallback;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import app.dispatch.MultiTaskRunnable;
import common.EventInterceptor;
import flags.RolloutResetCheck;
import futureimpl.TrustedBaseFuture;

/** Records the app's consent, settings and user properties, and registers its trigger URIs. */
public final class EventRecorder extends ComponentBase {
    public TcfPreferenceListener tcfListener;
    public RecorderTask tcfHandler;
    public final RolloutResetCheck rolloutCheck;
    /**
     * Set when a registration starts; while it is true processTriggers polls nothing.
     */
    public boolean registeringTrigger;
    public int triggerRetryCount;
    public EventInterceptor eventInterceptor;
    /**
     * Current consent in memory, set by applyConsent or setInitialConsent; it may differ from the
     * stored copy.
     */
    public ConsentState consent;
    public String instanceId;
    public boolean collectionStarted;
    /**
     * Triggers waiting for registration, taken in first-in first-out order.
     */
    private final Queue<TriggerUri> pendingTriggers = new ArrayDeque<>();

    public EventRecorder(MeasurementCore owner) {
        super(owner);
        rolloutCheck = new RolloutResetCheck(owner);
    }

    /** Makes the state current; when persist is set it is also stored, if its source may replace the stored one. */
    public void applyConsent(ConsentState state, long timestamp, boolean persist) {
        // Memory is updated even when the stored value is not replaced.
        consent = state;
        SharedPreferences preferences = getPreferencesStore().getPreferences();
        // A missing stored source reads as 100, so any source up to 100 is written. With stored 30
        // and new 40, memory changes but preferences keep the old settings.
        if (persist && ConsentState.canOverride(state.source, preferences.getInt("consent_source", 100))) {
            preferences.edit().putString("consent_settings", state.serialize()).putInt("consent_source", state.source)
                    .putLong("consent_timestamp", timestamp).apply();
        }
    }

    public void setInitialConsent(ConsentState state) {
        consent = state;
    }

    /** Stores and sends the DMA consent (type 13), at once or later on the worker. */
    public void applyDmaConsent(DmaConsent dmaConsent, boolean now) {
        // MultiTaskRunnable type 13 does the work on this recorder; when now is set it runs on the
        // calling thread, otherwise it is queued on the worker.
        Runnable task = new MultiTaskRunnable(dmaConsent, 13, this);
        if (now) {
            task.run();
        } else {
            owner.worker.post(task);
        }
    }

    /** Keeps the property on the device; the ad personalization choice is also kept with the settings. */
    public void setUserProperty(String origin, String name, Object value, boolean fromApp, long timestamp) {
        // Stored in its string form, so a null value becomes "null".
        owner.localStore.setUserProperty(name, String.valueOf(value));
        if ("allow_personalized_ads".equals(name)) {
            // parseBoolean is true only for "true" in any case, so any other value, including
            // null, stores false.
            getPreferencesStore().adPersonalization.set(Boolean.parseBoolean(String.valueOf(value)));
        }
    }

    /** Copies the app's IABTCF_ values into the stored TCF data. */
    public void refreshTcfData() {
        StringBuilder tcfData = new StringBuilder();
        // TreeMap sorts the keys, so the same values always give the same string, such as
        // "IABTCF_A=1;IABTCF_B=x;"; keys without the prefix are skipped.
        for (Map.Entry<String, ?> entry : new TreeMap<>(getPreferencesStore().getDefaultPreferences().getAll()).entrySet()) {
            if (entry.getKey().startsWith("IABTCF_")) {
                tcfData.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
            }
        }
        // An app with no IABTCF_ keys stores an empty string, which replaces any earlier data.
        getPreferencesStore().getPreferences().edit().putString("stored_tcf_param", tcfData.toString()).apply();
    }

    public void startCollection() {
        collectionStarted = true;
    }

    public void setInstanceId(String id) {
        instanceId = id;
    }

    public Queue<TriggerUri> getPendingTriggers() {
        // Returns the live queue, not a copy, so items added here are seen by processTriggers.
        return pendingTriggers;
    }

    /** Registers the next pending trigger with the platform, one at a time; its result reaches type 26. */
    public void processTriggers() {
        checkOnWorkerThread();
        // While a registration is in progress the queue is left untouched, and the trigger waits
        // for a later call.
        TriggerUri trigger = registeringTrigger ? null : pendingTriggers.poll();
        if (trigger == null) {
            return;
        }
        registeringTrigger = true;
        TrustedBaseFuture<Object> future = new TrustedBaseFuture<>();
        // The type 26 handler is run through owner.worker.post, never on the platform's callback
        // thread.
        future.addListener(new MultiTaskRunnable(future, 26, new TriggerRegistrationCallback(this, trigger)), owner.worker::post);
        try {
            // The outcome callbacks run inline and only complete the future. An exception thrown
            // while calling the API completes the future too, so every path reaches the type 26
            // handler.
            MeasurementManager.get(getContext()).registerTrigger(Uri.parse(trigger.uri), Runnable::run,
                    new OutcomeReceiver<Object, Exception>() {
                        @Override
                        public void onResult(Object result) {
                            future.set(result);
                        }

                        @Override
                        public void onError(Exception error) {
                            future.setException(error);
                        }
                    });
        } catch (RuntimeException e) {
            future.setException(e);
        }
    }

    public void setMeasurementEnabled(Boolean enabled, boolean persist) {
        // Must be called on the worker; the check throws otherwise.
        checkOnWorkerThread();
        getLogger().verbose.logValue(enabled, "Setting app measurement enabled (FE)");
        // Only written when persist is set. Null removes the key, so MeasurementCore.isEnabled
        // falls back to true.
        if (persist) {
            SharedPreferences.Editor editor = getPreferencesStore().getPreferences().edit();
            (enabled == null ? editor.remove("measurement_enabled") : editor.putBoolean("measurement_enabled", enabled)).apply();
        }
    }
}
