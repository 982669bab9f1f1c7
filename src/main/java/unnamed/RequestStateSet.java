/*
 * A HashSet of RequestState built from varargs; duplicates collapse and no order is kept.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;

/**
 * A set of request states.
 */
public final class RequestStateSet extends HashSet<RequestState> {
    public RequestStateSet(RequestState... states) {
        super(Arrays.asList(states));
    }
}
