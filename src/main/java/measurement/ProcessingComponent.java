/*
 * Counted by the core on creation; stays uninitialized until someone calls initialize.
 */
package measurement;

/** A part of the measurement service. */
public final class ProcessingComponent extends ServiceComponent {
    public ProcessingComponent(ServiceCore core) {
        super(core);
    }
}
