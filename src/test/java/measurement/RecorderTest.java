/*
 * Runs recorder and entry-point tasks on a client started by Fixture with app id 1:app. Type 10
 * sets the tracked id, type 11 answers a BundleReceiver with the session id, type 12 stores
 * measurement-enabled, type 13 applies DMA consent and type 14 sets the event interceptor. Tasks
 * that must run on the worker go through Fixture.onWorker; the rest run on the test thread. Each
 * test starts from the fresh core built in start.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.BundleReceiver;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch.MultiTaskRunnable;
import common.EventInterceptor;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private MeasurementCore core;

    @Before
    public void start() {
        Bundle meta = new Bundle();
        meta.putString("gmp_app_id", "1:app");
        Fixture.meta(meta);
        core = Fixture.start(Map.of(), null);
    }

    @Test
    public void trackedIdChangeRunsTheHookOnlyForAReplacedId() {
        new MultiTaskRunnable(core.recorder, 10, "a").run();
        new MultiTaskRunnable(core.recorder, 10, "a").run();
        // Setting "a" from no id, then setting "a" again, does not count as a reset.
        assertEquals(0L, core.appMetadata.resetCounter);
        new MultiTaskRunnable(core.recorder, 10, "b").run();
        // Replacing "a" with "b" and then clearing to null each add one, giving 2, and the tracked
        // id ends as null.
        new MultiTaskRunnable(core.recorder, 10, null).run();
        assertEquals(2L, core.appMetadata.resetCounter);
        assertNull(core.appMetadata.trackedId);
    }

    @Test
    public void sessionIdNeedsConsentAndALiveSession() {
        List<Bundle> received = new ArrayList<>();
        BundleReceiver receiver = received::add;
        new MultiTaskRunnable(receiver, 11, core.recorder).run();
        // A live session has a non-zero id, which is sent to the receiver under key r.
        assertTrue(core.preferences.sessionId.get() != 0L);
        assertEquals(core.preferences.sessionId.get(), received.get(0).getLong("r"));

        EnumMap<ConsentType, ConsentValue> denied = new EnumMap<>(ConsentType.class);
        denied.put(ConsentType.ANALYTICS_STORAGE, ConsentValue.DENIED);
        // Once ANALYTICS_STORAGE is denied, the next request is answered with a null bundle and
        // the reason is logged.
        core.recorder.applyConsent(new ConsentState(denied, 0), 0L, true);
        new MultiTaskRunnable(receiver, 11, core.recorder).run();
        assertNull(received.get(1));
        assertTrue(Fixture.logged("Analytics storage consent denied; will not get session id"));
    }

    @Test
    public void measurementEnabledIsStored() {
        // The Boolean passed as the first argument is stored, and isEnabled reflects the last
        // value written.
        Fixture.onWorker(core, new MultiTaskRunnable(false, 12, core.recorder));
        assertFalse(core.isEnabled());
        Fixture.onWorker(core, new MultiTaskRunnable(true, 12, core.recorder));
        assertTrue(core.isEnabled());
    }

    @Test
    public void dmaConsentByPrecedence() {
        // Source 20 is stored and, after the drain, copied into the service's app info. The later
        // source 40 is ignored because a higher number has lower precedence.
        DmaConsent consent = new DmaConsent(20, ConsentValue.DENIED, null, null);
        Fixture.onWorker(core, new MultiTaskRunnable(consent, 13, core.recorder));
        Fixture.drain(core);
        String stored = core.preferences.getPreferences().getString("dma_consent_settings", null);
        assertEquals(consent.serialized, stored);
        assertEquals(stored, Fixture.lastService.getAppInfo("1:app").dmaConsentSettings);

        Fixture.onWorker(core, new MultiTaskRunnable(new DmaConsent(40, ConsentValue.GRANTED, null, null), 13, core.recorder));
        assertTrue(Fixture.logged("Lower precedence consent source ignored, proposed source: 40"));
        assertEquals(stored, core.preferences.getPreferences().getString("dma_consent_settings", null));
    }

    @Test
    public void interceptorIsSetOnce() {
        AppMeasurementDynamiteService entry = new AppMeasurementDynamiteService(core);
        EventInterceptor first = new EventInterceptor() { };
        Fixture.onWorker(core, new MultiTaskRunnable(first, 14, entry));
        // Setting the same interceptor again is accepted, a different one throws, and null clears
        // it.
        Fixture.onWorker(core, new MultiTaskRunnable(first, 14, entry));
        Exception e = assertThrows(IllegalStateException.class,
                () -> Fixture.onWorker(core, new MultiTaskRunnable(new EventInterceptor() { }, 14, entry)));
        assertEquals("EventInterceptor already set.", e.getMessage());
        Fixture.onWorker(core, new MultiTaskRunnable(null, 14, entry));
        assertNull(core.recorder.eventInterceptor);
    }
}
