package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/** The start options: O the option Bundle (consents), M the origin of its values. */
public final class i1_2 {
    public final Bundle O;
    public final String M;

    public i1_2(Bundle options, String origin) {
        this.O = options;
        this.M = origin;
    }
}
