/*
 * Wraps the activity that lifecycle callbacks are bound to, and forwards result-requesting
 * launches to it.
 */
package api;

import android.app.Activity;
import android.content.Intent;

/** The activity that lifecycle callbacks are bound to. */
public final class LifecycleHost {
    public final Activity activity;

    public LifecycleHost(Activity activity) {
        this.activity = activity;
    }

    /**
     * The request code is handed back to the activity together with the launched activity's
     * result.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
