/*
 * Carries a request id and its data Bundle to the peer, with an AsyncResultImpl that the
 * connection completes with the reply data, or with a RequestException through fail.
 */
package app.dispatch;

import android.os.Bundle;

import ipc.RequestException;

import tasks.AsyncResultImpl;

/** A request to the peer; result gets the answer (a Bundle) or the failure. */
public final class PendingRequest {
    public final int requestId;
    final Bundle data;
    public final AsyncResultImpl result = new AsyncResultImpl();

    public PendingRequest(int requestId, Bundle data) {
        this.requestId = requestId;
        this.data = data;
    }

    public void fail(RequestException e) {
        result.setException(e);
    }
}
