/*
 * Provider whose get builds a new set of the three response-processing request states on each
 * call; create returns the instance kept by a holder.
 */
package unnamed;

public final class RequestStateSetProvider implements ProviderSource {

    public static RequestStateSetProvider create() {
        return RequestStateSetProviderHolder.instance();
    }

    @Override
    public final Object get() {
        RequestStateSet states = new RequestStateSet(RequestState.REQUEST_WILL_PROCESS_RESPONSE, RequestState.REQUEST_DID_PROCESS_RESPONSE, RequestState.REQUEST_FAILED_TO_PROCESS_RESPONSE);
        // Enforces the provider rule that get never returns null.
        java.util.Objects.requireNonNull(states, "Cannot return null from a non-@Nullable @Provides method");
        return states;
    }
}
