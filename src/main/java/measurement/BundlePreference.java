/*
 * Reads a Bundle of strings from one preferences key that holds a JSON object; each top-level JSON
 * key becomes a Bundle entry.
 */
package measurement;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Iterator;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

/** A Bundle of strings stored in preferences as a JSON object; empty when unset. */
public final class BundlePreference {
    private final Supplier<SharedPreferences> preferences;
    private final String key;

    public BundlePreference(Supplier<SharedPreferences> preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        // Preferences are fetched from the supplier on every call; a missing key gives an empty
        // Bundle.
        String stored = preferences.get().getString(key, null);
        if (stored != null) {
            try {
                JSONObject json = new JSONObject(stored);
                // Keys are copied in the JSON object's own iteration order.
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    // If a later getString throws, entries already added stay in the returned
                    // Bundle.
                    bundle.putString(name, json.getString(name));
                }
            } catch (JSONException e) {
                // A damaged value reads as no parameters.
            }
        }
        return bundle;
    }
}
