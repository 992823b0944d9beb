/*
 * Reads and writes one key of a SharedPreferences store fetched from the supplier on every call,
 * so the store can be created after this object.
 */
package prefs;

import android.content.SharedPreferences;

import java.util.function.Supplier;

/** A string stored in preferences; null when unset, and setting null removes it. */
public final class StringPreference {
    private final Supplier<SharedPreferences> preferences;
    private final String key;

    public StringPreference(Supplier<SharedPreferences> preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public String get() {
        return preferences.get().getString(key, null);
    }

    public void set(String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.get().edit().putString(key, value).apply();
    }
}
