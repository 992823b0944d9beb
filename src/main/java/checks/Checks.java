/*
 * Static guards that throw on a null argument or a false state condition; the class cannot be
 * instantiated.
 */
package checks;

/** Argument and state checks. */
public final class Checks {
    private Checks() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    /**
     * The caller builds the message before the check, whether or not the check fails.
     */
    public static void checkState(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
