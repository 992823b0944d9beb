package tostring;

import com.google.android.gms.internal.ads.rr1;

/** Builds "ClassName{value, value}" from a chain of rr1 entries that callers append at last. */
public final class ToStringHelper {
    private final String className;
    private final rr1 head = new rr1(0, 0);
    public Object last = head;

    public ToStringHelper(String className, int flags) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(className).append('{');
        String separator = "";
        for (rr1 entry = head.L; entry != null; entry = entry.L) {
            text.append(separator).append(entry.K);
            separator = ", ";
        }
        return text.append('}').toString();
    }
}
