/*
 * Each get() builds a new QualitySignalsBundler from the current values of its five providers. The
 * providers are queried in constructor order, once per call, and nothing is cached between calls.
 * create is a static shorthand for the constructor, taking the providers in the same order.
 */
package unnamed;

public final class ServiceFactory implements ProviderSource {
    public final ProviderSource<String> sequenceNumberProvider;
    public final ProviderSource<String> sessionIdProvider;
    public final ProviderSource<SignalReporter> signalReporterProvider;
    public final ProviderSource<SignalBundleSource> signalBundleSourceProvider;
    public final ProviderSource<AdRequestConfig> adRequestConfigProvider;

    public ServiceFactory(ProviderSource<String> sequenceNumberProvider, ProviderSource<String> sessionIdProvider, ProviderSource<SignalReporter> signalReporterProvider, ProviderSource<SignalBundleSource> signalBundleSourceProvider, ProviderSource<AdRequestConfig> adRequestConfigProvider) {
        this.sequenceNumberProvider = sequenceNumberProvider;
        this.sessionIdProvider = sessionIdProvider;
        this.signalReporterProvider = signalReporterProvider;
        this.signalBundleSourceProvider = signalBundleSourceProvider;
        this.adRequestConfigProvider = adRequestConfigProvider;
    }

    public static ServiceFactory create(ProviderSource<String> sequenceNumberProvider, ProviderSource<String> sessionIdProvider, ProviderSource<SignalReporter> signalReporterProvider, ProviderSource<SignalBundleSource> signalBundleSourceProvider, ProviderSource<AdRequestConfig> adRequestConfigProvider) {
        return new ServiceFactory(sequenceNumberProvider, sessionIdProvider, signalReporterProvider, signalBundleSourceProvider, adRequestConfigProvider);
    }

    @Override
    public final Object get() {
        // The arguments are evaluated left to right, so the sequence-number provider is always
        // queried first and the ad-request-config provider last.
        return new QualitySignalsBundler(this.sequenceNumberProvider.get(), this.sessionIdProvider.get(), this.signalReporterProvider.get(), this.signalBundleSourceProvider.get(), this.adRequestConfigProvider.get());
    }
}
