/*
 * Holds storage consents and the source number that set them. EventRecorder stores them as a
 * letter string plus a source int, and PreferencesStore rebuilds them with parse. fromBundle fills
 * only the two storage types, so ad user data stays absent. Precedence between sources is decided
 * by canOverride.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

/** Storage consents with the source that set them; a lower source number takes precedence. */
public final class ConsentState {
    public final EnumMap<ConsentType, ConsentValue> consents;
    public final int source;

    public ConsentState(EnumMap<ConsentType, ConsentValue> consents, int source) {
        this.consents = consents;
        this.source = source;
    }

    public ConsentState(int source) {
        this(new EnumMap<>(ConsentType.class), source);
    }

    public static ConsentState fromBundle(int source, Bundle bundle) {
        EnumMap<ConsentType, ConsentValue> consents = new EnumMap<>(ConsentType.class);
        // A key missing from the Bundle gives a null string, which fromString turns into
        // UNINITIALIZED.
        consents.put(ConsentType.AD_STORAGE, ConsentValue.fromString(bundle.getString(ConsentType.AD_STORAGE.key)));
        consents.put(ConsentType.ANALYTICS_STORAGE,
                ConsentValue.fromString(bundle.getString(ConsentType.ANALYTICS_STORAGE.key)));
        return new ConsentState(consents, source);
    }

    static ConsentState parse(String serialized, int source) {
        // Null means nothing is stored and gives an empty map, so every type then reads as
        // granted.
        return serialized == null ? new ConsentState(source) : new ConsentState(ConsentValue.decode(serialized), source);
    }

    public String serialize() {
        return ConsentValue.encode(consents);
    }

    public boolean isGranted(ConsentType type) {
        // Only DENIED blocks: a missing entry or UNINITIALIZED counts as granted.
        return consents.get(type) != ConsentValue.DENIED;
    }

    /** Source 100 means nothing is stored; an equal source may replace its own value. */
    public static boolean canOverride(int proposed, int stored) {
        // Example: stored 100 with proposed 30 gives true; stored 30 with proposed 40 gives false.
        return proposed <= stored;
    }
}
