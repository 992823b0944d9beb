/*
 * Tests the ServiceCore start (type 18) through Fixture.service: the first run time and upload
 * start are set, trigger_uris rows are pruned by trigger_uri_max_age, and a null flag source
 * fails. Other tests run queued tasks through the core's scheduler, and store or clear conditional
 * properties through a MeasurementBinder with task type 8. The same flags map is read by every
 * Fixture.service call in a test, so edits between calls change the next start.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch.MultiTaskRunnable;

@RunWith(RobolectricTestRunner.class)
public class ServiceCoreTest {
    private final Map<String, String> flags = new HashMap<>();

    private static long count(ServiceCore core, String table) {
        return DatabaseUtils.queryNumEntries(core.database.getDatabase(), table);
    }

    /**
     * Each row's last column is the current time plus the offset, so negative offsets give older
     * rows.
     */
    private static void addTriggers(ServiceCore core, long... offsets) {
        SQLiteDatabase db = core.database.getDatabase();
        for (long offset : offsets) {
            db.execSQL("INSERT INTO trigger_uris VALUES ('https://t.test', 1, ?)",
                    new Object[]{System.currentTimeMillis() + offset});
        }
    }

    @Test
    public void startBuildsTheServiceAndDropsStaleTriggers() {
        ServiceCore first = Fixture.service(flags);
        assertFalse(Fixture.logged("Not all upload components initialized"));
        // The start points the static MeasurementConfig.host at this core's configHost.
        assertSame(first.configHost, MeasurementConfig.host);
        long firstRun = first.uploadPreferences.firstRunTime.get();
        assertTrue(firstRun > 0L && first.uploadComponent.uploadStartMillis > 0L);

        // With trigger_uri_max_age at 100000, the next start deletes two of the four rows, leaving
        // 2.
        flags.put("trigger_uri_max_age", "100000");
        addTriggers(first, -300000L, -50000L, 50000L, 300000L);
        ServiceCore second = Fixture.service(flags);
        assertEquals(2L, count(second, "trigger_uris"));
        assertTrue(Fixture.logged("Deleted stale trigger uris. rowsDeleted: 2"));
        // A later start keeps the first run time stored by the first start.
        assertEquals(firstRun, second.uploadPreferences.firstRunTime.get());

        // A max age of 0 prunes nothing: the new row at -300000 survives, and the count goes from
        // 2 to 3.
        flags.put("trigger_uri_max_age", "0");
        addTriggers(second, -300000L);
        assertEquals(3L, count(Fixture.service(flags), "trigger_uris"));

        // A null flag source makes the start throw NullPointerException on the scheduler, and
        // Fixture rethrows it here.
        ServiceCore noHost = new ServiceCore(Fixture.app(), null);
        assertThrows(NullPointerException.class,
                () -> Fixture.onWorker(noHost.getScheduler(), new MultiTaskRunnable(null, 18, noHost)));
    }

    @Test
    public void queuedTasksRunInOrderOnce() {
        ServiceCore core = Fixture.service(flags);
        List<Integer> ran = new ArrayList<>();
        // Runnables wrapped with the core run in the order they were posted, run once, and leave
        // pendingTasks empty.
        Fixture.onWorker(core.getScheduler(), new MultiTaskRunnable(core, () -> ran.add(1)));
        Fixture.onWorker(core.getScheduler(), new MultiTaskRunnable(core, () -> ran.add(2)));
        assertEquals(List.of(1, 2), ran);
        assertTrue(core.pendingTasks.isEmpty());
    }

    @Test
    public void conditionalPropertyIsStoredOrCleared() {
        ServiceCore core = Fixture.service(flags);
        MeasurementBinder binder = new MeasurementBinder(core);
        // Consent is set for 1:app. Of the two properties sent, one row results, and writing p
        // with a null value for 1:app then removes that row.
        binder.setConsent(new AppInfo("1:app", "pkg", null, null));
        new MultiTaskRunnable(new ConditionalProperty("1:app", new UserProperty("p", "v")), 8, binder).run();
        new MultiTaskRunnable(new ConditionalProperty("2:app", new UserProperty("p", "v")), 8, binder).run();
        assertEquals(1L, count(core, "conditional_properties"));
        new MultiTaskRunnable(new ConditionalProperty("1:app", new UserProperty("p", null)), 8, binder).run();
        assertEquals(0L, count(core, "conditional_properties"));
    }
}
