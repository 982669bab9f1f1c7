/*
 * Told which work spec IDs have all, or not all, constraints met.
 */
package unnamed;

import java.util.List;

public interface WorkConstraintsCallback {
    void onAllConstraintsMet(List<String> workSpecIds);

    void onAllConstraintsNotMet(List<String> workSpecIds);
}
