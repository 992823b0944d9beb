/*
 * Shared flag constants, read through ConfigFlag.get. The two boolean flags default to true.
 */
package measurement;

/** The configuration flags that the measurement code reads. */
public final class ConfigFlags {
    public static final ConfigFlag TRIGGER_RECEIVER_ENABLED = new ConfigFlag("trigger_receiver_enabled", true);
    public static final ConfigFlag TRIGGER_SUCCESS_LOGGING = new ConfigFlag("trigger_success_logging", true);
    // Fourteen days.
    public static final ConfigFlag TRIGGER_URI_MAX_AGE = new ConfigFlag("trigger_uri_max_age", 1209600000L);

    /**
     * The private constructor keeps this a holder of constants only.
     */
    private ConfigFlags() {
    }
}
