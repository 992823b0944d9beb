/*
 * Single-assignment future. set, setException and cancel all go through complete, which fills
 * state only while it is null, wakes blocked get calls, and then runs the queued listeners outside
 * the lock. addListener queues a task that hands the listener to its executor, or runs that task
 * at once when the future is already done. get waits on the monitor until state is set and decodes
 * it: NULL becomes null, a FailedState becomes an ExecutionException, and CANCELED becomes a
 * CancellationException.
 */
package futureimpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import futures.TrackedFuture;

/** A future that completes once; state is null while pending, then the value, a FailedState or canceled. */
public class BaseFuture<V> implements TrackedFuture<V> {
    /**
     * Marker for a null value, because a null state means pending.
     */
    private static final Object NULL = new Object();
    /**
     * Marker for a canceled future, compared by identity.
     */
    private static final Object CANCELED = new Object();
    /**
     * Volatile, so isDone and isCancelled can read it without taking the lock.
     */
    public volatile Object state;
    private final List<Runnable> listeners = new ArrayList<>();

    public boolean set(V value) {
        return complete(value == null ? NULL : value);
    }

    public boolean setException(Throwable failure) {
        return complete(new FailedState(failure));
    }

    @Override
    public boolean cancel(boolean mayInterrupt) {
        return complete(CANCELED);
    }

    private boolean complete(Object completed) {
        List<Runnable> toRun;
        synchronized (this) {
            // The first completion wins; any later set, setException or cancel returns false and
            // changes nothing.
            if (state != null) {
                return false;
            }
            state = completed;
            notifyAll();
            // Listeners are copied and cleared under the lock, then run after it is released, so a
            // listener can call back into this future without blocking.
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        // The wrapper makes each listener run on its own executor, whether it was queued or the
        // future was already done.
        Runnable task = () -> executor.execute(listener);
        synchronized (this) {
            if (state == null) {
                listeners.add(task);
                return;
            }
        }
        // Runs outside the lock. A listener that finds state already set is never queued, so it
        // runs exactly once.
        task.run();
    }

    @Override
    public boolean isCancelled() {
        return state == CANCELED;
    }

    @Override
    public boolean isDone() {
        return state != null;
    }

    @Override
    public synchronized V get() throws InterruptedException, ExecutionException {
        // The loop rechecks after every wakeup; notifyAll in complete is what ends the wait.
        while (state == null) {
            wait();
        }
        return value();
    }

    @Override
    public synchronized V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The deadline is computed once. For example, with a 2-second timeout and a wakeup after
        // 0.5 s, the wait resumes for the remaining 1.5 s.
        long end = System.nanoTime() + unit.toNanos(timeout);
        for (long left = end - System.nanoTime(); state == null; left = end - System.nanoTime()) {
            // A zero or negative timeout on a pending future throws TimeoutException at once.
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return value();
    }

    @SuppressWarnings("unchecked")
    private V value() throws ExecutionException {
        if (state == CANCELED) {
            throw new CancellationException();
        }
        if (state instanceof FailedState) {
            throw new ExecutionException(((FailedState) state).cause);
        }
        return state == NULL ? null : (V) state;
    }
}
