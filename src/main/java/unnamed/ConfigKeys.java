/*
 * Declares the ad configuration keys as shared constants. Each key's value is read at run time
 * through ConfigKey.get, which asks AdsConfigHolder.
 */
package unnamed;

/**
 * The ad flags and their defaults: features off, sampling at 1%.
 */
public final class ConfigKeys {
    public static final ConfigKey<Boolean> effectiveAdUnitIdEnabled = new ConfigKey<>("effective_ad_unit_id_enabled", false);
    public static final ConfigKey<Boolean> fixedSamplingEnabled = new ConfigKey<>("fixed_sampling_enabled", false);
    /**
     * Typed Boolean like the other sampling flag rather than numeric; the numeric rate is
     * sampleRate.
     */
    public static final ConfigKey<Boolean> fixedSamplingValue = new ConfigKey<>("fixed_sampling_value", false);
    public static final ConfigKey<Boolean> includeVersionName = new ConfigKey<>("include_version_name", false);
    public static final ConfigKey<Boolean> PRELOAD_NOTIFY_ENABLED = new ConfigKey<>("preload_notify_enabled", false);
    public static final ConfigKey<Boolean> EAGER_QUALITY_SIGNALS = new ConfigKey<>("eager_quality_signals", false);
    public static final ConfigKey<Boolean> LOCKED_QUALITY_SIGNALS = new ConfigKey<>("locked_quality_signals", false);
    /**
     * Defaults to Integer.MAX_VALUE, so no other int can be larger than the default.
     */
    public static final ConfigKey<Integer> APP_OPEN_VERSION_MIN = new ConfigKey<>("app_open_version_min", Integer.MAX_VALUE);
    public static final ConfigKey<String> gmscoreAssetUrlPattern = new ConfigKey<>("gmscore_asset_url_pattern", "$^");
    public static final ConfigKey<String> reportUrl = new ConfigKey<>("report_url", "");
    /**
     * Typed Double so that its default can hold a fractional value such as 0.01.
     */
    public static final ConfigKey<Double> sampleRate = new ConfigKey<>("sample_rate", 0.01);
}
