/*
 * Stores one Boolean under a key, in preferences fetched from the supplier on every access. An
 * absent key reads as null, which is distinct from false.
 */
package measurement;

import android.content.SharedPreferences;

import java.util.function.Supplier;

/** A Boolean stored in preferences; null when unset. */
public final class BooleanPreference {
    private final Supplier<SharedPreferences> preferences;
    private final String key;

    public BooleanPreference(Supplier<SharedPreferences> preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public Boolean get() {
        SharedPreferences stored = preferences.get();
        // Without the contains check, an absent key would read as the false default.
        return stored.contains(key) ? stored.getBoolean(key, false) : null;
    }

    public void set(boolean value) {
        // apply writes asynchronously and reports no failure to the caller.
        preferences.get().edit().putBoolean(key, value).apply();
    }
}
