package com.google.android.gms.internal.measurement;

import android.os.Build;

/** Platform feature check. */
public final class ia_2 {
    private ia_2() {
    }

    /** Whether the platform has the measurement API level (API 30 and up). */
    public static boolean a() {
        return Build.VERSION.SDK_INT >= 30;
    }
}
