/*
 * Singly linked node holding one value and the next entry; both start as null.
 */
package com.google.android.gms.internal.ads;

/** One entry of a ToStringHelper chain: value and the next entry. */
public final class ValueEntry {
    public Object value;
    public ValueEntry next;

    public ValueEntry(int kind, int flags) {
    }
}
