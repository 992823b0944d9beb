/*
 * Holds the MeasurementCore that serves calls made through this entry.
 */
package com.google.android.gms.measurement.internal;

import measurement.MeasurementCore;

/** The entry that other code calls the client through. */
public final class AppMeasurementDynamiteService {
    public final MeasurementCore core;

    public AppMeasurementDynamiteService(MeasurementCore core) {
        this.core = core;
    }
}
