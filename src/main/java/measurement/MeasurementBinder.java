/*
 * Binder that serves the RemoteService calls by forwarding each one unchanged to the ServiceCore.
 * It adds no checks, threading or error handling of its own.
 */
package measurement;

import android.os.Binder;
import android.os.Bundle;

/** The service end of the client's calls: a client of this process binds to it and calls the core. */
public final class MeasurementBinder extends Binder implements RemoteService {
    public final ServiceCore core;

    public MeasurementBinder(ServiceCore core) {
        this.core = core;
    }

    @Override
    public void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) {
        core.setCurrentScreen(screenId, screenName, screenClass, packageName);
    }

    @Override
    public String getAppInstanceId(AppInfo appInfo) {
        return core.getAppInstanceId(appInfo);
    }

    @Override
    public void setConsent(AppInfo appInfo) {
        // Forwards only the app info to recordAppInfo; no separate consent values travel in this
        // call.
        core.recordAppInfo(appInfo);
    }

    @Override
    public void setDefaultEventParameters(Bundle parameters, AppInfo appInfo) {
        // Parameters and app info pass straight through; any validation is up to
        // ServiceCore.setDefaultParameters.
        core.setDefaultParameters(parameters, appInfo);
    }
}
