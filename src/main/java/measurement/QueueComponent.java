/*
 * Calls initialize in its own constructor, so creation raises both core counters and any later
 * initialize throws.
 */
package measurement;

/** A part of the measurement service that needs no set-up: it is initialized when it is created. */
public final class QueueComponent extends ServiceComponent {
    public QueueComponent(ServiceCore core) {
        super(core);
        initialize();
    }
}
