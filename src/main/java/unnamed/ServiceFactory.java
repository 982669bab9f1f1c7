package unnamed;

/**
 * Builds a new QualitySignalsBundler on every get(), fetching each argument fresh from its
 * provider.
 */
public final class ServiceFactory implements ProviderSource {
    public final ProviderSource<String> firstStringProvider;
    public final ProviderSource<String> secondStringProvider;
    public final ProviderSource<SignalReporter> contextProvider;
    public final ProviderSource<SignalBundleSource> parametersProvider;
    public final ProviderSource<AdRequestConfig> clientHolderProvider;

    public ServiceFactory(ProviderSource<String> provider, ProviderSource<String> provider2, ProviderSource<SignalReporter> provider3, ProviderSource<SignalBundleSource> provider4, ProviderSource<AdRequestConfig> provider5) {
        this.firstStringProvider = provider;
        this.secondStringProvider = provider2;
        this.contextProvider = provider3;
        this.parametersProvider = provider4;
        this.clientHolderProvider = provider5;
    }

    public static ServiceFactory create(ProviderSource<String> provider, ProviderSource<String> provider2, ProviderSource<SignalReporter> provider3, ProviderSource<SignalBundleSource> provider4, ProviderSource<AdRequestConfig> provider5) {
        return new ServiceFactory(provider, provider2, provider3, provider4, provider5);
    }

    @Override
    public final Object get() {
        // Argument order matters. Both string providers have the same type, so swapping them still
        // compiles but passes each value in the other's position.
        return new QualitySignalsBundler(this.firstStringProvider.get(), this.secondStringProvider.get(), this.contextProvider.get(), this.parametersProvider.get(), this.clientHolderProvider.get());
    }
}
