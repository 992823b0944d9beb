/*
 * Gives typed access to the client's main SharedPreferences file, opened by initializePreferences.
 * It covers consent, deferred collection, per-source trigger timestamps, session expiry and the
 * wrapped preference fields. Those fields fetch the store through getPreferences on each use, so
 * they can be built in the constructor. Any read or write before initializePreferences meets a
 * null store.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.Map;

import prefs.StringPreference;

/** The client's stored state. */
public final class PreferencesStore extends ComponentBase {
    /**
     * isSessionExpired compares against this; the comparison is strict.
     */
    private static final long SESSION_TIMEOUT_MILLIS = 1800000L;
    private static final String TRIGGER_TIME = "trigger_time_";
    public SharedPreferences sharedPreferences;
    public final LongPreference firstOpenTime = new LongPreference(this::getPreferences, "first_open_time");
    public final LongPreference sessionId = new LongPreference(this::getPreferences, "session_id");
    public final LongPreference sessionTimestamp = new LongPreference(this::getPreferences, "session_timestamp");
    public final StringPreference instanceId = new StringPreference(this::getPreferences, "app_instance_id");
    public final StringPreference featureRollouts = new StringPreference(this::getPreferences, "feature_rollouts");
    public final StringPreference pendingReset = new StringPreference(this::getPreferences, "pending_reset");
    public final BooleanPreference adPersonalization = new BooleanPreference(this::getPreferences, "allow_personalized_ads");
    public final BooleanPreference launchFlag = new BooleanPreference(this::getPreferences, "launched");
    public final BundlePreference defaultParams = new BundlePreference(this::getPreferences, "default_event_parameters");

    public PreferencesStore(MeasurementCore owner) {
        super(owner);
        // Counts toward expectedComponents together with MeasurementUtils.
        owner.expectedComponents++;
    }

    public void initializePreferences() {
        sharedPreferences = getContext().getSharedPreferences("measurement_prefs", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return sharedPreferences;
    }

    /** The app's default preferences, where consent tools keep their IABTCF_ values. */
    public SharedPreferences getDefaultPreferences() {
        // The file named after the package plus "_preferences", fetched on each call.
        return getContext().getSharedPreferences(getContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public ConsentState getConsentState() {
        // The source defaults to 100 and the settings to null, giving an empty ConsentState when
        // nothing is stored.
        return ConsentState.parse(getPreferences().getString("consent_settings", null),
                getPreferences().getInt("consent_source", 100));
    }

    public void setDeferredCollection(boolean deferred) {
        getPreferences().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    /** The timestamp of the last registered trigger of each source. */
    public SparseArray<Long> getTriggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        for (Map.Entry<String, ?> entry : getPreferences().getAll().entrySet()) {
            if (entry.getKey().startsWith(TRIGGER_TIME)) {
                // The key "trigger_time_3" gives source 3. A suffix that is not a number throws
                // NumberFormatException, and the value must have been written as a long.
                timestamps.put(Integer.parseInt(entry.getKey().substring(TRIGGER_TIME.length())), (Long) entry.getValue());
            }
        }
        return timestamps;
    }

    public void putTriggerTimestamp(int source, long timestamp) {
        // One key per source, so a newer timestamp replaces the older one for that source.
        getPreferences().edit().putLong(TRIGGER_TIME + source, timestamp).apply();
    }

    public boolean isSessionExpired(long now) {
        // With stored 1,000,000, now 2,800,000 is not expired but 2,800,001 is. An unset timestamp
        // reads 0, so any now above 1,800,000 counts as expired.
        return now - sessionTimestamp.get() > SESSION_TIMEOUT_MILLIS;
    }
}
