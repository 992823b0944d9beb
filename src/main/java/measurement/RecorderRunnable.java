/*
 * Moves trigger processing onto the recorder owner's worker by posting processTriggers, so it
 * never runs on the thread that calls run.
 */
package measurement;

/** Starts trigger processing on the recorder's worker, from any thread (kind 0, the only kind). */
public final class RecorderRunnable implements Runnable {
    private final EventRecorder recorder;

    public RecorderRunnable(EventRecorder recorder, int kind) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.owner.worker.post(recorder::processTriggers);
    }
}
