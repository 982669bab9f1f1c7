/*
 * Immutable pair of a work spec ID and its Constraints. A mutable nested holder pairs an ID with a
 * WorkState.
 */
package unnamed;

/** One piece of work and the constraints it waits for. */
public final class WorkSpec {
    public final String id;
    public final Constraints constraints;

    public WorkSpec(String id, Constraints constraints) {
        this.id = id;
        this.constraints = constraints;
    }

    public static final class IdAndState {
        public String id;
        public WorkState state;
    }
}
