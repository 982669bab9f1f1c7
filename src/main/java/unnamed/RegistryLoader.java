/*
 * Creates an instance through the class's no-argument constructor and turns any reflection failure
 * into an IllegalStateException.
 */
package unnamed;

/** Loads the generated extension registry; none is generated here, so it is a new empty one. */
public final class RegistryLoader {
    public static <T> T load(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
