/*
 * Callback for one trigger registration, bound to its EventRecorder and trigger. On failure it
 * runs on the worker thread, clears the recorder's registering flag, logs the trigger uri with the
 * error and moves on through processTriggers. saveTriggerTimestamp stores the trigger's timestamp
 * under its source.
 */
package com.google.android.gms.internal.measurement;

import measurement.EventRecorder;
import measurement.TriggerUri;

/** The callback of one trigger registration. */
public final class TriggerRegistrationCallback {
    public final EventRecorder recorder;
    public final TriggerUri trigger;

    public TriggerRegistrationCallback(EventRecorder recorder, TriggerUri trigger) {
        this.recorder = recorder;
        this.trigger = trigger;
    }

    /** The registration failed: log it and go on with the remaining triggers. */
    public void onFailure(Throwable failure) {
        // Checked first, before any recorder state is touched.
        recorder.checkOnWorkerThread();
        // Cleared before processTriggers runs, so that call sees no registration in progress.
        recorder.registeringTrigger = false;
        recorder.getLogger().error.logValues(trigger.uri, failure, "registerTriggerAsync failed with throwable");
        recorder.processTriggers();
    }

    /** Records the trigger's timestamp for its source, so older triggers of that source are skipped. */
    public void saveTriggerTimestamp() {
        recorder.getPreferencesStore().putTriggerTimestamp(trigger.source, trigger.timestamp);
    }

    @Override
    public String toString() {
        return "trigger " + trigger.uri;
    }
}
