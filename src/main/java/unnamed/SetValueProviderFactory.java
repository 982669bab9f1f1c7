package unnamed;

import java.util.Set;

public final class SetValueProviderFactory implements ProviderSource {
    public final ProviderSource<Set<ListenerEntry<BoundListener>>> setProvider;

    public SetValueProviderFactory(ProviderSource<Set<ListenerEntry<BoundListener>>> provider) {
        this.setProvider = provider;
    }

    public static SetValueProviderFactory create(ProviderSource<Set<ListenerEntry<BoundListener>>> provider) {
        return new SetValueProviderFactory(provider);
    }

    @Override
    public final Object get() {
        // The set is fetched on every get(), so each call returns a new ListenerSet and nothing is
        // cached here.
        Set<ListenerEntry<BoundListener>> attributionSet = this.setProvider.get();
        return new ListenerSet(attributionSet);
    }
}
