/*
 * Binder-facing signal generator: inputs and outputs travel wrapped in ObjectWrapper, and the URI
 * methods report back through a UrlUpdateCallback instead of returning a value.
 */
package unnamed;

import android.net.Uri;
import android.os.IInterface;

import com.google.android.gms.internal.ads.zzasq;
import com.google.android.gms.internal.ads.zzaye;

import java.util.List;

/**
 * The remote signal generator.
 */
public interface SignalGenerator extends IInterface {
    /**
     * The result arrives through the SignalCallback, not as a return value.
     */
    void requestSignals(ObjectWrapper input, zzaye params, SignalCallback callback);

    void notifyClick(ObjectWrapper clickSignal);

    ObjectWrapper generateSignalsFromPair(ObjectWrapper signals1, ObjectWrapper signals2);

    ObjectWrapper generateSignals(ObjectWrapper input);

    void collectSignals(List<Uri> uris, ObjectWrapper signalCallback, UrlUpdateCallback callback);

    void updateSignals(List<Uri> uris, ObjectWrapper signalCallback, UrlUpdateCallback callback);

    void setConfig(zzasq config);
}
