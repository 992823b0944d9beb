/*
 * Reads configuration from two places: flag values through the static ConfigHost, and the app's
 * manifest meta-data, looked up again on each call. Boolean reads return null when a key is
 * absent, so callers can tell unset from false.
 */
package measurement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Configuration: the flags of the caller's ConfigHost and the app's manifest meta-data. */
public final class MeasurementConfig {
    /** Shared by the client and the service of this process, as the flags are. */
    public static ConfigHost host;
    public String debugPackage;
    private final Context context;

    public MeasurementConfig(Context context) {
        this.context = context;
    }

    public boolean isEnabled(String appId, ConfigFlag flag) {
        // Only valid for flags whose default is Boolean; a Long flag's value cannot be cast here.
        return (Boolean) flag.get(appId);
    }

    public Boolean getBooleanMeta(String key) {
        Bundle metaData = getMetaData();
        // The containsKey check makes an absent key give null instead of getBoolean's false.
        return metaData == null || !metaData.containsKey(key) ? null : metaData.getBoolean(key);
    }

    public String getStringMeta(String key) {
        Bundle metaData = getMetaData();
        return metaData == null ? null : metaData.getString(key);
    }

    private Bundle getMetaData() {
        try {
            // metaData is null when the manifest declares none, which the getters treat as every
            // key absent.
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, this returns null and the caller sees no meta-data.
            return null;
        }
    }

    /** The manifest's default for a consent; dmaSignal tells the DMA signals from the storage ones. */
    public ConsentValue getConsentDefault(String key, boolean dmaSignal) {
        Boolean value = getBooleanMeta(key);
        // Meta-data true gives GRANTED, false gives DENIED, and absent gives UNINITIALIZED.
        return value == null ? ConsentValue.UNINITIALIZED : value ? ConsentValue.GRANTED : ConsentValue.DENIED;
    }

    public boolean isComponentCheckSkipped() {
        // Only an explicit true skips the check; absent or false keeps it.
        return Boolean.TRUE.equals(getBooleanMeta("measurement_skip_component_check"));
    }
}
