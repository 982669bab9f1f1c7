/*
 * Robolectric tests, run under a plain Application, of four lifecycle helpers: a tracker that
 * reports when work's network and charging constraints are met, a service that reports its
 * lifecycle to observers, a wrapper around a lifecycle host, and a forwarder of activity
 * callbacks. Each test builds its own objects and drives them through Robolectric controllers and
 * shadows. The constraint test first clears the shared ConstraintTrackers instance, then changes
 * network and battery state step by step and checks the exact order of met and not-met reports.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The plain Application class keeps the app's own Application from being created for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkLifecycleTest {

    @Test
    public void constraintsMetAndNotMetFollowNetworkAndCharging() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager connectivity = shadowOf(cm);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // A VALIDATED active network and a sticky "discharging" battery broadcast set the starting
        // state: the network constraint holds, the charging one does not.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        connectivity.setNetworkCapabilities(network, capabilities);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

        List<String> events = new ArrayList<>();
        // Cleared before the tracker is built, so no instance left by an earlier test is picked
        // up.
        ConstraintTrackers.instance = null;
        // Runnable::run runs every task on the calling thread, so the callbacks have fired by the
        // time replaceWork returns and events can be checked at once.
        WorkConstraintsTracker tracker = new WorkConstraintsTracker(app, Runnable::run, new WorkConstraintsCallback() {
            @Override
            public void onAllConstraintsMet(List<String> ids) {
                events.add("met " + ids);
            }

            @Override
            public void onAllConstraintsNotMet(List<String> ids) {
                events.add("notMet " + ids);
            }
        });
        // "net" needs a connected network; "plug" needs only charging, the second Constraints
        // flag. The expected order below reports "plug" not met before "net" met.
        tracker.replaceWork(Arrays.asList(
                new WorkSpec("net", new Constraints(NetworkType.CONNECTED, false, false, false)),
                new WorkSpec("plug", new Constraints(NetworkType.NOT_REQUIRED, true, false, false))));
        assertEquals(Arrays.asList("notMet [plug]", "met [net]"), events);
        assertTrue(tracker.areConstraintsMet("net"));
        assertFalse(tracker.areConstraintsMet("plug"));

        app.sendBroadcast(new Intent(BatteryManager.ACTION_CHARGING));
        // The charging broadcast is delivered through the main looper; idling it delivers the
        // third event, "met [plug]".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("met [plug]", events.get(2));

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The new network info alone sends no callback here, so onLost is invoked by hand on every
        // registered network callback to report the loss.
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            callback.onLost(network);
        }
        assertEquals(Arrays.asList("notMet [plug]", "met [net]", "met [plug]", "notMet [net]"), events);
        assertFalse(tracker.areConstraintsMet("net"));

        tracker.resetControllers();
        // resetControllers leaves no network callback registered with the connectivity manager.
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void serviceSendsItsLifecycleToObservers() {
        List<Lifecycle.Event> events = new ArrayList<>();
        ServiceController<ComponentService> controller = Robolectric.buildService(ComponentService.class);
        ComponentService service = controller.get();
        service.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            // The service itself is the LifecycleOwner handed to observers.
            assertSame(service, owner);
            events.add(event);
        });
        // bind after startCommand adds no event, and onBind returns null.
        controller.create().startCommand(0, 1).bind();
        assertNull(service.onBind(new Intent()));
        assertEquals(Lifecycle.State.STARTED, service.getLifecycle().getCurrentState());
        controller.destroy();
        // Only CREATE, START, STOP and DESTROY occur; the service never reaches RESUMED, so no
        // ON_RESUME or ON_PAUSE is sent.
        assertEquals(Arrays.asList(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START,
                Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY), events);
    }

    @Test
    public void observerAddedLateIsBroughtUpToTheServiceState() {
        List<Lifecycle.Event> events = new ArrayList<>();
        ServiceController<ComponentService> controller = Robolectric.buildService(ComponentService.class);
        controller.create();
        controller.get().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> events.add(event));
        // An observer added after create is caught up with ON_CREATE alone.
        assertEquals(Arrays.asList(Lifecycle.Event.ON_CREATE), events);
        controller.startCommand(0, 1);
        controller.get().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> events.add(event));
        // The first observer receives ON_START during startCommand; the second, added afterwards,
        // is caught up with ON_CREATE then ON_START, giving four events.
        assertEquals(Arrays.asList(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START,
                Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START), events);
        controller.destroy();
        events.clear();
        controller.get().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> events.add(event));
        // Once the service is destroyed, a new observer receives no events at all.
        assertTrue(events.isEmpty());
    }

    private static final class Host implements LifecycleOwner, HostCallbacks {
        /**
         * A distinct Object, so assertSame proves the wrapper keeps this exact reference and not a
         * copy.
         */
        final Object callbacks = new Object();

        @Override
        public Lifecycle getLifecycle() {
            return null;
        }

        @Override
        public Object getCallbacks() {
            return callbacks;
        }
    }

    @Test
    public void wrapperKeepsHostCallbacksAndDumpsStartedState() {
        Host host = new Host();
        LifecycleWrapper wrapper = LifecycleWrapper.wrap(host);
        assertSame(host.callbacks, ((LifecycleWrapperImpl) wrapper).callbacks);
        wrapper.start();
        StringWriter out = new StringWriter();
        // No file descriptor is passed; the output must start with the given prefix and report
        // started=true once start() has run.
        wrapper.dump("  ", null, new PrintWriter(out, true), new String[0]);
        assertTrue(out.toString(), out.toString().startsWith("  ") && out.toString().contains("started=true"));
    }

    @Test
    public void forwarderPassesSevenEventsAndLetsGoOnceCallbacksAreCollected() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        Application.ActivityLifecycleCallbacks recorder = new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { events.add("created"); }
            public void onActivityStarted(Activity a) { events.add("started"); }
            public void onActivityResumed(Activity a) { events.add("resumed"); }
            public void onActivityPaused(Activity a) { events.add("paused"); }
            public void onActivityStopped(Activity a) { events.add("stopped"); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { events.add("saved"); }
            public void onActivityDestroyed(Activity a) { events.add("destroyed"); }
        };
        ActivityCallbackForwarder forwarder = new ActivityCallbackForwarder(app, recorder);
        app.registerActivityLifecycleCallbacks(forwarder);

        Robolectric.buildActivity(Activity.class)
                .create().start().resume().pause().stop().saveInstanceState(new Bundle()).destroy();
        assertEquals(Arrays.asList("created", "started", "resumed", "paused", "stopped", "saved", "destroyed"), events);

        // After callbacksRef is cleared, the next activity creation makes the forwarder unregister
        // itself and pass nothing on, so the count stays at seven.
        forwarder.callbacksRef.clear();
        Robolectric.buildActivity(Activity.class).create();
        assertTrue(forwarder.unregistered);
        assertEquals(7, events.size());
    }
}
