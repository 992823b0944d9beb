/*
 * FIFO of CompletionListeners on a lock-free ConcurrentLinkedQueue; poll returns null when empty
 * and is package-private, so only this package drains it.
 */
package tasks;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The listeners waiting for a result's completion. */
public final class ListenerQueue {
    private final Queue<CompletionListener> queue = new ConcurrentLinkedQueue<>();

    public void enqueue(CompletionListener listener) {
        queue.add(listener);
    }

    CompletionListener poll() {
        return queue.poll();
    }
}
