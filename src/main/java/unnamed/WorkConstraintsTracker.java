/*
 * Combines seven constraint controllers for battery, storage and network conditions. It reports to
 * a WorkConstraintsCallback which work ids are free of all of them. The controllers call
 * onConstraintsMet or onConstraintsNotMet, and met lists are rechecked so an id is passed on only
 * if no controller constrains it. replaceWork swaps the tracked work in every controller, and one
 * lock serializes all these methods.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks and informs when {@link WorkSpec}s have their constraints met.
 */
public class WorkConstraintsTracker implements ConstraintController.Callback {

    public static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    public final WorkConstraintsCallback callback;
    public final ConstraintController<?>[] constraintControllers;
    public final Object lock;

    public WorkConstraintsTracker(
            Context context,
            TaskExecutor taskExecutor,
            WorkConstraintsCallback callback) {
        // The controllers get the application context, so they never hold the given context
        // itself.
        Context appContext = context.getApplicationContext();
        this.callback = callback;
        this.constraintControllers = new ConstraintController<?>[]{
                new BatteryChargingController(appContext, taskExecutor),
                new BatteryNotLowController(appContext, taskExecutor),
                new StorageNotLowController(appContext, taskExecutor),
                new NetworkConstraintController(appContext, taskExecutor),
                new NetworkUnmeteredController(appContext, taskExecutor),
                new NetworkNotRoamingController(appContext, taskExecutor),
                new NetworkMeteredController(appContext, taskExecutor)
        };
        this.lock = new Object();
    }


    @Override
    public void onConstraintsMet(List<String> workSpecIds) {
        synchronized (lock) {
            // A controller's met report covers only its own constraint, so each id is rechecked
            // against every controller. For example, if the charging controller reports A met
            // while the network controller still constrains A, A is left out.
            List<String> constraintsMet = new ArrayList<>();
            for (String workSpecId : workSpecIds) {
                if (areConstraintsMet(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    constraintsMet.add(workSpecId);
                }
            }
            if (callback != null) {
                callback.onAllConstraintsMet(constraintsMet);
            }
        }
    }

    @Override
    public void onConstraintsNotMet(List<String> workSpecIds) {
        // Not-met lists are forwarded unfiltered, since one constraining controller is enough to
        // block the work.
        synchronized (lock) {
            if (callback != null) {
                callback.onAllConstraintsNotMet(workSpecIds);
            }
        }
    }

    /**
     * @param workSpecId The {@link WorkSpec} to check constraints for.
     * @return {@code true} if no controller constrains the work.
     */
    public boolean areConstraintsMet(String workSpecId) {
        synchronized (lock) {
            // Stops at the first controller that reports the id as constrained.
            for (ConstraintController<?> controller : constraintControllers) {
                if (controller.isWorkSpecConstrained(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Work %s constrained by %s",
                            workSpecId,
                            controller.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Replace the current list of work with the new list.
     */
    public void replaceWork(List<WorkSpec> workSpecs) {
        synchronized (lock) {
            // Remove any references to the current work before resetting.
            for (ConstraintController<?> controller : constraintControllers) {
                controller.setCallback(null);
            }
            // Reset all the constraint controllers with the new workSpecs.
            for (ConstraintController<?> controller : constraintControllers) {
                controller.replace(workSpecs);
            }
            for (ConstraintController<?> controller : constraintControllers) {
                controller.setCallback(this);
            }
        }
    }

    /**
     * Reset all the controllers.
     */
    public void resetControllers() {
        synchronized (lock) {
            // reset each constraint controller individually
            for (ConstraintController<?> controller : constraintControllers) {
                controller.reset();
            }
        }
    }
}
