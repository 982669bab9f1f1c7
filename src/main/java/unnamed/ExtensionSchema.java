/*
 * Abstract access to a message's extensions: checking whether they exist, fetching them and making
 * them immutable.
 */
package unnamed;

/** Reaches the extensions kept in a message. */
public abstract class ExtensionSchema<F> {
    public abstract boolean hasExtensions(Object defaultInstance);

    public abstract Object getExtensions(Object message);

    public abstract void makeImmutable(Object message);
}
