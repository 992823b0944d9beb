/*
 * Maps a services status code to a fixed message. Codes 1, 2, 3, 9 and 18 have their own text, and
 * any other code gets a generic message that names it.
 */
package common;

import android.content.Context;

/** The text shown for a services status code. */
public final class ErrorMessages {
    public static String getMessage(Context context, int errorCode) {
        switch (errorCode) {
            case 1:
                return "The services app is missing.";
            case 2:
                return "The services app needs an update.";
            case 3:
                return "The services app is disabled.";
            case 9:
                return "The services app is not valid.";
            case 18:
                return "The services app is updating.";
            // For example, code 7 returns "Services error 7.".
            default:
                return "Services error " + errorCode + ".";
        }
    }
}
