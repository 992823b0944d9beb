/*
 * Immutable pair of an app id and one of that app's user properties, kept as given.
 */
package measurement;

/** A user property that the service keeps for an app. */
public final class ConditionalProperty {
    public final String appId;
    public final UserProperty property;

    public ConditionalProperty(String appId, UserProperty property) {
        this.appId = appId;
        this.property = property;
    }
}
