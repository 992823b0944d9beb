/*
 * Formats a class name and the values of a linked chain of entries as "Name{v1, v2}".
 */
package tostring;

import com.google.android.gms.internal.ads.ValueEntry;

/** Builds "ClassName{value, value}" from a chain of ValueEntry entries that callers append at last. */
public final class ToStringHelper {
    private final String className;
    private final ValueEntry head = new ValueEntry(0, 0);
    /**
     * Starts at the empty head, and toString reads from head.next, so the head itself is never
     * printed.
     */
    public ValueEntry last = head;

    public ToStringHelper(String className, int flags) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(className).append('{');
        // Empty before the first value, so values a and 3 give "Name{a, 3}" and no entries give
        // "Name{}".
        String separator = "";
        for (ValueEntry entry = head.next; entry != null; entry = entry.next) {
            text.append(separator).append(entry.value);
            separator = ", ";
        }
        return text.append('}').toString();
    }
}
