package unnamed;

import com.google.android.gms.measurement.internal.zzp;

// Stand-in for the measurement service binder and its engine.
public class MeasurementBinder {
    public final Engine engine;

    public MeasurementBinder(Engine engine) {
        this.engine = engine;
    }

    public static Engine getEngine(MeasurementBinder binder) {
        return binder.engine;
    }

    public interface Engine {
        void prepare();

        void handleRequest(zzp request);
    }
}
