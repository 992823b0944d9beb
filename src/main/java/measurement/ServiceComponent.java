/*
 * Base for service parts: the constructor raises core.registeredComponents, and initialize runs
 * onInitialize once and then raises core.initializedComponents.
 */
package measurement;

/** A part of the measurement service; the core counts it when it is created and when it is initialized. */
public class ServiceComponent {
    protected final ServiceCore core;
    protected boolean initialized;

    ServiceComponent(ServiceCore core) {
        this.core = core;
        core.registeredComponents++;
    }

    public void initialize() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // onInitialize runs before the flag is set, so if it throws the part stays uninitialized
        // and uncounted.
        onInitialize();
        initialized = true;
        core.initializedComponents++;
    }

    protected void onInitialize() {
    }
}
