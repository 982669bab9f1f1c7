package unnamed;

import android.content.Context;

public final class ContextInitializer implements Consumer {
    public final Context context;

    /**
     * Any callback that is not a ContextCallback throws ClassCastException. The stored context goes to
     * onResume.
     */
    @Override
    public final void accept(Object callback) {
        ((ContextCallback) callback).onResume(context);
    }

    public ContextInitializer(Context context) {
        this.context = context;
    }
}
