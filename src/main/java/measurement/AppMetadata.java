/*
 * Holds the app's package name and ids for the measurement core. initializeMetadata fills them
 * from the context and the manifest meta-data, and getAppId checks registration before answering.
 */
package measurement;

import android.text.TextUtils;

/** The app's identity: package name, app ids and the id tracked for resets. */
public final class AppMetadata extends ComponentBase {
    public long resetCounter;
    public String trackedId;
    public long initTimestamp;
    public String admobAppId;
    private String packageName;
    private String appId;

    public AppMetadata(MeasurementCore owner) {
        super(owner);
        owner.expectedComponents++;
    }

    /** Reads the app ids from the manifest meta-data; the core's override replaces the app id. */
    public void initializeMetadata() {
        packageName = getContext().getPackageName();
        // A null or empty override falls back to the gmp_app_id meta-data; for example, an
        // override of "x" wins, while "" reads the manifest.
        appId = TextUtils.isEmpty(owner.appIdOverride) ? getConfig().getStringMeta("gmp_app_id") : owner.appIdOverride;
        admobAppId = getConfig().getStringMeta("admob_app_id");
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppId() {
        // getPackageName does no such registration check.
        ensureRegistered();
        return appId;
    }

    public void onTrackedIdChanged() {
        // Each change of the tracked id raises the reset counter by one.
        resetCounter++;
    }
}
