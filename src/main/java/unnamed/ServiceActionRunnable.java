/*
 * Runs a measurement request on the engine of a binder service, and prepares the engine first.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzp;

public final class ServiceActionRunnable implements Runnable {
    public final zzp request;

    public final MeasurementBinder service;

    public ServiceActionRunnable(MeasurementBinder service, zzp request) {
        this.service = service;
        this.request = request;
    }

    @Override
    public final void run() {
        // prepare is called before handleRequest every time the task runs.
        MeasurementBinder.getEngine(service).prepare();
        MeasurementBinder.getEngine(service).handleRequest(request);
    }
}
