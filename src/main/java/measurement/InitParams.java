/*
 * Carries the start time and options the caller starts the client with, as two fields set once in
 * the constructor.
 */
package measurement;

import com.google.android.gms.internal.measurement.InitOptions;

/** What the caller starts the client with. */
public final class InitParams {
    public final long initTimestamp;
    public final InitOptions options;

    public InitParams(long initTimestamp, InitOptions options) {
        this.initTimestamp = initTimestamp;
        this.options = options;
    }
}
