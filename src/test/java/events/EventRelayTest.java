/*
 * Checks three MultiTaskRunnable types that forward events. Type 27 passes a map to
 * AdServiceListener as an onAdEvent call, type 28 hands an Event to an EventSink, and type 29
 * hands an EventPayload to one. The test class is itself the sink and records arrivals in order.
 */
package events;

import static org.junit.Assert.*;

import adbridge.AdEventRelay;
import adbridge.AdServiceListener;
import app.dispatch.MultiTaskRunnable;
import eventdata.EventPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventRelayTest implements EventSink {
    private final List<Object> got = new ArrayList<>();

    @Override
    public void handleEvent(Event e) {
        got.add(e);
    }

    @Override
    public void handlePayload(EventPayload p) {
        got.add(p);
    }

    @Test
    public void relays() {
        AdServiceListener ads = new AdServiceListener();
        Map<?, ?> map = Map.of("k", "v");
        new MultiTaskRunnable(map, 27, new AdEventRelay(ads)).run();
        assertEquals("onAdEvent", ads.name);
        assertSame(map, ads.event);
        Event event = new Event("e");
        EventPayload payload = new EventPayload(map);
        new MultiTaskRunnable(event, 28, this).run();
        new MultiTaskRunnable(this, 29, payload).run();
        // Type -1 also delivers the payload to the sink, so the payload is expected twice.
        new MultiTaskRunnable(this, -1, payload).run();
        assertEquals(List.of(event, payload, payload), got);
    }
}
