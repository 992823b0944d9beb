/*
 * Builds the shared setup for the measurement tests. It writes manifest meta-data, starts a
 * ServiceCore and serves it to bindService, and starts a MeasurementCore client that binds to that
 * service. Work meant for a worker thread is wrapped in a FutureTask, posted and awaited for up to
 * 10 seconds, so anything thrown there resurfaces in the test. drain alternates idling the main
 * looper with empty worker tasks, so hand-offs between the two threads settle before the asserts
 * run.
 */
package measurement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.internal.measurement.InitOptions;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.dispatch.MultiTaskRunnable;

/** Shared set-up of the measurement tests: the app, the service it binds to, and the worker. */
final class Fixture {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Fixture() {
    }

    /** Sets the app's manifest meta-data. */
    static void meta(Bundle metaData) {
        // Assigns the bundle into the shadow package manager's stored package info. Later
        // meta-data reads see this same object, including keys added after the call.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = metaData;
    }

    /** A started service core, served to the client's bindService; flags come from the map. */
    static ServiceCore service(Map<String, String> flags) {
        // Flag lookups ignore the app id and read the map, so a name missing from the map gives
        // null.
        ServiceCore service = new ServiceCore(app(), (name, appId) -> flags.get(name));
        // Type 18 starts the service on its own scheduler before it is bound, so a client
        // connecting later finds it already started.
        onWorker(service.getScheduler(), new MultiTaskRunnable(null, 18, service));
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MeasurementUtils.SERVICE), new MeasurementBinder(service));
        return service;
    }

    /** The service of the last start. */
    static ServiceCore lastService;

    /** A client whose start (type 7) has run on its worker, connected to a new service. */
    static MeasurementCore start(Map<String, String> flags, InitOptions options) {
        lastService = service(flags);
        // The 1000 given here and in InitParams is what the tests read back as the first open
        // time.
        MeasurementCore core = new MeasurementCore(app(), (name, appId) -> flags.get(name), 1000L);
        onWorker(core, new MultiTaskRunnable(new InitParams(1000L, options), 7, core));
        drain(core);
        return core;
    }

    /** Runs the task on the core's worker and waits; what it throws comes back here. */
    static void onWorker(MeasurementCore core, Runnable task) {
        onWorker(core.worker, task);
    }

    static void onWorker(Worker worker, Runnable task) {
        // Wrapping the task in a FutureTask captures whatever it throws on the worker, so await
        // can rethrow it on the test thread.
        FutureTask<Void> run = new FutureTask<>(task, null);
        worker.post(run);
        await(run);
    }

    /** Lets the main thread and the worker finish what they were handed, a few rounds deep. */
    static void drain(MeasurementCore core) {
        // Each round idles the main looper, then waits until the worker has run everything posted
        // before an empty task. Four rounds cover work that is handed back and forth up to four
        // times.
        for (int round = 0; round < 4; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            onWorker(core, () -> { });
        }
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    private static void await(FutureTask<Void> task) {
        try {
            task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // A RuntimeException is rethrown unwrapped so that assertThrows can match its type and
            // message. Any other cause becomes an AssertionError.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new AssertionError(e.getCause());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
