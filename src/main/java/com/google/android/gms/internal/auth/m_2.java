package com.google.android.gms.internal.auth;

import android.app.AlertDialog;

import app.dispatch.MultiTaskRunnable;

/** Dismisses the updating dialog of a resolution. */
public final class m_2 {
    private final AlertDialog dialog;

    public m_2(MultiTaskRunnable task, AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void v() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
