/*
 * isMainThread compares the current thread's Looper with the main Looper, so a thread without a
 * Looper gets false.
 */
package threading;

import android.os.Looper;

/** Thread checks. */
public final class ThreadChecks {
    private ThreadChecks() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
