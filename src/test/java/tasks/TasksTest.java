/*
 * Tests the task chain built from AsyncResultImpl, the continuation and listener types, and
 * MultiTaskRunnable's types 19, 20 and 25. Each job runs inline: chain() calls run() on the test
 * thread, and listeners use Runnable::run as their executor, so every result can be read right
 * after the call. The helper done() builds settled sources, and then() drives a CompletionListener
 * by hand: it enqueues the listener and flushes the queue.
 */
package tasks;

import static org.junit.Assert.*;

import app.dispatch.MultiTaskRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * E is compared by identity in done() and in the asserts, so it marks failure and nothing
     * else.
     */
    private static final Exception E = new Exception();
    /**
     * JUnit makes a new instance for each test method, so got starts empty in every test.
     */
    private final List<Object> got = new ArrayList<>();

    /**
     * Passing E gives a failed result, passing null gives a canceled one, and any other value
     * becomes the result.
     */
    private static AsyncResultImpl done(Object value) {
        AsyncResultImpl r = new AsyncResultImpl();
        if (value == E) {
            r.setException(E);
        } else if (value == null) {
            r.setCanceled();
        } else {
            r.setResult(value);
        }
        return r;
    }

    private static AsyncResultImpl chain(Object source, int type, Continuation c) {
        ChainedContinuation chained = new ChainedContinuation(c);
        new MultiTaskRunnable(source, type, chained).run();
        return chained.result;
    }

    private static AsyncResultImpl then(AsyncResultImpl source, SuccessContinuation c) {
        CompletionListener l = new CompletionListener(Runnable::run, c);
        source.listenerQueue.enqueue(l);
        // The source is already settled when the listener is queued, so flushing at once delivers
        // to it.
        source.flushListeners();
        return l.result;
    }

    @Test
    public void continueWith() {
        assertEquals("a!", chain(done("a"), 19, r -> r.getResult() + "!").getResult());
        // The ContinuationException is unwrapped, and the output fails with E itself.
        assertSame(E, chain(done(1), 19, r -> { throw new ContinuationException(E); }).getException());
        assertTrue(chain(done(null), 19, r -> 0).canceled);
    }

    @Test
    public void continueWithTask() {
        AsyncResultImpl next = new AsyncResultImpl();
        // Type 20 returns a task that follows the one the continuation returns, so out only
        // completes once next is given 5.
        AsyncResult out = chain(null, 20, r -> next);
        next.setResult(5);
        assertEquals(5, out.getResult());
        assertTrue(chain(null, 20, r -> done(null)).canceled);
        // A continuation that returns null instead of a task makes the output fail.
        assertNotNull(chain(null, 20, r -> null).getException());
    }

    @Test
    public void completeListener() {
        AsyncResultImpl r = done(E);
        // A CompleteListener is called even for a failed result and receives the result object
        // itself.
        r.listenerQueue.enqueue(new CompletionListener(Runnable::run, (CompleteListener) got::add));
        r.flushListeners();
        assertEquals(List.of(r), got);
    }

    @Test
    public void failureListener() {
        done(1).addFailureListener(Runnable::run, got::add);
        done(E).addFailureListener(Runnable::run, got::add);
        assertEquals(List.of(E), got);
    }

    @Test
    public void successListener() {
        AsyncResultImpl r = new AsyncResultImpl();
        // The listener is added before setResult, and the later setResult still reaches it.
        r.addSuccessListener(Runnable::run, got::add);
        r.setResult(4);
        done(E).addSuccessListener(Runnable::run, got::add);
        assertEquals(List.of(4), got);
    }

    @Test
    public void onSuccessTask() {
        assertEquals(7, then(done(1), v -> done(7)).getResult());
        assertTrue(then(done(1), v -> { throw new CancellationException(); }).canceled);
        assertNotNull(then(done(1), v -> null).getException());
        // The continuation would give a different exception from null, so getting E shows the
        // source's failure was passed on as it is.
        assertSame(E, then(done(E), v -> null).getException());
    }

    @Test
    public void callable() {
        AsyncResultImpl r = new AsyncResultImpl();
        new MultiTaskRunnable(r, 25, (Callable<?>) () -> 6).run();
        assertEquals(6, r.getResult());
        new MultiTaskRunnable(r = new AsyncResultImpl(), 25, (Callable<?>) () -> { throw new Error(); }).run();
        // A thrown Error does not come out as is; it becomes the cause of the result's exception.
        assertTrue(r.getException().getCause() instanceof Error);
    }
}
