package com.google.android.gms.internal.measurement;

import measurement.EventRecorder;
import measurement.TriggerUri;

/** The callback of one trigger registration. */
public final class b_2 {
    public final EventRecorder J;
    public final TriggerUri I;

    public b_2(EventRecorder recorder, TriggerUri trigger) {
        this.J = recorder;
        this.I = trigger;
    }

    /** The registration failed: log it and go on with the remaining triggers. */
    public void i(Throwable failure) {
        J.checkOnWorkerThread();
        J.registeringTrigger = false;
        J.getLogger().error.logValues(I.uri, failure, "registerTriggerAsync failed with throwable");
        J.processTriggers();
    }

    /** Records the trigger's timestamp for its source, so older triggers of that source are skipped. */
    public void m() {
        J.getPreferencesStore().putTriggerTimestamp(I.source, I.timestamp);
    }

    @Override
    public String toString() {
        return "trigger " + I.uri;
    }
}
