/*
 * Runnable that passes the stored parameter Bundle and app info to the service client's
 * setDefaultEventParameters when it runs. Only the client, app info and parameters are kept from
 * the constructor.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

import measurement.AppInfo;
import measurement.ServiceClient;

/** Sends the default event parameters to the connected service. */
public final class DefaultParametersTask implements Runnable {
    private final ServiceClient client;
    private final AppInfo appInfo;
    private final Bundle parameters;

    public DefaultParametersTask(ServiceClient client, AppInfo appInfo, Bundle parameters, int kind, int flags) {
        this.client = client;
        this.appInfo = appInfo;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        // Reads client.service when the task runs, not at construction, so it uses whatever
        // service is set at that moment.
        client.service.setDefaultEventParameters(parameters, appInfo);
    }
}
