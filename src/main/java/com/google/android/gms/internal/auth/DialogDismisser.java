/*
 * Dismisses the dialog it was given, but only while that dialog is showing.
 */
package com.google.android.gms.internal.auth;

import android.app.AlertDialog;

import app.dispatch.MultiTaskRunnable;

/** Dismisses the updating dialog of a resolution. */
public final class DialogDismisser {
    private final AlertDialog dialog;

    public DialogDismisser(MultiTaskRunnable task, AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        // The isShowing check makes repeated dismiss calls harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
