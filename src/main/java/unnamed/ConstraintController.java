/*
 * Keeps the ids of the work specs that need one constraint and tells a callback whether that
 * constraint holds. replace rebuilds the id list and then registers with the tracker or leaves it.
 * The tracker calls onConstraintChanged with each new state. Every change to the ids, the state or
 * the callback goes through updateCallback, which reports the whole id list at once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches one tracker for the work specs that have this controller's constraint.
 * hasConstraint tells whether a spec has the constraint; isConstrained returns true when
 * a state does NOT satisfy it.
 */
public abstract class ConstraintController<T> {

    public interface Callback {
        void onConstraintsMet(List<String> workSpecIds);

        void onConstraintsNotMet(List<String> workSpecIds);
    }

    public final ConstraintTracker<T> tracker;
    public final List<String> matchingWorkSpecIds = new ArrayList<>();
    /**
     * Last state pushed by the tracker. It stays null until the first onConstraintChanged, and a
     * null state counts as not met.
     */
    public T currentValue;
    public Callback callback;

    public ConstraintController(ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    public abstract boolean hasConstraint(WorkSpec workSpec);

    public abstract boolean isConstrained(T state);

    public void setCallback(Callback callback) {
        // Passing the same callback again does nothing, so it is not notified twice.
        if (this.callback != callback) {
            this.callback = callback;
            updateCallback();
        }
    }

    public void replace(List<WorkSpec> workSpecs) {
        matchingWorkSpecIds.clear();
        for (WorkSpec workSpec : workSpecs) {
            if (hasConstraint(workSpec)) {
                matchingWorkSpecIds.add(workSpec.id);
            }
        }
        if (matchingWorkSpecIds.isEmpty()) {
            // Leaving the tracker when nothing matches lets it stop tracking once no controller
            // listens.
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }
        updateCallback();
    }

    public void reset() {
        if (!matchingWorkSpecIds.isEmpty()) {
            matchingWorkSpecIds.clear();
            tracker.removeListener(this);
        }
    }

    public boolean isWorkSpecConstrained(String workSpecId) {
        return currentValue != null && isConstrained(currentValue)
                && matchingWorkSpecIds.contains(workSpecId);
    }

    public void onConstraintChanged(T newValue) {
        currentValue = newValue;
        updateCallback();
    }

    private void updateCallback() {
        if (matchingWorkSpecIds.isEmpty() || callback == null) {
            return;
        }
        // A copy, so later changes to the controller's list do not reach the callback.
        List<String> ids = new ArrayList<>(matchingWorkSpecIds);
        if (currentValue == null || isConstrained(currentValue)) {
            callback.onConstraintsNotMet(ids);
        } else {
            callback.onConstraintsMet(ids);
        }
    }
}
