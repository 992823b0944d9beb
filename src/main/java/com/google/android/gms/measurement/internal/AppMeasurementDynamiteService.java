package com.google.android.gms.measurement.internal;

import measurement.MeasurementCore;

/** The entry that other code calls the client through; I is the client. */
public final class AppMeasurementDynamiteService {
    public final MeasurementCore I;

    public AppMeasurementDynamiteService(MeasurementCore core) {
        this.I = core;
    }
}
