/*
 * Copies the OS release and device model from Build into fields when initializeEnvironment is
 * called; both stay null until then.
 */
package measurement;

import android.os.Build;

/** The device the client runs on. */
public final class EnvironmentInfo extends ComponentBase {
    public String osVersion;
    public String deviceModel;

    public EnvironmentInfo(MeasurementCore owner) {
        super(owner);
    }

    public void initializeEnvironment() {
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
    }
}
