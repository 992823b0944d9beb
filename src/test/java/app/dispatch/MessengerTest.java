/*
 * Exercises MessengerConnection against a peer service bound through Robolectric, using an
 * executor that runs each task on the calling thread. send queues requests, task type 0 hands the
 * connection a binder, and type 1 fires a request's timeout. Replies come back through the main
 * looper, so it must be idled before results are read. out returns either the reply text or the
 * failure message.
 */
package app.dispatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.*;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import peer.PeerService;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName name = new ComponentName("peer", "Peer");
    /**
     * Calls onBind directly to get the binder that the tests later pass to the connection as its
     * service.
     */
    private final IBinder peer = new PeerService().onBind(null);
    // Runs tasks at once.
    private final MessengerConnection connection = new MessengerConnection(new MessengerIpcClient(app,
            new ScheduledThreadPoolExecutor(1) {
                @Override
                public void execute(Runnable task) {
                    task.run();
                }
            }), new Intent().setComponent(name));

    {
        shadowOf(app).setComponentNameAndServiceForBindService(name, peer);
    }

    private PendingRequest send(int id) {
        Bundle data = new Bundle();
        data.putString("text", "t" + id);
        PendingRequest request = new PendingRequest(id, data);
        connection.send(request);
        return request;
    }

    private void run(int type, Object arg) {
        new MultiTaskRunnable(connection, type, arg).run();
    }

    private static String out(PendingRequest request) {
        Exception e = request.result.getException();
        return e != null ? e.getMessage() : ((Bundle) request.result.getResult()).getString("reply");
    }

    @Test
    public void sendsQueuedRequests() {
        PendingRequest a = send(1), b = send(2);
        // With a messenger binder, type 0 moves the connection to state 2, and both requests stay
        // pending until the main looper delivers their replies.
        run(0, peer);
        assertEquals(2, connection.state);
        assertEquals(2, connection.pendingRequests.size());
        shadowOf(getMainLooper()).idle();
        // The peer's reply joins the id with the upper-cased text, so "t1" sent with id 1 comes
        // back as 1:T1.
        assertEquals("1:T1", out(a));
        assertEquals("2:T2", out(b));
        assertEquals(0, connection.pendingRequests.size());

        PendingRequest c = send(3);
        // A null binder fails the queued request with its own message. A plain Binder that is not
        // a messenger fails the next request with a different message.
        run(0, null);
        assertEquals("Null service connection", out(c));
        PendingRequest d = send(4);
        run(0, new Binder());
        assertEquals("Not a messenger binder", out(d));
    }

    @Test
    public void timesOutUnanswered() {
        PendingRequest a = send(1);
        run(0, peer);
        shadowOf(getMainLooper()).idle();
        // A timeout for a request that was already answered leaves its reply in place.
        run(1, a);
        assertEquals("1:T1", out(a));

        PendingRequest b = send(2), c = send(3);
        run(0, peer);
        // Timing out one of two outstanding requests keeps the connection at state 2. Timing out
        // the last one drops it to 0.
        run(1, b);
        assertEquals("Timed out waiting for response", out(b));
        assertEquals(2, connection.state);
        run(1, c);
        assertEquals("Timed out waiting for response", out(c));
        assertEquals(0, connection.state);
    }
}
