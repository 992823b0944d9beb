package com.google.android.gms.common.api.internal;

import android.app.Activity;

import api.LifecycleHost;

/** A callback bound to the lifecycle of one activity. */
public class LifecycleCallback {
    public final LifecycleHost I;

    public LifecycleCallback(LifecycleHost host) {
        this.I = host;
    }

    public final Activity a() {
        return I.activity;
    }
}
