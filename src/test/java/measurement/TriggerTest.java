/*
 * Robolectric tests of how MeasurementCore registers attribution trigger URIs through
 * MultiTaskRunnable jobs on its worker, with ShadowMeasurementManager recording each URI the
 * device accepts. Each test starts from start(): the static registered list is emptied, then
 * Fixture.meta and Fixture.start build a fresh core. A test queues a job with Fixture.onWorker and
 * calls Fixture.drain before asserting, so the registration callbacks have finished. The results
 * are checked in three places: the shadow's list, the per-id timestamps in core.preferences and
 * the log.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.TriggerRegistrationCallback;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch.MultiTaskRunnable;
import futureimpl.TrustedBaseFuture;

@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
    private MeasurementCore core;

    @Before
    public void start() {
        Fixture.meta(new Bundle());
        // registered is static, so it outlives each test and would otherwise carry URIs from an
        // earlier test into these assertions.
        ShadowMeasurementManager.registered.clear();
        core = Fixture.start(Map.of(), null);
    }

    @Test
    public void newerTriggersAreRegisteredOneByOne() {
        // A stored timestamp of 100 for id 1 makes the old trigger, also at 100, not newer, so it
        // is skipped; a trigger at exactly the stored time does not count as new.
        core.preferences.putTriggerTimestamp(1, 100L);
        List<TriggerUri> triggers = Arrays.asList(new TriggerUri("https://a.test/old", 1, 100L),
                new TriggerUri("https://a.test/new", 1, 200L), new TriggerUri("https://b.test/t", 2, 50L));
        // Id 2 has no stored timestamp, so b.test at 50 goes through; the expected order is
        // a.test/new, then b.test, as the triggers are listed.
        Fixture.onWorker(core, new MultiTaskRunnable(core.recorder, 9, triggers));
        Fixture.drain(core);

        assertEquals(Arrays.asList(Uri.parse("https://a.test/new"), Uri.parse("https://b.test/t")),
                ShadowMeasurementManager.registered);
        // Each id's stored timestamp moves to the trigger that was registered: 100 becomes 200 for
        // id 1, and id 2 gets 50.
        assertEquals(200L, (long) core.preferences.getTriggerTimestamps().get(1));
        assertEquals(50L, (long) core.preferences.getTriggerTimestamps().get(2));
        assertEquals(1, core.recorder.triggerRetryCount);
        assertTrue(Fixture.logged("Successfully registered trigger URI: https://b.test/t"));

        // The broadcast receiver that the start registered hands on the pending ones.
        core.recorder.getPendingTriggers().add(new TriggerUri("https://c.test/t", 3, 1L));
        Fixture.app().sendBroadcast(new Intent("com.google.android.gms.measurement.TRIGGERS_AVAILABLE"));
        Fixture.drain(core);
        // Index 2 because the list is not cleared within the test and already holds the two URIs
        // registered above.
        assertEquals(Uri.parse("https://c.test/t"), ShadowMeasurementManager.registered.get(2));
    }

    @Test
    public void failuresAndTheQuietPath() {
        TriggerUri trigger = new TriggerUri("https://a.test/x", 1, 5L);
        TriggerRegistrationCallback callback = new TriggerRegistrationCallback(core.recorder, trigger);
        TrustedBaseFuture<Object> trusted = new TrustedBaseFuture<>();
        trusted.setException(new IOException("trusted failure"));
        // The same callback receives a failed TrustedBaseFuture and then a failed plain
        // CompletableFuture; in both cases the exception message ends up in the log.
        Fixture.onWorker(core, new MultiTaskRunnable(trusted, 26, callback));
        assertTrue(Fixture.logged("trusted failure"));
        Fixture.onWorker(core, new MultiTaskRunnable(CompletableFuture.failedFuture(new IOException("plain failure")), 26, callback));
        assertTrue(Fixture.logged("plain failure"));

        // With trigger_success_logging read as "false", a successful registration clears
        // registeringTrigger and logs that the call ran, but stores no timestamp.
        MeasurementConfig.host = (name, appId) -> "trigger_success_logging".equals(name) ? "false" : null;
        core.recorder.registeringTrigger = true;
        Fixture.onWorker(core, new MultiTaskRunnable(CompletableFuture.completedFuture(null), 26, callback));
        assertFalse(core.recorder.registeringTrigger);
        assertTrue(Fixture.logged("registerTriggerAsync ran. uri: https://a.test/x"));
        assertEquals(0, core.preferences.getTriggerTimestamps().size());

        assertEquals("MultiTaskRunnable{trigger https://a.test/x}", new MultiTaskRunnable(trusted, 26, callback).toString());
        // The same arguments under type 28 give Object's default toString, unlike type 26.
        assertTrue(new MultiTaskRunnable(trusted, 28, callback).toString().startsWith("app.dispatch.MultiTaskRunnable@"));
    }
}
