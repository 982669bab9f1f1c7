/*
 * Collects the modules a component is built from, through static setters that write public fields.
 */
package unnamed;

/** Collects the modules a component is built from. */
public final class ComponentBuilder {
    public FlagsModule flags;
    public ExtrasModule extras;
    public OptionsModule options;
    public ConfigModule config;

    /**
     * Nothing checks that every module was set; an unset field stays null.
     */
    public static void setFlags(ComponentBuilder builder, FlagsModule flags) {
        builder.flags = flags;
    }

    public static void setExtras(ComponentBuilder builder, ExtrasModule extras) {
        builder.extras = extras;
    }

    public static void setOptions(ComponentBuilder builder, OptionsModule options) {
        builder.options = options;
    }

    public static void setConfig(ComponentBuilder builder, ConfigModule config) {
        builder.config = config;
    }
}
