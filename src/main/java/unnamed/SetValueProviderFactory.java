package unnamed;

import java.util.Set;

public final class SetValueProviderFactory implements Factory {
    public final ProviderSource<Set<ListenerBinding<BoundListener>>> setProvider;

    public SetValueProviderFactory(ProviderSource<Set<ListenerBinding<BoundListener>>> provider) {
        this.setProvider = provider;
    }

    public static SetValueProviderFactory create(ProviderSource<Set<ListenerBinding<BoundListener>>> provider) {
        return new SetValueProviderFactory(provider);
    }

    @Override
    public final Object get() {
        // The set is fetched on every get(), so each call returns a new ListenerSet and nothing is
        // cached here.
        Set<ListenerBinding<BoundListener>> attributionSet = this.setProvider.get();
        return new ListenerSet(attributionSet);
    }
}
