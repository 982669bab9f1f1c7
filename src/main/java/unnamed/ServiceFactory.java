package unnamed;

/**
 * Builds a new QualitySignalsBundler on every get(), fetching each argument fresh from its
 * provider.
 */
public final class ServiceFactory implements Factory {
    public final ProviderSource<String> firstStringProvider;
    public final ProviderSource<String> secondStringProvider;
    public final ProviderSource<SignalContext> contextProvider;
    public final ProviderSource<SignalParameters> parametersProvider;
    public final ProviderSource<ClientHolder> clientHolderProvider;

    public ServiceFactory(ProviderSource<String> provider, ProviderSource<String> provider2, ProviderSource<SignalContext> provider3, ProviderSource<SignalParameters> provider4, ProviderSource<ClientHolder> provider5) {
        this.firstStringProvider = provider;
        this.secondStringProvider = provider2;
        this.contextProvider = provider3;
        this.parametersProvider = provider4;
        this.clientHolderProvider = provider5;
    }

    public static ServiceFactory create(ProviderSource<String> provider, ProviderSource<String> provider2, ProviderSource<SignalContext> provider3, ProviderSource<SignalParameters> provider4, ProviderSource<ClientHolder> provider5) {
        return new ServiceFactory(provider, provider2, provider3, provider4, provider5);
    }

    @Override
    public final Object get() {
        // Argument order matters. Both string providers have the same type, so swapping them still
        // compiles but passes each value in the other's position.
        return new QualitySignalsBundler(this.firstStringProvider.get(), this.secondStringProvider.get(), this.contextProvider.get(), this.parametersProvider.get(), this.clientHolderProvider.get());
    }
}
