/*
 * Lets the caller supply flag values by name and app id; ConfigFlag.get reads them through
 * MeasurementConfig.host.
 */
package measurement;

/** Handed in by the caller: the value of a configuration flag by name, or null when unset. */
public interface ConfigHost {
    String getFlag(String name, String appId);
}
