/*
 * Reacts to changes in the preferences it is registered on. Any key starting with IABTCF_ restarts
 * the recorder's TCF handler, and other keys are ignored.
 */
package com.google.android.gms.internal.measurement;

import android.content.SharedPreferences;

import measurement.EventRecorder;

/** Listens to the app's default preferences and schedules a TCF refresh when an IABTCF_ value changes (kind 1). */
public final class TcfPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final EventRecorder recorder;

    public TcfPreferenceListener(int kind, EventRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A null key, which newer platforms pass when the preferences are cleared, is skipped.
        if (key != null && key.startsWith("IABTCF_")) {
            recorder.tcfHandler.restart();
        }
    }
}
