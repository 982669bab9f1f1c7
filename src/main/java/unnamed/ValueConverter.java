/*
 * One-method function type that maps any object value to another.
 */
package unnamed;

/**
 * Converts a value to another form.
 */
public interface ValueConverter {
    Object convert(Object value);
}
