/*
 * Maps a services error code to a resolution and shows it to the user. getErrorResolutionIntent
 * gives the app-details settings page of the services package for codes 1, 2, 3 and 9 and null
 * otherwise; showErrorDialog builds an alert with the code's message whose OK button starts that
 * intent for result with request code 2.
 */
package playservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import api.LifecycleHost;
import common.ErrorMessages;

/** Finds and shows what the user can do about a services error code. */
public final class AvailabilityChecker {
    /** Missing, outdated, disabled or invalid services: the package's settings page. */
    public Intent getErrorResolutionIntent(int errorCode, Context context, String tag) {
        // For example, code 2 passes and yields the settings intent, while code 6 returns null.
        if (errorCode != 1 && errorCode != 2 && errorCode != 3 && errorCode != 9) {
            return null;
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", PackageStatus.servicesPackage, null));
    }

    public void showErrorDialog(Activity activity, LifecycleHost host, int errorCode, OnCancelListener listener) {
        Intent intent = getErrorResolutionIntent(errorCode, activity, null);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(ErrorMessages.getMessage(activity, errorCode))
                .setPositiveButton(android.R.string.ok, (d, which) -> host.startActivityForResult(intent, 2))
                .create();
        showDialogFragment(activity, dialog, "ErrorDialog", listener);
    }

    public static void showDialogFragment(Activity activity, Dialog dialog, String tag, OnCancelListener listener) {
        // The listener is attached before show, so a cancel at any point reaches it.
        dialog.setOnCancelListener(listener);
        dialog.show();
    }
}
