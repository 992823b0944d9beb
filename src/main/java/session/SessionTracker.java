/*
 * A ComponentBase bound to its MeasurementCore owner, with no members of its own.
 */
package session;

import measurement.ComponentBase;
import measurement.MeasurementCore;

/** The client's part that answers for the current session. */
public final class SessionTracker extends ComponentBase {
    public SessionTracker(MeasurementCore owner) {
        super(owner);
    }
}
