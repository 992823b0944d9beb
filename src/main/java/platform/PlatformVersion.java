package platform;

import android.os.Build;

/** The platform's API level. */
public final class PlatformVersion {
    public static final int value = Build.VERSION.SDK_INT;
}
