/*
 * Checks the client's ServiceClient against the service started by Fixture. Type 15 sends a
 * ScreenInfo, or a cleared screen for null, together with the app's package name. After a
 * disconnect, later sends fail and are only logged. A second test calls the bound
 * ServiceConnection directly to check that repeated disconnect callbacks log once and the client
 * ends reconnected.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.dispatch.MultiTaskRunnable;

@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {
    @Before
    public void appId() {
        Bundle meta = new Bundle();
        meta.putString("gmp_app_id", "1:app");
        Fixture.meta(meta);
    }

    @Test
    public void currentScreenReachesTheService() {
        MeasurementCore core = Fixture.start(Map.of(), null);
        ServiceClient client = core.serviceClient;
        String pkg = Fixture.app().getPackageName();
        Fixture.onWorker(core, new MultiTaskRunnable(new ScreenInfo(5L, "home", "Main"), 15, client));
        assertEquals(Arrays.asList(5L, "home", "Main", pkg), Fixture.lastService.currentScreen);
        // A successful send stamps lastScreenSentMillis.
        assertTrue(client.lastScreenSentMillis > 0L);
        Fixture.onWorker(core, new MultiTaskRunnable(null, 15, client));
        // Null clears the screen: the id becomes 0 and both names null, while the package is still
        // filled in.
        assertEquals(Arrays.asList(0L, null, null, pkg), Fixture.lastService.currentScreen);

        Fixture.onWorker(core, client::disconnect);
        // After the disconnect the send fails and is only logged. Fixture.onWorker would rethrow
        // any exception, so nothing was thrown.
        Fixture.onWorker(core, new MultiTaskRunnable(null, 15, client));
        assertTrue(Fixture.logged("Failed to send current screen to service"));
    }

    @Test
    public void disconnectReconnectsOnce() {
        MeasurementCore core = Fixture.start(Map.of(), null);
        ServiceConnection connection = shadowOf(Fixture.app()).getBoundServiceConnections().get(0);
        ComponentName name = new ComponentName(Fixture.app(), MeasurementUtils.SERVICE);
        // Two disconnect callbacks in a row produce one log line, and after draining the client
        // holds a service again.
        connection.onServiceDisconnected(name);
        connection.onServiceDisconnected(name);
        Fixture.drain(core);
        assertEquals(1, ShadowLog.getLogs().stream()
                .filter(item -> item.msg.startsWith("Disconnected from device MeasurementService: " + name)).count());
        assertNotNull(core.serviceClient.service);
    }
}
