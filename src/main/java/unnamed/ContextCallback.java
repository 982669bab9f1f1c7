/*
 * Lifecycle hooks for init, resume and pause, each given a Context.
 */
package unnamed;

import android.content.Context;

public interface ContextCallback {
    void onInit(Context ctx);
    void onResume(Context ctx);
    void onPause(Context ctx);
}
