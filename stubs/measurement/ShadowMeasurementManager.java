// Stand-in for the device's measurement API (trigger registration and its status), which Robolectric does not serve.
package measurement;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.os.OutcomeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = MeasurementManager.class, minSdk = 33)
public class ShadowMeasurementManager {
    /** The device's API status: 1 enabled, 0 disabled. */
    public static int apiStatus = 1;
    /** The trigger URIs that the device accepted, in order. */
    public static final List<Uri> registered = new ArrayList<>();

    @Implementation
    protected static MeasurementManager get(Context context) {
        return Shadow.newInstanceOf(MeasurementManager.class);
    }

    @Implementation
    protected void getMeasurementApiStatus(Executor executor, OutcomeReceiver<Integer, Exception> callback) {
        executor.execute(() -> callback.onResult(apiStatus));
    }

    /** The device takes https trigger URIs only. */
    @Implementation
    protected void registerTrigger(Uri trigger, Executor executor, OutcomeReceiver<Object, Exception> callback) {
        // Any https URI is accepted here, with no permission check or service call, unlike the
        // device API.
        if (!"https".equals(trigger.getScheme())) {
            executor.execute(() -> callback.onError(new IllegalArgumentException("Invalid trigger URI " + trigger)));
            return;
        }
        synchronized (registered) {
            registered.add(trigger);
        }
        executor.execute(() -> callback.onResult(new Object()));
    }
}
