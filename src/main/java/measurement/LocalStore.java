/*
 * Keeps user properties as strings in their own private SharedPreferences file, separate from the
 * client's main preferences. Each write is applied asynchronously.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;

/** The user properties kept on the device. */
public final class LocalStore extends ComponentBase {
    public LocalStore(MeasurementCore owner) {
        super(owner);
    }

    private SharedPreferences store() {
        // Looked up on every call rather than kept in a field.
        return getContext().getSharedPreferences("measurement_local_store", Context.MODE_PRIVATE);
    }

    public void setUserProperty(String name, String value) {
        store().edit().putString(name, value).apply();
    }

    public void clearAll() {
        // Clears only this file; the client's main preferences are untouched.
        store().edit().clear().apply();
    }
}
