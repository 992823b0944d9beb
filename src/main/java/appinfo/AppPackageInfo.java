/*
 * Asks the context's PackageManager on every call whether the app runs as an instant app;
 * instances are created only through of().
 */
package appinfo;

import android.content.Context;

/** Facts about the app's package. */
public final class AppPackageInfo {
    private final Context context;

    private AppPackageInfo(Context context) {
        this.context = context;
    }

    public static AppPackageInfo of(Context context) {
        return new AppPackageInfo(context);
    }

    public boolean isInstantApp() {
        return context.getPackageManager().isInstantApp();
    }
}
