/*
 * Immutable wrapper around a raw map of event data.
 */
package eventdata;

import java.util.Map;

public final class EventPayload {
    public final Map data;

    public EventPayload(Map data) {
        this.data = data;
    }
}
