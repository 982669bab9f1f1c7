/*
 * Immutable holder for the four values that ServiceImplFactory.get reads from its providers; the
 * constructor sets each final field once, in parameter order.
 */
package unnamed;

/**
 * An ad service built from its task runner, flags, request settings and key.
 */
public final class ServiceImpl {
    public final ContextHolder contextHolder;
    public final AdsConfigHolder config;
    public final AdRequestConfig requestConfig;
    public final String key;

    public ServiceImpl(ContextHolder contextHolder, AdsConfigHolder config, AdRequestConfig requestConfig, String key) {
        this.contextHolder = contextHolder;
        this.config = config;
        this.requestConfig = requestConfig;
        this.key = key;
    }
}
