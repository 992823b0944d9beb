/*
 * Runs onRun after a fixed delay through a MultiTaskRunnable of type 6 wrapped around this task.
 * restart removes the pending post before posting again, so restart leaves at most one run of this
 * task waiting.
 */
package measurement;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.MultiTaskRunnable;

/** Work that runs on the scheduler after a delay; scheduledTime is not 0 while a run is pending. */
public abstract class DelayedTask {
    public volatile long scheduledTime;
    private final long delayMillis;
    private final Runnable runnable;
    /**
     * Bound to the main looper, so the run is posted to the main thread whichever thread calls
     * restart.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    protected DelayedTask(SchedulerProvider provider, long delayMillis) {
        this.delayMillis = delayMillis;
        this.runnable = new MultiTaskRunnable(provider, 6, this);
    }

    public abstract void onRun();

    /** Drops a pending run and schedules a new one after the delay. */
    public void restart() {
        main.removeCallbacks(runnable);
        // Records when the run was scheduled; the run itself fires delayMillis later.
        scheduledTime = System.currentTimeMillis();
        main.postDelayed(runnable, delayMillis);
    }
}
