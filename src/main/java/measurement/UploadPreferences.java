/*
 * Service component owning the private measurement_service_prefs store, which onInitialize opens.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;

/** The service's stored values. */
public final class UploadPreferences extends ServiceComponent {
    private SharedPreferences preferences;
    /**
     * The lambda reads the field at each use, so this preference sees the store that onInitialize
     * opens later.
     */
    public final LongPreference firstRunTime = new LongPreference(() -> preferences, "first_run_time");

    public UploadPreferences(ServiceCore core) {
        super(core);
    }

    @Override
    protected void onInitialize() {
        preferences = core.context.getSharedPreferences("measurement_service_prefs", Context.MODE_PRIVATE);
    }
}
