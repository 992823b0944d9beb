/*
 * Drains a MessengerConnection's queue while the connection is in state 2. Each request moves into
 * the pending map, gets a 30-second timeout task, and is sent as a Message whose what is the
 * request id and whose replyTo is the connection's reply messenger. A send failure fails every
 * request, and at the end the connection is released if nothing is outstanding.
 */
package app.dispatch;

import android.os.Message;
import android.os.RemoteException;

import java.util.concurrent.TimeUnit;

/** Sends the connection's queued requests to the peer, each with its timeout. */
public final class ConnectionTask implements Runnable {
    private final MessengerConnection connection;

    // kind 0 (the only one) sends the queued requests.
    public ConnectionTask(MessengerConnection connection, int kind) {
        this.connection = connection;
    }

    @Override
    public void run() {
        // Takes the connection's own monitor, the one its synchronized methods use, so queue, map
        // and state change together.
        synchronized (connection) {
            PendingRequest request;
            // After a send failure, fail empties the queue and releaseIfIdle resets state to 0, so
            // the next test ends the loop.
            while (connection.state == 2 && (request = connection.queue.poll()) != null) {
                // Put in the map before sending, so handleMessage can match the reply by its what.
                connection.pendingRequests.put(request.requestId, request);
                // The timeout is scheduled before the send, so every sent request already has one.
                connection.client.executor.schedule(
                        new MultiTaskRunnable(connection, 1, request), 30, TimeUnit.SECONDS);
                Message message = Message.obtain(null, request.requestId);
                message.setData(request.data);
                message.replyTo = connection.replyTo;
                try {
                    connection.messenger.send(message);
                } catch (RemoteException e) {
                    connection.fail(2, e.getMessage());
                }
            }
            // Unbinds when no queued or pending request is left.
            connection.releaseIfIdle();
        }
    }
}
