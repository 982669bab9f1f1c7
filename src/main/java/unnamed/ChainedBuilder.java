/*
 * Wraps a ComponentBuilder so its static setters can be chained. Each add method passes its module
 * to the matching ComponentBuilder setter for the held builder, then returns this same wrapper.
 */
package unnamed;

/**
 * Provides a method chaining helper to {@link ComponentBuilder}
 */
public final class ChainedBuilder {

  public final ComponentBuilder builder;

  public ChainedBuilder(ComponentBuilder builder) {
    this.builder = builder;
  }

  public final ChainedBuilder addFlags(FlagsModule flags) {
    ComponentBuilder.setFlags(builder, flags);
    return this;
  }

  public final ChainedBuilder addExtras(ExtrasModule extras) {
    ComponentBuilder.setExtras(builder, extras);
    return this;
  }

  public final ChainedBuilder addOptions(OptionsModule options) {
    ComponentBuilder.setOptions(builder, options);
    return this;
  }

  public final ChainedBuilder addConfig(ConfigModule config) {
    ComponentBuilder.setConfig(builder, config);
    return this;
  }
}
