/*
 * Covers starting a MeasurementCore client with task type 7 through Fixture. It checks what the
 * first start writes to measurement_prefs, how a changed gmp_app_id resets stored state, what
 * disabled measurement skips, how consent from meta-data or the options bundle is recorded, and
 * that a second start fails. It also checks a DelayedTask run through type 6 and the static
 * consent and app id rules. Each test sets meta-data before Fixture.start because the start reads
 * it.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.internal.measurement.InitOptions;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch.MultiTaskRunnable;

@RunWith(RobolectricTestRunner.class)
public class MeasurementStartTest {
    /**
     * Replaces all manifest meta-data with a bundle holding only the app id and returns it.
     * Callers can add keys before starting, and the start sees them because the same bundle object
     * is assigned.
     */
    private static Bundle meta(String appId) {
        Bundle meta = new Bundle();
        meta.putString("gmp_app_id", appId);
        Fixture.meta(meta);
        return meta;
    }

    @Test
    public void firstStartBuildsTheClient() {
        Bundle meta = meta("1:app");
        meta.putBoolean("google_analytics_default_allow_analytics_storage", false);
        meta.putBoolean("google_analytics_default_allow_ad_user_data", true);
        // Default event parameters written before the start are carried to the service under this
        // app id, which the currency assert below checks.
        Fixture.app().getSharedPreferences("measurement_prefs", 0).edit()
                .putString("default_event_parameters", "{\"currency\":\"EUR\"}").commit();
        MeasurementCore core = Fixture.start(Map.of(), null);
        SharedPreferences prefs = core.preferences.getPreferences();

        assertTrue(Fixture.logged("App measurement initialized, version: 106000"));
        assertFalse(Fixture.logged("Not all components initialized"));
        // Consent from meta-data is stored with source -10. The 100 is only the fallback if
        // nothing was written.
        assertEquals(-10, prefs.getInt("consent_source", 100));
        assertFalse(core.preferences.getConsentState().isGranted(ConsentType.ANALYTICS_STORAGE));
        assertEquals(ConsentValue.GRANTED,
                DmaConsent.parse(prefs.getString("dma_consent_settings", null)).consents.get(ConsentType.AD_USER_DATA));
        // The first open time is the 1000 passed in by Fixture.start.
        assertEquals(1000L, core.preferences.firstOpenTime.get());
        assertEquals("1:app", prefs.getString("gmp_app_id", null));
        assertTrue(core.recorder.collectionStarted);
        assertEquals("EUR", Fixture.lastService.getDefaultParameters("1:app").getString("currency"));
        assertEquals(Fixture.lastService.getAppInstanceId(Fixture.lastService.getAppInfo("1:app")), core.recorder.instanceId);
        assertEquals(Boolean.TRUE, core.preferences.launchFlag.get());

        // A changed TCF key in the default preferences is picked up once the main looper advances
        // one second and the worker drains. It is then stored as key=value; text, for example
        // IABTCF_TCString=abc;.
        core.preferences.getDefaultPreferences().edit().putString("IABTCF_TCString", "abc").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fixture.drain(core);
        assertEquals("IABTCF_TCString=abc;", prefs.getString("stored_tcf_param", null));

        InitParams again = new InitParams(1000L, null);
        // A second start throws IllegalStateException both when run directly and when run on the
        // worker. Only the worker run's message is checked below.
        assertThrows(IllegalStateException.class, () -> new MultiTaskRunnable(again, 7, core).run());
        Exception twice = assertThrows(IllegalStateException.class,
                () -> Fixture.onWorker(core, new MultiTaskRunnable(again, 7, core)));
        assertEquals("Can't initialize twice", twice.getMessage());
    }

    @Test
    public void anotherAppIdDropsTheStoredState() {
        meta("1:app");
        MeasurementCore first = Fixture.start(Map.of(), null);
        // measurement_enabled, an extra key and first_open_time 5 are written so the test can see
        // which of them survive the app id change.
        first.preferences.getPreferences().edit().putBoolean("measurement_enabled", true).putString("other", "x")
                .putLong("first_open_time", 5L).commit();
        Fixture.app().getSharedPreferences("measurement_local_store", 0).edit().putString("name", "v").commit();
        // Changing the app id before the second start triggers the recheck. measurement_prefs
        // keeps measurement_enabled but loses other keys, first_open_time goes back to this
        // start's 1000, measurement_local_store is emptied, and the instance id changes.
        meta("2:app");
        MeasurementCore second = Fixture.start(Map.of(), null);
        SharedPreferences prefs = second.preferences.getPreferences();

        assertTrue(Fixture.logged("Rechecking which service to use due to a GMP App Id change"));
        assertNull(prefs.getString("other", null));
        assertTrue(prefs.contains("measurement_enabled"));
        assertEquals(1000L, second.preferences.firstOpenTime.get());
        assertTrue(Fixture.app().getSharedPreferences("measurement_local_store", 0).getAll().isEmpty());
        assertEquals("2:app", prefs.getString("gmp_app_id", null));
        assertNotEquals(first.recorder.instanceId, second.recorder.instanceId);
    }

    @Test
    public void disabledMeasurementOnlyLogs() {
        meta("1:app");
        // With measurement disabled, the start logs and stops before it stores the app id or
        // starts collection.
        Fixture.app().getSharedPreferences("measurement_prefs", 0).edit().putBoolean("measurement_enabled", false).commit();
        MeasurementCore core = Fixture.start(Map.of(), null);

        assertTrue(Fixture.logged("Uploading is not possible. App measurement disabled"));
        assertNull(core.preferences.getPreferences().getString("gmp_app_id", null));
        assertFalse(core.recorder.collectionStarted);
    }

    @Test
    public void optionsBundleConsentApplies() {
        // With empty meta-data, consent comes only from the options bundle. It is stored with
        // source 30 in both the consent state and the DMA settings, and ad_personalization
        // "denied" becomes FALSE.
        Fixture.meta(new Bundle());
        Bundle options = new Bundle();
        options.putString("ad_storage", "denied");
        options.putString("ad_user_data", "granted");
        options.putString("ad_personalization", "denied");
        MeasurementCore core = Fixture.start(Map.of(), new InitOptions(options, "app"));
        SharedPreferences prefs = core.preferences.getPreferences();

        assertEquals(30, prefs.getInt("consent_source", 100));
        assertFalse(core.preferences.getConsentState().isGranted(ConsentType.AD_STORAGE));
        assertEquals(30, DmaConsent.parse(prefs.getString("dma_consent_settings", null)).source);
        assertEquals(Boolean.FALSE, core.preferences.adPersonalization.get());
    }

    @Test
    public void delayedTaskRunsOnceOnTheWorker() {
        // This core is never started; the test uses only its worker.
        MeasurementCore core = new MeasurementCore(Fixture.app(), (name, appId) -> null, 0L);
        AtomicInteger runs = new AtomicInteger();
        DelayedTask task = new DelayedTask(core, 0L) {
            @Override
            public void onRun() {
                core.worker.checkOnWorkerThread();
                runs.incrementAndGet();
            }
        };
        // Across the restart with delay 0, the drain and a type 6 run on the worker, onRun
        // executes exactly once and on the worker thread, and scheduledTime ends at 0.
        task.restart();
        Fixture.drain(core);
        Fixture.onWorker(core, new MultiTaskRunnable(core, 6, task));
        assertEquals(1, runs.get());
        assertEquals(0L, task.scheduledTime);
    }

    @Test
    public void consentAndAppIdRules() {
        // canOverride(proposed, current) lets -10 replace 100 and lets 30 replace 30, but not 30
        // replace -10, so a lower number takes precedence.
        assertTrue(ConsentState.canOverride(-10, 100));
        assertTrue(ConsentState.canOverride(30, 30));
        assertFalse(ConsentState.canOverride(30, -10));
        Bundle bundle = new Bundle();
        bundle.putString("analytics_storage", "denied");
        bundle.putString("ad_storage", "granted");
        ConsentState state = ConsentState.fromBundle(30, bundle);
        assertFalse(state.isGranted(ConsentType.ANALYTICS_STORAGE));
        assertTrue(state.isGranted(ConsentType.AD_STORAGE));

        // A serialized DmaConsent round-trips its source, the AD_USER_DATA value, ad
        // personalization and region. Parsing null gives source 100.
        DmaConsent dma = new DmaConsent(20, ConsentValue.DENIED, true, "EU");
        DmaConsent back = DmaConsent.parse(dma.serialized);
        assertEquals(20, back.source);
        assertEquals(ConsentValue.DENIED, back.consents.get(ConsentType.AD_USER_DATA));
        assertEquals(Boolean.TRUE, back.adPersonalization);
        assertEquals("EU", back.region);
        assertEquals(100, DmaConsent.parse(null).source);

        // No stored ids means no change, and identical pairs mean no change. A different first id
        // counts as a change, and so does a second id that is present on only one side.
        assertFalse(MeasurementUtils.hasAppIdChanged("1:a", null, null, null));
        assertFalse(MeasurementUtils.hasAppIdChanged("1:a", "1:a", "ca-1", "ca-1"));
        assertTrue(MeasurementUtils.hasAppIdChanged("1:b", "1:a", null, null));
        assertTrue(MeasurementUtils.hasAppIdChanged("1:a", "1:a", null, "ca-1"));
    }
}
