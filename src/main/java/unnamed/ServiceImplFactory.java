/*
 * Supplies a fresh ServiceImpl on every get by reading its four providers, so whatever a provider
 * returns at that moment goes into the next service built. The static create is only a shorthand
 * for the constructor. Because the class implements the raw ProviderSource, get is typed as Object
 * and callers must cast its result to ServiceImpl.
 */
package unnamed;

/**
 * Builds new ServiceImpl instances from four providers.
 */
public final class ServiceImplFactory implements ProviderSource {
	/**
	 * Read on every get and never cached here, so the factory holds no service of its own.
	 */
	public final ProviderSource<ContextHolder> contextProvider;
	public final ProviderSource<AdsConfigHolder> configProvider;
	public final ProviderSource<AdRequestConfig> requestConfigProvider;
	public final ProviderSource<String> keyProvider;

	public ServiceImplFactory(ProviderSource<ContextHolder> contextProvider,
	                          ProviderSource<AdsConfigHolder> configProvider,
	                          ProviderSource<AdRequestConfig> requestConfigProvider,
	                          ProviderSource<String> keyProvider) {
		this.contextProvider = contextProvider;
		this.configProvider = configProvider;
		this.requestConfigProvider = requestConfigProvider;
		this.keyProvider = keyProvider;
	}

	/**
	 * Same as calling the constructor; the arguments keep the same order.
	 */
	public static ServiceImplFactory create(
			ProviderSource<ContextHolder> contextProvider,
			ProviderSource<AdsConfigHolder> configProvider,
			ProviderSource<AdRequestConfig> requestConfigProvider,
			ProviderSource<String> keyProvider) {
		return new ServiceImplFactory(contextProvider, configProvider, requestConfigProvider, keyProvider);
	}

	/**
	 * @return Produces a new service.
	 */
	@Override
	public final Object get() {
		// Every get() queries all four providers again, in this order, and returns a new
		// ServiceImpl.
		ContextHolder contextHolder = contextProvider.get();
		AdsConfigHolder configHolder = configProvider.get();
		AdRequestConfig requestConfig = requestConfigProvider.get();
		return new ServiceImpl(contextHolder, configHolder, requestConfig, keyProvider.get());
	}
}
