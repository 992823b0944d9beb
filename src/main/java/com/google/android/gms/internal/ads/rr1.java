package com.google.android.gms.internal.ads;

/** One entry of a ToStringHelper chain: K the value, L the next entry. */
public final class rr1 {
    public Object K;
    public rr1 L;

    public rr1(int kind, int flags) {
    }
}
