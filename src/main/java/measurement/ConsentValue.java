/*
 * Maps consent values to and from Bundle strings and one-letter codes. It also turns a consent map
 * into a fixed-position string and back. ConsentState and DmaConsent use encode and decode for
 * what they store.
 */
package measurement;

import java.util.EnumMap;

/** One consent's value; each has a one-letter code for storage. */
public enum ConsentValue {
    UNINITIALIZED('-'),
    GRANTED('G'),
    DENIED('D');

    public final char code;

    ConsentValue(char code) {
        this.code = code;
    }

    /** A Bundle's "granted" or "denied"; anything else is uninitialized. */
    public static ConsentValue fromString(String value) {
        return "granted".equals(value) ? GRANTED : "denied".equals(value) ? DENIED : UNINITIALIZED;
    }

    public static ConsentValue fromCode(char code) {
        // Any other letter, including '-', reads as UNINITIALIZED.
        return code == 'G' ? GRANTED : code == 'D' ? DENIED : UNINITIALIZED;
    }

    /** The codes of the map's values in ConsentType order. */
    static String encode(EnumMap<ConsentType, ConsentValue> consents) {
        StringBuilder codes = new StringBuilder();
        for (ConsentType type : ConsentType.values()) {
            ConsentValue value = consents.get(type);
            // A missing entry is written as '-', so the string has one letter per ConsentType: a
            // map holding only AD_STORAGE=GRANTED gives "G--".
            codes.append(value == null ? UNINITIALIZED.code : value.code);
        }
        return codes.toString();
    }

    static EnumMap<ConsentType, ConsentValue> decode(String codes) {
        EnumMap<ConsentType, ConsentValue> consents = new EnumMap<>(ConsentType.class);
        for (ConsentType type : ConsentType.values()) {
            // A short string leaves later types out of the map instead of failing: "GD" gives
            // AD_STORAGE GRANTED and ANALYTICS_STORAGE DENIED, with no AD_USER_DATA entry.
            if (type.ordinal() < codes.length()) {
                consents.put(type, fromCode(codes.charAt(type.ordinal())));
            }
        }
        return consents;
    }
}
