/*
 * Turns a provider of listener-entry sets into a provider of ListenerSet objects, fetching the set
 * and wrapping it anew on every get call.
 */
package unnamed;

import java.util.Set;

public final class SetValueProviderFactory implements ProviderSource {
    public final ProviderSource<Set<ListenerEntry<BoundListener>>> setProvider;

    public SetValueProviderFactory(ProviderSource<Set<ListenerEntry<BoundListener>>> setProvider) {
        this.setProvider = setProvider;
    }

    public static SetValueProviderFactory create(ProviderSource<Set<ListenerEntry<BoundListener>>> setProvider) {
        return new SetValueProviderFactory(setProvider);
    }

    @Override
    public final Object get() {
        // Nothing is cached: two get calls query setProvider twice and return distinct wrappers.
        Set<ListenerEntry<BoundListener>> entries = this.setProvider.get();
        return new ListenerSet(entries);
    }
}
