/*
 * Checks for an install session of the services package, whose name is a volatile static that
 * callers set and that is read at check time.
 */
package playservices;

import android.content.Context;
import android.content.pm.PackageInstaller;

/** State of the services package, whose name the caller sets. */
public final class PackageStatus {
    public static volatile String servicesPackage;

    /** Whether the package installer has a session for the services package now. */
    public static boolean isUpdating(Context context) {
        for (PackageInstaller.SessionInfo session
                : context.getPackageManager().getPackageInstaller().getAllSessions()) {
            // Returns true at the first session whose app package equals servicesPackage; a null
            // servicesPackage never matches, so the result is false.
            if (servicesPackage != null && servicesPackage.equals(session.getAppPackageName())) {
                return true;
            }
        }
        return false;
    }
}
