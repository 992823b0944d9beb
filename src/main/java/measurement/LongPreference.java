/*
 * Reads and writes one long key through a supplier of SharedPreferences. The store is fetched on
 * each call, so the supplier can point at a store that is set after construction. get gives 0 when
 * the key is unset.
 */
package measurement;

import android.content.SharedPreferences;

import java.util.function.Supplier;

/** A long stored in preferences; 0 when unset. */
public final class LongPreference {
    private final Supplier<SharedPreferences> preferences;
    private final String key;

    public LongPreference(Supplier<SharedPreferences> preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public long get() {
        return preferences.get().getLong(key, 0L);
    }

    public void set(long value) {
        // apply writes asynchronously; a get right after still sees the new value in memory.
        preferences.get().edit().putLong(key, value).apply();
    }
}
