/*
 * Receives ad events by name, each with its event map and an extra object.
 */
package adbridge;

import java.util.Map;

/** The ad service's listener for ad events. */
public interface AdEventListener {
    void dispatch(String name, Map event, Object extra);
}
