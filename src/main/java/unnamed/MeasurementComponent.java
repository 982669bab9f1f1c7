/*
 * A base class that only keeps the host passed to it, for subclasses to use.
 */
package unnamed;

/**
 * A part of the measurement service, with access to its host.
 */
public class MeasurementComponent {
    public final MeasurementHost host;

    public MeasurementComponent(MeasurementHost host) {
        this.host = host;
    }
}
