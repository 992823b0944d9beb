/*
 * Receives events and event payloads through two separate handlers.
 */
package events;

import eventdata.EventPayload;

public interface EventSink {
    void handleEvent(Event event);

    void handlePayload(EventPayload payload);
}
