/*
 * Callable that returns a new InfoSignal built from ScionBridge's current info and extras on each
 * call.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class InfoSupplier implements Callable {
    public static final Callable INSTANCE = new InfoSupplier();

    @Override
    public final Object call() {
        return new InfoSignal(ScionBridge.getInstance().currentInfo(), ScionBridge.getInstance().currentExtras());
    }
}
