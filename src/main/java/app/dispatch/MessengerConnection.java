/*
 * Manages one bound connection to a peer's messenger service and the requests sent over it. send
 * queues a request and either starts binding (state 0 to 1) or, when connected, gives draining to
 * a ConnectionTask on the client's executor. onServiceConnected hands the binder to a
 * MultiTaskRunnable on that executor. Replies arrive on the main looper in handleMessage, which
 * completes the request whose id equals the message's what. fail completes everything outstanding
 * with a RequestException, and releaseIfIdle unbinds and returns to state 0 once nothing is left.
 * Shared state is guarded by this object's monitor.
 */
package app.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import com.google.android.gms.internal.measurement.BinderMessenger;

import ipc.RequestException;

import java.util.ArrayDeque;

/** Connection to the peer's messenger service; state 0 = unbound, 1 = binding, 2 = connected. */
public final class MessengerConnection implements ServiceConnection, Handler.Callback {
    public final MessengerIpcClient client;
    final Intent intent;
    /**
     * Requests not yet sent; ConnectionTask drains them only while state is 2.
     */
    final ArrayDeque<PendingRequest> queue = new ArrayDeque<>();
    /**
     * Sent requests waiting for a reply, keyed by request id; a reply or fail removes them.
     */
    public final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();
    /**
     * The Handler runs on the main looper with this object as its callback, so replies reach
     * handleMessage on the main thread.
     */
    final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), this));
    /**
     * Reset to null by releaseIfIdle when the connection goes idle.
     */
    public BinderMessenger messenger;
    public int state;

    public MessengerConnection(MessengerIpcClient client, Intent intent) {
        this.client = client;
        this.intent = intent;
    }

    /** Queues the request; binds when unbound, sends at once when connected. */
    public synchronized void send(PendingRequest request) {
        // Queued in every state; in state 1 the request waits until the connection is up and
        // drains it.
        queue.add(request);
        if (state == 0) {
            state = 1;
            // If bindService returns false, fail(0) fails this request and every other queued one,
            // and releaseIfIdle then unbinds from state 1 and resets state to 0.
            if (!client.context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                fail(0, "Unable to bind to service");
            }
        } else if (state == 2) {
            // Sending happens on the executor rather than inside this synchronized call.
            client.executor.execute(new ConnectionTask(this, 0));
        }
    }

    /** code: 0 = binding failed, 2 = the service was lost. */
    public synchronized void fail(int code, String message) {
        // One exception instance is shared by every request failed here.
        RequestException e = new RequestException(message, null);
        for (PendingRequest request : queue) {
            request.fail(e);
        }
        queue.clear();
        // Iterates by index because SparseArray offers no iterator.
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(e);
        }
        pendingRequests.clear();
        // Both collections are now empty, so this always unbinds when state is not 0 and resets
        // state to 0.
        releaseIfIdle();
    }

    public synchronized void releaseIfIdle() {
        if (queue.isEmpty() && pendingRequests.size() == 0) {
            // Unbinds from state 1 as well as from state 2; in state 0 there is nothing to unbind.
            if (state != 0) {
                client.context.unbindService(this);
            }
            // With state 0, the next send binds again.
            state = 0;
            messenger = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        client.executor.execute(new MultiTaskRunnable(this, 0, binder));
    }

    @Override
    public void onNullBinding(ComponentName name) {
        // A null binding goes the same way as a connection, with a null binder.
        onServiceConnected(name, null);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Losing the service fails every queued and pending request.
        fail(2, "Service disconnected");
    }

    // A reply (what = request id) completes its request unless that one timed out.
    @Override
    public synchronized boolean handleMessage(Message reply) {
        PendingRequest request = pendingRequests.get(reply.what);
        // A reply for an id no longer in the map, such as a second reply with the same id, is
        // dropped.
        if (request != null) {
            pendingRequests.remove(reply.what);
            request.result.setResult(reply.getData());
            // Unbinds if this reply was the last outstanding request.
            releaseIfIdle();
        }
        // Returns true, so the Handler treats every message as handled.
        return true;
    }
}
