/*
 * Static check of the running platform's SDK level; the class cannot be instantiated.
 */
package com.google.android.gms.internal.measurement;

import android.os.Build;

/** Platform feature check. */
public final class MeasurementApi {
    private MeasurementApi() {
    }

    /** Whether the platform has the measurement API level (API 30 and up). */
    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
