/*
 * Resolves a flag per app. It asks the shared MeasurementConfig.host and falls back to the default
 * when no host is set or the host returns null.
 */
package measurement;

/** A named configuration value with its default; the caller's ConfigHost may override it. */
public final class ConfigFlag {
    private final String name;
    private final Object defaultValue;

    ConfigFlag(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public Object get(String appId) {
        ConfigHost host = MeasurementConfig.host;
        // A null host means every flag reads its default.
        String value = host == null ? null : host.getFlag(name, appId);
        if (value == null) {
            return defaultValue;
        }
        // The host's string is parsed to the default's type: a Long default turns "5000" into
        // 5000L and throws on non-digits; any other default gets Boolean.valueOf, so "yes" gives
        // false.
        return defaultValue instanceof Long ? (Object) Long.valueOf(value) : Boolean.valueOf(value);
    }
}
