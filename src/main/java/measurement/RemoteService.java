/*
 * Declares the calls ServiceClient makes on the bound service: current screen, app instance id,
 * consent and default event parameters, each identifying call carrying the app's AppInfo.
 */
package measurement;

import android.os.Bundle;
import android.os.RemoteException;

/** The measurement service's calls, as the client makes them. */
public interface RemoteService {
    void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) throws RemoteException;

    String getAppInstanceId(AppInfo appInfo);

    void setConsent(AppInfo appInfo);

    void setDefaultEventParameters(Bundle parameters, AppInfo appInfo);
}
