/*
 * Checks how AppSetIdStore, run as task type 5 into a ResultSink, creates, keeps and renews the
 * app set id in its shared preferences. It also checks that a failed write comes back as an
 * exception in the sink.
 */
package appset;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import app.dispatch.MultiTaskRunnable;
import appsetapi.AppSetIdInfo;
import tasks.ResultSink;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSetIdTest {
    private static ResultSink run(Context c) {
        ResultSink sink = new ResultSink();
        new MultiTaskRunnable(new AppSetIdStore(c), 5, sink).run();
        return sink;
    }

    private static String id(Context c) {
        return ((AppSetIdInfo) run(c).result.getResult()).id;
    }

    @Test
    public void appSetId() {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = AppSetIdStore.getPreferences(c);
        String id = id(c);
        assertEquals(id, prefs.getString("app_set_id", null));
        assertTrue(prefs.contains("app_set_id_creation_time"));
        String used = "app_set_id_last_used_time";
        long now = System.currentTimeMillis();
        // An id last used 33695000000 ms ago is kept, and its last-used time is refreshed to now
        // or later. At 33697000000 ms a new id is issued, so the store's cutoff lies between these
        // two ages.
        prefs.edit().putLong(used, now - 33695000000L).commit();
        assertEquals(id, id(c));
        assertTrue(prefs.getLong(used, 0) >= now);
        prefs.edit().putLong(used, now - 33697000000L).commit();
        assertNotEquals(id, id(c));
        // The proxy acts as both the preferences and their editor. Every getter returns the
        // default argument it was given, commit returns false, and other calls such as edit and
        // the putters return the proxy itself, so nothing can be stored.
        Object f = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SharedPreferences.class, SharedPreferences.Editor.class},
                (p, m, a) -> m.getName().equals("commit") ? false : m.getName().startsWith("get") ? a[1] : p);
        // Because the commit fails, the task reports an exception rather than an id.
        assertNotNull(run(new ContextWrapper(c) {
            @Override
            public SharedPreferences getSharedPreferences(String n, int m) {
                return (SharedPreferences) f;
            }
        }).result.getException());
    }
}
