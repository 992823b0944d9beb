/*
 * Keeps app set id data in a private preferences file and records when the id was last used.
 */
package appset;

import android.content.Context;
import android.content.SharedPreferences;

/** Stores the app set id in the app_set_id_storage preferences. */
public final class AppSetIdStore {
    public final Context context;

    public AppSetIdStore(Context context) {
        this.context = context;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE);
    }

    public static void updateLastUsedTime(Context context) throws AppSetIdException {
        // commit writes synchronously and returns false when the write fails, which turns into an
        // AppSetIdException. The stored time is wall-clock milliseconds.
        if (!getPreferences(context).edit()
                .putLong("app_set_id_last_used_time", System.currentTimeMillis()).commit()) {
            throw new AppSetIdException("Failed to store the app set ID last used time.");
        }
    }
}
