/*
 * An empty class: it has no fields, methods or behaviour of its own.
 */
package unnamed;

public class FlagsModule {
}
