/*
 * Carries the extension registry that a schema needs while decoding message bytes.
 */
package unnamed;

/** State handed to a schema while it parses bytes. */
public final class DecodeContext {
    public final ExtensionRegistry extensionRegistry;

    public DecodeContext(ExtensionRegistry extensionRegistry) {
        this.extensionRegistry = extensionRegistry;
    }
}
