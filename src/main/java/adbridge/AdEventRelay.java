/*
 * Holds the listener that ad events are passed to; the listener is fixed at construction.
 */
package adbridge;

/** Passes ad events on to the ad service's listener. */
public final class AdEventRelay {
    public final AdEventListener listener;

    public AdEventRelay(AdEventListener listener) {
        this.listener = listener;
    }
}
