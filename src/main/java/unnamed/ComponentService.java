/*
 * Reports each Service callback to the LifecycleDispatcher before the platform's own handling
 * runs, so observers of getLifecycle() see create, bind, start and destroy events.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Forwards service lifecycle callbacks to a LifecycleDispatcher, so observers of
 * getLifecycle() see the service's events.
 */
public class ComponentService extends Service implements LifecycleOwner {
    /**
     * Built in the field initializer with this service as owner, so it exists before onCreate
     * dispatches the first event.
     */
    public final LifecycleDispatcher delegate = new LifecycleDispatcher(this);

    @Override
    public Lifecycle getLifecycle() {
        return this.delegate.getLifecycle();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The bind event is dispatched even though the null return means no client can bind.
        this.delegate.dispatchBind();
        return null;
    }

    @Override
    public void onCreate() {
        this.delegate.dispatchCreate();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        this.delegate.dispatchDestroy();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        this.delegate.dispatchStart();
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The platform's default onStartCommand calls onStart, and that is where the start event
        // is dispatched.
        return super.onStartCommand(intent, flags, startId);
    }
}
