package unnamed;

/**
 * Builds new ServiceImpl instances from four providers.
 */
public final class ServiceFactory2 implements ProviderSource {
	public final ProviderSource<ContextHolder> contextProvider;
	public final ProviderSource<AdsConfigHolder> configProvider;
	public final ProviderSource<AdRequestConfig> clientProvider;
	public final ProviderSource<String> keyProvider;

	public ServiceFactory2(ProviderSource<ContextHolder> aProvider,
	                       ProviderSource<AdsConfigHolder> bProvider,
	                       ProviderSource<AdRequestConfig> createSingleton,
	                       ProviderSource<String> providerSource) {
		this.contextProvider = aProvider;
		this.configProvider = bProvider;
		this.clientProvider = createSingleton;
		this.keyProvider = providerSource;
	}

	/**
	 * Same as calling the constructor; the arguments keep the same order.
	 */
	public static ServiceFactory2 create(
			ProviderSource<ContextHolder> a,
			ProviderSource<AdsConfigHolder> b,
			ProviderSource<AdRequestConfig> c,
			ProviderSource<String> d) {
		return new ServiceFactory2(a, b, c, d);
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
		AdRequestConfig clientHolder = clientProvider.get();
		return new ServiceImpl(contextHolder, configHolder, clientHolder, keyProvider.get());
	}
}
