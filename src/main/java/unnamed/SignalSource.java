/*
 * Builds a JSON object of signals for the given Android Context.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Supplies signals for a context.
 */
public interface SignalSource {
    JSONObject getSignals(Context context);
}
