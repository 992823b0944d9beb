/*
 * A DelayedTask built with the core and 500L whose onRun refreshes the recorder's TCF data.
 */
package measurement;

/** The recorder's delayed TCF refresh (kind 1, the only kind). */
public final class RecorderTask extends DelayedTask {
    private final EventRecorder recorder;

    public RecorderTask(EventRecorder recorder, MeasurementCore core, int kind) {
        super(core, 500L);
        this.recorder = recorder;
    }

    @Override
    public void onRun() {
        recorder.refreshTcfData();
    }
}
