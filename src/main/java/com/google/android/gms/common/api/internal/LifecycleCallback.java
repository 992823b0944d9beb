/*
 * Base for callbacks tied to one activity; getActivity reads that activity from the host given at
 * construction.
 */
package com.google.android.gms.common.api.internal;

import android.app.Activity;

import api.LifecycleHost;

/** A callback bound to the lifecycle of one activity. */
public class LifecycleCallback {
    public final LifecycleHost host;

    public LifecycleCallback(LifecycleHost host) {
        this.host = host;
    }

    public final Activity getActivity() {
        return host.activity;
    }
}
