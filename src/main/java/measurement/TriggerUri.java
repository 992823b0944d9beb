/*
 * Immutable record of one trigger URI, its integer source and its timestamp, each final and set
 * once.
 */
package measurement;

/** A trigger URI to register, with its source and the time it was recorded. */
public final class TriggerUri {
    public final String uri;
    public final int source;
    public final long timestamp;

    public TriggerUri(String uri, int source, long timestamp) {
        this.uri = uri;
        this.source = source;
        this.timestamp = timestamp;
    }
}
