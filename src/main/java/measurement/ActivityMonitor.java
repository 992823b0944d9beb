/*
 * Owns a delayed task that, when it runs, starts a new session if the stored one has expired and
 * stamps the session as active now.
 */
package measurement;

/** Keeps the session going while the app is used. */
public final class ActivityMonitor extends ComponentBase {
    /** Starts a new session when the last one has expired, and marks the session as active now. */
    public final DelayedTask sessionTimer;

    public ActivityMonitor(MeasurementCore owner) {
        super(owner);
        sessionTimer = new DelayedTask(owner, 0L) {
            @Override
            public void onRun() {
                PreferencesStore preferences = getPreferencesStore();
                long now = System.currentTimeMillis();
                if (preferences.isSessionExpired(now)) {
                    // The new session id is the current time in whole seconds; for example, a now
                    // of 123456789 ms gives the id 123456.
                    preferences.sessionId.set(now / 1000L);
                }
                // Written on every run, after the expiry check, whether or not a new session
                // started.
                preferences.sessionTimestamp.set(now);
            }
        };
    }
}
