package measurement;

import com.google.android.gms.internal.measurement.i1_2;

/** What the caller starts the client with. */
public final class InitParams {
    public final long initTimestamp;
    public final i1_2 options;

    public InitParams(long initTimestamp, i1_2 options) {
        this.initTimestamp = initTimestamp;
        this.options = options;
    }
}
