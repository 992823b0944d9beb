/*
 * Immutable set of the app id, the package name and the two consent setting strings that the
 * client sends with each service call.
 */
package measurement;

/** What the client tells the service about the app with each call. */
public final class AppInfo {
    public final String appId;
    public final String packageName;
    public final String consentSettings;
    public final String dmaConsentSettings;

    public AppInfo(String appId, String packageName, String consentSettings, String dmaConsentSettings) {
        this.appId = appId;
        this.packageName = packageName;
        this.consentSettings = consentSettings;
        this.dmaConsentSettings = dmaConsentSettings;
    }
}
