/*
 * Storage operations for WorkSpec records keyed by string id. They cover insert, lookup and
 * delete, state and next-run updates, and tag queries. They also cover run-attempt and completion
 * counts, inputs, last-enqueue time, and limited or full listings.
 */
package unnamed;

import java.util.List;

/**
 * Tracks and manages {@link WorkSpec}s.
 */
public interface WorkSpecStore {

    int updateStateByIds(WorkState state, String... ids);

    List<WorkSpec> getRunnable();

    List<String> getAllIds();

    int updateNextRun(String workSpecId, long nextRunTime);

    List<String> getIdsByTag(String tag);

    List<WorkSpec.IdAndState> getStatusesByTag(String tag);

    WorkState getState(String workSpecId);

    List<WorkSpec> getWorkByLimit(int limit);

    WorkSpec getWorkById(String workSpecId);

    int getRunAttemptCount(String workSpecId);

    void delete(String id);

    void insert(WorkSpec workSpec);

    List<String> getInputNames(String nameId);

    List<WorkData> getInputs(String workSpecId);

    int getNumCompleted(String id);

    void setLastEnqueue(String workSpecId, long enqueueTime);

    List<WorkSpec> getAllWork();

    void setInput(String workSpecId, WorkData data);

    int getCount();
}
