/*
 * On any broadcast it gets, runs a RecorderRunnable for the core's recorder directly; that
 * runnable only posts processTriggers to the worker, so onReceive returns quickly.
 */
package support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import measurement.MeasurementCore;
import measurement.RecorderRunnable;

/** Receives the triggers-available broadcast and starts trigger processing. */
public final class SwitchingReceiver extends BroadcastReceiver {
    private final MeasurementCore core;

    public SwitchingReceiver(MeasurementCore core, int kind, int flags) {
        this.core = core;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new RecorderRunnable(core.recorder, 0).run();
    }
}
