/*
 * Immutable pair of the start option Bundle and a string naming where its values came from.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/** The start options: the option Bundle (consents) and the origin of its values. */
public final class InitOptions {
    public final Bundle bundle;
    public final String origin;

    public InitOptions(Bundle bundle, String origin) {
        this.bundle = bundle;
        this.origin = origin;
    }
}
