/*
 * Signal source that returns a new, empty JSON object and ignores the context it is given.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public final class EmptySignalProvider implements SignalSource {

    @Override
    public final JSONObject getSignals(Context context) {
        return new JSONObject();
    }
}
