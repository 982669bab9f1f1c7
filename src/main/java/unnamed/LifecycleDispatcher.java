/*
 * Drives a Lifecycle from a service's create, start, bind and destroy calls. Each call maps to
 * lifecycle events, and dispatch records the new state before notifying a snapshot of the
 * registered observers. Observers added late are replayed up to the current state, so each of them
 * sees events in the order CREATE, START, STOP, DESTROY.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a service's callbacks into lifecycle events for its observers. An event that leaves the
 * state where it is (start after bind) is not sent again.
 */
public class LifecycleDispatcher {
    public final LifecycleOwner owner;
    /**
     * Insertion order fixes the notification order. The map is keyed by the caller's observer so
     * that removeObserver finds its adapter, and adding the same observer again replaces that
     * adapter.
     */
    public final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;

    public final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            // Lifecycling adapts any observer type to the event callback.
            LifecycleEventObserver eventObserver = Lifecycling.lifecycleEventObserver(observer);
            observers.put(observer, eventObserver);
            // A new observer is brought up to the current state at once.
            if (state.isAtLeast(State.CREATED)) {
                eventObserver.onStateChanged(owner, Event.ON_CREATE);
            }
            if (state.isAtLeast(State.STARTED)) {
                eventObserver.onStateChanged(owner, Event.ON_START);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }
    };

    public LifecycleDispatcher(LifecycleOwner owner) {
        this.owner = owner;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void dispatchCreate() {
        dispatch(Lifecycle.Event.ON_CREATE);
    }

    public void dispatchStart() {
        dispatch(Lifecycle.Event.ON_START);
    }

    public void dispatchBind() {
        dispatch(Lifecycle.Event.ON_START);
    }

    public void dispatchDestroy() {
        // ON_STOP first takes observers from STARTED to CREATED, then ON_DESTROY takes them to
        // DESTROYED.
        dispatch(Lifecycle.Event.ON_STOP);
        dispatch(Lifecycle.Event.ON_DESTROY);
    }

    private void dispatch(Lifecycle.Event event) {
        // Compares target states rather than events, so sending ON_START twice notifies only once.
        if (state == event.getTargetState()) {
            return;
        }
        state = event.getTargetState();
        // Iterates over a copy so that observers can add or remove observers while being notified.
        for (LifecycleEventObserver observer : new ArrayList<>(observers.values())) {
            observer.onStateChanged(owner, event);
        }
    }
}
