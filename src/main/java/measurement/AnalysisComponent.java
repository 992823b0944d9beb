/*
 * Service-side component that only passes its ServiceCore to the base class.
 */
package measurement;

/** A part of the measurement service. */
public final class AnalysisComponent extends ServiceComponent {
    public AnalysisComponent(ServiceCore core) {
        super(core);
    }
}
