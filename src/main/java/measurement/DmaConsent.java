/*
 * Holds the ad user data consent with its source, the ad personalization choice and the region. It
 * builds a colon-separated string once in the constructor, and parse reads that string back.
 * Bundle input fills only ad user data; personalization is read separately by
 * personalizationFromBundle.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

/** The ad user data consent with its source, the ad personalization choice and the region it applies to. */
public final class DmaConsent {
    public final EnumMap<ConsentType, ConsentValue> consents;
    public final int source;
    public final Boolean adPersonalization;
    public final String region;
    public final String serialized;

    public DmaConsent(EnumMap<ConsentType, ConsentValue> consents, int source, Boolean adPersonalization, String region) {
        this.consents = consents;
        this.source = source;
        this.adPersonalization = adPersonalization;
        this.region = region;
        // Format is source:codes:personalization:region, with empty fields for null. Source 30,
        // AD_USER_DATA granted, personalization true and no region give "30:--G:true:".
        this.serialized = source + ":" + ConsentValue.encode(consents) + ":"
                + (adPersonalization == null ? "" : adPersonalization) + ":" + (region == null ? "" : region);
    }

    public DmaConsent(int source, ConsentValue adUserData, Boolean adPersonalization, String region) {
        this(single(adUserData), source, adPersonalization, region);
    }

    private static EnumMap<ConsentType, ConsentValue> single(ConsentValue adUserData) {
        EnumMap<ConsentType, ConsentValue> consents = new EnumMap<>(ConsentType.class);
        // A null value leaves the map empty, which still encodes as "---".
        if (adUserData != null) {
            consents.put(ConsentType.AD_USER_DATA, adUserData);
        }
        return consents;
    }

    /** Reads back a serialized consent; null (nothing stored) gives source 100 with no values. */
    public static DmaConsent parse(String serialized) {
        if (serialized == null) {
            // Source 100 matches the "nothing stored" value that ConsentState.canOverride uses.
            return new DmaConsent(100, null, null, null);
        }
        // Limit -1 keeps trailing empty fields: "30:--G:true:" splits into four parts, so parts[3]
        // exists even with no region.
        String[] parts = serialized.split(":", -1);
        // Empty personalization or region fields come back as null, matching how the constructor
        // writes them.
        return new DmaConsent(ConsentValue.decode(parts[1]), Integer.parseInt(parts[0]),
                parts[2].isEmpty() ? null : Boolean.valueOf(parts[2]), parts[3].isEmpty() ? null : parts[3]);
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(source, ConsentValue.fromString(bundle.getString(ConsentType.AD_USER_DATA.key)), null, null);
    }

    /** The Bundle's "ad_personalization" consent as a choice, null when it sets none. */
    public static Boolean personalizationFromBundle(Bundle bundle) {
        ConsentValue value = ConsentValue.fromString(bundle.getString("ad_personalization"));
        // "granted" gives true, "denied" gives false, and a missing or other string gives null.
        return value == ConsentValue.UNINITIALIZED ? null : value == ConsentValue.GRANTED;
    }

    @Override
    public String toString() {
        return serialized;
    }
}
